package com.zendavex.library.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zendavex.library.utils.zhy.L;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Uncaught-exception handler. It shows the crash report in a dialog that offers to send it by
 * email, then hands the exception to the handler it replaced, which ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Each screen calls this in onCreate with itself, since the dialog needs an activity. The
	 * handler it replaces is kept only once, so repeated calls never chain to this one.
	 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable ex) {
		L.e(TAG, "uncaughtException", ex);
		final StringWriter report = new StringWriter();
		ex.printStackTrace(new PrintWriter(report));

		// The crashed thread may be the UI thread, so the dialog gets a looper of its own.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				showCrashDialog(thread, ex, report.toString());
				Looper.loop();
			}
		}.start();
	}

	private void showCrashDialog(final Thread thread, final Throwable ex, final String report) {
		TextView reportView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.crash, null);
		reportView.setText(report);

		new AlertDialog.Builder(mContext)
				.setTitle(R.string.libutils_title_crash)
				.setMessage(R.string.libutils_message_crash)
				.setView(reportView)
				.setPositiveButton(R.string.libutils_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendReport(report);
						finish(thread, ex);
					}
				})
				.setNegativeButton(R.string.libutils_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish(thread, ex);
					}
				})
				.setCancelable(false)
				.show();
	}

	private void sendReport(String report) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.libutils_email_title));
		intent.putExtra(Intent.EXTRA_TEXT, report);
		Intent chooser = Intent.createChooser(intent, mContext.getString(R.string.libutils_email_chooser));
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(chooser);
	}

	private void finish(Thread thread, Throwable ex) {
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
