/*
 * Formats an int with at least two digits, so 5 gives "05".
 */
package com.selnevik.utils;

import java.text.DecimalFormat;

public class NumberHelper {
	public static String LeftPad_Tow_Zero(int data){
		DecimalFormat df=new DecimalFormat("00");
		return df.format(data);
	}
}
