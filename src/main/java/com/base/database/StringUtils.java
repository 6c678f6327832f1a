package com.base.database;

/**
 * 字符串工具：与 com.base.utils.StringUtils 为同一实现。
 */
public class StringUtils extends com.base.utils.StringUtils {
}
