/*
 * Runs as a sticky background service that listens for network location fixes. For each new fix it
 * reports the coordinates to the web service and checks a stored list of merchants for proximity
 * alerts. A merchant triggers an alert when it has coordinates, a radius, a repeat interval in
 * days and a message text, its next-allowed stamp has passed, and the fix lies within its radius.
 * The alert posts a notification, can vibrate, moves the stamp forward by the interval and reports
 * the alert to the server. The listeners share mLastLocation, the merchant list is read and saved
 * through Preferences, and both network calls run in AsyncTasks.
 */
package com.quaroro.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quaroro.client.backend.data.Commercant;
import com.quaroro.client.ui.splashscreen.SplashScreenActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

import utils.ISO8601DateParser;
import utils.Network;
import utils.Preferences;

public class AppService extends Service {
    private static final String TAG = "GPS";

    private LocationManager mLocationManager = null;
    /**
     * Last accepted fix, shared by all listeners; each listener constructor replaces it with an
     * empty Location, so it starts at 0,0 and the first fix with positive coordinates always
     * passes the change test.
     */
    private Location mLastLocation;

    /**
     * Passed to requestLocationUpdates as the minimum time between updates, which that API takes
     * in milliseconds.
     */
    private static final int LOCATION_INTERVAL = 3600;
    /**
     * Passed as the minimum distance between updates, in metres.
     */
    private static final float LOCATION_DISTANCE = 500;

