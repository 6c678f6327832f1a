package com.base.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The W600 (K1) hub's control nodes in memory; emptied when the hub reports no accessories.
 */
public class K1ManagerCtrlSensor {
	private final List<K1Sensor> ctrlSensorList = new ArrayList<K1Sensor>();

	public K1ManagerCtrlSensor(Context context) {
	}

	public synchronized void clear() {
		ctrlSensorList.clear();
	}
}
