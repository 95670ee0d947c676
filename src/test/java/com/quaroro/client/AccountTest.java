/*
 * Drives the account screens of the tab activity end to end against the stub API: registering from
 * the appointment button, viewing and updating a logged-in account, taking and uploading a profile
 * photo, and the dialogs for a refused login, mismatched passwords and an unreadable answer. Each
 * test first connects with a salon code through connect, so that a tab activity exists, and most
 * create an account at the stub beforehand with createAccount so that a login can succeed.
 * Assertions read back the views, what the app stored in Preferences and, in places, what the stub
 * itself holds.
 */
package com.quaroro.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quaroro.client.ui.maintabs.MainTabsActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.Preferences;

public class AccountTest extends AppTestCase {

    /**
     * Fills a field as if typed; the id must name a TextView, EditText included, in the current
     * layout, otherwise the cast or a null view fails the test.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads a field's current text, with the same rule on the id as type.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewAccountLogsInByItselfAndShowsItsInformations() throws Exception {
        MainTabsActivity tabs = connect("0102030405");
        MainTabsActivity.tabRDV.performClick();
        // The tab's content is built after the click returns, so the button is waited for rather
        // than looked up at once.
        waitFor(() -> tabs.findViewById(R.id.buttonRendezVous) != null);
        tabs.findViewById(R.id.buttonRendezVous).performClick();
        // Without an account the appointment button asks for registration first, and the negative
        // button is the one that leads on to the form filled below.
        waitForDialog(tabs.getString(R.string.popup_info_register_needed));
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);

        ((RadioButton) tabs.findViewById(R.id.radioButtonCiviliteF)).setChecked(true);
        type(tabs, R.id.editTextFirstname, "anne");
        type(tabs, R.id.editTextLastname, "martin");
        type(tabs, R.id.editTextMobile, "0612345678");
        tabs.findViewById(R.id.editTextDateNaissance).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 4 comes back as 05 in the check at the end, because DatePicker months count
        // from zero.
        picker.updateDate(1990, 4, 17);
        clickButton(picker, DialogInterface.BUTTON_POSITIVE);
        type(tabs, R.id.editTextEmail, "anne@example.com");
        type(tabs, R.id.editTextPassword, "secret");
        type(tabs, R.id.editTextPasswordConfirmation, "secret");
        tabs.findViewById(R.id.bt_connect).performClick();

        // The names are typed in lower case but expected back capitalised, so this holds only once
        // the form has been refilled from the saved account, and not while it still shows the
        // typed text.
        waitFor(() -> tabs.findViewById(R.id.textViewTitle) != null && "Martin".equals(text(tabs, R.id.editTextLastname)));
        assertEquals(tabs.getString(R.string.account_activity_btn_registered), text(tabs, R.id.textViewTitle));
        assertEquals("Anne", Preferences.getUser(tabs).getPrenom());
        assertEquals("17/05/1990", text(tabs, R.id.editTextDateNaissance));
        // A non-empty token shows that registering also logged the new account in, with no
        // separate login step.
        assertTrue(Preferences.getUserToken(tabs).length() > 0);
    }

    @Test
    public void aLoggedInCustomerSeesAndUpdatesTheAccount() throws Exception {
        // Made at the stub directly, so the login below has an account to accept.
        createAccount("anne@example.com", "secret");
        MainTabsActivity tabs = connect("0102030405");
        logIn(tabs, "anne@example.com", "secret");
        MainTabsActivity.tabAccount.performClick();
        // Waits for the tab to be filled from the stored user, not only for its view to exist.
        waitFor(() -> tabs.findViewById(R.id.editTextFirstname) != null && "Anne".equals(text(tabs, R.id.editTextFirstname)));
        assertEquals("anne@example.com", text(tabs, R.id.editTextEmail));

        type(tabs, R.id.editTextLastname, "durand");
        tabs.findViewById(R.id.bt_connect).performClick();
        // A successful update is reported by a toast, not by a dialog.
        waitFor(() -> tabs.getString(R.string.popup_info_register_updated).equals(ShadowToast.getTextOfLatestToast()));
        // Asks the stub with the app's own token, so the check rests on what the server saved and
        // not on the screen.
        String info = post("/user/client_info/1/1", "token_secu=" + Preferences.getUserToken(tabs));
        assertTrue(info, info.contains("\"nom\":\"Durand\""));

        // A second account takes the address typed next, so this update is refused with the
        // server's own message.
        createAccount("paul@example.com", "secret");
        type(tabs, R.id.editTextEmail, "paul@example.com");
        tabs.findViewById(R.id.bt_connect).performClick();
        waitForDialog("Cette adresse e-mail est déjà utilisée");
        // The stored user keeps the old address, so a refused update leaves Preferences as it was.
        assertEquals("anne@example.com", Preferences.getUser(tabs).getEmail());
    }

    @Test
    public void theProfilePhotoIsTakenThenSent() throws Exception {
        createAccount("anne@example.com", "secret");
        MainTabsActivity tabs = connect("0102030405");
        logIn(tabs, "anne@example.com", "secret");
        waitFor(() -> tabs.findViewById(R.id.imageButtonPhoto) != null);
        tabs.findViewById(R.id.imageButtonPhoto).performClick();
        // Plays both the camera and ApnActivity; the upload runs on the app's threads, hence the
        // wait for the toast.
        takePhoto();
        waitFor(() -> "Votre photo a bien été enregistrée".equals(ShadowToast.getTextOfLatestToast()));
        // The stub's copy must match the sent file byte for byte; its name uses id 1, the one
        // account created in this test.
        try (InputStream in = new URL(base() + "/images/client_photo/1.jpeg").openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(PHOTO).toPath()), in.readAllBytes());
        }
        // The button must then show the photo that was sent.
        waitForSentPhoto(tabs.findViewById(R.id.imageButtonPhoto));

        // Leaving the tab and coming back rebuilds the button, so the photo must appear again and
        // is not just kept by the old view.
        MainTabsActivity.tabPresentation.performClick();
        MainTabsActivity.tabAccount.performClick();
        idle();
        waitForSentPhoto(tabs.findViewById(R.id.imageButtonPhoto));
    }

    @Test
    public void aRefusedLoginOrAWrongFieldShowsWhy() throws Exception {
        createAccount("anne@example.com", "secret");
        MainTabsActivity tabs = connect("0102030405");
        MainTabsActivity.tabAccount.performClick();
        waitFor(() -> tabs.findViewById(R.id.bt_connect) != null);
        type(tabs, R.id.editTextEmail, "anne@example.com");
        type(tabs, R.id.editTextPassword, "wrong");
        tabs.findViewById(R.id.bt_connect).performClick();
        waitForDialog("E-mail ou mot de passe incorrect");
        // A refused login leaves no last-login user, which reads as 0.
        assertEquals(0, Preferences.getLastLoginUser(tabs));

        // This tab holds the registration form, filled here for an account that does not exist
        // yet.
        MainTabsActivity.tabAccountInformations.performClick();
        waitFor(() -> tabs.findViewById(R.id.radioButtonCiviliteH) != null);
        ((RadioButton) tabs.findViewById(R.id.radioButtonCiviliteH)).setChecked(true);
        type(tabs, R.id.editTextFirstname, "Paul");
        type(tabs, R.id.editTextLastname, "Petit");
        type(tabs, R.id.editTextTel, "0102030405");
        type(tabs, R.id.editTextDateNaissance, "01/02/1980");
        type(tabs, R.id.editTextEmail, "paul@example.com");
        type(tabs, R.id.editTextPassword, "one");
        type(tabs, R.id.editTextPasswordConfirmation, "two");
        tabs.findViewById(R.id.bt_connect).performClick();
        // The differing passwords are caught with a message from the app's resources.
        waitForDialog(tabs.getString(R.string.popup_error_password_confirm_not_equal));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // From here every request reaches a server answering HTML, so both the registration and
        // the login below must end in the generic web-service dialog.
        answerNotJson();
        type(tabs, R.id.editTextPasswordConfirmation, "one");
        tabs.findViewById(R.id.bt_connect).performClick();
        waitForDialog(tabs.getString(R.string.popup_erreur_ws));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        MainTabsActivity.tabAccount.performClick();
        // Lets the tab switch finish before its fields are filled.
        idle();
        type(tabs, R.id.editTextEmail, "anne@example.com");
        type(tabs, R.id.editTextPassword, "secret");
        tabs.findViewById(R.id.bt_connect).performClick();
        waitForDialog(tabs.getString(R.string.popup_erreur_ws));
    }
}
