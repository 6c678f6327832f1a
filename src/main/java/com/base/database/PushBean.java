/*
 * Holds one gid's push settings as string fields, plus a list of e-mail entries, each with its own
 * enable value. The class only stores and returns these values.
 */
package com.base.database;

import java.util.ArrayList;

public class PushBean {

	private String gid;

	private String pushEmail;

	private String emailEn;

	private String pushEn;

	private String tone;

	private String smshEn;

	private String notifyEn;

	/**
	 * Starts empty and non-null, but setList stores whatever it is given, null included. getList
	 * returns this same list object, so callers that change it change the bean.
	 */
	private ArrayList<PushEmail> list = new ArrayList<PushEmail>();

	public PushBean() {
		super();
	}

	public ArrayList<PushEmail> getList() {
		return list;
	}

	public void setList(ArrayList<PushEmail> list) {
		this.list = list;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getPushEmail() {
		return pushEmail;
	}

	public void setPushEmail(String pushEmail) {
		this.pushEmail = pushEmail;
	}

	public String getEmailEn() {
		return emailEn;
	}

	public void setEmailEn(String emailEn) {
		this.emailEn = emailEn;
	}

	public String getPushEn() {
		return pushEn;
	}

	/**
	 * Sets pushEn, the field that getPushEn reads.
	 */
	public void setPushEM(String pushEn) {
		this.pushEn = pushEn;
	}

	public String getTone() {
		return tone;
	}

	public void setTone(String tone) {
		this.tone = tone;
	}

	public String getSmshEn() {
		return smshEn;
	}

	public void setSmshEn(String smshEn) {
		this.smshEn = smshEn;
	}

	public String getNotifyEn() {
		return notifyEn;
	}

	public void setNotifyEn(String notifyEn) {
		this.notifyEn = notifyEn;
	}

	/**
	 * One e-mail address with its enable value, kept in the outer list.
	 */
	public static class PushEmail {
		private String email;

		private String enable;

		public PushEmail() {
			super();
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getEnable() {
			return enable;
		}

		public void setEnable(String enable) {
			this.enable = enable;
		}

	}
}
