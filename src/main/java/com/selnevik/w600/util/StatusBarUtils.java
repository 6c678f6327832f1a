package com.selnevik.w600.util;

/**
 * 状态栏工具：与 com.base.utils.StatusBarUtils 为同一实现。
 */
public class StatusBarUtils extends com.base.utils.StatusBarUtils {
}
