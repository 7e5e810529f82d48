/*
 * Compares dates in days or hours, and shifts GMT clock times into the default time zone.
 */
package dev.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date arithmetic helpers.
 */
public class CalendarUtil
{
	public static final long HOUR = 60L * 60 * 1000;
	public static final long DAY = 24 * HOUR;

	/**
	 * @return the number of calendar days from the day of <code>d2</code> to the day of <code>d1</code>
	 * (time of day ignored)
	 */
	public static int getDaysDifference(Date d1, Date d2)
	{
		// Rounding absorbs days that are 23 or 25 hours long: local midnights across a spring
		// clock change are 23 h apart, and 23/24 rounds to 1.
		return (int) Math.round((double) (dayStart(d1) - dayStart(d2)) / DAY);
	}

	/**
	 * @return the number of whole days elapsed from <code>d2</code> to <code>d1</code>
	 */
	public static int getDaysDifferenceInt(Date d1, Date d2)
	{
		// Integer division truncates toward zero: 47 hours gives 1, and minus 36 hours gives -1.
		return (int) ((d1.getTime() - d2.getTime()) / DAY);
	}

	/**
	 * @return the number of whole hours elapsed from <code>d2</code> to <code>d1</code>
	 */
	public static int getHoursDifferenceInt(Date d1, Date d2)
	{
		return (int) ((d1.getTime() - d2.getTime()) / HOUR);
	}

	/**
	 * @return the local date showing the same clock time that <code>date</code> shows in GMT
	 */
	public static Date fromGMT0(Date date)
	{
		long time = date.getTime();
		// E.g. with an offset of +2 h, 12:00 GMT becomes 10:00 GMT, which reads as 12:00 locally.
		return new Date(time - TimeZone.getDefault().getOffset(time));
	}

	protected static long dayStart(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
