/*
 * Shows one shared warning alert with an OK button, and a loading spinner that cannot be cancelled
 * by the user. Both dialogs live in static fields, so each new request reuses or replaces the
 * current one. The alert methods reuse customDialog while it is showing; otherwise they create and
 * show a new one on SystemUtility.activity, then load the selnevik_dialog_warning layout and fill
 * its text. Dismissing the alert in any way also closes the spinner. The nested showUploading
 * builds a fresh spinner on each call and can start a background timer; if the spinner is still up
 * when the timer ends, it is closed and a timeout action runs.
 */
package com.selnevik.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selnevik.SystemUtility;
import com.selnevik.activity.LoginActivity;
import com.selnevik.w120.bean.DialogCallBack;
import com.base.utils.SelnevikDialogCallback;
import com.selnevik.w120plus.R;

public class SelnevikDialog {

	private static AlertDialog.Builder builder;
	/**
	 * The one alert shared by every method below; a call made while it is showing rewrites its
	 * content instead of stacking a second alert.
	 */
	private static AlertDialog customDialog;
	public static String TAG = "ChuangoDialog-->";

	/**
	 * 显示消息框
	 * 
	 * @param msg
	 *            显示信息
	 */
	public static void showMessageDialog(String msg) {
		// Goes through the overload that fills only the message view and lets an outside touch
		// dismiss the alert.
		showDialog(SystemUtility.activity, R.string.selnevik_note, msg);
	}

	public static void showMessageDialog(int id) {
		// Same as the String version, but the message comes from a string resource id.
		showDialog(SystemUtility.activity, R.string.selnevik_note, id);
	}

