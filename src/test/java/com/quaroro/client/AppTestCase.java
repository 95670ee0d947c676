/*
 * Base of the app's Robolectric tests: each test gets a fresh ApiServer on a free loopback port,
 * and the app reaches it because Network.rebase puts the base URL from the system property in
 * place of each URL's scheme and host. Helpers act as the user would: connect goes from the splash
 * screen to the tab activity, logIn goes through the account tab, and takePhoto plays both the
 * camera and ApnActivity. The app's requests run on real threads, so waitFor polls the main looper
 * against a wall-clock deadline instead of idling once. takePhoto uses tabsController, which only
 * connect sets, so connect must come first.
 */
package com.quaroro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaroro.client.ui.account.LoginFragment;
import com.quaroro.client.ui.apn.ApnActivity;
import com.quaroro.client.ui.maintabs.MainTabsActivity;
import com.quaroro.client.ui.splashscreen.SplashScreenActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ApiServer;
import utils.Network;

/**
 * Starts the stub web API on a free loopback port for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * The stub for the current test; tests read the lists it records.
     */
    protected ApiServer server;
    /**
     * Set by connect and used by takePhoto, which throws if no connect ran first.
     */
    protected ActivityController<MainTabsActivity> tabsController;
    /**
     * Set only by answerNotJson and stopped after the test.
     */
    private HttpServer notJson;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so tests never depend on a fixed one; base()
        // reads the real port back.
        server = ApiServer.start(0);
        System.setProperty(Network.BASE_URL_PROPERTY, base());
        // Reached without an instance, so it holds shared state that would otherwise carry over
        // from an earlier test.
        MainTabsActivity.getBundle().clear();
    }

    @After
    public void stopServer() {
        server.stop();
        if (notJson != null) notJson.stop(0);
        // Cleared so that nothing run later is rebased to a stub that has stopped.
        System.clearProperty(Network.BASE_URL_PROPERTY);
    }

    protected String base() {
        return "http://127.0.0.1:" + server.port();
    }

    /** Points the app at a server that answers every request with a page that is not JSON. */
    protected void answerNotJson() throws Exception {
        // Loopback only, on a free port; a backlog of 0 lets the system choose its default.
        notJson = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        notJson.createContext("/", exchange -> {
            byte[] page = "<html>Erreur</html>".getBytes(StandardCharsets.UTF_8);
            // Status 200 with the exact body length, so the request itself succeeds and only
            // reading the answer as JSON fails.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        notJson.start();
        // Overrides the base set in startServer; the stub keeps running and stays reachable
        // through base(), for instance from post.
        System.setProperty(Network.BASE_URL_PROPERTY, "http://127.0.0.1:" + notJson.getAddress().getPort());
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds; the app's requests run on real threads, and
     * the clock moves on so that delayed messages of other loopers (Picasso's) come due.
     */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of real time, as the app's threads run on the wall clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Moves the paused clock on by 50 ms each turn and runs the main-looper tasks that
            // come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            // On timeout the message carries the text of any dialog on screen, so a failure shows
            // what the app displayed instead.
            assertTrue("timed out, dialog: " + dialogMessage(), System.currentTimeMillis() < end);
            // A short real sleep gives the app's worker threads time to progress between turns.
            Thread.sleep(20);
        }
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert exists or it was dismissed, so waitForDialog matches only a dialog
        // still on screen.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected void waitForDialog(String message) throws InterruptedException {
        // Called on the expected text, so a null from dialogMessage simply does not match.
        waitFor(() -> message.equals(dialogMessage()));
    }

    protected static void clickDialogButton(int which) {
        // Acts on the latest alert, so it must follow the waitForDialog that found it.
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), which);
    }

    protected static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs whatever the click posted to the main looper before the test goes on.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected ActivityController<SplashScreenActivity> start() {
        // setup takes the activity through create, start and resume, so its onCreate starts
        // AppService and adds the start screen.
        return Robolectric.buildActivity(SplashScreenActivity.class).setup();
    }

    /** Connects to the salon from the start screen and opens the screen that it starts. */
    protected MainTabsActivity connect(String code) throws InterruptedException {
        // Each call builds a new splash, so calling connect twice plays a return to the start
        // screen.
        SplashScreenActivity splash = start().get();
        ((TextView) splash.findViewById(R.id.addcommerce_phone)).setText(code);
        splash.findViewById(R.id.addcommerce_valid).performClick();
        // The code is checked by a request off the main thread; the wait ends when the splash asks
        // to start its next activity.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Built from the very intent the splash sent, so its extras reach the tab activity.
        tabsController = Robolectric.buildActivity(MainTabsActivity.class, next).setup();
        return tabsController.get();
    }

    /** Sends a form to the stub directly, as another client would; returns the JSON answer. */
    protected String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole answer a single token.
            return in.useDelimiter("\\A").next();
        }
    }

    /** Creates an account at the stub, as another phone would. */
    protected void createAccount(String email, String password) throws Exception {
        // Only the address and password vary, so tests can count on the names, mobile and birthday
        // given here.
        post("/user/client_insert", "civilite=1&nom=Martin&prenom=Anne&email=" + email + "&password=" + password
                + "&mobile=0612345678&tel=&date_anniversaire=1990-05-17");
    }

    /** Logs in through the account tab, and waits for the screen that follows. */
    protected void logIn(MainTabsActivity activity, String email, String password) throws InterruptedException {
        MainTabsActivity.tabAccount.performClick();
        // Lets the tab switch put the login form in place before its fields are filled.
        idle();
        ((TextView) activity.findViewById(R.id.editTextEmail)).setText(email);
        ((TextView) activity.findViewById(R.id.editTextPassword)).setText(password);
        activity.findViewById(R.id.bt_connect).performClick();
        // Done once mt_content holds anything other than the login form; a refused login leaves
        // the form there and times out.
        waitFor(() -> !(activity.getSupportFragmentManager().findFragmentById(R.id.mt_content) instanceof LoginFragment));
    }

    /**
     * Relative to the working directory; used both as the file that is sent and as the reference
     * it is compared with.
     */
    protected static final String PHOTO = "stubs/server/salon.jpeg";

    /** Waits until the view shows a bitmap whose centre has the colour of the photo that was sent. */
    protected void waitForSentPhoto(ImageView view) throws InterruptedException {
        // Only the centre pixel is compared, so the check holds for a resized copy of the photo as
        // long as its centre keeps the colour.
        int colour = centre(BitmapFactory.decodeFile(PHOTO));
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable && colour == centre(((BitmapDrawable) view.getDrawable()).getBitmap()));
    }

    private static int centre(Bitmap bitmap) {
        // Integer halves: a 101 by 51 bitmap is read at pixel (50, 25).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Plays the camera app for the ApnActivity that the salon's screen started, then returns to
     * that screen; returns ApnActivity's result.
     */
    protected Intent takePhoto() throws Exception {
        // Taken from the tab activity's request for a result, which Robolectric records without
        // starting ApnActivity.
        Intent apnIntent = shadowOf(tabsController.get()).getNextStartedActivityForResult().intent;
        // Paused here so that the resume below runs as on return from another screen.
        tabsController.pause();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Created only, which is enough for ApnActivity to ask for the camera.
        ApnActivity apn = Robolectric.buildActivity(ApnActivity.class, apnIntent).create().get();
        Intent camera = shadowOf(apn).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File output = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The camera writes its picture to the EXTRA_OUTPUT file; copying PHOTO there plays that
        // step.
        Files.copy(new File(PHOTO).toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(apn).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(apn).getResultCode());
        // Delivered with the original intent so the tab activity sees its own request, with
        // ApnActivity's result data.
        shadowOf(tabsController.get()).receiveResult(apnIntent, Activity.RESULT_OK, shadowOf(apn).getResultIntent());
        tabsController.resume();
        return shadowOf(apn).getResultIntent();
    }

    /** The device's media store, which turns the camera's file address into its own: passed through. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Answers with a file Uri for the path given in arg, so the address handed in is the
            // one that comes back.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
