package com.zendavex.library.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseArray;

public class ResourceUtil {
	private static final String KEY_SEPARATOR = "|";

	/**
	 * The resource ids of a typed array of drawables, in array order.
	 */
	public static int[] getDrawableIds(Context context, int arrayId) {
		TypedArray array = context.getResources().obtainTypedArray(arrayId);
		int[] ids = new int[array.length()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = array.getResourceId(i, 0);
		}
		array.recycle();
		return ids;
	}

	/**
	 * Each item of the string array is "key|text": the key is an int and the text follows the
	 * first '|'. The result maps each key to its text.
	 */
	public static SparseArray<String> parseStringArray(Context context, int arrayId) {
		String[] items = context.getResources().getStringArray(arrayId);
		SparseArray<String> ret = new SparseArray<String>();
		for (String item : items) {
			int pos = item.indexOf(KEY_SEPARATOR);
			ret.put(Integer.parseInt(item.substring(0, pos)), item.substring(pos + 1));
		}
		return ret;
	}
}
