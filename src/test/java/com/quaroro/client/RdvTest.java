/*
 * Robolectric tests that drive the booking screens of MainTabsActivity. Most tests log a customer
 * in and may book straight over HTTP with book(). They then click through the list, the two
 * booking steps, dialogs and tabs, and assert on views, preferences and dialogs. Every helper,
 * book() included, reads through the tabs field, so loggedIn, or the direct connect in the last
 * test, has to run first. Several tests call answerNotJson before one more request and then expect
 * the popup_erreur_ws dialog on that same screen.
 */
package com.quaroro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quaroro.client.backend.data.RendezvousDisponibilite;
import com.quaroro.client.backend.data.RendezvousListe;
import com.quaroro.client.layout.AdapterRendezvous;
import com.quaroro.client.ui.maintabs.MainTabsActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import utils.Preferences;

public class RdvTest extends AppTestCase {

    /**
     * The activity returned by connect; the helpers read views and stored preferences through it,
     * so it stays null until loggedIn or connect has run.
     */
    private MainTabsActivity tabs;

    /** From the start: salon 1 connected and a customer logged in. */
    private void loggedIn(String email) throws Exception {
        // The account is created before connecting, and logIn then uses the same password on the
        // activity that connect returns.
        createAccount(email, "secret");
        tabs = connect("0102030405");
        logIn(tabs, email, "secret");
    }

    /** The next given weekday after today. */
    private static Calendar next(int dayOfWeek) {
        // A day is added before the first check, so the result is always after today: on a Monday
        // next(TUESDAY) gives tomorrow, and on a Tuesday it gives the Tuesday seven days on.
        Calendar day = Calendar.getInstance();
        do {
            day.add(Calendar.DATE, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) != dayOfWeek);
        return day;
    }

    /** Books at the stub directly, as the customer's other phone would. */
    private String book(Calendar day, String time, String staff) throws Exception {
        // The date field joins yyyyMMdd, the four-digit time and "00", so time "1000" gives the
        // HHmmss part 100000, the yyyyMMddHHmmss form that ApiServer's book parses. The path names
        // salon 1 and the last logged-in user, and token_secu must be that user's token from the
        // latest login, or ApiServer answers with its session error.
        return post("/user/rd_insert/1/" + Preferences.getLastLoginUser(tabs), "date=" + new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + time
                + "00&alerte=0&prestation_id=11&personnel_id=" + staff + "&token_secu=" + Preferences.getUserToken(tabs));
    }

