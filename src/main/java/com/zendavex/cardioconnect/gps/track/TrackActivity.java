package com.zendavex.cardioconnect.gps.track;

public class TrackActivity {
	public static final String TAG = "TrackActivity";
	
	private static final int REQUEST_OPTIONS = 55;
	private static final int REQUEST_CALENDAR = 56;
	
	private static final String ITEM_DESC = "ItemDesc";
	private static final String ITEM_VALUE = "ItemNum";
	private static final String ITEM_UNIT = "ItemUnit";
	
	/**
	 * Intent extra holding the preference key whose options OptionsActivity edits.
	 */
	public static final String EXTRA_OPTION_KEY = "extra_option_key";
}
