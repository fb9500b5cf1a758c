/*
 * Converts goal date strings to Date values and back, and holds one sub-goal's data for the store.
 * Stored dates use the local pattern yyyy-MM-dd'T'HH:mm:ss, and the relative forms "seconds:N" and
 * "days:N" are resolved against a base date.
 */
package com.zalsadex.app;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GoalSub {

	GoalSub() {
	}

	/**
	 * "days:N" adds N times 86400 seconds to base, or now, then truncates to local midnight, so
	 * days:1 at 15:30 gives next day's 00:00. Empty input or an unparsable absolute string returns
	 * null.
	 */
	static Date parseDate(String date, Date base) {
		Date date2 = null;
		if (date.isEmpty()) {
			return null;
		
		} else	if (date.startsWith("seconds:")) {
			int seconds = Integer.parseInt(date.substring(8));
			if (base == null) {
				base = new Date();
			}
			Calendar c = Calendar.getInstance();
			c.setTime(base);
			c.add(Calendar.SECOND, seconds);
			date2 = c.getTime();
		} else if (date.startsWith("days:")) {
			int days = Integer.parseInt(date.substring(5));
			if (base == null) {
				base = new Date();
			}
			Calendar c = Calendar.getInstance();
			c.setTime(base);
			c.add(Calendar.SECOND, days * 60 * 60 * 24);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			date2 = c.getTime();
		} else {
			try {
				date2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return date2;
	}

	/**
	 * Null gives "", which the store writes as an unset date.
	 */
	static String formatDate(Date date) {
		if (date == null) {
			return "";
		}
		return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
	}

	Date getStart() {
		return start;
	}

	void setDescription(String description) {
	}

	void setName(String name) {
	}

	void setDeadline(Date deadline) {
	}

	void setFinish(Date finish) {
	}

	void setNotes(String notes) {
	}

	void setId(int value) {
	}

	void setStatus(int value) {
	}

	void setStart(Date start) {
		this.start = start;
	}

	private Date start = null;

}
