/*
 * Static factories that build dialogs carrying the app icon but do not show them, so callers must
 * call show() on the result. Each one calls setCanceledOnTouchOutside(false), so a tap outside the
 * dialog does not close it. The alerts have a single 确定 button, the confirm variants take button
 * labels and listeners from the caller, and getProgress returns a ProgressDialog titled with the
 * app name.
 */
package com.dortalin.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dortalin.android.R;

public class MsgDialog {
	/**
	 * The caller's onClick runs when 确定 is tapped.
	 */
	public static Dialog alert(Context ctx,String title, String sMsg,
			DialogInterface.OnClickListener onClick) {

		Dialog _dialog = new AlertDialog.Builder(ctx).setTitle(title)
				.setIcon(R.drawable.ic_launcher).setMessage(sMsg)
				.setPositiveButton("确定", onClick).create();
		_dialog.setCanceledOnTouchOutside(false);
		return _dialog;
	}

	/**
	 * The button cancels the dialog, so any cancel listener attached later also runs.
	 */
	public static Dialog alert(Context ctx,String title, String sMsg) {
		Dialog _dialog = new AlertDialog.Builder(ctx).setTitle(title)
				.setIcon(R.drawable.ic_launcher).setMessage(sMsg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.create();
		_dialog.setCanceledOnTouchOutside(false);
		return _dialog;
	}

	/**
	 * Two buttons whose labels and listeners all come from the caller.
	 */
	public static Dialog confirm(Context ctx, String title,String sMsg,
			String positive_msg, String negative_msg,
			DialogInterface.OnClickListener onOKClick,
			DialogInterface.OnClickListener onCancelClick) {
		Dialog _dialog = new AlertDialog.Builder(ctx).setTitle(title)
				.setIcon(R.drawable.ic_launcher).setMessage(sMsg)
				.setPositiveButton(positive_msg, onOKClick)
				.setNegativeButton(negative_msg, onCancelClick).create();
		_dialog.setCanceledOnTouchOutside(false);
		return _dialog;
	}
	
	public static Dialog confirm(Context ctx, String title,String sMsg,
			String positive_msg,DialogInterface.OnClickListener onOKClick)  {
		Dialog _dialog = new AlertDialog.Builder(ctx).setTitle(title)
				.setIcon(R.drawable.ic_launcher).setMessage(sMsg)
				.setPositiveButton(positive_msg, onOKClick)
				.create();
		_dialog.setCanceledOnTouchOutside(false);
		return _dialog;
	}
	
	/**
	 * The title comes from a string resource while the message is the given text; the progress
	 * style is left at the ProgressDialog default.
	 */
	public static ProgressDialog getProgress(Context ctx, String sMsg) {
		ProgressDialog pDialog = new ProgressDialog(ctx);

		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setIcon(R.drawable.ic_launcher);
		pDialog.setTitle(R.string.app_name);
		pDialog.setMessage(sMsg);
		return pDialog;
	}
}
