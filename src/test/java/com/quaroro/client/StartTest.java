/*
 * Checks that starting the app shows SplashScreenActivity with its phone field and validate
 * button, and that it starts AppService as its next started service.
 */
package com.quaroro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quaroro.client.ui.splashscreen.SplashScreenActivity;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void startShowsTheStartScreenAndStartsTheLocationService() {
        SplashScreenActivity splash = start().get();
        assertNotNull(splash.findViewById(R.id.addcommerce_phone));
        assertNotNull(splash.findViewById(R.id.addcommerce_valid));
        Intent service = shadowOf(splash).getNextStartedService();
        assertEquals(AppService.class.getName(), service.getComponent().getClassName());
    }
}
