/*
 * Wraps android.util.Log behind a global switch and a minimum level, both held in static fields
 * shared by every caller. Nothing is logged until setUp, or a direct write to the field, sets
 * isDebug to true. After that, each method logs only when its own level is at least logLevel. The
 * one-argument forms use the fixed tag, and the two-argument forms use the caller's tag.
 */
package com.zendavex.library.utils.zhy;

import android.util.Log;

public class L
{
	private static final String TAG = "EGMLOG";

	
	public static final int LOG_LEVEL_VERBOSE = 0;
	/** 调试 */
	public static final int LOG_LEVEL_DEBUG = 1;
	/** 信息 */
	public static final int LOG_LEVEL_INFO = 2;
	/** 警告 */
	public static final int LOG_LEVEL_WARN = 3;
	/** 错误 */
	public static final int LOG_LEVEL_ERRO = 4;
	
	/** 默认调试日志开关为关闭  */
	public static boolean isDebug = false;
	/** 默认打印的日志级别: verbose */
	public static int logLevel = LOG_LEVEL_VERBOSE;

	private L()
	{
		/* cannot be instantiated */
		throw new UnsupportedOperationException("cannot be instantiated");
	}
	
	/**
	 * @param isDebug:是否为调试状态
	 * @param level:日志级别
	 */
	public static void setUp(boolean isDebug, int level)
	{
		L.isDebug = isDebug;
		L.logLevel = level;
	}

	public static void i(String msg)
	{
		// With setUp(true, LOG_LEVEL_WARN), logLevel is 3, so this info call (level 2) is skipped
		// while w and e still log.
		if (isDebug &&logLevel <= LOG_LEVEL_INFO)
			Log.i(TAG, msg);
	}

	public static void d(String msg)
	{
		if (isDebug && logLevel <= LOG_LEVEL_DEBUG)
			Log.d(TAG, msg);
	}

	public static void e(String msg)
	{
		if (isDebug && logLevel <= LOG_LEVEL_ERRO)
			Log.e(TAG, msg);
	}

	public static void v(String msg)
	{
		// Level 0 is the lowest, so verbose output appears only when logLevel is
		// LOG_LEVEL_VERBOSE.
		if (isDebug && logLevel <= LOG_LEVEL_VERBOSE)
			Log.v(TAG, msg);
	}

	public static void w(String msg)
	{
		if (isDebug && logLevel <= LOG_LEVEL_WARN)
			Log.w(TAG, msg);
	}

	public static void i(String tag, String msg)
	{
		if (isDebug && logLevel <= LOG_LEVEL_INFO)
			Log.i(tag, msg);
	}

	public static void d(String tag, String msg)
	{
		if (isDebug && logLevel <= LOG_LEVEL_DEBUG)
			Log.d(tag, msg);
	}

	public static void e(String tag, String msg)
	{
		if (isDebug && logLevel <= LOG_LEVEL_ERRO)
			Log.e(tag, msg);

	}

	public static void e(String tag, String msg, Throwable tr)
	{
		if (isDebug && logLevel <= LOG_LEVEL_ERRO)
			Log.e(tag, msg, tr);

	}

	public static void v(String tag, String msg)
	{
		if (isDebug && logLevel <= LOG_LEVEL_VERBOSE)
			Log.v(tag, msg);
	}

	public static void w(String tag, String msg)
	{
		if (isDebug && logLevel <= LOG_LEVEL_WARN)
			Log.w(tag, msg);
	}
}
