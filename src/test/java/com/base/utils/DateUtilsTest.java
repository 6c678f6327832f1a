package com.base.utils;

import com.base.data.CM;
import com.base.database.K1RecordsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The records screens ask for a day range as stamps and show each record's stamp as a date again. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

	@Test
	public void dayStampsComeBackAsTheSameDayAndTime() {
		String start = DateUtils.date2Stamp("202403050000", "yyyyMMddHHmm");
		String end = DateUtils.dateToStamp("202403052359", "yyyyMMddHHmm");
		assertEquals(24 * 3600 - 60, Integer.parseInt(end) - Integer.parseInt(start));
		assertEquals("202403052359", DateUtils.stampToDate(end, "yyyyMMddHHmm"));

		CM.Companion.getMCache().setGid("0101abcdef");
		CM.Companion.getMCache().setDeviceTime("2"); // day/month/year
		K1RecordsInfo record = new K1RecordsInfo(new String[0], RuntimeEnvironment.getApplication());
		record.setTime(start);
		assertEquals("05/03/2024", record.getTimeYMD());
		assertEquals("00:00:00", record.getTimeHMS());

		// the cloud lists give seconds or milliseconds: both read as the same moment
		assertEquals(DateUtils.getFormatedDateTime(start, "yyyy/MM/dd HH:mm"),
				DateUtils.getFormatedDateTime(start + "000", "yyyy/MM/dd HH:mm"));
		assertEquals("2024/03/05 00:00", DateUtils.getFormatedDateTime(start, "yyyy/MM/dd HH:mm"));
		assertEquals("unreadable text gives stamp 0", "0", DateUtils.date2Stamp("5 March", "yyyyMMddHHmm"));
	}
}
