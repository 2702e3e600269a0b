package com.zendavex.cardioconnect;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import syncserver.SyncServer;

/**
 * Runs the app in its host, Robolectric (not part of the test suite: its name matches no test
 * pattern). It starts the server stand-in on 127.0.0.1, starts LaunchActivity, follows each page
 * it opens, and writes a PNG and the visible text of every screen shown to target/screens/.
 * The host's part: Bluetooth is on, LE is supported and location access is granted.
 * <p>
 * mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		HttpServer server = SyncServer.start(0, "1.0", new byte[0]);
		System.setProperty("cardioconnect.server", "http://127.0.0.1:" + server.getAddress().getPort());
		ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		host.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

		File dir = new File("target/screens");
		dir.mkdirs();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class);
		for (int i = 1; intent != null && intent.getComponent() != null && i <= 10; i++) {
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
			String name = String.format("%02d-%s", i, activity.getClass().getSimpleName());
			writeScreen(activity, new File(dir, name));
			System.out.println("screen " + name);
			intent = host.getNextStartedActivity();
		}
		server.stop(0);
	}

	private void writeScreen(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file.getPath() + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (PrintWriter out = new PrintWriter(file.getPath() + ".txt", "UTF-8")) {
			writeText(decor, out);
		}
	}

	private void writeText(View view, PrintWriter out) {
		// off-screen views (the closed slide menu) are not shown text
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				writeText(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
