/*
 * Plain holder for one song row: its name, a duration as text, a playing flag and an Integer
 * album-art value. It is filled either by the four-argument constructor or one field at a time
 * through the setters.
 */
package com.fenlevio.tuneinus;

public class DownloadSetterGetter {
	
	String songName;
	String duration;
	boolean play;
	Integer albumArt;
	public DownloadSetterGetter(){
		
	}
	public DownloadSetterGetter(String songName,String duration,boolean play,Integer albumArt){
		this.songName=songName;
		this.duration=duration;
		this.play=play;
		this.albumArt=albumArt;
	}
	public String getSongName() {
		return songName;
	}
	public void setSongName(String songName) {
		this.songName = songName;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public boolean getPlaying() {
		return play;
	}
	public void setPlaying(boolean play) {
		this.play = play;
	}
	public Integer getAlbumArt() {
		return albumArt;
	}
	public void setAlbumArt(Integer albumArt) {
		this.albumArt = albumArt;
	}

}
