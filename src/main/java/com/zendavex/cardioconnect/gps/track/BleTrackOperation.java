/*
 * Queues mass-data read commands for track start times, track heads, one or all tracks, and day
 * data, each paired with a listener that parses the reply. The constructor stores itself as the
 * static instance so those listeners can reach it through getInstance. getInstance throws until a
 * constructor has run, and again after destroy clears it.
 */
package com.zendavex.cardioconnect.gps.track;

import android.content.Context;
import android.os.Handler;

import com.zendavex.cardioconnect.BleOperation;
import com.zendavex.library.ble.BleGoogleManager;

public class BleTrackOperation extends BleOperation {
	private static BleTrackOperation instance;
	/**
	 * Field initializers run after the superclass constructor returns, so mContext is already set
	 * when this handler is built.
	 */
	private final Handler mHandler=new Handler(mContext.getMainLooper());
	public BleTrackOperation(Context context,BleGoogleManager bleManager) {
		super(context,bleManager);
		instance=this;
	}

	public void destroy(){
		instance=null;
	}
	public static BleTrackOperation getInstance() {
		if(instance==null){
			throw new RuntimeException("Misuse, initialize first.");
		}
		return instance;
	}

	public void writeCmdOfReadTrackStartTimes() {
		writeCmdOfReadMassDataInQueue(16,
				2, 4,
				1, new OnTrackStartTimeMassDataListener());
	}
	public void writeCmdOfReadTrackHead() {
		writeCmdOfReadMassDataInQueue(16,
				2, 3,
				1, new OnTrackHeadMassDataListener());
	}
	/**
	 * 读取转换后的 track数据
	 *
	 * @param index
	 *            track index
	 */
	public void writeCmdOfReadTrack(final int index) {
		// Posting to the main looper defers the queued read to that thread, so it does not run
		// inside the caller, which may be a listener still handling an earlier reply.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				writeCmdOfReadMassDataInQueue(16,
						2,
						18, index,
						new OnTrackMassDataListener());
			}
		});
	}
	/**
	 * 读取所有的track 转换后数据
	 */
	public void writeCmdOfReadTrack() {
		// Passing 0xff as the index reads every track instead of a single one.
		writeCmdOfReadTrack(0xff);
	}

	public void writeCmdOfReadDaysData() {

		writeCmdOfReadMassDataInQueue(16,
				2, 19, 0xff,
				new onDaysMassDataListener());

	}

}
