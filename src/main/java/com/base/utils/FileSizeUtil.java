/*
 * Adds up file lengths recursively and formats the total in KB with two decimals.
 */
package com.base.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件或文件夹大小。
 */
public class FileSizeUtil {

	/** 文件或整个文件夹的大小，单位 KB，只含数字（如 "98.50"；小数点随系统语言，可能是 ","）；不存在时为 "0" */
	public static String getAutoFileOrFilesSize(String filePath) {
		long size = sizeOf(new File(filePath));
		// An empty file or empty folder also gives "0" rather than "0.00".
		if (size == 0) {
			return "0";
		}
		// For example, 100864 bytes / 1024 gives "98.50".
		return new DecimalFormat("0.00").format(size / 1024.0);
	}

	private static long sizeOf(File f) {
		if (f.isFile()) {
			return f.length();
		}
		long size = 0;
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				size += sizeOf(c);
			}
		}
		return size;
	}
}
