/*
 * Keeps app-wide state for the connected device and runs mass-data reads one at a time. onCreate
 * stores the instance, so getInstance and getConfig depend on it. A queued command stays at the
 * head of massDataCmdQueue while it runs. Either a listener's completion or a two-minute timeout
 * calls massDataCmdExecuteSucceed, which removes the head and starts the next command. When the
 * queue empties during a sync, it broadcasts the end of the sync, turns today's notifications back
 * on and clears the sync flag. cleanUp resets connection state, cached arrays and the queue.
 */
package com.zendavex.cardioconnect;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.zendavex.cardioconnect.pedometer.BlePedoOperation;
import com.zendavex.library.utils.zhy.L;

import java.util.LinkedList;
import java.util.Queue;

public class BleSportsApplication extends Application {
	private static final String TAG = "BleSportsApplication";

	/**
	 * This is set in onCreate and is null until then.
	 */
	private static BleSportsApplication app;

	private String deviceSoftwareVersion = "";
	private String deviceManufacturer = "";
	private String deviceModel = "";
	private String deviceHardware="";

	private boolean isEnteredDFU;

	private String deviceName = "";
	private boolean isFindingMe;

	/**
	 * 蓝牙是否已连接
	 */
	private boolean isBleConnected;

	/**
	 * 蓝牙是否已配对
	 */
	private boolean isBleBonded;

	private boolean isDfuCompleted;

	/**
	 * 计步器是否在同步数据中...
	 */
	private boolean isSyncingMassData;

	// =========
	// 运动数据
	// =========

	private String[] poiStartTimeArray;

	/**
	 * The index arrays start as empty arrays rather than null, and cleanUp restores that. The
	 * start-time arrays go back to null instead.
	 */
	private Byte[] poiIndexArray = new Byte[0];

	private Byte[] routeIndexArray = new Byte[0];

	private String[] routeStartTimeArray;

	// ============
	// 大数据消息队列
	// ============

	private BleOperation.OnMassDataListener notifyingMassDataListener;

	/**
	 * 2 * 60 * 1000 = 120,000 ms, which gives each queued command two minutes.
	 */
	private static final int MASS_CMD_FAILED_MILLIS = 2 * 60 * 1000;

	private final Queue<BleOperation.MassDataCmd> massDataCmdQueue = new LinkedList<BleOperation.MassDataCmd>();

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the application
	 * object, so its posted and delayed tasks run on the main thread.
	 */
	private Handler mHandler = new Handler();

	public boolean isBleBonded() {
		return isBleBonded;
	}

	public void setBleBonded(boolean isBleBonded) {
		this.isBleBonded = isBleBonded;
	}

	public boolean isDfuCompleted() {
		return isDfuCompleted;
	}

	public void setDfuCompleted(boolean isDfuCompleted) {
		this.isDfuCompleted = isDfuCompleted;
	}

	public boolean isSyncingMassData() {
		return isSyncingMassData;
	}

	public void setIsSyncingMassData(boolean isSyncingMassData) {
		this.isSyncingMassData = isSyncingMassData;
	}

	public String[] getPoiStartTimeArray() {
		return poiStartTimeArray;
	}

	public void setPoiStartTimeArray(String[] poiStartTimeArray) {
		this.poiStartTimeArray = poiStartTimeArray;
	}

	public Byte[] getPoiIndexArray() {
		return poiIndexArray;
	}

	public void setPoiIndexArray(Byte[] poiIndexArray) {
		this.poiIndexArray = poiIndexArray;
	}

	public Byte[] getRouteIndexArray() {
		return routeIndexArray;
	}

	public void setRouteIndexArray(Byte[] routeIndexArray) {
		this.routeIndexArray = routeIndexArray;
	}

	public String[] getRouteStartTimeArray() {
		return routeStartTimeArray;
	}

	public void setRouteStartTimeArray(String[] routeStartTimeArray) {
		this.routeStartTimeArray = routeStartTimeArray;
	}

	public synchronized void addMassDataCmd2Queue(BleOperation.MassDataCmd massDataCmd) {
		massDataCmdQueue.add(massDataCmd);

		L.i(TAG, "addMassDataCmd2Queue: cmd=" + massDataCmd.getClass() + ", size=" + massDataCmdQueue.size());

		// A size of 1 right after adding means the queue was empty, so nothing is running.
		// Otherwise the new command waits behind the head.
		if (massDataCmdQueue.size() == 1) {

			this.executeFirstCmd();
		}
	}

