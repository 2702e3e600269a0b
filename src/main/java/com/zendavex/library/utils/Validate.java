/*
 * Static string checks: an email pattern match, plus blank and equality tests that ignore leading
 * and trailing whitespace.
 */
package com.zendavex.library.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**校验工具*/
public class Validate
{
	/**
	 * 验证邮箱格式
	 * @return boolean
	 */
	public static boolean isValidEmail(String email)
	{
		String strPattern = "^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$";
		Pattern pattern = Pattern.compile(strPattern);
		Matcher m = pattern.matcher(email.trim());
		return m.matches();
	}
	
	/**
	 * 校验字符串是否为空字符串或者只是空白字符(false/true）
	 */
	public static boolean isEmpty(String str)
	{
		// str为null时trim会报错
		return "".equals(str.trim());
	}

	public static boolean isEmpty(CharSequence charSeq)
	{
		return isEmpty(charSeq.toString());
	}

	
	/**
	 * 判断两个字符串是否相等（false/true　包含非空null判断）
	 */
	public static boolean isEqual(String str1, String str2)
	{
		if (str1 == null || str2 == null)
		{
			throw new RuntimeException("parameter str1,str2 can't be null");
		}
		// Compares after trimming both sides, so " ab" equals "ab ".
		return str1.trim().equals(str2.trim());
	}

	public static boolean isEqual(CharSequence charSeq1, CharSequence charSeq2)
	{
		return isEqual(charSeq1.toString(), charSeq2.toString());
	}
}
