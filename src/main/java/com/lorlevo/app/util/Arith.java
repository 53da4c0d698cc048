/*
 * Division through BigDecimal, rounded half up at 10 decimal places. Double.toString keeps 0.1 as
 * exactly 0.1, and div(1, 3) gives 0.3333333333.
 */
package com.lorlevo.app.util;

import java.math.BigDecimal;

/**
 * 精确的浮点数运算
 */
public class Arith {

	private static final int DEF_DIV_SCALE = 10;

	/**
	 * 除法，精确到小数点后10位，四舍五入
	 */
	public static double div(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.divide(b2, DEF_DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
