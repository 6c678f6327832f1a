/*
 * Holds one static Analyze listener: RevData replaces it, and HandlerData forwards each result to
 * it, dropping results while none is set.
 */
package com.selnevik.aw1.net;

public class Aw1NetAccept {
	public static Analyze data;

	public interface Analyze {
		public void analyze(String result);
	}

	public static void RevData(Analyze data) {
		Aw1NetAccept.data = data;
	}

	public static void HandlerData(String result) {
		if (data != null) {
			data.analyze(result);
		}
	}

}
