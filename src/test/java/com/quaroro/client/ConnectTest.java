/*
 * Checks connecting to a salon from the start screen: what a code stores in Preferences, the
 * selector listing each salon already connected to, and the dialogs for an empty, unknown or
 * outdated code and for an answer that is not JSON. Each start() builds a fresh splash screen, so
 * a test can connect and then come back to the start screen.
 */
package com.quaroro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaroro.client.ui.maintabs.MainTabsActivity;
import com.quaroro.client.ui.splashscreen.SplashScreenActivity;

import org.junit.Test;

import utils.Preferences;

public class ConnectTest extends AppTestCase {

    @Test
    public void aCodeConnectsToItsSalonAndStoresIt() throws Exception {
        // Empty before any connection, so the counts below come from this one.
        assertEquals(0, Preferences.getCategoriePrestation(app()).size());
        assertEquals(0, Preferences.getPrestations(app()).size());
        assertEquals(0, Preferences.getPersonnels(app()).size());
        // A code with spaces still finds salon 1, the same salon the code without spaces reaches
        // in the other tests.
        MainTabsActivity tabs = connect("01 02 03 04 05");
        assertEquals("1", Preferences.getCommercant(tabs).getId());
        assertEquals(2, Preferences.getCategoriePrestation(tabs).size());
        assertEquals(4, Preferences.getPrestations(tabs).size());
        assertEquals("Julie", Preferences.getPersonnels(tabs).get(0).getPrenom());
        assertEquals("Matin", Preferences.getPeriodes(tabs).getJour1().get(0).getPeriode());
        assertEquals("Salon Lumière", Preferences.getCommercantAccessList(tabs).get(0).getEnseigne());
    }

    @Test
    public void theSelectorListsTheSalonsConnectedToAndFillsTheCode() throws Exception {
        connect("0102030405");
        connect("0607080910");
        SplashScreenActivity splash = start().get();
        LinearLayout items = splash.findViewById(R.id.scrollSelector_itemsContainer);
        // Two salons connected to give two items, and with two items the right scroll button stays
        // hidden.
        assertEquals(2, items.getChildCount());
        assertEquals(View.GONE, splash.findViewById(R.id.scrollSelector_rightButton).getVisibility());
        assertEquals("Institut Belle Peau", ((TextView) items.getChildAt(1).findViewById(R.id.scrollSelector_itemTextView_title)).getText().toString());
        // Picking an item puts that salon's code in the field, here the second code connected to.
        items.getChildAt(1).findViewById(R.id.scrollSelector_item_title).performClick();
        assertEquals("0607080910", ((TextView) splash.findViewById(R.id.addcommerce_phone)).getText().toString());
    }

    @Test
    public void aWrongOrEmptyCodeOrAnOldSalonShowsWhy() throws Exception {
        connect("0102030405");
        SplashScreenActivity splash = start().get();
        View valid = splash.findViewById(R.id.addcommerce_valid);
        TextView phone = splash.findViewById(R.id.addcommerce_phone);
        // An empty field is refused with a message from the app's resources.
        valid.performClick();
        waitForDialog(splash.getString(R.string.popup_erreur_connexion_phone_number));

        phone.setText("0000");
        valid.performClick();
        // An unknown code shows the server's message, while the salon connected to before keeps
        // its stored data.
        waitForDialog("Aucun commerce ne correspond à ce numéro");
        assertEquals("1", Preferences.getCommercant(splash).getId());
        assertEquals(4, Preferences.getPrestations(splash).size());

        phone.setText("0499887766");
        valid.performClick();
        // This code gets the dialog about a new application and no next screen starts.
        waitForDialog(splash.getString(R.string.dialog_message_new_application));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The same code that worked at the top now gets an HTML page, which ends in the generic
        // web-service dialog.
        answerNotJson();
        phone.setText("0102030405");
        valid.performClick();
        waitForDialog(splash.getString(R.string.popup_erreur_ws));
    }
}