	/**
	 * Shows a title and a message in the shared alert, and an empty title falls back to the
	 * selnevik_note string. The title must be non-null because equals is called on it, and the
	 * alert is built on SystemUtility.activity.
	 */
	public static void showDialog(Context context, String title, String dealMsg) {
		// show() runs before setContentView so that the alert's own content setup, which happens
		// on show, does not replace the custom layout.
		if (customDialog == null || !customDialog.isShowing()) {
			customDialog = new AlertDialog.Builder(SystemUtility.activity).create();
			customDialog.show();
		}
		customDialog.setCanceledOnTouchOutside(false);// 点击空白部分不能消失
		Window window = customDialog.getWindow();
		// 设置窗口的内容页面,selnevik_dialog_warning.xml文件中定义view内容
		window.setContentView(R.layout.selnevik_dialog_warning);
		// The do-while(false) block runs exactly once and only scopes the view lookups.
		do {
			Button btn_sure = (Button) window
					.findViewById(R.id.custom_dialog_ok);
			TextView tv_deal = (TextView) window.findViewById(R.id.remind_text);
			TextView tv_title = (TextView) window
					.findViewById(R.id.remind_Title);
			tv_deal.setText(dealMsg);

			tv_title.setText(title);
			if (title.equals("")) {
				tv_title.setText(SystemUtility.activity.getString(R.string.selnevik_note));
			}
			// 为确认按钮添加事件,关闭对话框
			btn_sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the spinner first sets boolTishi to false, so a pending timeout
					// task finds nothing to do.
					showUploading.close();
					customDialog.dismiss();
				}
			});
		} while (false);

		// The listener is set again on each call, so the spinner closes however the alert goes
		// away, whether by the button, back, or an outside touch.
		customDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				showUploading.close();
			}
		});
	}

	/**
	 * Fills only the message view of the shared alert with the given text.
	 */
	private static void showDialog(Context context, int title, String dealMsg) {
		if (customDialog == null || !customDialog.isShowing()) {
			customDialog = new AlertDialog.Builder(SystemUtility.activity).create();
			customDialog.show();
		}
		// An outside touch dismisses the alert, and through the dismiss listener it also closes
		// the spinner.
		customDialog.setCanceledOnTouchOutside(true);// 点击空白部分也能消失
		Window window = customDialog.getWindow();
		// 设置窗口的内容页面,selnevik_dialog_warning.xml文件中定义view内容
		window.setContentView(R.layout.selnevik_dialog_warning);
		do {
			Button btn_sure = (Button) window
					.findViewById(R.id.custom_dialog_ok);
			TextView tv_deal = (TextView) window.findViewById(R.id.remind_text);
			tv_deal.setText(dealMsg);
			// 为确认按钮添加事件,关闭对话框
			btn_sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showUploading.close();
					customDialog.dismiss();
				}
			});
		} while (false);

		customDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				showUploading.close();
			}
		});
	}

	private static void showDialog(Context context, int title, int id) {
		if (customDialog == null || !customDialog.isShowing()) {
			customDialog = new AlertDialog.Builder(SystemUtility.activity).create();
			customDialog.show();
		}
		customDialog.setCanceledOnTouchOutside(true);// 点击空白部分也能消失
		Window window = customDialog.getWindow();
		// 设置窗口的内容页面,selnevik_dialog_warning.xml文件中定义view内容
		window.setContentView(R.layout.selnevik_dialog_warning);
		do {
			Button btn_sure = (Button) window
					.findViewById(R.id.custom_dialog_ok);
			TextView tv_deal = (TextView) window.findViewById(R.id.remind_text);
			// setText(int) resolves the message from a string resource id.
			tv_deal.setText(id);
			// 为确认按钮添加事件,关闭对话框
			btn_sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showUploading.close();
					customDialog.dismiss();
				}
			});
		} while (false);

		customDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				showUploading.close();
			}
		});
	}

	/**
	 * The OK button closes the alert and the spinner, then opens LoginActivity from the given
	 * activity and finishes that activity. A dismissal by an outside touch only closes the spinner
	 * and does not navigate.
	 */
	public static void showExitLoginDialog(String msg, final Activity activity) {

		if (customDialog == null || !customDialog.isShowing()) {
			customDialog = new AlertDialog.Builder(SystemUtility.activity).create();
			customDialog.show();
		}
		customDialog.setCanceledOnTouchOutside(true);// 点击空白部分能消失
		Window window = customDialog.getWindow();
		// 设置窗口的内容页面,selnevik_dialog_warning.xml文件中定义view内容
		window.setContentView(R.layout.selnevik_dialog_warning);
		do {
			Button btn_sure = (Button) window
					.findViewById(R.id.custom_dialog_ok);

			TextView tv_deal = (TextView) window.findViewById(R.id.remind_text);
			tv_deal.setText(msg);
			// 为确认按钮添加事件,关闭对话框并返回登录页面
			btn_sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showUploading.close();
					customDialog.dismiss();
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
					activity.finish();
				}
			});
		} while (false);

		customDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				showUploading.close();
			}
		});

	}

	/**
	 * dialog, thread and boolTishi hold the current spinner, its timer, and whether the spinner is
	 * still wanted. Every show first tears down the previous spinner and timer through init.
	 */
	public static class showUploading {
		private static Dialog dialog;
		public static Activity act;
		public static AsyncTask<Void, Void, Void> thread;

		/**
		 * Cancels the old timer, clears act, dismisses the old spinner, then builds a new one from
		 * selnevik_dialog_uploading. SystemUtility.activity must be set: when it is null, dialog
		 * is left null, and the callers' dialog.show() has nothing to show.
		 */
		private static void init() {
			if (thread != null)
				thread.cancel(true);
			act = null;
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			dialog = null;
			if (SystemUtility.activity == null) {
				return;
			}

			dialog = new Dialog(SystemUtility.activity, R.style.myDialog);
			View v = LayoutInflater.from(SystemUtility.activity).inflate(
					R.layout.selnevik_dialog_uploading, null);
			dialog.addContentView(v, new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// Returning true consumes every key, back included, so together with
			// setCancelable(false) only code can close the spinner.
			dialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					Log.d(TAG, "KeyCode=" + keyCode);

					return true;
				}
			});
			dialog.setCancelable(false);
		}

		/**
		 * Shows the cloud spinner with no timer; it stays up until close is called.
		 */
		public static void selnevik_cloud_show() {
			initsc();
			if (!dialog.isShowing())
				dialog.show();
			boolTishi = true;
		}

		/**
		 * Performs the same teardown and setup as init, but inflates
		 * selnevik_cloud_dialog_uploading.
		 */
		private static void initsc() {
			if (thread != null)
				thread.cancel(true);
			act = null;
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			dialog = null;
			if (SystemUtility.activity == null) {
				return;
			}

			dialog = new Dialog(SystemUtility.activity, R.style.myDialog);
			View v = LayoutInflater.from(SystemUtility.activity).inflate(
					R.layout.selnevik_cloud_dialog_uploading, null);
			dialog.addContentView(v, new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			dialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					Log.d(TAG, "KeyCode=" + keyCode);

					return true;
				}
			});
			dialog.setCancelable(false);
		}

		/**
		 * Every show sets this to true and close sets it to false. Timer tasks act only while it
		 * is true, so calling close before the timer ends turns the timeout off.
		 */
		public static boolean boolTishi;

		/**
		 * time is in milliseconds. For example, show(10000) shows the chaoshi alert after 10 s
		 * unless close or another show runs first.
		 */
		public static void show(final int time) {
			init();
			dialog.show();
			boolTishi = true;
			// The task is stored so that the next init or close can cancel it.
			thread = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					// cancel(true) interrupts this sleep; the exception is caught, and because the
					// task is cancelled, onPostExecute does not run.
					try {
						Thread.sleep(time);
					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// A later show call cancels this task, so it only runs while its own
					// spinner is the current one.
					if (dialog.isShowing()) {
						if (boolTishi) {
							showUploading.close();
							showMessageDialog(R.string.chaoshi);
						}
					}
				}
			};
			// The thread-pool executor keeps the timer from waiting behind other tasks on
			// AsyncTask's default serial executor.
			thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/**
		 * On timeout, runs callBack instead of showing an alert; callBack must be non-null.
		 */
		public static void showCallBack(final int time,
				final DialogCallBack callBack) {
			init();
			dialog.show();
			boolTishi = true;
			// executeOnExecutor returns the same task, so thread still holds it for cancellation.
			thread = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						Thread.sleep(time);
					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (dialog.isShowing()) {
						if (boolTishi) {
							showUploading.close();
							callBack.onCallBack();
						}
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/**
		 * On timeout, finishes act and then shows the chaoshi alert. When act is null, only the
		 * spinner is closed.
		 */
		public static void show(final int time, Activity act) {
			init();
			dialog.show();
			boolTishi = true;
			// Set after init because init clears act.
			showUploading.act = act;
			thread = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						Thread.sleep(time);
					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (dialog.isShowing()) {
						if (boolTishi) {
							showUploading.close();
							if (showUploading.act != null) {
								showUploading.act.finish();
								showMessageDialog(R.string.chaoshi);
							}
						}
					}
				}
			};
			thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/**
		 * On timeout, finishes ac, shows the chaoshi alert, then calls callback.timeOut. All three
		 * are skipped when ac is null.
		 */
		public static void show(final int time, Activity ac,
				final SelnevikDialogCallback callback) {
			init();
			dialog.show();
			boolTishi = true;
			act = ac;
			thread = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						Thread.sleep(time);
					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (dialog.isShowing()) {
						if (boolTishi) {
							showUploading.close();
							if (act != null) {
								act.finish();
								showMessageDialog(R.string.chaoshi);
								callback.timeOut();
							}
						}
					}
				}
			};
			thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/**
		 * On timeout, shows the chaoshi alert and then calls callback.timeOut. No activity is
		 * finished.
		 */
		public static void show(final int time,
				final SelnevikDialogCallback callback) {

			init();
			dialog.show();
			boolTishi = true;
			thread = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						Thread.sleep(time);
					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (dialog.isShowing()) {
						if (boolTishi) {
							showUploading.close();

							showMessageDialog(R.string.chaoshi);
							callback.timeOut();

						}
					}
				}
			};
			thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/**
		 * Shows the spinner without a timer; init has already cancelled any earlier timer.
		 */
		public static void show() {
			init();
			if (!dialog.isShowing())
				dialog.show();
			boolTishi = true;
		}

		/**
		 * Shows the spinner and, after time milliseconds, only closes it, with no alert or
		 * callback.
		 */
		public static void showNoDialog(final int time) {
			init();
			dialog.show();
			boolTishi = true;
			thread = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						Thread.sleep(time);
					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (dialog.isShowing()) {
						if (boolTishi) {
							showUploading.close();

						}
					}
				}
			};
			thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/**
		 * boolTishi is cleared first, so a task already past its sleep does nothing. The timer is
		 * cancelled only when a spinner was actually showing.
		 */
		public static void close() {
			boolTishi = false;
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				if (thread != null)
					thread.cancel(true);
			}

		}
	}
}
