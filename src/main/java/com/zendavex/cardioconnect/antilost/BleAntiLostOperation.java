/*
 * Runs the phone's side of a BLE anti-loss link. It publishes Immediate Alert and link-loss
 * services through the shared BleGoogleManager and writes alert levels that make the peripheral
 * ring or go quiet. It also rings a local alarm when the peripheral asks, or when the smoothed
 * RSSI falls below a distance threshold. All timed work (the RSSI poll every 500 ms, the
 * one-minute alarm cutoff and the link-loss write) runs on one main-looper Handler. The
 * constructor must run before getInstance, and onImmediateAlert reports each state change through
 * the application flag and a local broadcast.
 */
package com.zendavex.cardioconnect.antilost;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.util.TransparentActivity;
import com.zendavex.library.ble.BleGoogleManager;
import com.zendavex.library.ble.StandardBleUUID;
import com.zendavex.library.utils.zhy.L;

public class BleAntiLostOperation
{
	private static final String TAG = "BleAntiLostOperation ";

	/**
	 * Last constructed instance: the constructor sets it, destroy clears it and getInstance reads
	 * it.
	 */
	private static BleAntiLostOperation instance;
	
	private final Context mContext;
	/**
	 * Bound to the main looper, so the RSSI poll, the alarm cutoff and the link-loss write all run
	 * on the UI thread in posting order.
	 */
	private Handler mHandler;
	
	private final BleGoogleManager bleManager;
	
	/**
	 * Running RSSI average in dBm; it starts at 0 and is reset to 0 after each triggered alarm.
	 */
	private int mRssi;
	/**
	 * Alert-level byte values written to the peripheral or received from it on the Alert Level
	 * characteristic.
	 */
	public static final int NO_ALERT = 0x00;
	public static final int HIGH_ALERT = 0x02;
	
	/**
	 * Action of the local broadcast sent by onImmediateAlert; EXTRA_IS_FINDING_ME carries true
	 * while the alarm is on.
	 */
	public static final String BROADCAST_FINDME_STATE = "com.zendavex.cardioconnect.BROADCAST_FINDME_STATE";
	public static final String EXTRA_IS_FINDING_ME = "com.zendavex.cardioconnect.EXTRA_IS_FINDING_ME";

	private Ringtone mRingtoneAlarm;
	/**
	 * playAlarm posts this 60 seconds after the tone starts and stopAlarm removes it, so an
	 * unattended alarm ends on its own.
	 */
	private final Runnable stopAlarmTimer = new Runnable() 
	{
		@Override
		public void run() 
		{
			stopAlarm();
        }
	};
	
	/**
	 * Stores the manager and context, loads the alarm tone, then publishes itself as the instance;
	 * initializeAlarm reads mContext, so that assignment has to come first.
	 */
	public BleAntiLostOperation(Context context,BleGoogleManager gattManager)
	{
		bleManager=gattManager;
		mHandler=new Handler(context.getApplicationContext().getMainLooper());
		mContext=context;
		this.initializeAlarm();
		instance=this;
	}
	
