/*
 * Gives every screen that extends it a shared frame holding a slide-out menu and a content area,
 * on top of a BLE activity bound to the sports service. onCreate installs the frame layout, finds
 * the content container and wires up the grid menu. The setContentView overrides then place a
 * subclass's own layout or view inside that container instead of replacing the frame. Subclasses
 * therefore have to call setContentView only after super.onCreate, once the container exists.
 */
package com.zendavex.cardioconnect.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.zendavex.cardioconnect.BleSportsService;
import com.zendavex.cardioconnect.R;
import com.zendavex.library.ble.BleActivity;

public class SlideMenuActivity extends BleActivity<BleSportsService>
{
    protected SlideMenu slideMenu;
    private FrameLayout mainContainer;
    /**
     * Toggles the menu from the title bar button: it opens the menu while the main screen is
     * showing and closes it otherwise; clicks from any other view id are ignored.
     */
    private final View.OnClickListener onMenuImgClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {

            switch (v.getId())
            {
                case R.id.title_bar_menu_btn:
                    if (slideMenu.isMainScreenShowing())
                    {
                        slideMenu.openMenu();
                    }
                    else
                    {
                        slideMenu.closeMenu();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected Class<BleSportsService> getBleServiceClass()
    {
        return BleSportsService.class;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Calls the parent's version directly, because this class's own override would inflate the
        // frame into a container that has not been found yet.
        super.setContentView(R.layout.menu_all);
        mainContainer = (FrameLayout) findViewById(R.id.main_container);
        initMenu();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void setContentView(final int layoutResID)
    {
        LayoutInflater.from(this).inflate(layoutResID, mainContainer);
    }

    @Override
    public void setContentView(final View view)
    {
        mainContainer.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        mainContainer.addView(view, params);
    }

    private void initMenu()
    {
        slideMenu = (SlideMenu) findViewById(R.id.slide_menu);

        GridView gridView = (GridView) findViewById(R.id.girdview);

        GridViewMenu gridViewMenu = new GridViewMenu(this, gridView, slideMenu);
        gridViewMenu.go();
    }
}
