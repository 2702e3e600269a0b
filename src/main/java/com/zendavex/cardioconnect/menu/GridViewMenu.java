/*
 * Fills a grid in the slide-out menu with icon-and-label cells taken from two parallel resource
 * arrays, and routes a tap on a cell to an action chosen by that cell's label text. The
 * constructor loads both arrays once. go() then builds one map per cell, binds the maps through a
 * SimpleAdapter and installs the click listener, so taps do nothing until go() has run. The inner
 * listener reads the same label array by position, so the labels and the grid cells share one
 * index. A private helper builds an about dialog from the app's version name and the device's
 * software version.
 */
package com.zendavex.cardioconnect.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.about.AboutActivity;
import com.zendavex.cardioconnect.antilost.AntiLostActivity;
import com.zendavex.cardioconnect.dfu.auto.DfuAutoActivity;
import com.zendavex.cardioconnect.rank.RankListActivity;
import com.zendavex.cardioconnect.setting.SettingActivity;
import com.zendavex.library.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridViewMenu
{
    private final Context mContext;
    private final GridView mGridView;
    /**
     * Labels and icons are parallel arrays: entry i of each describes grid cell i.
     */
    private String itemName[] = null;
    private int imageRes[];
    private final SlideMenu mMenu;

    public GridViewMenu(final Context context, final GridView gridView, final SlideMenu menu)
    {
        mContext = context;
        mGridView = gridView;
        itemName = mContext.getResources().getStringArray(R.array.homemenu_name);
        imageRes = ResourceUtil.getDrawableIds(context, R.array.homemenu_icon);
        mMenu = menu;
    }

    public void go()
    {
        List<HashMap<String, Object>> data = new ArrayList<>();
        HashMap<String, Object> item;

        // The cell count comes from the icon array, so the label array needs at least as many
        // entries or the loop throws ArrayIndexOutOfBoundsException; extra labels are simply
        // ignored.
        int count = imageRes.length;
        for (int i = 0; i < count; i++)
        {
            item = new HashMap<>();
            item.put("ItemImageView", imageRes[i]);
            item.put("ItemTextView", itemName[i]);
            data.add(item);
        }

        // The two keys map in order to the two view ids, so each cell's image view receives the
        // drawable id and its text view receives the label.
        SimpleAdapter simAdapter = new SimpleAdapter(mContext,
                data,
                R.layout.menu_gridview_item,
                new String[]{"ItemImageView", "ItemTextView"},
                new int[]{R.id.ItemImageView, R.id.ItemTextView});

        mGridView.setAdapter(simAdapter);
        mGridView.setOnItemClickListener(new GridViewItemOnClick());
    }

    public class GridViewItemOnClick implements AdapterView.OnItemClickListener
    {
        /**
         * One Intent field is overwritten on every click that starts an activity.
         */
        Intent intent;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Dispatch goes by the label text at the tapped position, not by the position itself,
            // so a label must equal one of these literals exactly to trigger its action.
            String menuLabel = itemName[position];
            switch (menuLabel)
            {
                case "Home":
                    // Home starts nothing; it only slides the menu shut to reveal the current
                    // screen.
                    mMenu.closeMenu();
                    break;
                case "Ranking":
                    intent = new Intent(mContext, RankListActivity.class);
                    mContext.startActivity(intent);
                    break;
                case "Settings":
                    intent = new Intent(mContext, SettingActivity.class);
                    mContext.startActivity(intent);
                    break;
                case "Anti-Lost":
                    intent = new Intent(mContext, AntiLostActivity.class);
                    mContext.startActivity(intent);
                    break;
                case "Updates":
                    intent = new Intent(mContext, DfuAutoActivity.class);
                    mContext.startActivity(intent);
                    break;
                case "About":
                    intent = new Intent(mContext, AboutActivity.class);
                    mContext.startActivity(intent);
                    break;
                // Others
                default:
                    // Any unmatched label shows its zero-based position as a short toast; for
                    // example, tapping the third cell shows 2.
                    Toast.makeText(mContext.getApplicationContext(), position + "", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showAboutAlert()
    {
        // Starts empty so that, if the package lookup fails, the message holds only the device
        // line, which then begins with a newline.
        String message = "";
        try
        {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            final String versionName = packageInfo.versionName;
            message += String.format("%s %s", mContext.getString(R.string.app_version), versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // The device line shows the reported software version while BLE is connected, and the
        // disconnected text otherwise.
        if (BleSportsApplication.getInstance().isBleConnected())
            message += String.format("\n%s %s", mContext.getString(R.string.device_version), BleSportsApplication.getInstance().getDeviceSoftwareVersion());
        else
            message += String.format("\n%s %s", mContext.getString(R.string.device_version), mContext.getString(R.string.device_disconnected));

        new AlertDialog.Builder(mContext)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.about)
                .setMessage(message)
                .setPositiveButton(R.string.popup_ok, null)
                .show();
    }
}