	/**
	 * Clears only the static reference, so getInstance throws until another instance is
	 * constructed.
	 */
	public void destroy(){
		instance=null;
	}
	/**
	 * Throws instead of returning null, so any caller that runs before construction or after
	 * destroy fails at once.
	 */
	public static BleAntiLostOperation getInstance(){
		if(instance==null){
			throw new RuntimeException("Misuse, initilize first.");
		}
		return instance;
	}
	/**
	 * Handles a level written to the Immediate Alert service. Any value other than NO_ALERT counts
	 * as on, so both 0x01 and HIGH_ALERT ring the alarm and show the alert screen. NO_ALERT stops
	 * the tone and closes that screen if it is open. In both cases the application flag and the
	 * broadcast are updated last.
	 */
	public void onImmediateAlert(int level){
		boolean isOpen = level==NO_ALERT?false:true;
		if(isOpen){
			Log.i(TAG,"[Gatt Server] Immediate alarm request received: ON");
			playAlarm();
			this.showAntiLostAlert();
		}else{
			Log.i(TAG,"[Gatt Server] Immediate alarm request received: OFF");
			stopAlarm();
			TransparentActivity alertActivity = TransparentActivity.getInstance(); 
			if(alertActivity != null){
				alertActivity.closeSelf();	
			}
		}
		BleSportsApplication.getInstance().setFindingMe(isOpen);
		sendFindMeBroadcast(mContext, isOpen);
	}
	/**
	 * LocalBroadcastManager delivers only to receivers registered in this process.
	 */
	private static void sendFindMeBroadcast(Context context, boolean isFindingMe) {
		Log.d(TAG, "sendFindMeBroadcast:");
		final Intent intent = new Intent(BROADCAST_FINDME_STATE);
		intent.putExtra(EXTRA_IS_FINDING_ME, isFindingMe);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	/**
	 * The tone is bound to STREAM_ALARM, so the volume that playAlarm sets on that stream is the
	 * one the tone plays at.
	 */
	private void initializeAlarm() {
		final Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		mRingtoneAlarm = RingtoneManager.getRingtone(mContext, soundUri);
		mRingtoneAlarm.setStreamType(AudioManager.STREAM_ALARM);
	}
	/**
	 * Writes HIGH_ALERT to the alert-level characteristic under the link-loss service, posted to
	 * the main-thread handler so it runs after any work already queued there.
	 */
	public void writeLinklossAlertLevel(){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				byte[] value=new byte[1];
				value[0]=(byte)HIGH_ALERT;
				bleManager.writeCharacristicNoQueue(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, value, StandardBleUUID.LL_SERVICE_UUID, StandardBleUUID.IA_CHAR_ALERT_LEVEL_UUID);
			}
		});
	}
	/**
	 * Does nothing while the tone is already playing, so repeated triggers neither restart it nor
	 * extend the one-minute cutoff. Otherwise it raises the alarm stream to its maximum volume
	 * before starting the tone, with the flag that suppresses the volume-change sound and
	 * vibration.
	 */
	@SuppressWarnings("deprecation")
	public void playAlarm() { 
		Log.e(TAG,"playAlarm");
		if (!mRingtoneAlarm.isPlaying()) {
			final AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			am.setStreamVolume(AudioManager.STREAM_ALARM, am.getStreamMaxVolume(AudioManager.STREAM_ALARM), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			
			mRingtoneAlarm.play();
			// Stop the alarm automatically after one minute; a timer left from a tone that ended
			// on its own is dropped first.
			mHandler.removeCallbacks(stopAlarmTimer);
			mHandler.postDelayed(stopAlarmTimer, 60000);
		}
	 }
	 /**
	  * The cutoff timer is removed only when a tone is playing; a timer left from a tone that
	  * ended by itself later calls this method, which then does nothing.
	  */
	 public void stopAlarm() {
		 L.e(TAG, "stopAlarm");
		if (mRingtoneAlarm.isPlaying()) {
			mRingtoneAlarm.stop();
			mHandler.removeCallbacks(stopAlarmTimer);
		}
	 }
	/**
	 * Publishes a primary Immediate Alert service whose alert-level characteristic accepts writes
	 * without response; its value starts at HIGH_ALERT as one unsigned byte.
	 */
	public void addImmediateAlertService(){
		L.i(TAG,"addImmediateAlertService....");
		BluetoothGattCharacteristic alertLevelChar = new BluetoothGattCharacteristic(StandardBleUUID.IA_CHAR_ALERT_LEVEL_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		alertLevelChar.setValue(HIGH_ALERT, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		BluetoothGattService alarmService = new BluetoothGattService(StandardBleUUID.IA_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		alarmService.addCharacteristic(alertLevelChar);
		bleManager.addService(alarmService);
	}
	/**
	 * Publishes a primary service under the link-loss UUID with a readable and writable
	 * alert-level characteristic, which also starts at HIGH_ALERT.
	 */
	public void addLinklossService(){
		L.i(TAG,"addLinklossService....");
		BluetoothGattCharacteristic alertLevelChar = new BluetoothGattCharacteristic(StandardBleUUID.IA_CHAR_ALERT_LEVEL_UUID, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		alertLevelChar.setValue(HIGH_ALERT, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		BluetoothGattService service = new BluetoothGattService(StandardBleUUID.LL_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(alertLevelChar);
		bleManager.addService(service);
	}
	public void findOrSilentPedometer(boolean isFind){
		if(isFind){
			findPedometer();
		}else{
			silentPedometer();
		}
	}
	/**
	 * Makes the peripheral ring by writing HIGH_ALERT to its Immediate Alert characteristic.
	 */
	public void findPedometer(){
		byte[] value = new byte[1];
		value[0] = (byte)HIGH_ALERT;
		bleManager.writeCharacristic(
			BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE,
			value, 
			StandardBleUUID.IA_SERVICE_UUID, 
			StandardBleUUID.IA_CHAR_ALERT_LEVEL_UUID);
	}
	/**
	 * Writes NO_ALERT to the peripheral, then silences the local tone and clears the application's
	 * finding-me flag; unlike onImmediateAlert it sends no broadcast.
	 */
	public void silentPedometer(){
		byte[] value = new byte[1];
		value[0] = (byte)NO_ALERT;
		bleManager.writeCharacristic(
			BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
			, value
			, StandardBleUUID.IA_SERVICE_UUID
			, StandardBleUUID.IA_CHAR_ALERT_LEVEL_UUID);
		stopAlarm();
		BleSportsApplication.getInstance().setFindingMe(false);
	}
	 /**
	  * Each reading moves the average an eighth of the way toward itself, and Java integer
	  * division truncates toward zero: from 0, a reading of -70 gives -70/8 = -8. The alarm fires
	  * when anti-loss is on and the average drops below -89 on the far setting or below -79 on the
	  * near one. The peripheral is rung, the local alarm and the alert screen are shown, and the
	  * average restarts at 0, so several weak readings are needed before it can fire again.
	  */
	 public void onReadRssi(int rssi){
		// Smoothed running average of the signal strength
		mRssi=(mRssi*7+rssi)/8;
		 L.i(TAG,"onReadRssi: mRssi="+mRssi);
		if(AntiLostConfig.isAntiLostAlarmOn()){
			if(AntiLostConfig.isAlarmDistanceFar() && mRssi < -89
				|| !AntiLostConfig.isAlarmDistanceFar() && mRssi < -79){
				this.findPedometer();
				this.playAlarm();
				
				this.showAntiLostAlert();
				
				mRssi=0;
			}
		}
	}
	public void startOrStopReadRssi(boolean start){
		if(start){
			startReadRssi();
		}else{
			stopReadRssi();
		}
	}
	/**
	 * Schedules the first poll after 500 ms; after that rssiTimer reschedules itself.
	 */
	public void startReadRssi(){
		mHandler.postDelayed(rssiTimer, 500);
	}
	/**
	 * removeCallbacks drops every pending post of rssiTimer, which ends the polling chain.
	 */
	public void stopReadRssi(){
		mHandler.removeCallbacks(rssiTimer);
	}
	
	private final int[] rssiArray = new int[3];
	private final int rssiCount = 0;
	/**
	 * Requests an RSSI reading, then posts itself again 500 ms later.
	 */
	private final Runnable rssiTimer=new Runnable() {
		@Override
		public void run() {
			bleManager.readRssi();
			mHandler.postDelayed(this,500);
		}
	};

    /**
     * Opens the alert screen only if it is not already showing; FLAG_ACTIVITY_NEW_TASK is required
     * because mContext need not be an Activity.
     */
    public void showAntiLostAlert(){
        if(!TransparentActivity.isShowing){
	        Intent in = new Intent(mContext, TransparentActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.putExtra("flag", 1);
	        mContext.startActivity(in);
        }
    }
}
