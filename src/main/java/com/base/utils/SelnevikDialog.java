/*
 * Shows the app's modal dialogs from static methods, each attached to the activity returned by
 * FGI.INSTANCE.getActivity(). The warning-layout methods share one AlertDialog field. While that
 * dialog is showing, each call reuses it and swaps in fresh content and listeners; otherwise it
 * builds a new one. The nested showUploading class owns one non-cancelable spinner at a time. Each
 * of its show variants first tears down the previous spinner and timer, then may start a
 * background sleep that, if close() has not run by then, dismisses the spinner and performs a
 * timeout action. Dismissing the shared warning dialog also closes the spinner.
 */
package com.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.module.base.R;

public class SelnevikDialog {
    /**
     * Used as the log tag when the spinner logs swallowed key codes.
     */
    public static String TAG = "ChuangoDialog-->";
    /**
     * Replaced only when null or no longer showing, so back-to-back calls overwrite the visible
     * dialog's content instead of stacking dialogs.
     */
    private static AlertDialog customDialog;
    private static AlertDialog.Builder builder;

    public static void showMessageDialog(String str) {
        // A String message resolves to the private (Context, int, String) overload, so it appears
        // in the full-screen time-out layout, not the warning layout.
        showDialog(FGI.INSTANCE.getActivity(), R.string.selnevik_note, str);
    }

    public static void showMessageDialog(int resource) {
        // An int message resolves to the (Context, int, int) overload, which uses the shared
        // warning dialog with view_2 hidden and outside-touch dismissal on.
        showDialog(FGI.INSTANCE.getActivity(), R.string.selnevik_note, resource);
    }