    /**
     * Index 0 listens on GPS and index 1 on the network provider; onCreate registers only index 1,
     * while onDestroy tries to remove both.
     */
    LocationListener[] mLocationListeners = new LocationListener[] {
            new LocationListener(LocationManager.GPS_PROVIDER),
            new LocationListener(LocationManager.NETWORK_PROVIDER)
    };

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed; a recreated
        // service may get a null intent, which is harmless here because the intent is not read.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        // Before Android M location permission is granted at install; from M on it is checked at
        // runtime, and without it the service stays alive but never receives fixes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            initializeLocationManager();
            try {
                // A missing permission or an absent network provider is caught and logged, so
                // service creation does not crash.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE, mLocationListeners[1]);
            } catch (java.lang.SecurityException ex) {
                Log.i(TAG, "fail to request location update, ignore", ex);
            } catch (IllegalArgumentException ex) {
                Log.d(TAG, "network provider does not exist, " + ex.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        // Null when onCreate skipped initialisation because permission was missing.
        if (mLocationManager != null) {
            for (int i = 0; i < mLocationListeners.length; i++) {
                try {
                    // If permission is revoked, return ends the whole method, so any remaining
                    // listeners are not removed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // Each removal has its own try, so one failure does not stop the others from
                    // being removed.
                    mLocationManager.removeUpdates(mLocationListeners[i]);
                } catch (Exception ex) {
                    Log.i(TAG, "fail to remove location listners, ignore", ex);
                }
            }
        }
    }

    private void initializeLocationManager() {
        Log.e(TAG, "initializeLocationManager");
        // The manager is looked up only once, from the application context.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    private class LocationListener implements android.location.LocationListener
    {
        public LocationListener(String provider)
        {
            Log.e(TAG, "LocationListener " + provider);
            // Every new listener overwrites the shared last location, so the last one constructed
            // (network) decides its provider tag.
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location)
        {



            Log.e(TAG, "onLocationChanged: " + location + " /// " + mLastLocation);
            // Accepts a fix only when both coordinates are positive and both differ from the last
            // accepted fix; for example, last (45.1, 2.3) and new (45.1, 2.4) is rejected because
            // the latitude is unchanged, and any negative coordinate is always rejected.
            if(
                    (location.getLatitude() > 0) &&
                            (location.getLongitude() > 0) &&
                            (location.getLatitude() != mLastLocation.getLatitude()) &&
                            (location.getLongitude() != mLastLocation.getLongitude())
                    )
            {
                Log.e(TAG, "onLocationChanged: " + location);
                // Copied into the shared object before the merchant checks, so the next fix is
                // compared against this one.
                mLastLocation.set(location);


                // A stored user id of 0 means nobody is logged in, so no position is sent.
                if(Preferences.getLastLoginUser(AppService.this) != 0) {
                    new AsyncCallWSLongLatUpdate().execute(location.getLongitude(), location.getLatitude());
                }

                // A null or empty list skips all proximity checks.
                final List<Commercant> itemsCommercant = Preferences.getCommercantAccessList(AppService.this);
                if(itemsCommercant != null && itemsCommercant.size() > 0) {
                    for(int i = 0; i < itemsCommercant.size(); i++) {

                        // Taken per merchant as the current time; the same instance is later
                        // advanced by the merchant's frequency.
                        Calendar cal = Calendar.getInstance();

                        Log.e(TAG, i + "MESSAGE CHECK next date:" + itemsCommercant.get(i).getEnseigne() + " " + itemsCommercant.get(i).getDateGeolocalisation());


                        // A stamp of 0 means never scheduled; setting it to the current minute
                        // makes the merchant due at once in the check below, and it is saved
                        // immediately.
                        if(itemsCommercant.get(i).getDateGeolocalisation() == 0) {
                            Calendar calBack = Calendar.getInstance();

                            itemsCommercant.get(i).setDateGeolocalisation(Long.valueOf(ISO8601DateParser.getYear(calBack)+ISO8601DateParser.getMonth(calBack)+ISO8601DateParser.getDay(calBack)+ISO8601DateParser.getHour(calBack)+ISO8601DateParser.getMinute(calBack)));
                            Preferences.setCommercantAccessList(AppService.this, itemsCommercant.get(i));
                        }

                        // A merchant is considered only with positive parsed coordinates, a
                        // positive radius, a positive day interval and a message longer than three
                        // characters.
                        if(
                                itemsCommercant.get(i).getLatitude() != null && Double.valueOf(itemsCommercant.get(i).getLatitude()) > 0 &&
                                        itemsCommercant.get(i).getLongitude() != null && Double.valueOf(itemsCommercant.get(i).getLongitude()) > 0 &&
                                        itemsCommercant.get(i).getDistance()  > 0 &&
                                        itemsCommercant.get(i).getFrequenceGeolocalisation() > 0 &&
                                        itemsCommercant.get(i).getNotificationGeolocalisation() != null && itemsCommercant.get(i).getNotificationGeolocalisation().length() > 3
                                )
                        {

                            Log.e(TAG, "MESSAGE NOPASS next date:" + itemsCommercant.get(i).getEnseigne() + " " + itemsCommercant.get(i).getDateGeolocalisation());

                            // Due when the saved stamp is not later than the current stamp; both
                            // are built from the same ISO8601DateParser getters, so a plain
                            // numeric comparison orders them.
                            if(
                                    itemsCommercant.get(i).getDateGeolocalisation() > 0 &&
                                            itemsCommercant.get(i).getDateGeolocalisation() <= Long.valueOf(ISO8601DateParser.getYear(cal)+ISO8601DateParser.getMonth(cal)+ISO8601DateParser.getDay(cal)+ISO8601DateParser.getHour(cal)+ISO8601DateParser.getMinute(cal))
                                    )
                            {

                                Log.e(TAG, i + "MESSAGE commercant PASS1 "+itemsCommercant.get(i).getEnseigne()+" next date:" + itemsCommercant.get(i).getDateGeolocalisation());
                                Log.e(TAG, i+"MESSAGE commercant PASS1 "+itemsCommercant.get(i).getEnseigne()+" lat:" + Double.valueOf(itemsCommercant.get(i).getLatitude()));
                                Log.e(TAG, i+"MESSAGE commercant PASS1 "+itemsCommercant.get(i).getEnseigne()+" lon:" + Double.valueOf(itemsCommercant.get(i).getLongitude()));
                                Log.e(TAG, i+"MESSAGE commercant PASS1 "+itemsCommercant.get(i).getEnseigne()+" distance:" + itemsCommercant.get(i).getDistance());
                                Log.e(TAG, i+"MESSAGE commercant PASS1 "+itemsCommercant.get(i).getEnseigne()+" texte:" + itemsCommercant.get(i).getNotificationGeolocalisation());



                                // distanceBetween writes the distance in metres into index 0 and
                                // the initial bearing into index 1.
                                float[] distance = new float[2];

                                Location.distanceBetween(
                                        location.getLatitude(), location.getLongitude(),
                                        Double.valueOf(itemsCommercant.get(i).getLatitude()), Double.valueOf(itemsCommercant.get(i).getLongitude()),
                                        distance
                                );
                                Log.e(TAG, "MESSAGE commercant PASS1 "+itemsCommercant.get(i).getEnseigne()+" mLastLocation: " + distance[0] + " <= "  + Float.valueOf(itemsCommercant.get(i).getDistance()));
                                // For example, with a radius of 500, a distance of 350 triggers
                                // the alert, while a distance of exactly 0 is skipped by the first
                                // test.
                                if(
                                        distance[0] > 0 &&
                                                ( distance[0] <= Float.valueOf(itemsCommercant.get(i).getDistance()))
                                        )
                                {


                                    // Moves the next-allowed stamp forward by the interval; with a
                                    // frequency of 3, this merchant cannot alert again until the
                                    // same minute three days later.
                                    cal.add(Calendar.DATE, itemsCommercant.get(i).getFrequenceGeolocalisation());
                                    Log.e(TAG, i + "MESSAGE commercant PASS2 "+itemsCommercant.get(i).getEnseigne()+" new next date:" + Long.valueOf(ISO8601DateParser.getYear(cal)+ISO8601DateParser.getMonth(cal)+ISO8601DateParser.getDay(cal)+ISO8601DateParser.getHour(cal)+ISO8601DateParser.getMinute(cal)));
                                    Log.e(TAG, i + "MESSAGE commercant PASS2 "+itemsCommercant.get(i).getEnseigne()+" date saved " + itemsCommercant.get(i).getDateGeolocalisation());

                                    itemsCommercant.get(i).setDateGeolocalisation(Long.valueOf(ISO8601DateParser.getYear(cal)+ISO8601DateParser.getMonth(cal)+ISO8601DateParser.getDay(cal)+ISO8601DateParser.getHour(cal)+ISO8601DateParser.getMinute(cal)));
                                    // Saved before the notification is built, so the stamp
                                    // advances even if the notification step below fails.
                                    Preferences.setCommercantAccessList(AppService.this, itemsCommercant.get(i));

                                    Log.e(TAG, i + "MESSAGE commercant PASS2 "+itemsCommercant.get(i).getEnseigne()+" date = " + Long.valueOf(ISO8601DateParser.getYear(cal)+ISO8601DateParser.getMonth(cal)+ISO8601DateParser.getDay(cal)+ISO8601DateParser.getHour(cal)+ISO8601DateParser.getMinute(cal)));
                                    Log.e(TAG, i + "MESSAGE commercant PASS2 "+itemsCommercant.get(i).getEnseigne()+" date saved " + itemsCommercant.get(i).getDateGeolocalisation());

                                    Preferences.setPushMessage(getApplicationContext(), itemsCommercant.get(i).getNotificationGeolocalisation());

                                    PendingIntent pIntent;



                                    try {

                                        Intent intent = new Intent(AppService.this, SplashScreenActivity.class);

                                        // Above API 10 an existing activity is brought to the
                                        // front; older versions launch it without history and keep
                                        // it out of recents.
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        } else {
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                        }
                                        // Request code 0 and flags 0, so every alert shares one
                                        // equivalent PendingIntent to the splash screen.
                                        pIntent = PendingIntent.getActivity(AppService.this, 0,
                                                intent, 0);

                                        Notification noti = new NotificationCompat.Builder(AppService.this)
                                                .setContentTitle(getString(R.string.app_name))
                                                .setContentText(itemsCommercant.get(i).getNotificationGeolocalisation()).setSmallIcon(R.drawable.ic_launcher).setContentIntent(pIntent)
                                                .build();
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                        // hide the notification after its selected
                                        noti.flags |= Notification.FLAG_AUTO_CANCEL;

                                        // The fixed id 0 replaces any earlier notification, so if
                                        // several merchants match one fix, only the last one's
                                        // message stays visible.
                                        notificationManager.notify(0, noti);
                                        // Vibration defaults to on when the preference has never
                                        // been set.
                                        if (Preferences.get(getApplicationContext()).getBoolean(Constant.NOTIF_VIBRATE, true)) {

                                            final Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

                                            // 300 ms, a pause until 500 ms, then 400 ms, without holding this (main) thread
                                            vibe.vibrate(new long[] {0, 300, 200, 400}, -1);
                                        }

                                        // Reports which merchant triggered the alert, but only for
                                        // a logged-in user.
                                        if(Preferences.getLastLoginUser(AppService.this) != 0) {
                                            new AsyncCallWSLastNotificationPushGeolocUpdate().execute(itemsCommercant.get(i).getId());
                                        }

                                    } catch (NoClassDefFoundError e) {
                                        // The error is only printed; the alert's remaining steps
                                        // for this merchant are skipped, but its advanced stamp is
                                        // already saved.
                                        e.printStackTrace();
                                    }


                                }
                            }

                        }

                    }
                }
                //End of list commercant
            }

            // For an accepted fix, both printed locations are now equal.
            Log.e(TAG, "onLocationChanged: " + location + " /// " + mLastLocation);
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            Log.e(TAG, "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider)
        {
            Log.e(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            Log.e(TAG, "onStatusChanged: " + provider);
        }
    }


    /**
     * Takes longitude then latitude, in the order execute passes them; no result is returned to
     * the UI thread.
     */
    private class AsyncCallWSLongLatUpdate extends AsyncTask<Double, Void, Void> {

        @Override
        protected Void doInBackground(final Double... params) {


            try {
                List<NameValuePair> nameValuePairs = new ArrayList<>(3);
                nameValuePairs.add(new BasicNameValuePair("longitude", ""+params[0]));
                nameValuePairs.add(new BasicNameValuePair("latitude", ""+params[1]));
                // The stored user token goes as a form field alongside the coordinates.
                nameValuePairs.add(new BasicNameValuePair("token_secu", Preferences.getUserToken(AppService.this)));
                Log.e("url", Constant.URL_WS_APP_LONGLAT_UPDATE + Integer.valueOf(Preferences.getLastLoginUser(AppService.this)).toString());

                // The URL ends with the logged-in user id; the response is ignored, and failures
                // are only printed with no retry.
                Network.postData(Constant.URL_WS_APP_LONGLAT_UPDATE + Integer.valueOf(Preferences.getLastLoginUser(AppService.this)).toString(), nameValuePairs);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }


    /**
     * params[0] is the id of the merchant whose alert was shown.
     */
    private class AsyncCallWSLastNotificationPushGeolocUpdate extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(final String... params) {


            try {
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("token_secu", Preferences.getUserToken(AppService.this)));
                Log.e("url", Constant.URL_WS_APP_LAST_NOTIFICATION_PUSH_GEOLOC + params[0] + "/" + Integer.valueOf(Preferences.getLastLoginUser(AppService.this)).toString());

                // The path holds the merchant id and then the user id; the only form field is the
                // token.
                Network.postData(Constant.URL_WS_APP_LAST_NOTIFICATION_PUSH_GEOLOC + params[0] + "/" + Integer.valueOf(Preferences.getLastLoginUser(AppService.this)).toString(), nameValuePairs);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }


}
