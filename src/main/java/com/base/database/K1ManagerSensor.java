/*
 * Keeps two in-memory lists of hub accessories, one for sensors and one for controllers. Through
 * addAssocSensor and addAssocStrl, each list holds at most one entry per non-null device id: an
 * existing entry is replaced in place, otherwise the new one is appended. All public methods lock
 * this manager, but the getters return the live lists, so iterating them outside a synchronized
 * block can meet concurrent changes. getAssoc searches sensors before controllers.
 */
package com.base.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The W600 (K1) hub's accessories in memory: sensors and controllers, each keyed by device id.
 */
public class K1ManagerSensor {
	private final List<K1DeviceListCache> assocSensorList = new ArrayList<K1DeviceListCache>();
	private final List<K1DeviceListCache> assocCtrlList = new ArrayList<K1DeviceListCache>();

	public K1ManagerSensor(Context context) {
	}

	public synchronized void K1AssocListclear() {
		assocSensorList.clear();
		assocCtrlList.clear();
	}

	public synchronized void K1AssocSensorListclear() {
		assocSensorList.clear();
	}

	public synchronized void K1AssocCtrlListclear() {
		assocCtrlList.clear();
	}

	/** 添加传感器；同一设备 id 已存在时替换 */
	public synchronized void addAssocSensor(K1DeviceListCache device) {
		put(assocSensorList, device);
	}

	/** 添加控制器；同一设备 id 已存在时替换 */
	public synchronized void addAssocStrl(K1DeviceListCache device) {
		put(assocCtrlList, device);
	}

	public synchronized List<K1DeviceListCache> getK1AssocSensorlList() {
		return assocSensorList;
	}

	public synchronized List<K1DeviceListCache> getK1AssocCtrlList() {
		return assocCtrlList;
	}

	/** 按设备 id 查找传感器或控制器，找不到返回 null */
	public synchronized K1DeviceListCache getAssoc(String devId) {
		int i = indexOf(assocSensorList, devId);
		if (i >= 0) {
			return assocSensorList.get(i);
		}
		i = indexOf(assocCtrlList, devId);
		return i >= 0 ? assocCtrlList.get(i) : null;
	}

	private static void put(List<K1DeviceListCache> list, K1DeviceListCache device) {
		// Replacing with set keeps the entry's position, so an updated accessory stays in its row.
		int i = indexOf(list, device.getmDeviceId());
		if (i >= 0) {
			list.set(i, device);
		} else {
			list.add(device);
		}
	}

	/**
	 * Linear scan, so adding and lookup cost grows with list length. A null devId never matches.
	 */
	private static int indexOf(List<K1DeviceListCache> list, String devId) {
		for (int i = 0; i < list.size(); i++) {
			String id = list.get(i).getmDeviceId();
			if (id != null && id.equals(devId)) {
				return i;
			}
		}
		return -1;
	}
}
