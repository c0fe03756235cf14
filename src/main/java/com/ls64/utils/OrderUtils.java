/*
 * Builds order numbers from the current time plus a random suffix, through a lazily created single
 * instance.
 */
package com.ls64.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class OrderUtils {
	private static OrderUtils orderUtils;

	private OrderUtils() {
	}

	public static OrderUtils getOrderUtils() {
		if (orderUtils == null) {
			orderUtils = new OrderUtils();
		}
		return orderUtils;
	}

	public synchronized String getNo() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmssSSS");
		Random random = new Random();
		// The 15 digits of yyMMddHHmmssSSS plus a number from 10000 to 99999 give 20 digits; two
		// calls in the same millisecond can still match if their random parts are equal.
		String orderNo = sdf.format(new Date()) + (random.nextInt(90000) + 10000);

		return orderNo;
	}
}