	/**
	 * 处理大数据命令队列时，当前命令执行成功，继续执行下一条命令
	 */
	public synchronized void massDataCmdExecuteSucceed() {
		// The finished command's pending timeout is cancelled first, so that timeout cannot later
		// remove the next command.
		mHandler.removeCallbacks(onMassDataCmdFailed);

		// With nothing queued, for example after cleanUp, this only logs and returns.
		if (massDataCmdQueue.size() == 0) {
			L.e(TAG, "massDataCmdExecuteSucceed: queue size=0 !!!!!!!!!");
			return;
		}

		massDataCmdQueue.remove();
		L.i(TAG, "massDataCmdExecuteSucceed: left cmd size=" + massDataCmdQueue.size());

		// 继续执行一下条命令
		if (massDataCmdQueue.size() > 0) {
			this.executeFirstCmd();
		} else if (isSyncingMassData) {
			// This branch is reached only when the removal just emptied the queue. The work is
			// posted, so it runs after this synchronized call returns, and isSyncingMassData stays
			// true until then.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// 通知大数据同步结束
					BlePedoOperation.sendMassDataFinishBroadcast(BleSportsApplication.this);

					// 同步结束后，发送同步请求并重新读取今日数据
					BlePedoOperation.sendSyncRequestBroadcast(BleSportsApplication.this);
					BlePedoOperation.getInstance().enable353TodayNotify(true);
					BlePedoOperation.getInstance().read353Today();

					BleSportsApplication.this.isSyncingMassData = false;
				}
			});
		}
	}

	/**
	 * 执行当前需要执行的命令，并设置好执行结果监听
	 */
	private void executeFirstCmd() {
		// element leaves the command in the queue. Only massDataCmdExecuteSucceed removes it, so
		// the head is the command that is running.
		BleOperation.MassDataCmd massDataCmd = massDataCmdQueue.element();
		massDataCmd.execute();

		// 超时未完成则视为失败，继续执行下一条命令
		mHandler.postDelayed(onMassDataCmdFailed, MASS_CMD_FAILED_MILLIS);
	}

	/**
	 * On timeout this logs which listener's command stalled, then advances the queue exactly as a
	 * success would, so one missing reply does not block later commands. The try/catch covers only
	 * the logging.
	 */
	private Runnable onMassDataCmdFailed = new Runnable() {

		@Override
		public void run() {
			try {
				if (massDataCmdQueue.size() > 0) {
					BleOperation.MassDataCmd readMassDataCmd = massDataCmdQueue.element();
					if (readMassDataCmd instanceof BleOperation.ReadMassDataCmd) {
						L.w(TAG, "onMassDataCmdFailed: cmd class =" + ((BleOperation.ReadMassDataCmd) readMassDataCmd).getMassDataListener().getClass());
					} else {
						L.w(TAG, "onMassDataCmdFailed: cmd is not read mass data cmd......");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			L.w(TAG, "onMassDataCmdFailed: mass data cmd execute failed !!!!!!!!!");
			massDataCmdExecuteSucceed();
		}
	};

	public BleOperation.OnMassDataListener getNotifyingMassDataListener() {
		return notifyingMassDataListener;
	}

	public void setNotifyingMassDataListener(BleOperation.OnMassDataListener notifyingMassDataListener) {
		this.notifyingMassDataListener = notifyingMassDataListener;
	}

	public boolean isEnteredDFU() {
		return isEnteredDFU;
	}

	public void setEnteredDFU(boolean isEnteredDFU) {
		this.isEnteredDFU = isEnteredDFU;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceHardware() {
		return deviceHardware;
	}

	public void setDeviceHardware(String deviceHardware) {
		this.deviceHardware = deviceHardware;
	}

	public boolean isFindingMe() {
		return isFindingMe;
	}

	public void setFindingMe(boolean isFindingMe) {
		this.isFindingMe = isFindingMe;
	}

	public boolean isBleConnected() {
		return isBleConnected;
	}

	public void setBleConnected(boolean isBleConnected) {
		this.isBleConnected = isBleConnected;
	}

	public String getDeviceSoftwareVersion() {
		return deviceSoftwareVersion;
	}

	public void setDeviceSoftwareVersion(String deviceSoftwareVersion) {
		this.deviceSoftwareVersion = deviceSoftwareVersion;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		app = this;

		L.setUp(false, 1);

		registerActivityLifecycleCallbacks(new AppRunningStateSender(this));
	}

	/**
	 * Clearing the queue and cancelling the timeout together stops a stale timeout from advancing
	 * a new queue. A listener that completes afterwards finds the queue empty. Software version,
	 * manufacturer, model, hardware, DFU-entered, finding-me and the notifying listener are left
	 * unchanged.
	 */
	public void cleanUp() {
		this.isBleConnected = false;
		this.isBleBonded = false;

		// 下面是缓存的临时数据
		this.routeIndexArray = new Byte[0];
		this.routeStartTimeArray = null;
		this.poiIndexArray = new Byte[0];
		this.poiStartTimeArray = null;
		this.massDataCmdQueue.clear();
		this.isSyncingMassData = false;
		this.mHandler.removeCallbacks(this.onMassDataCmdFailed);

		this.isDfuCompleted = false;

		this.deviceName = "";
	}

	public static BleSportsApplication getInstance() {
		return app;
	}

	public static SharedPreferences getConfig() {
		// Each call looks up the private "setting" preferences through the stored instance, so it
		// needs onCreate to have run.
		return app.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}
}
