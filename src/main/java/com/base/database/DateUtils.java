package com.base.database;

/**
 * 日期工具：与 com.base.utils.DateUtils 为同一实现。
 */
public class DateUtils extends com.base.utils.DateUtils {
}
