/*
 * Turns a time of day into seconds since midnight, counting hours and minutes and ignoring
 * seconds.
 */
package com.caldabex.vipre.common;

import java.util.Calendar;

public class VipreCoreUtils
{
	public static int getTimeInSeconds(Calendar rightnow)
	{
		// convert current hour and minutes into number of seconds
		int time = rightnow.get(Calendar.HOUR_OF_DAY) * 60 * 60 + rightnow.get(Calendar.MINUTE) * 60;
		return time;
	}

	public static int getTimeInSeconds(String startDate)
	{
		String dtStart = startDate;
		String[] hrs = dtStart.split(":");
		// For "07:30" this gives 7*3600 + 30*60 = 27000; a string without ':' throws
		// ArrayIndexOutOfBoundsException.
		int timeInSeconds = Integer.parseInt(hrs[0]) * 60 * 60 + Integer.parseInt(hrs[1]) * 60;
		return timeInSeconds;
	}
}
