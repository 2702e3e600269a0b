package com.zendavex.cardioconnect;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowLooper;
import java.io.*;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TmpShots {
	void shot(Activity a, String n) throws Exception {
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
		View d = a.getWindow().getDecorView();
		int w = 720, h = 1280;
		d.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		d.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("/tmp/shots/" + n + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
	}
	@Test public void shots() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		com.zendavex.cardioconnect.setting.SettingConfig.saveDevice(353);
		Activity p = Robolectric.buildActivity(com.zendavex.cardioconnect.pedometer.Pedometer353Activity.class).setup().get();
		shot(p, "353");
		p.findViewById(R.id.title_bar_menu_btn).performClick();
		shot(p, "menu");
		shot(Robolectric.buildActivity(com.zendavex.cardioconnect.dfu.auto.DfuAutoActivity.class).setup().get(), "dfu");
		shot(Robolectric.buildActivity(com.zendavex.cardioconnect.login.LoginActivity.class).setup().get(), "login");
		shot(Robolectric.buildActivity(CalendarActivity.class).setup().get(), "calendar");
		shot(Robolectric.buildActivity(com.zendavex.cardioconnect.pedometer.Pedometer353ListActivity.class).setup().get(), "list");
	}
}
