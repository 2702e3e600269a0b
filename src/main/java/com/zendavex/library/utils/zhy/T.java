/*
 * Shows a short toast whose text comes from a string resource id; the class is for static use
 * only.
 */
package com.zendavex.library.utils.zhy;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper.
 */
public class T
{
	private T()
	{
		/* cannot be instantiated */
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static void showShort(Context context, int message)
	{
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
