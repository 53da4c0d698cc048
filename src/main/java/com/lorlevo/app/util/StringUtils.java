/*
 * Text and time helpers whose only shared state is constant tables. Date strings go through
 * toDate, which tries DATE_FORMATS in order. The friendly_time methods then pick a display form by
 * comparing the year and the day of the year with now. isEmpty backs both isEmail and toDate. The
 * other helpers format counts as two-field times or turn 0 to 9999 into Chinese numerals.
 */
package com.lorlevo.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w\\.\\-+]+@([\\w\\-]+\\.)+[a-zA-Z]{2,}$");

	/**
	 * Longest pattern first, because SimpleDateFormat.parse accepts trailing text: were
	 * "yyyy-MM-dd" tried first, "2020-01-01 12:30" would parse with its time dropped. Instead the
	 * first pattern fails on the missing seconds and the second one succeeds.
	 */
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd" };

	/**
	 * 判断字符串是否为空：null、"" 或全是空白字符
	 */
	public static boolean isEmpty(String input) {
		if (input == null || "".equals(input)) {
			return true;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only these four characters count as blank; any other whitespace character makes the
			// string non-empty.
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断是不是一个合法的电子邮件地址
	 */
	public static boolean isEmail(String email) {
		if (isEmpty(email)) {
			return false;
		}
		// Trimming lets surrounding spaces through.
		return EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * 由生日 "年-月-日" 计算周岁；无法解析时返回 0
	 */
	public static int getAge(String birthday) {
		// Any failure gives 0 through the catch: null input, fewer than three parts, or
		// non-numeric parts.
		try {
			String[] parts = birthday.split("-");
			int year = Integer.parseInt(parts[0].trim());
			int month = Integer.parseInt(parts[1].trim());
			int day = Integer.parseInt(parts[2].trim());
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - year;
			int nowMonth = now.get(Calendar.MONTH) + 1;
			// The birthday has not come yet this year; for example, born on month 5 day 20, on
			// month 5 day 19 the year difference drops by one.
			if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
				age--;
			}
			// A birthday in the future yields 0 rather than a negative age.
			return age < 0 ? 0 : age;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 把数量（分钟或秒）转为 "HH:mm" 或 "mm:ss"，例如 75 → "01:15"
	 */
	public static String postionToTime(int position) {
		// The first field is not wrapped: 3725 gives "62:05", and values of 6000 or more give
		// three digits in the first field.
		return String.format(Locale.US, "%02d:%02d", position / 60, position % 60);
	}

	/**
	 * 毫秒转为 "mm:ss"
	 */
	public static String simpleTime(long millis) {
		// Truncates to whole seconds, so 61999 ms gives "01:01".
		long seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * 友好的时间：今天显示 "HH:mm"，今年显示 "MM-dd HH:mm"，更早显示 "yyyy-MM-dd"
	 */
	public static String friendly_time(String sdate) {
		Date date = toDate(sdate);
		if (date == null) {
			// An unparseable string is returned unchanged, and null becomes "".
			return sdate == null ? "" : sdate;
		}
		return friendly_time(date);
	}

	/**
	 * 友好的时间，参数为秒级时间戳
	 */
	public static String friendly_time(long seconds) {
		// Converts seconds to the milliseconds Date expects.
		return friendly_time(new Date(seconds * 1000));
	}

	private static String friendly_time(Date date) {
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		// The year is compared first because the day of the year alone repeats every year; any
		// other year, past or future, takes this branch.
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
		}
		if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(date);
		}
		return new SimpleDateFormat("HH:mm", Locale.US).format(date);
	}

	/**
	 * 只显示日期：今天显示 "HH:mm"，否则 "yyyy-MM-dd"
	 */
	public static String friendly_time2(String sdate) {
		Date date = toDate(sdate);
		if (date == null) {
			return sdate == null ? "" : sdate;
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		// Both fields must match, because the same day of the year in another year is not today.
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return new SimpleDateFormat("HH:mm", Locale.US).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	private static Date toDate(String sdate) {
		if (isEmpty(sdate)) {
			return null;
		}
		for (String format : DATE_FORMATS) {
			try {
				// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead
				// of failing (month 13 becomes January of the next year).
				return new SimpleDateFormat(format, Locale.US).parse(sdate.trim());
			} catch (ParseException e) {
				// 尝试下一种格式
			}
		}
		return null;
	}

	/**
	 * Indexed by digit value.
	 */
	private static final String[] CN_DIGITS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	/**
	 * Indexed by the digit's position from the right, 0 to 3.
	 */
	private static final String[] CN_UNITS = { "", "十", "百", "千" };

	/**
	 * 数字转中文，例如 1 → "一"，12 → "十二"，105 → "一百零五"（0 到 9999）
	 */
	public static String numberToChinese(int number) {
		// The loop skips zero digits, so without this 0 would give an empty string.
		if (number == 0) {
			return CN_DIGITS[0];
		}
		String digits = String.valueOf(number);
		StringBuilder sb = new StringBuilder();
		// A run of zeros collapses into one 零 that is written only before the next non-zero digit,
		// so 1001 gives "一千零一" and trailing zeros add nothing (100 gives "一百").
		boolean zero = false;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(i) - '0';
			int unit = digits.length() - 1 - i;
			if (d == 0) {
				zero = true;
				continue;
			}
			if (zero) {
				sb.append(CN_DIGITS[0]);
				zero = false;
			}
			// A leading 1 in the tens place is dropped only when it is the first digit: 12 gives
			// "十二", but 112 gives "一百一十二".
			if (!(d == 1 && unit == 1 && i == 0)) {
				sb.append(CN_DIGITS[d]);
			}
			sb.append(CN_UNITS[unit]);
		}
		return sb.toString();
	}
}
