package com.quaroro.client.ui.splashscreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quaroro.client.AppService;
import com.quaroro.client.ui.startscreen.StartScreenFragment;

/**
 * The app's start, and the screen that its notifications open: it starts the location service
 * and shows the start screen.
 */
public class SplashScreenActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, AppService.class));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StartScreenFragment()).commit();
        }
    }
}
