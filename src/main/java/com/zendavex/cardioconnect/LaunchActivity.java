/*
 * Sends the launcher entry to a main page chosen by the stored device type: Pedometer353Activity
 * for a 353, and PedometerActivity for any other type or when none is stored.
 */
package com.zendavex.cardioconnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zendavex.cardioconnect.pedometer.Pedometer353Activity;
import com.zendavex.cardioconnect.pedometer.PedometerActivity;
import com.zendavex.cardioconnect.setting.SettingConfig;

public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SettingConfig.isDevice353()) {
            Intent intent = new Intent(LaunchActivity.this, Pedometer353Activity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(LaunchActivity.this, PedometerActivity.class);
            startActivity(intent);
        }
        // Leaves the task to the main page, so back there leaves the app.
        finish();
    }
}
