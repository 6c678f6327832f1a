package com.selnevik.utils;

/**
 * Fragment 事务的标签。
 */
public class FragmentTags {
	/** W600 主界面（安防）H4MainFragment */
	public static final String W600_Main_SECURITY = "W600_Main_SECURITY";
}
