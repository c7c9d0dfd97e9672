/*
 * Tests whether the time captured at construction falls inside a start:end range given as a line.
 */
package com.caldabex.vipre.core.predicate;

import com.caldabex.vipre.common.Predicate;
import com.caldabex.vipre.common.VipreCoreUtils;

import java.util.Calendar;

public class InTimeRangePredicate implements Predicate<String> {
	private final int _time;

	public InTimeRangePredicate() {
		Calendar cal = Calendar.getInstance();

		_time = VipreCoreUtils.getTimeInSeconds(cal);
	}

	@Override
	public boolean apply(final String line) {
		boolean inRange = true;
		String[] parts = line.split(":");

		if (parts != null && parts.length >= 2) {
			int startTime = Integer.parseInt(parts[0]);
			int endTime = Integer.parseInt(parts[1]);

			// The range is half-open: with _time 3600, "0:3600" fails and "3600:7200" matches, and
			// lines with fewer than two fields fail.
			if (_time < startTime || _time >= endTime) {
				inRange = false;
			}
		} else {
			inRange = false;
		}

		return inRange;
	}

	public int timeInSeconds() {
		return _time;
	}
}
