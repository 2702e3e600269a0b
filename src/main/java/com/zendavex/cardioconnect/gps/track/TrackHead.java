/*
 * Holds a track header: the summary fields inherited from TrackHeadSmall plus an end time, title,
 * version, magic and rsv. setTrackHeadSmall fills the inherited fields from another
 * TrackHeadSmall, so a full header can be built from a short one and then given its own fields
 * through the setters.
 */
package com.zendavex.cardioconnect.gps.track;

public class TrackHead extends TrackHeadSmall{
	private String compatEndDateTime;
	private String title;
	private int version;
	private int magic;
	private int rsv;
	
	public void setTrackHeadSmall(TrackHeadSmall trackHeadSmall){
		// Copies each summary field through the getters one by one. The five fields declared in
		// this class are left untouched, so callers set them separately, either before or after
		// this call.
		compatStartDateTime = trackHeadSmall.getCompatStartDateTime();
		pointCount = trackHeadSmall.getPointCount();
		kcal = trackHeadSmall.getKcal();
		meter = trackHeadSmall.getMeter();
		area = trackHeadSmall.getArea();
		perimeter = trackHeadSmall.getPerimeter();
		length = trackHeadSmall.getLength();
		trackIndex = trackHeadSmall.getTrackIndex();
		activeSecond = trackHeadSmall.getActiveSecond();
		speedMax = trackHeadSmall.getSpeedMax();
		speedAvg = trackHeadSmall.getSpeedAvg();
		speedMin = trackHeadSmall.getSpeedMin();		
		verticalSpeedMax = trackHeadSmall.getVerticalSpeedMax();
		verticalSpeedAvg = trackHeadSmall.getVerticalSpeedAvg();
		verticalSpeedMin = trackHeadSmall.getVerticalSpeedMin();
		hrmMax = trackHeadSmall.getHrmMax();
		hrmAvg = trackHeadSmall.getHrmAvg();
		hrmMin = trackHeadSmall.getHrmMin();
		mode = trackHeadSmall.getMode();
		step = trackHeadSmall.getStep();

		targetKm = trackHeadSmall.getTargetKm();
		targetKcal = trackHeadSmall.getTargetKcal();
		targetMinute = trackHeadSmall.getTargetMinute();
		targetStep = trackHeadSmall.getTargetStep();
	}
	
	
	
	public String getCompatEndDateTime() {
		return compatEndDateTime;
	}
	public void setCompatEndDateTime(String compatEndDateTime) {
		this.compatEndDateTime = compatEndDateTime;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public int getMagic() {
		return magic;
	}
	public void setMagic(int magic) {
		this.magic = magic;
	}
	public int getRsv() {
		return rsv;
	}
	public void setRsv(int rsv) {
		this.rsv = rsv;
	}
	
}
