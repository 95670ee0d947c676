/*
 * Gives every screen that extends it a custom action bar, installed whenever a layout resource is
 * set: a title, a home view and a "more" button. The button opens a popup of two entries that each
 * start another screen. The public helpers find their views inside that custom bar by id, so they
 * work only after setContentView(int) has run.
 */
package com.quaroro.client;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quaroro.client.ui.lastmessage.LastMessageActivity;
import com.quaroro.client.ui.preference.PreferencesActivity;

/**
 * Base of the app's screens: one custom action bar with a title, a home (back) view and a "more"
 * button whose menu opens the last messages and the preferences.
 */
public class AppActivity extends FragmentActivity {

    /**
     * Only the layout-id form is overridden; a screen that sets its content from a View gets no
     * custom bar.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ActionBar actionBar = getActionBar();
        // The built-in icon and title are turned off so only the custom layout shows.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.getCustomView().findViewById(R.id.actionBarMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the tapped button and rebuilt on each tap.
                PopupMenu menu = new PopupMenu(AppActivity.this, v);
                menu.getMenu().add(Menu.NONE, 0, 0, R.string.messagehistory_activity_title);
                menu.getMenu().add(Menu.NONE, 1, 1, R.string.preferences_title);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Ids come from the two add calls: 1 opens the preferences, and 0 or any
                        // other id opens the last messages.
                        Class<?> screen = item.getItemId() == 1 ? PreferencesActivity.class : LastMessageActivity.class;
                        startActivity(new Intent(AppActivity.this, screen));
                        return true;
                    }
                });
                menu.show();
            }
        });
    }

    public void getActionBarSetMenuMoreVisibility(int visibility) {
        getActionBar().getCustomView().findViewById(R.id.actionBarMore).setVisibility(visibility);
    }

    public void getActionBarSetMenuTitle(String title) {
        ((TextView) getActionBar().getCustomView().findViewById(R.id.actionBarTitle)).setText(title);
    }

    public void getActionBarSetDisplayHomeAsUpEnabled(boolean enabled) {
        getActionBarGetDisplayHome().setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public View getActionBarGetDisplayHome() {
        return getActionBar().getCustomView().findViewById(R.id.actionBarHome);
    }
}
