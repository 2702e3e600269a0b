/*
 * Shows the app version, the connected device's firmware version and the bound device on three
 * buttons, and lets the user clear the stored pairing while the device is disconnected. The labels
 * read state from SettingConfig and the application singleton, not from broadcast extras. A local
 * receiver, live only between onResume and onPause, rebuilds them on firmware-version, bond-state
 * and connect-state broadcasts. Clearing the pairing stops the scanner and starts it again.
 */
package com.zendavex.cardioconnect.about;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.zendavex.cardioconnect.BackTitleBarActivity;
import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.BleSportsService;
import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.pedometer.BlePedoOperation;
import com.zendavex.cardioconnect.setting.SettingConfig;
import com.zendavex.library.ble.BleScanner;
import com.zendavex.library.utils.CrashHandler;
import com.zendavex.library.utils.zhy.L;
import com.zendavex.library.utils.zhy.T;

public class AboutActivity extends BackTitleBarActivity {
	private static final String TAG = "AboutActivity";
	
	private Button appVersionBtn;
	private Button firmwareVersionBtn;
	private Button unbindBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because the findViewById calls that follow look up
		// buttons in this layout.
		setContentView(R.layout.about);		
		CrashHandler.getInstance().init(this);
		
		init();
	}
	
	private void init(){
		setTitleString(R.string.about);
		// findView must run before the two version setters, which write into the buttons it
		// assigns; the unbind button is looked up inside initUnbindDevice instead.
		findView();
		initAppVersion();
		initFirmwareVersion();
		initUnbindDevice();
	}
	
	/**
	 * Rebuilds the unbind label from the stored pairing; it runs at start-up and again on every
	 * bond-state broadcast.
	 */
	private void initUnbindDevice() {
		unbindBtn = (Button)findViewById(R.id.btn_unbind);
		
		if(SettingConfig.isBondDevice()){
			// The format string receives the paired name and then the paired address as its two
			// arguments.
			unbindBtn.setText(getString(R.string.unbind_device, SettingConfig.getPairedDeviceName(), SettingConfig.getPairedDeviceAddress()));
		}else{
			unbindBtn.setText(R.string.no_bond_device);
		}
	}

	/**
	 * Joins the label and the package versionName with a space; for versionName "1.0" the text is
	 * the app_version string, a space, then "1.0". A NameNotFoundException falls back to the
	 * "unknown" string.
	 */
	private void initAppVersion(){
		String msg;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);			
			msg = String.format("%s %s", getString(R.string.app_version), pi.versionName);			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			msg = String.format("%s %s", getString(R.string.app_version), getString(R.string.unknown));
		}		
		appVersionBtn.setText(msg);
	}

	private void initFirmwareVersion() {
		String msg;
		// Text comes from the application's cached version, so a firmware-version broadcast only
		// has to re-run this method.
		if(BleSportsApplication.getInstance().isBleConnected()){
			msg = String.format("%s %s", getString(R.string.device_version) ,BleSportsApplication.getInstance().getDeviceSoftwareVersion());
		}else{
			msg = String.format("%s %s", getString(R.string.device_version), getString(R.string.device_disconnected));			
		}
		
		firmwareVersionBtn.setText(msg);
	}

	private void findView() {
		appVersionBtn = (Button)findViewById(R.id.btn_app_version);
		firmwareVersionBtn = (Button)findViewById(R.id.btn_firmware_version);
	}
	
	/**
	 * Only the unbind button acts here; any other id falls through to the empty default.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_unbind:
			doUnbindDevice();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does nothing when no device is bound; while connected it only shows a toast. Otherwise it
	 * clears the name and address, restarts the scanner and resets the label.
	 */
	private void doUnbindDevice() {
		if(SettingConfig.isBondDevice()){
			if(BleSportsApplication.getInstance().isBleConnected()){//连接状态不能解绑
				T.showShort(this, R.string.close_device_bluetooth_first);
				
			}else{
				SettingConfig.savePairedDeviceName(null);
				SettingConfig.savePairedDeviceAddress(null);
				
				BleScanner.getInstance(this).stopScan();//不管是否正在扫描，都停止扫描
				BleScanner.getInstance(this).scanOrConnect();//重新扫描或连接
				
				unbindBtn.setText(R.string.no_bond_device);				
				T.showShort(this, R.string.unbind_device_succeed);
			}
		}
	}

	/**
	 * Opens WebviewActivity with "title" and "url" extras built from string resources.
	 */
	private void doHelp() {
		Intent intent = new Intent(this, WebviewActivity.class);
		intent.putExtra("title", getString(R.string.help));
		intent.putExtra("url", getString(R.string.help_url));
		startActivity(intent);		
	}

	private void doPrivacy() {
		Intent intent = new Intent(this, WebviewActivity.class);
		intent.putExtra("title", getString(R.string.user_protocol));
		intent.putExtra("url", getString(R.string.privacy_url));
		startActivity(intent);
	}

	@Override
	protected void onResume() {		
		// Registering here and unregistering in onPause keeps the labels updating only while the
		// screen is in front.
		registerReceiver();
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver();
		super.onPause();
	}
	
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(BleSportsService.BROADCAST_FIRMWARE_VERSION_READED);
		filter.addAction(BlePedoOperation.BROADCAST_BOND_STATE);
		filter.addAction(BlePedoOperation.BROADCAST_CONNECT_STATE);
		
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}
	
	private void unregisterReceiver(){
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			L.e(TAG, "onReceive,action=" + action);
			
			// The extra is read, but the label is refreshed from the application state.
			if(BleSportsService.BROADCAST_FIRMWARE_VERSION_READED.equals(action)){
				String firmwareVersion = intent.getStringExtra(BleSportsService.EXTRA_FIRMWARE_VERSION);
				onFirmwareVersionReaded(firmwareVersion);
				
			}else if (BlePedoOperation.BROADCAST_BOND_STATE.equals(action)) {
				boolean isBonded = intent.getBooleanExtra(BlePedoOperation.EXTRA_IS_BONDED, false);
				onBondStateChanged(isBonded);
				
			}else if(BlePedoOperation.BROADCAST_CONNECT_STATE.equals(action)){
				boolean isConnected = intent.getBooleanExtra(BlePedoOperation.EXTRA_IS_CONNECTED, false);
				// On connect the version label waits for the firmware-version broadcast instead.
				if(!isConnected){//断开连接时刷新固件版本显示
					initFirmwareVersion();
				}
			}
		}
	};	
	
	/**
	 * Re-reads the bond state from SettingConfig through initUnbindDevice; isBonded itself is not
	 * used.
	 */
	private void onBondStateChanged(boolean isBonded){
		initUnbindDevice();
	}

	private void onFirmwareVersionReaded(String firmwareVersion) {
		initFirmwareVersion();
	}
	
}
