/*
 * Keeps accounts in memory in three structures keyed by gid: an ordered list, a main map and a
 * temp map. It also keeps a cloud device list and a list of feedback bitmaps. addAccount and
 * updateAccount write all three account structures. clearAccountList empties only the list and the
 * main map, so getTmpAccount still finds accounts after that call. Every method is synchronized,
 * but the getters hand out the live collections.
 */
package com.base.database;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.base.utils.Log;
import com.cloud.mvp.mode.CloudDeviceListBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AccountManager {

	private static final Log LOG = Log.Companion.getLog();
	private ArrayList<Account> mAccountList;
	private HashMap<String, Account> mAccountMap;
	private HashMap<String, Account> mAccountTmpMap;

	public ArrayList<Bitmap> mfeedBacktList;

	private List<CloudDeviceListBean.DeviceListBean> DeviceList;

	public AccountManager() {
		mAccountList = new ArrayList<Account>();
		mAccountMap = new HashMap<String, Account>();
		mAccountTmpMap = new HashMap<String, Account>();
		mfeedBacktList = new ArrayList<>();
		DeviceList = new ArrayList<>();
	}

	public synchronized ArrayList<Bitmap> getFeedBacktList() {
		return mfeedBacktList;
	}

	/**
	 * First removes every list entry whose gid equals the new account's gid, with TextUtils.equals
	 * treating two nulls as equal. It then appends the account, so a re-added account moves to the
	 * end of the list, and overwrites the entry for that gid in both maps.
	 */
	public synchronized void addAccount(Account account) {
		if (mAccountList != null) {
			Iterator<Account> iterator = mAccountList.iterator();
			while (iterator.hasNext()) {
				Account a = iterator.next();
				String mGid = a.getGid();
				if (TextUtils.equals(account.getGid(), mGid)) {
					iterator.remove();
				}
			}
		}
		mAccountList.add(account);
		mAccountMap.put(account.getGid(), account);
		mAccountTmpMap.put(account.getGid(), account);
	}

	/**
	 * Follows the same replace-then-append rule, keyed by device id. The cloud list has no
	 * matching map.
	 */
	public synchronized void addCloudAccount(CloudDeviceListBean.DeviceListBean account) {
		if (DeviceList != null) {
			Iterator<CloudDeviceListBean.DeviceListBean> iterator = DeviceList.iterator();
			while (iterator.hasNext()) {
				CloudDeviceListBean.DeviceListBean next = iterator.next();
				String deviceId = next.getDeviceID();
				if (TextUtils.equals(account.getDeviceID(), deviceId)) {
					iterator.remove();
				}
			}
		}
		DeviceList.add(account);
	}

	public synchronized List<CloudDeviceListBean.DeviceListBean> getCloudAccountList() {
		return DeviceList;
	}

	/**
	 * Orders accounts by ascending position. Collections.sort is stable, so accounts with equal
	 * positions keep their current relative order. For example, positions 3, 1, 2 become 1, 2, 3.
	 */
	public synchronized void sortAccountList() {
		if (mAccountList != null && mAccountList.size() > 0) {
			Collections.sort(mAccountList, new Comparator<Account>() {

				@Override
				public int compare(Account a1, Account a2) {
					return a1.getPosition() > a2.getPosition() ? 1 : (a1.getPosition() < a2.getPosition() ? -1 : 0);
				}
			});
		}
	}

	public synchronized ArrayList<Account> getAccountList() {
		return mAccountList;
	}

	public synchronized HashMap<String, Account> getAccountMap() {
		return mAccountMap;
	}

	public synchronized void setAccountMap(HashMap<String, Account> accountMap) {
		this.mAccountMap = accountMap;
	}

	public synchronized void setAccountList(ArrayList<Account> accountList) {
		this.mAccountList = accountList;
	}

	/**
	 * Replaces each list entry whose gid matches account.getGid() in place, so the entry keeps its
	 * slot. The maps are keyed by the gid argument instead. If no list entry matches, the list is
	 * unchanged but both maps still gain the account.
	 */
	public synchronized void updateAccount(String gid, Account account) {
		if (mAccountList != null) {
			int size = mAccountList.size();
			for (int i = 0; i < size; i++) {
				Account mAccount = mAccountList.get(i);
				String value = mAccount.getGid();
				if (value.equals(account.getGid())) {
					mAccountList.set(i, account);
				}
			}
		}
		mAccountMap.put(gid, account);
		mAccountTmpMap.put(gid, account);
	}

	/**
	 * Writes only the main map and returns the account it replaced, or null if there was none.
	 */
	public synchronized Account setAccount(String gid, Account account) {
		return mAccountMap.put(gid, account);
	}

	public synchronized void clearAccountList() {
		mAccountList.clear();
		mAccountMap.clear();
	}

	public synchronized void clear() {
		mAccountList.clear();
		mAccountMap.clear();
		mAccountTmpMap.clear();
	}

	public synchronized Account getAccount(String gid) {
		return mAccountMap.get(gid);
	}

	public synchronized Account getTmpAccount(String gid) {
		return mAccountTmpMap.get(gid);
	}

	/**
	 * Returns at the first match, so the removal never shifts an index the loop still reads. The
	 * matching account is removed from the list and from both maps.
	 */
	public synchronized void removeAccount(Account account) {
		if (mAccountList != null) {
			int size = mAccountList.size();
			for (int i = 0; i < size; i++) {
				Account a = mAccountList.get(i);
				String mGid = a.getGid();
				String gid = account.getGid();
				if (mGid.equals(gid)) {
					mAccountList.remove(a);
					mAccountMap.remove(a.getGid());
					mAccountTmpMap.remove(a.getGid());
					return;
				}
			}
		}
	}

	public synchronized void removeAccount(String account) {
		if (mAccountList != null) {
			int size = mAccountList.size();
			for (int i = 0; i < size; i++) {
				Account a = mAccountList.get(i);
				String mGid = a.getGid();
				if (mGid.equals(account)) {
					mAccountList.remove(a);
					mAccountMap.remove(a.getGid());
					mAccountTmpMap.remove(a.getGid());
					return;
				}
			}
		}
	}

}
