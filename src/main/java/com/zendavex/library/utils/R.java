package com.zendavex.library.utils;

public final class R
{
	public static final class string
	{
		public static final int libutils_email_chooser = 0x7f0a00ab;
		public static final int libutils_email_title = 0x7f0a00ac;
		public static final int libutils_message_crash = 0x7f0a00ad;
		public static final int libutils_no = 0x7f0a00ae;
		public static final int libutils_title_crash = 0x7f0a00af;
		public static final int libutils_yes = 0x7f0a00b0;
	}
	
	public static final class layout
	{
		public static final int crash = 0x7f030008;
	}
}
