package com.selnevik.db20.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reply of the cloud alarm event list: a status and one row per event. The rows' day and time
 * strings are worked out by updateTime, in the event's own zone and the date format set by setIndex.
 */
public class DB20HistoryCloudInterfaceBean {
	private int status;
	private List<RowsBean> rows;

	public int getStatus() {
		return status;
	}

	public List<RowsBean> getRows() {
		return rows;
	}

	public static class RowsBean {
		private int id;
		private String deviceID;
		private String itemEvent;
		private String timeStamp;
		private String timeZone;
		private String dst;
		private String imgUrl;
		private String videoUrl;
		private int is_answer;
		private transient boolean flag;
		private transient int index;
		private transient String alarmDay;
		private transient String alarmTime;
		private transient String cloudDay;

		public int getId() {
			return id;
		}

		public String getDeviceID() {
			return deviceID;
		}

		public String getItemEvent() {
			return itemEvent;
		}

		public String getTimeStamp() {
			return timeStamp;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public String getVideoUrl() {
			return videoUrl;
		}

		public int getIs_answer() {
			return is_answer;
		}

		public void setIs_answer(int is_answer) {
			this.is_answer = is_answer;
		}

		public boolean getFlag() {
			return flag;
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
		}

		/** Date format index: 1 = MM/dd/yyyy, 2 = dd/MM/yyyy, otherwise yyyy/MM/dd. */
		public void setIndex(int index) {
			this.index = index;
		}

		public String getAlarmDay() {
			return alarmDay;
		}

		public String getAlarmTime() {
			return alarmTime;
		}

		public String getCloudDay() {
			return cloudDay;
		}

		/** timeStamp is in seconds; timeZone is an offset such as "+08:00"; dst "1" adds an hour. */
		public void updateTime() {
			long time = Long.parseLong(timeStamp);
			if ("1".equals(dst)) {
				time += 3600;
			}
			Date date = new Date(time * 1000);
			TimeZone zone = TimeZone.getTimeZone("GMT" + timeZone);
			String dayPattern = index == 1 ? "MM/dd/yyyy" : index == 2 ? "dd/MM/yyyy" : "yyyy/MM/dd";
			alarmDay = format(dayPattern, zone, date);
			alarmTime = format("HH:mm:ss", zone, date);
			cloudDay = format("yyyyMMdd_HHmmss", zone, date);
		}

		private static String format(String pattern, TimeZone zone, Date date) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
			sdf.setTimeZone(zone);
			return sdf.format(date);
		}
	}
}
