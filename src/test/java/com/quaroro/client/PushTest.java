/*
 * Checks push messages and location notifications. push plays the system's side of a push: it
 * sends the RECEIVE broadcast, finds the service that the receiver started and runs its
 * onHandleIntent directly, so most notifications exist as soon as it returns. turnOff switches a
 * setting off through the preference's own change listener, and locationService grants the
 * location permission, creates AppService and returns the shadow LocationManager on which
 * positions are simulated. Assertions look at the posted notifications, Preferences and what the
 * stub recorded.
 */
package com.quaroro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.Preference;
import android.provider.Settings;

import com.quaroro.client.backend.data.Commercant;
import com.quaroro.client.ui.maintabs.MainTabsActivity;
import com.quaroro.client.ui.preference.PreferencesActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;

import utils.Preferences;

public class PushTest extends AppTestCase {

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Kept across pushes within one test, so a second push reaches the same service instance.
     */
    private GcmIntentService service;

    /** GCM's part: the RECEIVE broadcast; then one service, as Android keeps it, runs on each intent the receiver started. */
    private void push(String message) {
        // Cleared so that the next started service is the one this broadcast started.
        shadowOf(app()).clearStartedServices();
        app().sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message), null);
        // Runs the broadcast's receiver, which starts the service.
        idle();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        if (service == null) service = Robolectric.buildIntentService(GcmIntentService.class, started).create().get();
        // Called on the test thread, so for a plain message the notification is posted by the time
        // push returns.
        service.onHandleIntent(started);
    }

    @Test
    public void aPushIsNotifiedThenShownOnTheStartScreen() throws Exception {
        connect("0102030405");
        push("Hello");
        // Notification id 0 is the one a push posts; the second push in the photo test replaces
        // it.
        Notification notification = notifications().getNotification(0);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app().getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));

        // Opening the start screen shows the pending message, which is then cleared from
        // Preferences.
        start();
        assertEquals("Hello", dialogMessage());
        assertNull(Preferences.getPushMessage(app()));
    }

    @Test
    public void aPushWithAPhotoShowsItInABigPicture() throws Exception {
        connect("0102030405");
        String photo = base() + "/images/x.jpeg";
        // A message as "url#text": the part after # becomes the text and the URL the picture.
        push(photo + "#Promo");
        idle();
        System.gc();
        // The picture is fetched after push returns, so the notification is waited for instead of
        // read at once.
        waitFor(() -> notifications().size() == 1);
        Notification notification = notifications().getNotification(0);
        assertEquals("Promo", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(photo, Preferences.getPushPhoto(app()));

        // A plain push replaces notification 0 and clears the stored photo, so no picture is
        // carried over.
        push("Le salon ouvre dimanche");
        notification = notifications().getNotification(0);
        assertEquals("Le salon ouvre dimanche", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertNull(Preferences.getPushPhoto(app()));
    }

    private static void turnOff(String key) {
        // Builds the settings screen and calls the change listener with false, as a switch turned
        // off would.
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Preference preference = preferences.findPreference(key);
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, false);
    }

    @Test
    public void withPushTurnedOffNothingIsShown() throws Exception {
        // With pushes off, a push neither notifies nor stores its message.
        turnOff(Constant.NOTIF_PUSH);
        connect("0102030405");
        push("Hello");
        assertEquals(0, notifications().size());
        assertNull(Preferences.getPushMessage(app()));
    }

    @Test
    public void loggingInRegistersForPush() throws Exception {
        createAccount("anne@example.com", "secret");
        MainTabsActivity tabs = connect("0102030405");
        logIn(tabs, "anne@example.com", "secret");
        String token = Preferences.getPushToken(tabs);
        assertTrue(token.length() > 0);
        String device = Settings.Secure.getString(tabs.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Exactly one registration, sent on login, built from the parts 1, the push token, the
        // device id and 1.
        assertEquals(List.of("1/" + token + "/" + device + "/1"), server.pushRegistrations);
    }

    private ShadowLocationManager locationService() {
        // Granted before the service is created, so its creation finds the permission held.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(AppService.class).create();
        return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * yyyyMMddHHmm read as a number, so larger values are later times; 09:05 gives digits ending
     * in 0905 and order is kept to the minute.
     */
    private static long inDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmm").format(day.getTime()));
    }

    @Test
    public void nearASalonItsNotificationShowsOnceDue() throws Exception {
        turnOff(Constant.NOTIF_VIBRATE);
        createAccount("anne@example.com", "secret");
        logIn(connect("0102030405"), "anne@example.com", "secret");
        // Read before the position is sent, so the new due date must lie between two
        // seven-days-ahead readings.
        long earliest = inDays(7);
        locationService().simulateLocation(at(48.8590, 2.3530));
        // The stub records the notification request and the position, the position as id,
        // longitude, then latitude.
        waitFor(() -> server.geolocNotifications.size() == 1);
        assertEquals("1/1", server.geolocNotifications.get(0));
        assertEquals(List.of("1:2.353:48.859"), server.positions);
        Commercant salon = Preferences.getCommercantAccessList(app()).get(0);
        // The notification shows the salon's own geolocation text, and the salon's due date moves
        // about a week ahead.
        assertEquals(salon.getNotificationGeolocalisation(), notifications().getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(earliest <= salon.getDateGeolocalisation() && salon.getDateGeolocalisation() <= inDays(7));
    }

    @Test
    public void farAwayOrNotYetDueNothingShows() throws Exception {
        connect("0102030405");
        Commercant salon = Preferences.getCommercantAccessList(app()).get(0);
        long due = inDays(2);
        // A due date two days ahead is stored so that the salon is not yet due.
        salon.setDateGeolocalisation(due);
        Preferences.setCommercantAccessList(app(), salon);
        ShadowLocationManager locations = locationService();
        // A position far from the salon, then one near it while not due; neither may notify.
        locations.simulateLocation(at(45.7640, 4.8357));
        idle();
        locations.simulateLocation(at(48.8590, 2.3530));
        idle();
        assertEquals(0, notifications().size());
        // The stored due date is left as it was.
        assertEquals(due, Preferences.getCommercantAccessList(app()).get(0).getDateGeolocalisation());
    }
}
