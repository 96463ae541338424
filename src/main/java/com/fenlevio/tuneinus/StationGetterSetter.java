package com.fenlevio.tuneinus;

/**
 * Holds one radio station. stationID is the directory's id, kept as text; id is the database row
 * id and stays 0 until a row is read back. isfav is "true" or "false".
 */
public class StationGetterSetter {

	int id;
	String stationName;
	String stationUrl;
	String stationPictureUrl;
	String stationID;
	String isfav;
	public StationGetterSetter(){

	}
	public StationGetterSetter(int id,String stationName,String stationUrl,String stationPictureUrl,String stationID,String isfav){
		this(stationName,stationUrl,stationPictureUrl,stationID,isfav);
		this.id=id;
	}
	public StationGetterSetter(String stationName,String stationUrl,String stationPictureUrl,String stationID,String isfav){
		this.stationName=stationName;
		this.stationUrl=stationUrl;
		this.stationPictureUrl=stationPictureUrl;
		this.stationID=stationID;
		this.isfav=isfav;
	}
	public void setID(int id) {
		this.id = id;
	}
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public String getStationUrl() {
		return stationUrl;
	}
	public void setStationUrl(String stationUrl) {
		this.stationUrl = stationUrl;
	}
	public String getStationPictureUrl() {
		return stationPictureUrl;
	}
	public void setStationPictureUrl(String stationPictureUrl) {
		this.stationPictureUrl = stationPictureUrl;
	}
	public String getStationID() {
		return stationID;
	}
	public void setStationID(String stationID) {
		this.stationID = stationID;
	}
	public String getisfav() {
		return isfav;
	}
	public void setisfav(String isfav) {
		this.isfav = isfav;
	}

}
