package dev.util;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class CalendarUtilTest
{
	private static Date at(int day, int hour)
	{
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2024, Calendar.MARCH, day, hour, 0);
		return c.getTime();
	}

	@Test
	public void expiryDaysCountCalendarDaysNotHours()
	{
		// a licence expiring today at 23:59 has 0 (+1) days left, also late in the day
		assertEquals(0, CalendarUtil.getDaysDifference(at(10, 23), at(10, 1)));
		assertEquals(1, CalendarUtil.getDaysDifference(at(11, 0), at(10, 23)));
		assertEquals(-1, CalendarUtil.getDaysDifference(at(9, 23), at(10, 1)));
		// elapsed use counts whole days only
		assertEquals(0, CalendarUtil.getDaysDifferenceInt(at(11, 0), at(10, 23)));
		assertEquals(2, CalendarUtil.getDaysDifferenceInt(at(12, 1), at(10, 1)));
	}

	@Test
	public void clockSetBackGivesNegativeHours()
	{
		assertTrue(CalendarUtil.getHoursDifferenceInt(at(10, 1), at(10, 3)) < 0);
		assertEquals(0, CalendarUtil.getHoursDifferenceInt(at(10, 3), at(10, 3)));
	}

	@Test
	public void fromGMT0KeepsTheGmtClockTime()
	{
		TimeZone old = TimeZone.getDefault();
		try
		{
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			gmt.clear();
			gmt.set(2024, Calendar.MAY, 10);
			Calendar local = Calendar.getInstance();
			local.setTime(CalendarUtil.fromGMT0(gmt.getTime()));
			assertEquals(10, local.get(Calendar.DAY_OF_MONTH));
			assertEquals(0, local.get(Calendar.HOUR_OF_DAY));
		}
		finally
		{
			TimeZone.setDefault(old);
		}
	}
}
