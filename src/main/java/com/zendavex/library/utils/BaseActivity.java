package com.zendavex.library.utils;

import android.app.Activity;

/**
 * Common base of the app's activities. It overrides no lifecycle method, so they stay protected
 * and subclasses may widen them.
 */
public class BaseActivity extends Activity {
}