    private ListView showList() throws Exception {
        MainTabsActivity.tabRDV.performClick();
        // The view can exist before its adapter is set, so the second wait keeps callers from
        // getting a list whose adapter is still null.
        waitFor(() -> tabs.findViewById(R.id.listViewRendezvous) != null);
        ListView list = tabs.findViewById(R.id.listViewRendezvous);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private View row(ListView list, int position) {
        // Robolectric runs no layout pass by itself, so populateItems is needed before getChildAt
        // can return a row; the child index equals the adapter position here because the list is
        // never scrolled.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /**
     * Spinner delivers onItemSelected through a posted message, so idle() runs before the next
     * step reads views that the selection changes.
     */
    private void select(int spinner, int position) {
        ((Spinner) tabs.findViewById(spinner)).setSelection(position);
        idle();
    }

    private void pickDate(Calendar day) {
        tabs.findViewById(R.id.buttonDate).performClick();
        // The picker is taken as the latest dialog, so the click on buttonDate has to show it at
        // once.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH and updateDate both count months from 0, so the field is passed
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button fires the dialog's date-set listener, which is what hands the date
        // to the screen.
        clickButton(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** Step 1 from the list's button: the first category's given prestation on that day's first period. */
    private void stepOne(int prestation, Calendar day) throws Exception {
        // The booking form opens from buttonRendezVous on the list screen, and bt_verify appearing
        // marks step 1 as shown.
        showList();
        tabs.findViewById(R.id.buttonRendezVous).performClick();
        waitFor(() -> tabs.findViewById(R.id.bt_verify) != null);
        // Position 0 of the prestation spinner counts as no choice, as stepOne(0, ...) in the
        // refusal test shows; the category is set to position 1 before the prestation is chosen.
        select(R.id.spinnerCategoriePrestation1, 1);
        select(R.id.spinnerPrestations1, prestation);
        pickDate(day);
    }

    private RadioGroup stepTwo() throws Exception {
        // bt_verify sends step 1; an information dialog about picking the hour is then dismissed
        // before the slot group is awaited.
        tabs.findViewById(R.id.bt_verify).performClick();
        waitForDialog(tabs.getString(R.string.rdv_etape2_activity_popup_info_choice_hour));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> tabs.findViewById(R.id.radioGroup1) != null);
        return tabs.findViewById(R.id.radioGroup1);
    }

    @Test
    public void theListShowsMyAppointmentsAndTheirDetails() throws Exception {
        loggedIn("anne@example.com");
        book(next(Calendar.TUESDAY), "1000", "1");
        ListView list = showList();
        // The one booking made through book() is the only row, at position 0.
        assertEquals(1, list.getAdapter().getCount());
        // On this first visit the list shows a suggestions dialog, and the firstRDV preference is
        // then expected to be false.
        AlertDialog suggestions = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(suggestions.isShowing());
        assertEquals(tabs.getString(R.string.rdv_activity_dialog_title), shadowOf(suggestions).getTitle().toString());
        assertFalse(Preferences.getFirstRDV(tabs));
        // ApiServer's rdvList builds this short description as the day, "à", the start time and
        // the prestation names joined by commas; 10:00 is the time passed to book() above.
        assertTrue(((TextView) row(list, 0).findViewById(R.id.textViewDescription)).getText().toString().contains("à 10:00 - Coupe femme"));

        // A click on the row opens a details dialog, expected to hold the "Avec" line of the full
        // description that names the staff member.
        shadowOf(list).performItemClick(0);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) details.findViewById(R.id.textViewInformations)).getText().toString().contains("Avec Julie"));

        // Leaving for the presentation tab and coming back loads the list again, and with an
        // unreadable answer the server-error dialog is expected instead.
        answerNotJson();
        MainTabsActivity.tabPresentation.performClick();
        MainTabsActivity.tabRDV.performClick();
        waitForDialog(tabs.getString(R.string.popup_erreur_ws));
    }

    @Test
    public void aRecycledRowTakesTheDescriptionOfItsNewAppointment() {
        // The adapter is built outside any activity from two items parsed by Gson, the second with
        // an empty description.
        AdapterRendezvous adapter = new AdapterRendezvous(app(), R.layout.listrendezvous_row, List.of(
                new Gson().fromJson("{id:'1',description:'Mardi à 10:00 - Coupe femme'}", RendezvousListe.class),
                new Gson().fromJson("{id:'2',description:''}", RendezvousListe.class)));
        View row = adapter.getView(0, null, null);
        // The first row is passed back as convertView, the way ListView recycles rows, so the
        // assert checks that an empty description still replaces the first item's text.
        adapter.getView(1, row, null);
        assertEquals("", ((TextView) row.findViewById(R.id.textViewDescription)).getText().toString());
    }

