/*
 * Robolectric tests of the screens around booking: the presentation tab, the bon plan tab, the
 * menu that opens LastMessageActivity, that activity on its own, and PreferencesActivity. Each
 * test connects with connect() and, where it needs a customer, uses createAccount and logIn. It
 * then asserts on views, started intents, dialogs and stored preferences. tabsController from the
 * base class is paused and resumed, or used to reach the activity, where a test needs its
 * lifecycle.
 */
package com.quaroro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaroro.client.ui.account.RegisterFragment;
import com.quaroro.client.ui.lastmessage.LastMessageActivity;
import com.quaroro.client.ui.maintabs.MainTabsActivity;
import com.quaroro.client.ui.preference.PreferencesActivity;
import com.quaroro.client.ui.rdv.RDVEtape1Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import utils.Preferences;

public class ScreensTest extends AppTestCase {

    /**
     * Reads a view's text; the id must name a TextView or the cast throws.
     */
    private static String text(MainTabsActivity tabs, int id) {
        return ((TextView) tabs.findViewById(id)).getText().toString();
    }

    @Test
    public void thePresentationShowsTheSalonItsVideoAndAPendingMessage() throws Exception {
        MainTabsActivity tabs = connect("0102030405");
        assertEquals("Bienvenue au Salon Lumière", text(tabs, R.id.presentation_title));
        View player = tabs.findViewById(R.id.buttonPlayer);
        assertEquals(View.VISIBLE, player.getVisibility());
        player.performClick();
        // The player button is expected to start a view intent for the video.
        Intent video = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(base() + "/videos/salon1.mp4", video.getDataString());

        // A stored push message is shown on resume, and the test expects it removed from
        // preferences afterwards.
        Preferences.setPushMessage(tabs, "Bonjour");
        tabsController.pause().resume();
        assertEquals("Bonjour", dialogMessage());
        assertNull(Preferences.getPushMessage(tabs));
    }

    @Test
    public void theBonPlanButtonAsksToLogInRefusesTheBlacklistedOrBooks() throws Exception {
        MainTabsActivity tabs = connect("0102030405");
        MainTabsActivity.tabBonplan.performClick();
        idle();
        assertEquals("Coupe homme à prix doux", text(tabs, R.id.bp_title));
        tabs.findViewById(R.id.buttonRendezVous).performClick();
        waitForDialog(tabs.getString(R.string.popup_info_register_needed));
        // The negative button opens the register form instead: the account tab is tagged "create"
        // and RegisterFragment fills mt_content.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("create", MainTabsActivity.tabAccount.getTag());
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.mt_content) instanceof RegisterFragment);

        // The test expects this address to be blacklisted at creation, so the bon plan's booking
        // button gives the blacklisted dialog.
        createAccount("interdit@example.com", "secret");
        logIn(tabs, "interdit@example.com", "secret");
        MainTabsActivity.tabBonplan.performClick();
        idle();
        tabs.findViewById(R.id.buttonRendezVous).performClick();
        waitForDialog(tabs.getString(R.string.rdv_activity_dialog_blacklisted));

        createAccount("anne@example.com", "secret");
        // The stored user is cleared before logging in as the second customer.
        Preferences.setUser(tabs, null);
        logIn(tabs, "anne@example.com", "secret");
        MainTabsActivity.tabBonplan.performClick();
        idle();
        tabs.findViewById(R.id.buttonRendezVous).performClick();
        idle();
        // For an allowed customer the button replaces the content with RDVEtape1Fragment.
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.mt_content) instanceof RDVEtape1Fragment);
    }

    @Test
    public void theMenuOpensTheLastMessagesOfTheSalon() throws Exception {
        createAccount("anne@example.com", "secret");
        MainTabsActivity tabs = connect("0102030405");
        logIn(tabs, "anne@example.com", "secret");
        // actionBarMore is expected visible for a logged-in customer.
        View more = tabs.getActionBar().getCustomView().findViewById(R.id.actionBarMore);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The popup menu's listener is called directly with item 0, which must start
        // LastMessageActivity.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0));
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(LastMessageActivity.class.getName(), next.getComponent().getClassName());

        // The activity is built from the captured intent; its own action bar is expected to hide
        // actionBarMore.
        LastMessageActivity messages = Robolectric.buildActivity(LastMessageActivity.class, next).setup().get();
        assertEquals(View.INVISIBLE, messages.getActionBar().getCustomView().findViewById(R.id.actionBarMore).getVisibility());
        ListView list = messages.findViewById(R.id.listViewMessage);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // The home view of the action bar is expected to finish the activity.
        messages.getActionBarGetDisplayHome().performClick();
        assertTrue(messages.isFinishing());
    }

    @Test
    public void theLastMessagesStayEmptyWithoutAnAccountAndShowAServerError() throws Exception {
        connect("0102030405");
        LastMessageActivity messages = Robolectric.buildActivity(LastMessageActivity.class).setup().get();
        idle();
        // Without a logged-in customer the list is expected to keep a null adapter.
        assertNull(((ListView) messages.findViewById(R.id.listViewMessage)).getAdapter());

        createAccount("anne@example.com", "secret");
        logIn(tabsController.get(), "anne@example.com", "secret");
        // With the server stopped the request fails, and the server-error dialog is expected.
        server.stop();
        messages = Robolectric.buildActivity(LastMessageActivity.class).setup().get();
        waitForDialog(messages.getString(R.string.popup_erreur_ws));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // An unreadable answer is expected to give the same dialog.
        answerNotJson();
        messages = Robolectric.buildActivity(LastMessageActivity.class).setup().get();
        waitForDialog(messages.getString(R.string.popup_erreur_ws));
    }

    @Test
    public void thePreferencesStoreTheirChanges() {
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        CheckBoxPreference push = (CheckBoxPreference) preferences.findPreference(Constant.NOTIF_PUSH);
        // Push notifications are expected checked before any change.
        assertTrue(push.isChecked());
        // The change listeners are called directly with false, so the asserts check that the
        // listeners store the value themselves; both getBoolean calls default to true, so a value
        // left unstored would fail them.
        push.getOnPreferenceChangeListener().onPreferenceChange(push, false);
        Preference vibrate = preferences.findPreference(Constant.NOTIF_VIBRATE);
        vibrate.getOnPreferenceChangeListener().onPreferenceChange(vibrate, false);
        assertFalse(Preferences.get(preferences).getBoolean(Constant.NOTIF_PUSH, true));
        assertFalse(Preferences.get(preferences).getBoolean(Constant.NOTIF_VIBRATE, true));
    }
}
