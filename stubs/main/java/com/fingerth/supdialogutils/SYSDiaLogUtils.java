/*
 * Stand-in for the SupDialogUtils library (com.fingerth.supdialogutils), which no registry serves:
 * confirm, error and progress dialogs built on android.app.AlertDialog and ProgressDialog, with the
 * members this app calls. Calls from any thread are carried out on the main thread.
 */
package com.fingerth.supdialogutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class SYSDiaLogUtils {

    public enum SYSDiaLogType {RoundWidthNumberProgressBar, IosType}

    public enum SYSConfirmType {Tip}

    public interface ConfirmDialogListener {
        void onClickButton(boolean bCancelButton, boolean bConfirmButton);
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static ProgressDialog sProgress;

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sMainHandler.post(r);
        }
    }

    public static void showConfirmDialog(Activity activity, boolean cancelable, SYSConfirmType type, String title,
                                         String msg, ConfirmDialogListener listener) {
        showConfirmDialog(activity, cancelable, type, title, msg, "确定", "取消", false, false, listener);
    }

    /**
     * In this stub this behaves exactly like showConfirmDialog, with the same default button
     * texts.
     */
    public static void showConfirmDialog1(Activity activity, boolean cancelable, SYSConfirmType type, String title,
                                          String msg, ConfirmDialogListener listener) {
        showConfirmDialog(activity, cancelable, type, title, msg, "确定", "取消", false, false, listener);
    }

    /**
     * confirmText closes with (false, true), cancelText with (true, false).
     */
    public static void showConfirmDialog(Activity activity, boolean cancelable, SYSConfirmType type,
                                         String title, String msg, String confirmText,
                                         String cancelText, boolean confirmBold, boolean cancelBold,
                                         ConfirmDialogListener listener) {
        // type, confirmBold and cancelBold are ignored in this stub; the buttons are plain
        // AlertDialog buttons.
        showDialog(activity, cancelable, title, msg, confirmText, cancelText, listener);
    }

    public static void showErrorDialog(Activity activity, String title, String msg,
                                       String buttonText, boolean cancelable) {
        showDialog(activity, cancelable, title, msg, buttonText, null, null);
    }

    /** With no cancelText, one button only. */
    private static void showDialog(final Activity activity, final boolean cancelable, final String title,
                                   final String msg, final String confirmText, final String cancelText,
                                   final ConfirmDialogListener listener) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // If the activity is finishing, nothing is shown and the listener is never called.
                if (activity.isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(msg)
                        .setCancelable(cancelable)
                        .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onClickButton(false, true);
                                }
                            }
                        });
                if (cancelText != null) {
                    builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onClickButton(true, false);
                            }
                        }
                    });
                }
                builder.show();
            }
        });
    }

    public static void showProgressBar(Activity activity, SYSDiaLogType type, String msg) {
        showProgress(activity, type, msg, false, null);
    }

    public static void showProgressDialog(Activity activity, SYSDiaLogType type, String msg, boolean cancelable,
                                          boolean canceledOnTouchOutside, DialogInterface.OnCancelListener listener) {
        // canceledOnTouchOutside is ignored in this stub.
        showProgress(activity, type, msg, cancelable, listener);
    }

    private static void showProgress(final Activity activity, final SYSDiaLogType type, final String msg,
                                     final boolean cancelable, final DialogInterface.OnCancelListener listener) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Only one progress dialog is tracked, so showing a new one dismisses the one
                // before it.
                dismiss();
                if (activity.isFinishing()) {
                    return;
                }
                sProgress = new ProgressDialog(activity);
                // The type only chooses between a horizontal bar and a spinner, and the 0..100
                // progress shows only on the bar.
                sProgress.setProgressStyle(type == SYSDiaLogType.RoundWidthNumberProgressBar
                        ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
                sProgress.setMax(100);
                sProgress.setMessage(msg);
                sProgress.setCancelable(cancelable);
                sProgress.setOnCancelListener(listener);
                sProgress.show();
            }
        });
    }

    public static void setProgressBar(final int progress) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // With no progress dialog showing, this does nothing.
                if (sProgress != null) {
                    sProgress.setProgress(progress);
                }
            }
        });
    }

    public static void dismissProgress() {
        onMain(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private static void dismiss() {
        Dialog d = sProgress;
        sProgress = null;
        if (d != null && d.isShowing()) {
            d.dismiss();
        }
    }
}
