/*
 * Gives a per-install id. The first call writes a random UUID to a private file, and later calls
 * and later launches read that file back; the result is cached in a static field. getMac is a
 * separate lookup that returns null when Wi-Fi info is unavailable.
 */
package com.base.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备唯一标识：首次运行时生成 UUID 写入应用私有文件，之后读回；取不到时用 Wi-Fi MAC 地址。
 */
public class GetUUID {
	private static final String INSTALLATION = "INSTALLATION";
	private static String sID;

	public static synchronized String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					FileOutputStream out = new FileOutputStream(installation);
					out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
					out.close();
				}
				RandomAccessFile f = new RandomAccessFile(installation, "r");
				// The whole file is read, so the id is whatever the file holds; it is not checked
				// to be a UUID.
				byte[] bytes = new byte[(int) f.length()];
				f.readFully(bytes);
				f.close();
				sID = new String(bytes, StandardCharsets.UTF_8);
			} catch (IOException e) {
				// On an I/O error this returns null and caches nothing, so the next call tries
				// again.
				return null;
			}
		}
		return sID;
	}

	public static String getMac(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}
}
