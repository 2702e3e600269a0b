/*
 * Reads and writes stored track records through the inherited dao and turns their raw fields into
 * display values. The single instance is made lazily. Queries select by the start and type
 * columns. The next, previous and latest searches rely on start being a yyyyMMddHHmmss string, so
 * string order matches time order. Display getters convert metres to yards and kilometres to miles
 * whenever SettingConfig reports imperial units. They format decimals with Locale.US, so the
 * separator is always a dot. Two debug methods build sample tracks and save them through
 * saveTrackData.
 */
package com.zendavex.cardioconnect.gps.track;

import android.content.Context;
import android.util.Log;

import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.db.TrackEntity;
import com.zendavex.cardioconnect.setting.SettingConfig;
import com.zendavex.cardioconnect.sync.SyncBiz;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.Guid;
import com.zendavex.library.utils.UnitConverter;
import com.zendavex.library.utils.zhy.L;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class TrackBiz extends SyncBiz<TrackEntity> {
	private static final String TAG = "TrackBiz";
	private static TrackBiz instance;

	public static final String COMMA = ",";
	public static final String SPACE = " ";

	/**
	 * MODE_GPS_HRM is MODE_GPS plus MODE_HRM, 2 + 4 = 6.
	 */
	public static final int MODE_PEDOMETER = 1;
	public static final int MODE_GPS = 2;
	public static final int MODE_HRM = 4;
	public static final int MODE_GPS_HRM = 6;
	
	private TrackBiz(){
		dao = DatabaseHelper.getHelper().getTrackDao();
	}
	
	public static TrackBiz getInstance(){
		if(instance == null){
			instance = new TrackBiz();
		}
		return instance;
	}
	
	/**
	 * if startTime not exist, insert new one; otherwise ignore
	 * @param track
	 */
	public void saveTrackData(TrackEntity track) {
		// The check is a separate query made before create, so each save costs two database calls.
		if (!isStartTimeExist(track.getStart())) {
			dao.create(track);
		}else{
			Log.w(TAG, "saveTrackData: duplicate startTime="
					+ DateUtil.toCompatDateTimeString(track.getStart()));
		}
	}


	/**
	 * check if startTime exist, which will query a db, so use
	 * with caution
	 * 
	 * @param startTime_yyyyMMddhhmmss
	 * @return
	 */
	public boolean isStartTimeExist(String startTime_yyyyMMddhhmmss) {
		// Matches the start column exactly, so the argument must use the same format as the stored
		// value.
		List<TrackEntity> trackData = dao.queryForEq(
				"start", startTime_yyyyMMddhhmmss);
		if (trackData != null && trackData.size() != 0) {
			return true;
		}
		return false;
	}
		
	/**
	 * @param compatDateStart
	 * @param compatDateEnd
	 * @return seconds between start and end, 0 if either cannot be parsed
	 */
	private int getSecond(String compatDateStart, String compatDateEnd){
		L.d(TAG, "getSecond: start=" + compatDateStart + ", end=" + compatDateEnd);
		Date startTime = DateUtil.parse(compatDateStart, "yyyyMMddHHmmss");
		Date endTime = DateUtil.parse(compatDateEnd, "yyyyMMddHHmmss");
		if(startTime != null && endTime != null){
			// The difference in milliseconds is divided by 1000; an end ten minutes after the
			// start gives 600. If either string fails to parse, the result is 0.
			return (int)(endTime.getTime() - startTime.getTime()) / 1000;
		}else{
			return 0;
		}
	}

	private String getTime(String compatDateStart, String compatDateEnd){
		int second = getSecond(compatDateStart, compatDateEnd);
		return DateUtil.formatTimeFromSecond(second);
	}
	
	public String getTime(TrackEntity track){
		return getTime(track.getStart(), track.getEnd());
	}
	
	
	/**
	 * get distance in km or mile
	 * @param track
	 * @return
	 */
	public float getKmOrMile(TrackEntity track) {
		float m = track.getMeter();
		// For example, 5000 metres gives 5.0 before any mile conversion.
		float ret = m/1000f;
		if(!SettingConfig.isMetric()){
			ret = (float)UnitConverter.kmToMileDouble(ret);
		}
		return ret;
	}

	/**
	 * get distance in metre or yard
	 * @param track
	 * @return
	 */
	public int getDistance(TrackEntity track) {
		int ret = track.getMeter();
		
		if(!SettingConfig.isMetric()){
			// The value stays an int, so the yard figure is whole.
			ret = UnitConverter.metre2YardNoRound(ret);
		}
		return ret; 
	}
	
	/**
	 * distance to 1 decimal
	 * @param distanceInMetres
	 * @return
	 */
	public float getDistance(int distanceInMetres){
		// Integer division runs first and drops the last two digits. For example, 1234 metres
		// gives 12, then 1.2, so the value is cut to a tenth of a kilometre rather than rounded.
		float ret = ((distanceInMetres/100)/10.0f);
		
		if(!SettingConfig.isMetric()){
			L.e(TAG,"getDistance: unit is imperial");
			ret = (float) (ret * UnitConverter.KM_TO_MILE);
		}
		return ret;
	}

	public int getCalories(TrackEntity track) {
		return track.getKcal();
	}
	/**
	 * @param track
	 * @return pace in minute(s)
	 */
	public int getPace(TrackEntity track) {
		double km = track.getMeter()/1000.0;
		
		if(!SettingConfig.isMetric()){
			km = UnitConverter.kmToMileDouble(km);
		}
		int pace = 0;
		// With zero distance the pace stays 0, which TrackActivity shows as "--". Otherwise, 1800
		// active seconds over 5000 m gives 30 / 5 = 6 minutes per km, or per mile in imperial
		// units.
		if(km == 0)
			pace = 0;
		else
			pace = (int) (track.getActive_sec() / 60.0 / km);
		return pace;
	}

	/**
	 * get average bpm
	 * @return
	 */
	public int getAverageBpm(TrackEntity track) {
		int averageBpm = 0;
		// split drops trailing empty strings, so a trailing comma adds no entry. Entries that fail
		// to parse are logged and left out of both the sum and the count. For example, "80,90,x,"
		// averages 80 and 90 to 85, using integer division.
		String[] bpmArray = track.getBpm_array().split(",");
		int validBpmCount = 0;
		int bpmTotal = 0;
		int bpm;
		for (int i = 0; bpmArray!=null&&i < bpmArray.length; i++) {
			try {
				bpm = Integer.parseInt(bpmArray[i]);
				bpmTotal += bpm;
				validBpmCount++;
			} catch (Exception e) {
				L.e(TAG, "getAverageBpm: bpmArray[" + i + "]=" + bpmArray[i]+ ", not a number!!!!!!!!!");
			}
		}
		
		if(validBpmCount != 0){
			averageBpm = bpmTotal/validBpmCount;
		}
		return averageBpm;
	}

	/**
	 * get average altitude
	 * @return
	 */
	public float getAverageAltitude(TrackEntity track){
		float averageAltitude = 0;
		// An empty string splits into one empty entry, which fails to parse, so the count stays 0
		// and 0 is returned. For example, "100,101,102,103" gives 101.5 metres; the yard
		// conversion applies only when an average exists.
		String[] altitudArray = track.getAltitude_array().split(",");
		if(altitudArray == null || altitudArray.length == 0){
			return 0;
		}
		
		int validAltitudeCount = 0;
		float altitudeTotal = 0;
		float altitude;
		for (int i = 0; altitudArray!=null&&i < altitudArray.length; i++) {
			try {
				altitude = Float.parseFloat(altitudArray[i]);
				altitudeTotal += altitude;
				validAltitudeCount++;
			} catch (Exception e) {
				L.e(TAG, "getAverageAltitude: altitudeArray[" + i + "]=" + altitudArray[i]+ ", not a number!!!!!!!!!");
			}
		}
		
		if(validAltitudeCount != 0){
			averageAltitude = altitudeTotal/validAltitudeCount;
			if(!SettingConfig.isMetric()){
				averageAltitude = (float)UnitConverter.metre2Yard(averageAltitude);
			}
		}
		return averageAltitude;
	}
	
	
	/**
	 * return format like xx:xx
	 * @param track
	 * @return
	 */
	public String getWorkoutTime(TrackEntity track){
		return DateUtil.formatTimeFromSecond(track.getActive_sec());
	}
	
	/**
	 * return format like HH:MM:SS
	 * @param track
	 * @return
	 */
	public String getWorkoutTimeHHMMSS(TrackEntity track){
		// Uses the same formatter and active seconds as getWorkoutTime, not the span from start to
		// end.
		return DateUtil.formatTimeFromSecond(track.getActive_sec());
	}
	
	public String getMaxSpeed(TrackEntity track){
		double maxSpeed = track.getSpeed_max();
		if(!SettingConfig.isMetric()){
			maxSpeed = UnitConverter.kmToMileDouble(maxSpeed);
		}
		// Locale.US keeps the dot separator, and TrackActivity's "0.0" check relies on it.
		return String.format(Locale.US, "%.1f", maxSpeed);
	}
	
	public String getMinSpeed(TrackEntity track){
		double minSpeed = track.getSpeed_min();
		if(!SettingConfig.isMetric()){
			minSpeed = UnitConverter.kmToMileDouble(minSpeed);
		}						
		return String.format(Locale.US, "%.1f", minSpeed);
	}
	
	public String getAvgSpeed(TrackEntity track){
		double avgSpeed = track.getSpeed_avg();
		if(!SettingConfig.isMetric()){
			avgSpeed = UnitConverter.kmToMileDouble(avgSpeed);
		}
		return String.format(Locale.US, "%.1f", avgSpeed);
	}

	public String getVerticalMaxSpeed(TrackEntity track){
		// Vertical speeds are shown as stored, with no unit conversion.
		return String.format(Locale.US, "%.1f", track.getV_speed_max());
	}
	
	public String getVerticalMinSpeed(TrackEntity track){
		return String.format(Locale.US, "%.1f", track.getV_speed_min());
	}
	
	public String getVerticalAvgSpeed(TrackEntity track){
		return String.format(Locale.US, "%.1f", track.getV_speed_avg());
	}
	
	public String getModeName(TrackEntity track){
		return getModeName(track.getMode());
	}
	
	public String getModeName(int mode){
		L.i(TAG, "getModeName: mode=" + mode);
        Context context = BleSportsApplication.getInstance();
        // Unknown modes keep this pedometer text.
        String desc = context.getString(R.string.mode_pedometer);
        switch (mode) {
        case MODE_PEDOMETER:
            desc = context.getString(R.string.mode_pedometer);
            break;
        case MODE_GPS:
            desc = context.getString(R.string.mode_gps);
            break;
        case MODE_HRM:
            desc = context.getString(R.string.mode_hrm);
            break;
        case MODE_GPS_HRM:
            desc = context.getString(R.string.mode_gps) + " " + context.getString(R.string.mode_hrm);
            break;
        default:
            break;
        }
        return desc;
	}
	
	/**
	 * kcal target first, then distance(km), minute(s) and last step
	 * @param track
	 * @return
	 */
	public String getTarget(TrackEntity track){
		int target = 0;
		String targetType = "";
		
		double progress = 0;

		final int TARGET_INVALID = 0;
		final int TARGET_KM = 2;
		final int TARGET_KCAL = 1;
		final int TARGET_MINUTE = 4;
		final int TARGET_STEP = 3;
		
		int targetMode = TARGET_INVALID;

		// The first nonzero target in the order kcal, km, minute, step is the one shown; if none
		// is set, "N/A" is returned.
		if(track.getTarget_kcal() != 0){
			targetMode = TARGET_KCAL;
		}else if(track.getTarget_km() != 0){
			targetMode = TARGET_KM;
		}else if(track.getTarget_minute() != 0){
			targetMode = TARGET_MINUTE;
		}else if(track.getTarget_step() != 0){
			targetMode = TARGET_STEP;
		}else{
			return "N/A";
		}
		
		BleSportsApplication context = BleSportsApplication.getInstance();

		switch(targetMode){
		case TARGET_KM:
			target = track.getTarget_km();
			if(SettingConfig.isMetric()){
				targetType = context.getString(R.string.km);
			}else{
				// Only the shown target is converted; progress still divides the distance in
				// kilometres by the km target.
				target = UnitConverter.kmToMile(target);
				targetType = context.getString(R.string.mi);
			}
			
			if(target != 0)
				progress = ((double)track.getMeter()/1000) / track.getTarget_km();
			break;
		case TARGET_KCAL:
			target = track.getTarget_kcal();
			targetType = context.getString(R.string.kcal);
			if(target != 0)
				progress = (double) track.getKcal() / target;
			break;
		case TARGET_MINUTE:
			target = track.getTarget_minute();
			targetType = context.getString(R.string.minute);
			if(target != 0)
				progress = track.getActive_sec() / 60.0 / target;
			break;
		case TARGET_STEP:
			target = track.getTarget_step();
			targetType = context.getString(R.string.pace);
			if(target != 0)
				progress = (double) track.getStep() / target;
			break;
		}

		// today_target receives the target number and the unit text as its format arguments.
		return context.getString(R.string.today_target, target, targetType) + "(" + (int)(progress * 100) + "%)";
	}

	public String getAscent(TrackEntity track){
		L.i(TAG, "getAscent: ascent=" + track.getArea());
		// Ascent is read from the area field, and descent from the perimeter field. Both are cut
		// to whole metres, or whole yards in imperial units.
		double ascent = track.getArea();
		if(SettingConfig.isMetric()){
			
		}else{
			ascent = UnitConverter.metre2Yard(ascent);
		}
		return String.format(Locale.US, "%d", (int)ascent);
	}
	
	public String getDescent(TrackEntity track){
		double descent = track.getPerimeter();
		if(SettingConfig.isMetric()){
			
		}else{
			descent = UnitConverter.metre2Yard(descent);
		}
		return String.format(Locale.US, "%d", (int)descent);
	}
	
	/**
	 * query by startTime
	 * @param searchKeyword startTime in format yyyyMMddHHmmss
	 * @return
	 */
	public TrackEntity getTrackDataByStartTime(String searchKeyword){
		List<TrackEntity> trackResultList = dao.queryForEq("start", searchKeyword);
		
		TrackEntity ret = null;
		if(trackResultList!=null&&trackResultList.size()>0){
			// saveTrackData skips duplicate starts, so at most one match is expected; the first is
			// taken.
			ret = trackResultList.get(0);
		}
		return ret;
	}
	
	public TrackEntity getNextGpsData(String startTime, int type){
		QueryBuilder<TrackEntity, String> queryBuilder = dao.queryBuilder();
		TrackEntity trackStatistics = null;
		try {
			// Picks the earliest track of the same type with a strictly later start, which is the
			// adjacent newer track. Returns null when there is none or when the query fails.
			queryBuilder.where().gt("start", startTime).and().eq("type", type);
			queryBuilder.orderBy("start", true);
			trackStatistics = dao.queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return trackStatistics;
	}
	
	public TrackEntity getPreviousGpsData(String startTime, int type){
		QueryBuilder<TrackEntity, String> queryBuilder = dao.queryBuilder();
		TrackEntity trackStatistics = null;
		try {
			// The mirror of getNextGpsData: a strictly earlier start, newest first, so it returns
			// the adjacent older track.
			queryBuilder.where().lt("start", startTime).and().eq("type", type);
			queryBuilder.orderBy("start", false);
			trackStatistics = dao.queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return trackStatistics;
	}

	public TrackEntity getLatestTrackData(int type){
		QueryBuilder<TrackEntity, String> builder = dao.queryBuilder();
		TrackEntity trackStatistics = null;
		try {
			builder.where().eq("type", type);
			// Newest first, so the first row is the latest track; null when the type has no
			// tracks.
			builder.orderBy("start", false);
			trackStatistics = dao.queryForFirst(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return trackStatistics;		
	}
	
	/**
	 * query timestamp, type and mode of each activity, sort by time
	 * @return
	 */
	public List<String[]> getAllStartTime(){
		QueryBuilder<TrackEntity, String> queryBuilder = dao.queryBuilder();
		// Each raw row comes back as a String array of start, type and mode in that order, newest
		// first. On an SQL error, the rows already read are returned, possibly none.
		queryBuilder.selectRaw("start","type","mode");
		queryBuilder.orderBy("start", false);
		List<String[]> startTimeList = new ArrayList<String[]>();
		
		GenericRawResults<String[]> rawResults;
		try {
			rawResults = queryBuilder.queryRaw();
			
			for (String[] oneResult : rawResults) {
				startTimeList.add(oneResult);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return startTimeList;
	}
	
	

	/**
	 * insert random debug data to simulate 1 activity
	 */
	public void insertRandomDebugData(){
		Random rd = new Random();
		StringBuilder sb = new StringBuilder();
		
		// A random offset of up to 59 seconds makes repeated calls less likely to share a start,
		// which saveTrackData would drop.
		int startSecond = (int)DateUtil.getCurrentSecondOverY2k()+rd.nextInt(60);

		String start = DateUtil.getCompatDateTimeStringFromSecondOverY2k(startSecond);
		int endSecond = startSecond + rd.nextInt(3600*2); // less than 2 hours
		String end = DateUtil.getCompatDateTimeStringFromSecondOverY2k(endSecond);
		
		TrackEntity  track = new TrackEntity();

		// Ten values, each followed by a comma, in the layout the averaging methods split.
		for(int i=0; i<10; i++){
			sb.append(rd.nextInt(2000));
			sb.append(COMMA);
		}
		track.setAltitude_array(sb.toString());
		
		sb.setLength(0);
		for(int i=0; i<10; i++){
			sb.append(rd.nextInt(160));
			sb.append(COMMA);
		}
		track.setBpm_array(sb.toString());

		sb.setLength(0);
    	for(int i=1; i<=10; i++){
    		double latitude = 29.89923 + rd.nextDouble()*0.05;
    		double longitude = 116.327428 + rd.nextDouble()*0.05;
    		// Each coordinate is a "latitude longitude" pair joined by SPACE and ended by COMMA.
    		sb.append(String.format(Locale.US, "%.6f", latitude) + TrackBiz.SPACE + String.format(Locale.US, "%.6f", longitude) + TrackBiz.COMMA);
    	}
		track.setCoordinate_array(sb.toString());
		
		track.setDeleted(SyncEntity.DELETED_NO);
		track.setGuid(Guid.genCompatGuid());
		track.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
		track.setEnd(end);
		track.setStart(start);

		// A random type from 0 to 2, one of the three TrackConfig types.
		track.setType(rd.nextInt(3));
		saveTrackData(track);
	}
	
	public void insertDebugData(){
		// The start is the current time and the end one hour later. A second call within the same
		// second is skipped as a duplicate.
		String startTime_yyyyMMddhhmmss = DateUtil.formatCompatDateTimeString(DateUtil.getCurrentDate());

		int endSecond = (int)DateUtil.getCurrentSecondOverY2k() + 3600;
		String end = DateUtil.getCompatDateTimeStringFromSecondOverY2k(endSecond);
		
		TrackEntity  track = new TrackEntity();
		track.setAltitude_array("100,101,102,103");
		track.setBpm_array("80,90,88,87");
		track.setCoordinate_array("39.93923 116.357428,39.91923 116.327428,39.89923 116.347428,39.89923 116.367428,39.91923 116.387428");
		track.setDeleted(SyncEntity.DELETED_NO);
		track.setGuid(Guid.genCompatGuid());
		track.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
		track.setEnd(end);
		track.setStart(startTime_yyyyMMddhhmmss);
		track.setType(TrackConfig.TYPE_RUNNING);
		saveTrackData(track);
	}
	
}
