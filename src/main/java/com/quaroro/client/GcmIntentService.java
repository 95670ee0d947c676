/*
 * Turns an incoming Google Cloud Messaging push into a system notification that opens
 * SplashScreenActivity. onHandleIntent checks the push, splits an optional photo URL off its text,
 * saves the text through Preferences and builds the notification. The notification is posted at
 * once, or after Picasso loads the photo on the main thread into the static mTarget. Nothing is
 * shown unless a Commercant is stored. Every notification uses id 0, so a new push replaces the
 * one before.
 */
package com.quaroro.client;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.quaroro.client.backend.data.Commercant;
import com.quaroro.client.ui.splashscreen.SplashScreenActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import utils.Preferences;

public class GcmIntentService extends IntentService {

	private String message;
	private String photo_url;
	// Picasso holds its targets weakly: this keeps the pending one until its photo has arrived.
	private static Target mTarget;

	public GcmIntentService() {
		super("1042597435298");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Only real data messages are handled, and only while the "is_push" preference is on; a
		// missing preference counts as on.
		if (extras != null && !extras.isEmpty()  &&  GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType) && Preferences.get(getApplicationContext()).getBoolean("is_push", true)) {

			if (extras.getString("message") != null) {
				message = extras.getString("message");
				photo_url = null;

				// A message of the form "<photo url>#<text>" carries a picture
				if (extras.getString("message").startsWith("http")  &&  extras.getString("message").contains("#")) {
					// Limit 2 splits at the first # only: a message "httpX#Hi #2" gives photo_url
					// "httpX" and message "Hi #2".
					String[] split = extras.getString("message").split("#", 2);

					if (split.length > 1) {
						photo_url = split[0];
						message = split[1];
					}
				}

				// The saved text has the photo URL removed. The saved photo is cleared here and is
				// set again only when a photo load starts.
				Preferences.setPushMessage(getApplicationContext(), message);
				Preferences.setPushPhoto(getApplicationContext(), null);

				try {
					Intent intentActivity = new Intent(this, SplashScreenActivity.class);
					// Above API 10 an open SplashScreenActivity is brought to the front; on older
					// versions it is kept out of history and recents.
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						intentActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					} else {
						intentActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					}

					PendingIntent pIntent = PendingIntent.getActivity(this, 0, intentActivity, 0);
					NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
					builder.setContentTitle(getString(R.string.app_name))
					.setContentIntent(pIntent)
					.setSmallIcon(R.drawable.menu_bas_icone_4agenda_on)
					.setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
					.setLights(ContextCompat.getColor(this, R.color.orange), 3000, 3000)
					.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

					final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// This push's own text and photo: the fields already hold the next push's when the photo arrives
					final String text = message, photo = photo_url;

					// Both callbacks post the same id 0 notification, so a failed photo load still
					// shows the text alone.
					mTarget = new Target() {
						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {
						}
						@Override
						public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
							builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
							.setContentText(text)
							.setContentTitle(getString(R.string.app_name))
							.setAutoCancel(true);

							// Will display the notification in the notification bar
							notificationManager.notify(0, builder.build());
						}
						@Override
						public void onBitmapFailed(Drawable errorDrawable) {
							builder.setContentText(text)
							.setContentTitle(getString(R.string.app_name))
							.setAutoCancel(true);

							// Will display the notification in the notification bar
							notificationManager.notify(0, builder.build());
						}
					};

					// Without a stored Commercant the push is saved in Preferences but no
					// notification is shown.
					Commercant commercant = Preferences.getCommercant(this);
					if (commercant != null) {
						if (photo_url != null) {
							// onHandleIntent runs on a worker thread and Picasso's into() must be
							// called on the main thread, so the load is posted there.
							Handler uiHandler = new Handler(Looper.getMainLooper());
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									Preferences.setPushPhoto(getApplicationContext(), photo);
									Picasso.with(GcmIntentService.this).load(photo).into(mTarget);
								}
							});
						}
						else {
							builder.setContentText(message)
							.setContentTitle(getString(R.string.app_name))
							.setAutoCancel(true);

							// Will display the notification in the notification bar
							notificationManager.notify(0, builder.build());
						}
					}
				} catch (NoClassDefFoundError e) {
					// A class missing at run time leaves the push without a notification; the
					// error is only printed.
					e.printStackTrace();
				}
			}
		}
	}
	private boolean isAllowed;
}