    /**
     * Shows a titled message in the warning layout. An empty title falls back to the note string.
     * A null title throws at title.equals, because the check comes after setText.
     */
    public static void showDialog(Context mcontext, String title, String messge) {
        // The dialog is created and shown before setContentView because AlertDialog builds its own
        // content on first show, which would replace a layout set earlier.
        if (customDialog == null || !customDialog.isShowing()) {
            customDialog = new AlertDialog.Builder(FGI.INSTANCE.getActivity()).create();
            customDialog.show();
        }
        // Unlike the other warning-layout methods, an outside touch does not close this one.
        customDialog.setCanceledOnTouchOutside(false);
        Window window = customDialog.getWindow();
        // The layout is set again on every call, even for a reused dialog, so the views found
        // below and their listeners are new each time.
        window.setContentView(R.layout.selnevik_dialog_warning);
        Button btn_Customdialog_confirm = (Button) window.findViewById(R.id.custom_dialog_ok);
        TextView textView = (TextView) window.findViewById(R.id.remind_text);
        TextView remind_Title = (TextView) window.findViewById(R.id.remind_Title);
        textView.setText(messge);
        remind_Title.setText(title);
        if (title.equals("")) {
            remind_Title.setText(FGI.INSTANCE.getActivity().getString(R.string.selnevik_note));
        }
        RelativeLayout remindLayout = (RelativeLayout) window.findViewById(R.id.remind_dialog);
        // Here remind_dialog is hidden and view_2 shown; the int and exit-login variants hide
        // both.
        remindLayout.setVisibility(View.GONE);
        View view = window.findViewById(R.id.view_2);
        view.setVisibility(View.VISIBLE);
        btn_Customdialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploading.close();
                customDialog.dismiss();
            }
        });
        // Dismissal by any route, such as the back key, also closes the spinner. close() sets
        // boolTishi false, so a pending spinner timeout will not fire.
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showUploading.close();
            }
        });

    }

    /**
     * 显示超时提示
     */
    private static void showDialog(Context mcontext, int title, String messge) {
        // A new Dialog is built on each call and kept only locally, so repeated calls stack
        // separate dialogs. It is shown first, then its window is stretched to MATCH_PARENT with
        // the color_a0000000 decor background as a full-screen backdrop.
        final Dialog dialog = new Dialog(FGI.INSTANCE.getActivity(), R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setBackgroundColor(ContextCompat.getColor(FGI.INSTANCE.getActivity(), R.color.color_a0000000));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_time_out_dialog);
        // Looked up only after setContentView, since the view does not exist in the window before
        // then.
        TextView textView = (TextView) dialog.findViewById(R.id.login_wifi_others);
        textView.setText(messge);
        dialog.setCanceledOnTouchOutside(true);
        Button dialog_view = (Button) dialog.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        dialog_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


    }

    /**
     * Same shared-dialog flow as the String overload, but the message is a string resource id set
     * through TextView.setText(int), and an outside touch dismisses the dialog.
     */
    private static void showDialog(Context mcontext, int title, int messge) {
        if (customDialog == null || !customDialog.isShowing()) {
            customDialog = new AlertDialog.Builder(FGI.INSTANCE.getActivity()).create();
            customDialog.show();
        }
        customDialog.setCanceledOnTouchOutside(true);
        Window window = customDialog.getWindow();
        window.setContentView(R.layout.selnevik_dialog_warning);
        Button btn_Customdialog_confirm = (Button) window.findViewById(R.id.custom_dialog_ok);
        TextView textView = (TextView) window.findViewById(R.id.remind_text);
        textView.setText(messge);
        RelativeLayout remindLayout = (RelativeLayout) window.findViewById(R.id.remind_dialog);
        remindLayout.setVisibility(View.GONE);
        View view = window.findViewById(R.id.view_2);
        view.setVisibility(View.GONE);
        btn_Customdialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploading.close();
                customDialog.dismiss();
            }
        });
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showUploading.close();
            }
        });
    }

    /**
     * Uses the same warning layout, but confirming also finishes the given activity.
     */
    public static void showExitLoginDialog(String str, final Activity context) {
        if (customDialog == null || !customDialog.isShowing()) {
            customDialog = new AlertDialog.Builder(FGI.INSTANCE.getActivity()).create();
            customDialog.show();
        }
        customDialog.setCanceledOnTouchOutside(true);
        Window window = customDialog.getWindow();
        window.setContentView(R.layout.selnevik_dialog_warning);
        Button btn_Customdialog_confirm = (Button) window.findViewById(R.id.custom_dialog_ok);
        TextView textView = (TextView) window.findViewById(R.id.remind_text);
        textView.setText(str);
        RelativeLayout remindLayout = (RelativeLayout) window.findViewById(R.id.remind_dialog);
        remindLayout.setVisibility(View.GONE);
        View view = window.findViewById(R.id.view_2);
        view.setVisibility(View.GONE);
        btn_Customdialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploading.close();
                customDialog.dismiss();
                // Only the confirm path finishes the activity. Closing by outside touch or back
                // runs just the dismiss listener, which leaves the activity open.
                context.finish();
            }
        });
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showUploading.close();
            }
        });


    }


    /**
     * Keeps one spinner, its timer task and its flags in static fields, so only one spinner can be
     * active at a time. Its dialog calls belong on the UI thread, which is also where AsyncTask
     * delivers onPostExecute.
     */
    public static class showUploading {
        /**
         * The current spinner. It is null before the first show, or when init found no activity.
         */
        private static Dialog dialog;
        /**
         * True from a show call until close(). Timer callbacks act only while it is true.
         */
        public static boolean boolTishi;
        /**
         * The activity finished on timeout by the act-taking show overloads. init clears it; close
         * does not.
         */
        public static Activity act;
        /**
         * Timer task of the latest timed show. init cancels it, and close cancels it when the
         * spinner was still showing.
         */
        public static AsyncTask<Void, Void, Void> thread;

        // 初始化进度条对话框
        private static void init() {
            // cancel(true) interrupts the sleeping task. A cancelled AsyncTask gets onCancelled
            // instead of onPostExecute, so the old timeout never fires.
            if (thread != null)
                thread.cancel(true);
            act = null;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
            // With no current activity, dialog stays null, and the show methods that follow return
            // without showing anything.
            if (FGI.INSTANCE.getActivity() == null)
                return;
            dialog = new Dialog(FGI.INSTANCE.getActivity(), R.style.myDialog);

            dialog.addContentView(LayoutInflater.from(FGI.INSTANCE.getActivity()).inflate(R.layout.selnevik_dialog_uploading, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int KeyCode, KeyEvent arg2) {
                    android.util.Log.d(TAG, "KeyCode=" + KeyCode);
                    // Returning true consumes every key, including back. Together with
                    // setCancelable(false), this means the spinner leaves only through close() or
                    // a later init in this class.
                    return true;
                }
            });
            dialog.setCancelable(false);

        }

        /**
         * 显示
         */
        public static void show(final int time) {
            // Example: show(15000) shows the spinner. If close() is not called within 15 seconds,
            // the spinner is closed and the time-out dialog appears.
            init();
            if (dialog == null)
                return;
            dialog.show();
            boolTishi = true;
            thread = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... pageString) {
                    try {
                        // A negative time makes Thread.sleep throw IllegalArgumentException, which
                        // is caught here, so the timeout fires at once.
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
                    if (dialog.isShowing() && boolTishi) {
                        // dialog is the static field read when the task fires. close() clears
                        // boolTishi and dismisses the spinner before the time-out dialog opens.
                        close();
                        showTimeOutBuild();

                    }

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Same teardown and setup as init, except that it inflates the cloud uploading layout.
         */
        private static void initsc() {
            if (thread != null)
                thread.cancel(true);
            act = null;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
            if (FGI.INSTANCE.getActivity() == null)
                return;
            dialog = new Dialog(FGI.INSTANCE.getActivity(), R.style.myDialog);
            dialog.addContentView(LayoutInflater.from(FGI.INSTANCE.getActivity()).inflate(R.layout.selnevik_cloud_dialog_uploading, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int KeyCode, KeyEvent arg2) {
                    android.util.Log.d(TAG, "KeyCode=" + KeyCode);
                    return true;
                }
            });
            dialog.setCancelable(false);

        }


        private static void showTimeOutBuild() {
            // The local dialog hides the static spinner field. It is a separate full-screen
            // time-out dialog, closed by its button or an outside touch.
            final Dialog dialog = new Dialog(FGI.INSTANCE.getActivity(), R.style.dialog);
            dialog.show();
            Window window = dialog.getWindow();
            window.getDecorView().setBackgroundColor(ContextCompat.getColor(FGI.INSTANCE.getActivity(), R.color.color_a0000000));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setContentView(R.layout.selnevik_time_out_dialog);


            dialog.setCanceledOnTouchOutside(true);
            Button dialog_view = (Button) dialog.findViewById(R.id.wifi_other_dialog_CANCEL_1);
            dialog_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
        }

        /**
         * Like show(int), but on timeout it finishes the given activity and shows the chaoshi
         * message. With a null act, the spinner just closes.
         */
        public static void show(final int time, final Activity act) {
            init();
            if (dialog == null)
                return;
            dialog.show();
            boolTishi = true;
            showUploading.act = act;
            thread = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... pageString) {
                    try {
                        Thread.sleep(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (dialog.isShowing() && boolTishi) {
                        close();
                        if (showUploading.act != null) {
                            // The activity is finished before the message is shown;
                            // showMessageDialog(int) attaches it to FGI's current activity, not to
                            // act.
                            showUploading.act.finish();
                            showMessageDialog(R.string.chaoshi);
                        }
                    }

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Adds a callback that runs after the message, but only when act is non-null. With a null
         * act, neither the message nor the callback happens.
         */
        public static void show(final int time, final Activity act, final SelnevikDialogCallback selnevikDialogCallback) {
            init();
            if (dialog == null)
                return;
            dialog.show();
            boolTishi = true;
            showUploading.act = act;
            thread = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... pageString) {
                    try {
                        Thread.sleep(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (dialog.isShowing() && boolTishi) {
                        close();
                        if (showUploading.act != null) {
                            showUploading.act.finish();
                            showMessageDialog(R.string.chaoshi);
                            // A null callback throws a NullPointerException here when the timeout
                            // fires.
                            selnevikDialogCallback.timeOut();
                        }


                    }

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * On timeout it shows the message and calls the callback without finishing any activity.
         */
        public static void show(final int time, final SelnevikDialogCallback selnevikDialogCallback) {
            init();
            if (dialog == null)
                return;
            dialog.show();
            boolTishi = true;

            thread = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... pageString) {
                    try {
                        Thread.sleep(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (dialog.isShowing() && boolTishi) {
                        close();
                        showMessageDialog(R.string.chaoshi);
                        selnevikDialogCallback.timeOut();

                    }

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


        /**
         * 显示
         */
        public static void show() {
            // Shows the spinner with no timer. init has already cancelled any earlier timer, so
            // the spinner stays until close() or the next show.
            init();
            if (dialog == null)
                return;
            // init always creates a new, unshown dialog, so this check never skips the show.
            if (!dialog.isShowing()) {
                dialog.show();
            }
            boolTishi = true;
        }

        /**
         * Same as show(), but with the cloud uploading layout built by initsc.
         */
        public static void selnevik_cloud_show() {
            initsc();
            if (dialog == null)
                return;
            if (!dialog.isShowing()) {
                dialog.show();
            }
            boolTishi = true;
        }

        /**
         * Shows the spinner and, after time milliseconds, closes it with no message or callback.
         */
        public static void showNoDialog(final int time) {
            init();
            if (dialog == null)
                return;
            dialog.show();
            boolTishi = true;
            thread = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... pageString) {
                    try {
                        Thread.sleep(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (dialog.isShowing() && boolTishi) {
                        close();
                    }

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        public static void close() {
            // Cleared first so that a timer already past its sleep does nothing. The timer is
            // cancelled only if the spinner was still showing; otherwise the flag alone blocks it.
            // When nothing is showing, a call only clears the flag.
            boolTishi = false;
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    if (thread != null) {
                        thread.cancel(true);
                    }
                }
            }
        }

    }

}
