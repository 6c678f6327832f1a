package com.base.utils;

/**
 * 字节与单位工具：与 com.selnevik.utils.MyUtil 为同一实现。
 */
public class MyUtil extends com.selnevik.utils.MyUtil {
}
