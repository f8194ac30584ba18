/*
 * Helpers for dialogs and activity navigation. showDialog and showMsg are instance methods that
 * need an Activity context, while the static helpers start activities with fixed flags and an
 * "expect_result" extra telling the target whether a result is wanted.
 */
package com.solrero.orphek;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class Util {

	public Util() {
		super();
	}

	public static final String INTENT_EXPECT_RESULT_FLAG = "expect_result";

	/**
	 * Builds a non-cancelable yes/cancel alert with a warning icon. The context is cast to
	 * Activity, so any other context throws ClassCastException, and nothing is shown while the
	 * activity is finishing.
	 */
	public void showDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener onClickListener_Yes,
			android.content.DialogInterface.OnClickListener onClickListener_Cancel) {
		AlertDialog.Builder adb = new AlertDialog.Builder(context)
				.setMessage(msg).setTitle(title)
				.setPositiveButton(R.string.msg_yes, onClickListener_Yes)
				.setNegativeButton(R.string.msg_cancel, onClickListener_Cancel)
				.setIcon(android.R.drawable.ic_dialog_alert);
		adb.setCancelable(false);
		if (!((Activity) context).isFinishing()) {
			adb.show();
		}
	}

	/**
	 * Shows a non-cancelable notice with one OK button; it has the same Activity requirement as
	 * showDialog.
	 */
	public void showMsg(Context context, String msg, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setTitle(context.getString(R.string.msg_notice));
		builder.setPositiveButton(context.getResources().getString(R.string.msg_ok), listener);
		builder.setCancelable(false);
		if (!((Activity) context).isFinishing()) {
			builder.show();
		}
	}

	/**
	 * Sets "expect_result" to false; the clear-top flag brings forward an existing instance of the
	 * target and closes the activities above it.
	 */
	public static void moveToActivity(Activity currentActivity, Intent intent) {
		intent.putExtra(INTENT_EXPECT_RESULT_FLAG, false);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		currentActivity.startActivity(intent);
	}

	public static void backToActivity(Activity currentActivity) {
		currentActivity.finish();
	}

	/**
	 * Same flags as moveToActivity, but sets "expect_result" to true and starts for a result with
	 * the given request code.
	 */
	public static void moveToActivityForResult(Activity currentActivity,
			Intent intent, int request_code) {
		intent.putExtra(INTENT_EXPECT_RESULT_FLAG, true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		currentActivity.startActivityForResult(intent, request_code);
	}

	public static void showCommandSentMsg(Context context) {
		// The instanceof check lets non-Activity contexts through, while a finishing activity
		// shows nothing.
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Success");
		builder.setMessage("Command sent");
		builder.setPositiveButton("OK", null);
		builder.show();
	}

}