    @Test
    public void aLongPressDeletesOnceConfirmed() throws Exception {
        loggedIn("anne@example.com");
        book(next(Calendar.TUESDAY), "1000", "1");
        ListView list = showList();
        Preferences.setFirstRDV(tabs, false);

        // The long-click listener is called directly with the laid-out row, position 0 and id 0.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        // The negative button must leave the booking in place, so the count stays 1.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, list.getAdapter().getCount());

        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        // After the positive button the count is awaited rather than asserted, since the row goes
        // away only once the delete has been handled.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void bookingInTwoStepsAddsTheAppointmentToTheList() throws Exception {
        loggedIn("anne@example.com");
        Calendar tuesday = next(Calendar.TUESDAY);
        stepOne(1, tuesday);
        // The closing notice on step 1 is expected to name the salon's closed day, here Sunday.
        assertEquals("Fermé le dimanche", ((TextView) tabs.findViewById(R.id.textViewMessageFermeture)).getText().toString());
        RadioGroup slots = stepTwo();
        // Four slots are expected, the first one pre-checked; 09:00 to 09:45 means each slot is 45
        // minutes, since ApiServer's slots walks the period in steps of the prestations' total
        // duree.
        assertEquals(4, slots.getChildCount());
        assertTrue(((RadioButton) slots.getChildAt(0)).isChecked());
        assertEquals("Entre 09:00 et 09:45", ((RadioButton) slots.getChildAt(0)).getText().toString());

        // nextButton moves to the following day; the wait ends once the date label names a
        // Wednesday, and the first slot is again expected checked.
        tabs.findViewById(R.id.nextButton).performClick();
        waitFor(() -> ((TextView) tabs.findViewById(R.id.textViewDate)).getText().toString().contains("mercredi"));
        assertTrue(((RadioButton) slots.getChildAt(0)).isChecked());
        // The second slot starts at 09:45, which is why the new row below reads "à 09:45".
        slots.getChildAt(1).performClick();
        tabs.findViewById(R.id.checkBoxNotification).performClick();
        tabs.findViewById(R.id.bt_valid).performClick();
        // Validating shows the saved dialog; confirming it goes back to the list, which is looked
        // up again and awaited until it holds the one new booking.
        waitForDialog(tabs.getString(R.string.rdv_etape2_activity_popup_info_saved));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> tabs.findViewById(R.id.listViewRendezvous) != null);
        ListView list = tabs.findViewById(R.id.listViewRendezvous);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // rdvList upper-cases the first letter of the French day name, so the row starts with
        // "Mercredi" for the Wednesday booked here.
        assertTrue(((TextView) row(list, 0).findViewById(R.id.textViewDescription)).getText().toString().startsWith("Mercredi"));
        assertTrue(((TextView) row(list, 0).findViewById(R.id.textViewDescription)).getText().toString().contains("à 09:45 - Coupe femme"));
    }

    @Test
    public void aSlotTakenInBetweenAnUnreadableAnswerOrADayWithNoFreeSlotIsRefused() throws Exception {
        loggedIn("anne@example.com");
        Calendar tuesday = next(Calendar.TUESDAY);
        stepOne(1, tuesday);
        RadioGroup slots = stepTwo();
        // The Tuesday 09:00 slot is booked directly while step 2 is open, so validating the
        // pre-checked first slot is expected to bring back ApiServer's TAKEN message as the dialog
        // text.
        book(tuesday, "0900", "1");
        tabs.findViewById(R.id.bt_valid).performClick();
        waitForDialog("Ce créneau vient d'être réservé, choisissez-en un autre");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The second slot with an unreadable answer must give the server-error dialog.
        slots.getChildAt(1).performClick();
        answerNotJson();
        tabs.findViewById(R.id.bt_valid).performClick();
        waitForDialog(tabs.getString(R.string.popup_erreur_ws));

        // A hand-built availability whose only slot has is_dispo false is set as the tab's tag
        // before the tab is clicked, and validating is then expected to give the date-choice
        // error, as no offered slot is free.
        MainTabsActivity.tabRDVEtape2.setTag(new Gson().fromJson("{date:'2030-01-08',datefr:'mardi 8 janvier 2030',prestation_id:'11',personnel_id:'0',commentaire:'',"
                + "disponibilite:[{debut:'2030-01-08 09:00:00',heure_debut:'09:00',heure_fin:'09:45',personnel_id:'1',is_dispo:false}]}", RendezvousDisponibilite.class));
        MainTabsActivity.tabRDVEtape2.performClick();
        // Lets the tab switch run before bt_valid is looked up.
        idle();
        tabs.findViewById(R.id.bt_valid).performClick();
        waitForDialog(tabs.getString(R.string.rdv_etape1_activity_popup_error_date_choice));
    }

    @Test
    public void stepOneRefusesNoPrestationTheSamePrestationTwiceAndAClosedDay() throws Exception {
        loggedIn("anne@example.com");
        // Position 0 of the prestation spinner means none chosen, so bt_verify is refused at once.
        stepOne(0, next(Calendar.TUESDAY));
        tabs.findViewById(R.id.bt_verify).performClick();
        waitForDialog(tabs.getString(R.string.rdv_etape1_activity_popup_error_prestation_choice));

        select(R.id.spinnerPrestations1, 2);
        // A second row is added, and the same category and prestation positions are picked in
        // both, which is expected to be refused as a duplicate.
        tabs.findViewById(R.id.bt_addCategoriePrestation).performClick();
        idle();
        select(R.id.spinnerCategoriePrestation2, 1);
        select(R.id.spinnerPrestations2, 2);
        tabs.findViewById(R.id.bt_verify).performClick();
        waitForDialog(tabs.getString(R.string.rdv_etape1_activity_popup_error_prestation_different));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Moving the second row to another prestation removes the duplicate before the day check.
        select(R.id.spinnerPrestations2, 1);
        Calendar sunday = next(Calendar.SUNDAY);
        // A Sunday is refused as soon as it is picked, with the day formatted dd/MM/yyyy into the
        // message.
        pickDate(sunday);
        waitForDialog(String.format(tabs.getString(R.string.rdv_etape1_activity_popup_error_day_close), new SimpleDateFormat("dd/MM/yyyy").format(sunday.getTime())));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // A Tuesday passes every check on the screen, so bt_verify reaches the server, and the
        // unreadable answer gives the server-error dialog.
        pickDate(next(Calendar.TUESDAY));
        answerNotJson();
        tabs.findViewById(R.id.bt_verify).performClick();
        waitForDialog(tabs.getString(R.string.popup_erreur_ws));
    }

    @Test
    public void theBonPlanOpensStepOneWithItsPrestation() throws Exception {
        loggedIn("anne@example.com");
        MainTabsActivity.tabBonplan.performClick();
        waitFor(() -> tabs.findViewById(R.id.bp_title) != null);
        tabs.findViewById(R.id.buttonRendezVous).performClick();
        waitFor(() -> tabs.findViewById(R.id.spinnerPrestations1) != null);
        Spinner prestations = tabs.findViewById(R.id.spinnerPrestations1);
        // The prestation is preselected only after the form appears, so its position is awaited;
        // position 2 is expected to be the bon plan's prestation, whose label joins name and
        // price.
        waitFor(() -> prestations.getSelectedItemPosition() == 2);
        assertEquals("Coupe homme 22 €", ((TextView) prestations.getSelectedView()).getText().toString());
    }

    @Test
    public void aPhotoSuggestionIsSentForItsAppointment() throws Exception {
        loggedIn("anne@example.com");
        book(next(Calendar.TUESDAY), "1000", "1");
        ListView list = showList();
        // The row's photo button starts the photo flow; takePhoto gives back the intent, which
        // must carry the only booking's id "1" as client_rd_id.
        ImageButton photo = row(list, 0).findViewById(R.id.imageButtonPhoto);
        photo.performClick();

        assertEquals("1", takePhoto().getStringExtra("client_rd_id"));

        // Once the photo is sent, the row's button is expected to switch to bouton_photo_multiple,
        // matching suggestion_photo turning true in ApiServer's list when a suggestion is stored.
        waitFor(() -> shadowOf(((ImageButton) row(list, 0).findViewById(R.id.imageButtonPhoto)).getDrawable()).getCreatedFromResId() == R.drawable.bouton_photo_multiple);
        shadowOf(list).performItemClick(0);
        // The details dialog is then expected to show the sent photo.
        waitForSentPhoto(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imageViewPhoto));
    }

    @Test
    public void withoutAnAccountOrWhenBlacklistedBookingIsRefused() throws Exception {
        // No one is logged in, so the list screen shows textViewMessage and booking asks the
        // customer to register.
        tabs = connect("0102030405");
        MainTabsActivity.tabRDV.performClick();
        waitFor(() -> tabs.findViewById(R.id.textViewMessage) != null);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.textViewMessage).getVisibility());
        tabs.findViewById(R.id.buttonRendezVous).performClick();
        waitForDialog(tabs.getString(R.string.popup_info_register_needed));
        // The positive button leads to the account tab tagged "rdv"; ScreensTest expects "create"
        // from the negative one.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("rdv", MainTabsActivity.tabAccount.getTag());
        // The test expects this address to be blacklisted: ApiServer sets blacklisted when a new
        // account's address is in its seed list, and booking is then refused with the blacklisted
        // dialog.
        createAccount("interdit@example.com", "secret");
        logIn(tabs, "interdit@example.com", "secret");
        waitFor(() -> tabs.findViewById(R.id.listViewRendezvous) != null);
        tabs.findViewById(R.id.buttonRendezVous).performClick();
        waitForDialog(tabs.getString(R.string.rdv_activity_dialog_blacklisted));
    }
}
