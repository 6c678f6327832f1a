package com.selnevik.db20.bean;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One picture or recording of the album: its display day and time, file name and path, and the
 * selection flag. Records sort newest first by file name, which starts with the capture time.
 */
public class AlbumRecord implements Serializable, Comparable<AlbumRecord>, Comparator<AlbumRecord> {
	private String day;
	private String time;
	private String fileName;
	private String filePath;
	private boolean flag;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public int compareTo(AlbumRecord other) {
		return compare(this, other);
	}

	@Override
	public int compare(AlbumRecord lhs, AlbumRecord rhs) {
		return String.valueOf(rhs.fileName).compareTo(String.valueOf(lhs.fileName));
	}
}
