/*
 * Base activity that handles the Bluetooth side of a screen tied to a BleService subtype E.
 * onCreate checks for a Bluetooth adapter with LE support. It then registers one receiver for
 * adapter state changes and ACTION_CLOSE_SYSTEM_DIALOGS, and turns both into overridable hooks;
 * onDestroy unregisters it. On resume, if Bluetooth is off, it asks the user to turn it on, and a
 * refusal finishes the activity. startScan gates BleScanner.scanOrConnect behind the coarse
 * location permission on Android M and later, repeating a rationale dialog until the permission is
 * granted or the user exits.
 */
package com.zendavex.library.ble;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.zendavex.library.utils.BaseActivity;
import com.zendavex.library.utils.SystemUtil;

/**
 * 管理蓝牙的基类，接收蓝牙状态变化和
 * CLOSE_SYSTEM_DIALOGS，Intent.ACTION_CLOSE_SYSTEM_DIALOGS字符串
 */
public abstract class BleActivity<E extends BleService> extends BaseActivity {
	public static final String TAG = "BleActivity";
	/**
	 * Request code shared by enableBTWhenNeeded and onActivityResult; the two must match or a
	 * refusal is logged as a wrong code instead of finishing.
	 */
	private static final int REQ_ENABLE_BT = 2;

	/**
	 * Extra key and its two values read from ACTION_CLOSE_SYSTEM_DIALOGS broadcasts in
	 * deviceStateListener.
	 */
	static final String SYSTEM_REASON = "reason";
	static final String SYSTEM_HOME_KEY = "homekey";
	static final String SYSTEM_RECENT_APPS = "recentapps";

	private BluetoothAdapter mBtAdapter = null;
	
	/**
	 * 检测蓝牙状态用的常量
	 */
	private static final int STATE_OFF = BluetoothAdapter.STATE_OFF;
	/**
	 * Public alias of BluetoothAdapter.STATE_ON, compared against the EXTRA_STATE value in the
	 * receiver.
	 */
	public static final int STATE_READY = BluetoothAdapter.STATE_ON;
	private static final int PROFILE_CONNECTED = 20;
	private static final int PROFILE_DISCONNECTED = 21;


