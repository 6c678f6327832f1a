package com.base.utils;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具：字面替换、金额格式、秒级时间戳转日期、十进制与二进制位串互转。
 */
public class StringUtils {

	/** 将 src 中所有 target 按字面替换为 replacement；src 为 null 时返回 null */
	public static String StringReplaceAll(String src, String target, String replacement) {
		return src == null ? null : src.replace(target, replacement);
	}

	/** 保留两位小数 */
	public static String formatDouble(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/** 秒级时间戳转 "yyyy/MM/dd HH:mm:ss"（可由 Date(String) 解析） */
	public static String stampToDate(String stamp) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
				.format(new Date(Long.parseLong(stamp.trim()) * 1000L));
	}

	/** 十进制数字串转二进制位串，如 "5" 得 "101" */
	public static String setBigIntegerToString(String decimal) {
		return new BigInteger(decimal.trim()).toString(2);
	}

	/** 二进制位串转十进制数字串，如 "101" 得 "5" */
	public static String setStringToBigInteger(String bits) {
		return new BigInteger(bits.trim(), 2).toString();
	}
}
