/*
 * Drives the anti-lost screen of the connected pedometer: a find-me toggle, an alarm on/off switch
 * and a far/near alarm distance. While Bluetooth is disconnected every control is hidden and a
 * "connect first" text is shown. initView rebuilds all of this from BleSportsApplication and
 * AntiLostConfig, in onResume and on each connect-state broadcast. Each toggle flips the stored
 * flag, updates its label and, for find-me and the alarm, sends the command through
 * BleAntiLostOperation.
 */
package com.zendavex.cardioconnect.antilost;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.pedometer.BlePedoOperation;
import com.zendavex.library.utils.CrashHandler;
import com.google.analytics.tracking.android.EasyTracker;

public class AntiLostActivity extends Activity {
    private static final String TAG = "AntiLostActivity ";

    /**
     * Tappable rows whose visibility follows the connection state.
     */
    private View findmeBtn;
    private View antilostAlarmBtn;
    private View alarmDistanceBtn;

    /**
     * Labels inside the rows; the on/off and far/near pairs are swapped with GONE so only one of
     * each pair shows.
     */
    private TextView findMeTv;
    private TextView alarmOffTv;
    private TextView alarmOnTv;

    private TextView connectFirstTv;

    private TextView farTv;
    private TextView nearTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anti_lost);
        CrashHandler.getInstance().init(this);

        // Only binds views here; the state-dependent setup runs from onResume so it also picks up
        // changes made while the screen was paused.
        init();
    }

    private void init(){
        findView();
    }

    /**
     * Each step reads the connection state itself, so the order of these calls does not matter.
     */
    private void initView(){
        Log.i(TAG, "initView:");
        initConnectFirstText();
        initFindmeBtn();
        initAntilostAlarmBtn();
        initAlarmDistanceBtn();
    }

    private void initConnectFirstText(){
        boolean isConnected = BleSportsApplication.getInstance().isBleConnected();
        if(!isConnected){
            connectFirstTv.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the text's space in the layout.
            connectFirstTv.setVisibility(View.INVISIBLE);
        }
    }

    private void initFindmeBtn(){
        boolean isConnected = BleSportsApplication.getInstance().isBleConnected();
        if(!isConnected){
            findmeBtn.setVisibility(View.INVISIBLE);
        }else{
            findmeBtn.setVisibility(View.VISIBLE);
            // The label follows the application's find-me flag, which doFindMe and the state
            // broadcast keep current.
            setFindMeTv(BleSportsApplication.getInstance().isFindingMe());
        }
    }

    private void initAntilostAlarmBtn(){
        boolean isConnected = BleSportsApplication.getInstance().isBleConnected();
        if(!isConnected){
            antilostAlarmBtn.setVisibility(View.INVISIBLE);
        }else{
            antilostAlarmBtn.setVisibility(View.VISIBLE);
            setAntiLostAlarm(AntiLostConfig.isAntiLostAlarmOn());
        }
    }

    private void initAlarmDistanceBtn(){
        boolean isConnected = BleSportsApplication.getInstance().isBleConnected();
        // The distance row needs both a connection and the alarm on; connected with the alarm off
        // hides it.
        if(isConnected && AntiLostConfig.isAntiLostAlarmOn()){//只有蓝牙连接，且防丢器响（读取RSSI）才显示距离。
            alarmDistanceBtn.setVisibility(View.VISIBLE);
            setAlarmDistance(AntiLostConfig.isAlarmDistanceFar());
        }else{
            alarmDistanceBtn.setVisibility(View.INVISIBLE);
        }
    }

    private void findView(){
        findMeTv = (TextView)findViewById(R.id.findme);
        alarmOffTv = (TextView)findViewById(R.id.alert_off);
        alarmOnTv = (TextView)findViewById(R.id.alert_on);
        connectFirstTv = (TextView)findViewById(R.id.tv_connect_first);

        findmeBtn = findViewById(R.id.btn_findme);
        antilostAlarmBtn = findViewById(R.id.btn_antilost_alarm);
        farTv = (TextView)findViewById(R.id.switch_far);
        nearTv = (TextView)findViewById(R.id.switch_near);
        alarmDistanceBtn = findViewById(R.id.btn_antilost_distance);
    }

    /**
     * The title-bar menu button closes the screen; ids not listed here are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_bar_menu_btn: {
                finish();
                break;
            }
            case R.id.btn_findme: {
                doFindMe();
                break;
            }
            case R.id.btn_antilost_alarm: {
                doAntiLostAlarm();
                break;
            }
            case R.id.btn_antilost_distance: {
                doAlarmDistance();
                break;
            }
        }
    }

    /**
     * Flips the application's find-me flag and sends the matching command. Example: isFindingMe
     * false gives findOrSilent true, so the pedometer is told to find, the label offers "silent"
     * and the flag is stored as true.
     */
    private void doFindMe(){
        boolean findOrSilent = !BleSportsApplication.getInstance().isFindingMe();
        BleAntiLostOperation.getInstance().findOrSilentPedometer(findOrSilent);
        setFindMeTv(findOrSilent);

        BleSportsApplication.getInstance().setFindingMe(findOrSilent);
    }

    /**
     * The label names the next action: "silent" while finding, "find" otherwise.
     */
    private void setFindMeTv(boolean findOrSilent){
        if(findOrSilent){
            findMeTv.setText(getString(R.string.findme_silent));
        }else{
            findMeTv.setText(getString(R.string.findme_find));
        }
    }

    /**
     * Flips and saves the alarm flag, starts or stops RSSI reading to match, then re-checks the
     * distance row because its visibility depends on this flag.
     */
    private void doAntiLostAlarm(){
        boolean on = !AntiLostConfig.isAntiLostAlarmOn();
        setAntiLostAlarm(on);
        AntiLostConfig.saveAntiLostAlarm(on);

        BleAntiLostOperation.getInstance().startOrStopReadRssi(on);

        initAlarmDistanceBtn();
    }

    /**
     * Only the stored preference and the label change; no Bluetooth call is made here.
     */
    private void doAlarmDistance(){
        boolean far = !AntiLostConfig.isAlarmDistanceFar();
        setAlarmDistance(far);
        AntiLostConfig.saveAlarmDistance(far);
    }

    private void setAntiLostAlarm(boolean on){
        if(on){
            alarmOffTv.setVisibility(View.GONE);
            alarmOnTv.setVisibility(View.VISIBLE);
        }else{
            alarmOffTv.setVisibility(View.VISIBLE);
            alarmOnTv.setVisibility(View.GONE);
        }
    }

    private void setAlarmDistance(boolean far){
        if(far){
            nearTv.setVisibility(View.GONE);
            farTv.setVisibility(View.VISIBLE);
        }else{
            nearTv.setVisibility(View.VISIBLE);
            farTv.setVisibility(View.GONE);
        }
    }

    @Override
      public void onStart() {
	   super.onStart();
	   EasyTracker.getInstance(this).activityStart(this);
      }
    @Override
      protected void onStop() {
	   super.onStop();
	   EasyTracker.getInstance(this).activityStop(this);
      }
    @Override
    protected void onResume() {
        super.onResume();

        // initView runs before the receiver is registered, so the screen starts from the current
        // state and later broadcasts update it.
        initView();
        registerFindmeReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume, so broadcasts stop reaching the screen once it is
        // paused.
        unregisterFindmeReceiver();
    }

    private void registerFindmeReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(BleAntiLostOperation.BROADCAST_FINDME_STATE);
        filter.addAction(BlePedoOperation.BROADCAST_CONNECT_STATE);

        LocalBroadcastManager.getInstance(this).registerReceiver(findmeReceiver, filter);
    }

    private void unregisterFindmeReceiver(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(findmeReceiver);
    }

    /**
     * Handles find-me state changes and connection changes from the Bluetooth layer.
     */
    private final BroadcastReceiver findmeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "onReceive,action=" + action);

            if(BleAntiLostOperation.BROADCAST_FINDME_STATE.equals(action)){
                boolean isFindingMe = intent.getBooleanExtra(BleAntiLostOperation.EXTRA_IS_FINDING_ME, false);
                onFindMeStateChanged(isFindingMe);

            }else if(BlePedoOperation.BROADCAST_CONNECT_STATE.equals(action)){
                boolean isConnected = intent.getBooleanExtra(BlePedoOperation.EXTRA_IS_CONNECTED, false);
                onConnectStateChanged(isConnected);
            }
        }
    };

    /**
     * Updates only the label; the application's find-me flag is not changed here.
     */
    private void onFindMeStateChanged(boolean isFindingMe){
        setFindMeTv(isFindingMe);
    }

    /**
     * isConnected is not read; initView queries the application for the current state.
     */
    private void onConnectStateChanged(boolean isConnected){
        initView();
    }
}
