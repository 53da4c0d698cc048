/*
 * Turns a byte count into a short size string: whole bytes below 1024, otherwise two decimals with
 * a KB to TB suffix.
 */
package com.lorlevo.app.util;

import java.math.BigDecimal;

/**
 * 数据大小格式化
 */
public class DataManager {

	/** 字节数转为 "B / KB / MB / GB" */
	public static String getFormatSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = -1;
		// Example: 1536 divides once to 1.5 with unit 0, giving "1.50KB"; the unit bound makes TB
		// the largest suffix.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
	}
}
