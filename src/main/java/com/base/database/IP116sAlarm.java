package com.base.database;

/**
 * One P70 (IP116s) alarm record: the same entry as PT180hAlarm.
 */
public class IP116sAlarm extends PT180hAlarm {

	public IP116sAlarm(int dateFormatIndex) {
		super(dateFormatIndex);
	}
}
