package com.base.database;

/**
 * A device held in MainApplication's in-memory device map.
 */
public class DeviceInfo {
}