	/**
	 * 进入onCreate初始化运行环境
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate called");
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so the activity context is ready for the system service, toast
		// and receiver calls.
		init();
	}

	/**
	 * 如果没有蓝牙模块，不能运行
	 */
	private void checkBtSupport() {
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// finish() only schedules the close, so init still goes on to register the receiver, and
		// onDestroy's unregister stays balanced.
		if (mBtAdapter == null) {
			Toast.makeText(this, R.string.libble_bt_not_available, Toast.LENGTH_LONG).show();
			finish();
		} else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.libble_bluetooth4_need, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Empty hook, called on the UI thread when the adapter reports STATE_TURNING_OFF.
	 */
	protected void doBluetoothTurningOff() {
		
	}

	protected void doBluetoothStateOn() {		
	}
	
	protected void doBluetoothStateOff() {		
	}

	private void init() {
		// Both setup and teardown use isRunOnPhone, so when it is false nothing is registered here
		// and onDestroy skips the unregister; keep the two checks alike.
		if (isRunOnPhone()) {
			checkBtSupport();
			initReceiver();
		}
	}


    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission() {
        // Returns true only when the permission is already granted; otherwise it starts the dialog
        // or the request and returns false, and the scan resumes from onRequestPermissionsResult.
        int permissionCheck = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // A non-null alertDialog means a dialog is already up, so no second dialog or request
            // is started on top of it.
            if (alertDialog == null) {
                // True when the user denied before without blocking future prompts, so the
                // rationale is shown before asking again.
                final boolean show = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION);
                if (show) {
                    showPermissionAlertOfLocation();
                } else {
                    requestPermissionLocation();
                }
            }
            return false;
        } else {
            // Once granted, any leftover rationale dialog is closed and the field reset so later
            // denials can show a new one.
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = null;
            }
            return true;
        }
    }


    private static final int REQUEST_PERMISSION_LOCATION = 133;
    private static final int REQUEST_PERMISSION_OTHERS = 134;

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionLocation() {
        this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_LOCATION);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionOthers() {
        // Reached only from the positive button of showPermissionAlertOfOthers; its result code is
        // not handled in onRequestPermissionsResult.
        this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS}, REQUEST_PERMISSION_OTHERS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request comes back with empty arrays; returning here avoids reading
        // grantResults[0].
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PERMISSION_LOCATION:
                // Only one permission is asked for under this code, so index 0 is its result.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                } else {
                    // A denial shows the rationale again; its positive button re-requests, so the
                    // cycle continues until a grant or an exit.
                    showPermissionAlertOfLocation();
                }
                break;

        }
    }

    protected void startScan() {
        // Below M there are no runtime permissions, and the short-circuit keeps the M-only
        // checkSelfPermission call from running there.
        if (SystemUtil.getApiVersion() < Build.VERSION_CODES.M || checkPermission()) {
            BleScanner.getInstance(this).scanOrConnect();
        }
    }

    /**
     * Shared by both permission dialogs; null means none is showing, and each show method does
     * nothing while it is set.
     */
    private AlertDialog alertDialog;

    private void showPermissionAlertOfLocation() {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.libble_popup_title)
                    .setMessage(R.string.scanner_permission_rationale)
                    .setPositiveButton(R.string.libble_popup_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestPermissionLocation();
                            // Cleared after re-requesting so that a further denial can build a
                            // fresh dialog.
                            alertDialog = null;
                        }
                    })
                    .setNegativeButton(R.string.exit_app, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // No permission means no scan, so declining leaves the screen.
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    private void showPermissionAlertOfOthers() {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.libble_popup_title)
                    .setMessage(getString(R.string.others_permission_rationale, SystemUtil.getAppName(this)))
                    .setPositiveButton(R.string.libble_popup_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestPermissionOthers();
                            alertDialog = null;
                        }
                    })
                    .setNegativeButton(R.string.no_need, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Declining only clears the field; no request is made.
                            alertDialog = null;
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

	// message when press Home key
	protected void doHomeKeyPressed() {
	}

	// message when press Home key and hold it
	protected void doHomeKeyLongPressed() {
	}

	/**
	 * 接收Home键和蓝牙状态变化的广播
	 */
	private final BroadcastReceiver deviceStateListener = (new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {
			Log.e(TAG, "inside deviceStateListener ......................................................");
			String action = intent.getAction();

			/**
			 * 接收Home键被按下或长按时的状态
			 */
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						Log.e(TAG, "SYSTEM_HOME_KEY");
						doHomeKeyPressed();
					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
						doHomeKeyLongPressed();
					}
				}
			}

			/**
			 * 接收蓝牙状态变化
			 */
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// noinspection ResourceType
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
				Log.e(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED" + "state is" + state);
				// The hooks run through runOnUiThread, so subclasses may touch views in them.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// STATE_TURNING_ON and the Integer.MIN_VALUE default for a missing extra
						// match no branch and are ignored.
						if (state == STATE_OFF) {
							doBluetoothStateOff();
						} else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
							doBluetoothTurningOff();
						} else if (state == STATE_READY) {
							doBluetoothStateOn();
						}
					}
				});
			}
		}
	});

	/**
	 * 注册需要用到的广播
	 */
	protected void initReceiver() {
		// One filter for both actions, so a single receiver and a single unregister in onDestroy
		// cover them.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(deviceStateListener, intentFilter);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/** Service面向客户端的接口 */
	protected BleService bleService = null;
	/** Service回调 */
	protected ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			// The cast holds only for a BleService bound in this process, whose binder is a
			// LocalBinder.
			bleService = ((BleService.LocalBinder) rawBinder).getService();
			Log.d(TAG, "onServiceConnected bleService= " + bleService);
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			Log.e(TAG, "onServiceDisconnected");
			// Cleared on an unexpected service loss, so subclasses must check bleService for null
			// before use.
			bleService = null;
		}
	};

	/**
	 * 当activity被系统销毁的时候，就会调用此处的Destroy方法，判断接收器是否需要注销
	 */
	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy");
		if (!isRunOnPhone()) {
			super.onDestroy();
			return;
		}
		
		unregisterReceiver(deviceStateListener);

		super.onDestroy();
	}

	/**
	 * Subclasses name the concrete service class E.
	 */
	protected abstract Class<E> getBleServiceClass();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_ENABLE_BT: {
			// The user declined the enable-Bluetooth prompt; this screen cannot work without it,
			// so it closes.
			if (resultCode != Activity.RESULT_OK) {
				Log.d(TAG, "BT not enabled");
				finish();
			}
			break;
		}
		default: {
			Log.e(TAG, "wrong requst Code");
			break;
		}

		}
	}

	@Override
	protected void onPause() {
		Log.e(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.e(TAG, "onStop");
		super.onStop();
	}

	/**
	 * 进入Activity界面，用户可以操作
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isRunOnPhone()) {
			enableBTWhenNeeded();
		}
	}

	private void enableBTWhenNeeded() {
		// Shows the system enable dialog only while the adapter is off; the answer arrives in
		// onActivityResult under REQ_ENABLE_BT.
		if (!mBtAdapter.isEnabled()) {
			Log.i(TAG, "onResume - BT not enabled yet");
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQ_ENABLE_BT);
		}
	}

	/**
	 * 判断不是模拟器就是手机
	 */
	protected boolean isRunOnPhone() {
		// Returns false only when Build.MODEL equals this one fixed string; any other model counts
		// as a phone.
		return !"Android SDK built for x86".equals(Build.MODEL);
	}

}
