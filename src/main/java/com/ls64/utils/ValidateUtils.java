package com.ls64.utils;

import java.util.regex.Pattern;

/**
 * 输入校验与登录状态检查
 */
public class ValidateUtils {
	private static ValidateUtils validateUtils;

	// 邮箱：用户名@域名.后缀
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	// 手机号：1开头的11位数字
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	// 座机号：区号-号码，如010-81234567
	private static final Pattern PHONE = Pattern.compile("^0\\d{2,3}-\\d{7,8}$");

	private ValidateUtils() {
	}

	public static ValidateUtils getValidateUtils() {
		if (validateUtils == null) {
			validateUtils = new ValidateUtils();
		}
		return validateUtils;
	}

	public boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public boolean isTelephone(String telephone) {
		if (telephone == null) {
			return false;
		}
		String tel = telephone.trim();
		return MOBILE.matcher(tel).matches() || PHONE.matcher(tel).matches();
	}

	/**
	 * 登录时保存的session id仍在即为已登录；在UI线程调用，不访问网络
	 */
	public boolean loginValidate(String jsessionid, String systempath) {
		return jsessionid != null && !"".equals(jsessionid.trim());
	}
}
