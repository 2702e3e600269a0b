/*
 * Keeps, for each activity type, the list of item positions shown in the track grid. The lists are
 * stored in the application's SharedPreferences as comma-separated text, one key per type.
 * initOption seeds all three keys once from the item_filter resource and then sets a flag, so
 * later runs keep the user's choices. getOption and setOption round-trip the text: null means
 * never stored and an empty string means no items. The class also maps type numbers to option keys
 * and display names.
 */
package com.zendavex.cardioconnect.gps.track;

import android.content.SharedPreferences;
import android.util.Log;

import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.R;

public class TrackConfig {

	public static final String KEY_INITIALIZED = "initialized";
	
	private static final String TAG = "TrackConfig";
	
	public static final String KEY_RUNNING_OPTION = "runningOption";
	public static final String KEY_HIKING_OPTION = "hikingOption";
	public static final String KEY_RIDING_OPTION = "ridingOption";
	
	public static final int TYPE_RUNNING = 0;
	public static final int TYPE_HIKING = 1;
	public static final int TYPE_RIDING = 2;
	
	public static final String COMMA = ",";
	
	
	private static SharedPreferences config;

    private static SharedPreferences getConfig(){
    	if(config == null){
    		config = BleSportsApplication.getConfig();
    	}
    	return config;
    }
    
    public static String getOptionKey(int type){
    	// Unknown types get the empty key, which has no stored value, so getOption falls back to
    	// the item_filter defaults.
    	String key = "";
    	switch(type){
    	case TYPE_RUNNING:
    		key = KEY_RUNNING_OPTION;
    		break;
    	case TYPE_HIKING:
    		key = KEY_HIKING_OPTION;
    		break;
    	case TYPE_RIDING:
    		key = KEY_RIDING_OPTION;
    		break;
		default:break;
    	}
    	return key;
    }
    
    public static int[] getOption(String key){
    	String str = getConfig().getString(key, null);
		int indexs[] = null;
		// Reached only for a key never written, such as before initOption has run or for the empty
		// key.
		if(str == null){
			indexs = BleSportsApplication.getInstance().getResources().getIntArray(R.array.item_filter);
		}else if (str.equals("")) {
			indexs = new int[0];
		} else {
			// For example, "0,2,5," gives 0, 2, 5, because split drops the empty string after the
			// last comma.
			String values[] = str.split(COMMA);
			indexs = new int[values.length];
			Log.d(TAG, "getOption: str=" + str + ", array length=" + values.length);
			for (int j = 0; j < values.length; j++) {
				indexs[j] = Integer.parseInt(values[j]);
			}
		}
		return indexs;
    }
    
    public static int[] getOption(int type){
    	return getOption(getOptionKey(type));
    }
    
    
    public static int[] getRunningOption(){
    	return getOption(KEY_RUNNING_OPTION);
    }
    
    public static int[] getHikingOption(){
    	return getOption(KEY_HIKING_OPTION);
    }
    
    public static int[] getRidingOption(){
    	return getOption(KEY_RIDING_OPTION);
    }
    
    public static void setOption(String key, int filterIndexs[]){
    	StringBuilder sb = new StringBuilder();
		// Null or empty input stores "", which reads back as an empty array rather than the
		// defaults.
		for(int i=0; filterIndexs!=null&&i<filterIndexs.length; i++){
			sb.append(filterIndexs[i]);
			sb.append(COMMA);
		}
		
		// use commit() instead apply() here
		getConfig().edit().putString(key, sb.toString()).commit();
    }
    
    public static void setRunningOption(int filterIndexs[]){
    	setOption(KEY_RUNNING_OPTION, filterIndexs);
    }
    
    public static void setHikingOption(int filterIndexs[]){
    	setOption(KEY_HIKING_OPTION, filterIndexs);
    }
    
    public static void setRidingOption(int filterIndexs[]){
    	setOption(KEY_RIDING_OPTION, filterIndexs);
    }
    
    
    
    
    public static boolean isInitialized(){
    	if(getConfig().getBoolean(KEY_INITIALIZED, false)){
    		return true;
    	}
    	return false;
    }
    
    public static void setInitialized(boolean isInitialized){
    	getConfig().edit().putBoolean(KEY_INITIALIZED, isInitialized).commit();
    }
    
    
    /**
     * init running/hiking/riding to default options
     */
    public static void initOption(){
    	// The flag makes this write the defaults only once, so later calls from
    	// TrackActivity.onCreate leave stored choices alone.
    	if(!isInitialized()){
			int filterIndexs[] = BleSportsApplication.getInstance().getResources().getIntArray(R.array.item_filter);
			setRunningOption(filterIndexs);
			setHikingOption(filterIndexs);
			setRidingOption(filterIndexs);
			setInitialized(true);
    	}
    }

    
    public static String getTypeDesc(int type){
    	return getTypeDesc(type+"");
    }
    
    public static String getTypeDesc(String type){
    	// The text is parsed so both overloads share one switch; types 0 to 2 map to their name
    	// strings.
    	int typeInt = Integer.parseInt(type);
    	int resourceId = 0;
    	switch(typeInt){
    	case TYPE_RUNNING:
    		resourceId = R.string.running;
    		break;
    	case TYPE_HIKING:
    		resourceId = R.string.hiking;
    		break;
    	case TYPE_RIDING:
    		resourceId = R.string.riding;
    		break;
		default:break;
    	}
    	return BleSportsApplication.getInstance().getResources().getString(resourceId);
    }
}
