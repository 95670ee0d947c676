package utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.quaroro.client.R;
import com.squareup.picasso.Picasso;

/**
 * Shortcuts for the app's dialogs. The int argument names the kind of dialog; 1, the only kind
 * used, is a plain message.
 */
public final class FastDialog {

    public static void showDialog(Context context, int type, String message) {
        showDialog(context, type, message, null);
    }

    public static void showDialog(Context context, int type, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, listener).show();
    }

    public static void showDialog(Context context, int type, String message,
                                  String button1, DialogInterface.OnClickListener listener1,
                                  String button2, DialogInterface.OnClickListener listener2) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(button1, listener1)
                .setNegativeButton(button2, listener2)
                .show();
    }

    public static void showDialogWithTitle(Context context, int type, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }

    /**
     * Returns the dialog unshown; the caller shows it and cancels it when the work is done.
     */
    public static Dialog showProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Shows the pending push message, which is then no longer pending.
     */
    public static void displayNotificationMessage(Context context, String message) {
        new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(message)
                .setPositiveButton(R.string.ok, null).show();
        Preferences.setPushMessage(context, null);
    }

    /**
     * Shows the pending push message with its photo; neither is pending afterwards.
     */
    public static void displayNotificationMessageAndPhoto(Context context, String message, String photoUrl) {
        ImageView photo = new ImageView(context);
        photo.setAdjustViewBounds(true);
        Picasso.with(context).load(photoUrl).into(photo);
        new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(message).setView(photo)
                .setPositiveButton(R.string.ok, null).show();
        Preferences.setPushMessage(context, null);
        Preferences.setPushPhoto(context, null);
    }
}
