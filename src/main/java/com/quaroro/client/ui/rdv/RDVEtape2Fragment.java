/*
 * Shows one day's appointment slots as radio buttons, lets the user step a day back or forward,
 * and books the checked slot. The starting RendezvousDisponibilite comes from the tag of
 * MainTabsActivity.tabRDVEtape2 and is drawn by buildRadioButton. The previous and next buttons
 * rewrite its date and call previousNextButtonClick, which takes the weekday's hours for
 * periodeSelected from the stored periodes. It then runs AsyncCallWSVerifyDisponibility, whose
 * result rebuilds the buttons or shows the empty state. The confirm button runs
 * AsyncCallWSVerifDisponibilityAndInsert with the shared fields error, dateSelected and
 * personnelIdSelected, which the radio group keeps current.
 */
package com.quaroro.client.ui.rdv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quaroro.client.R;
import com.quaroro.client.backend.data.Jour;
import com.quaroro.client.backend.data.Periodes;
import com.quaroro.client.backend.data.RendezvousDisponibilite;
import com.quaroro.client.backend.status.StatusRendezvousDisponibilite;
import com.quaroro.client.backend.status.StatusRendezvousInsert;
import com.quaroro.client.ui.maintabs.MainTabsActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

import utils.FastDialog;
import utils.Network;
import utils.Preferences;

public class RDVEtape2Fragment extends Fragment {

    /**
     * Host activity set in onAttach, which runs before onActivityCreated. All view lookups go
     * through it, and the async tasks test it for null before using it.
     */
    private Activity mActivity;

    TextView textViewDate, textViewNoDate, textViewNotification;
    Button bt_valid, previousButton, nextButton;
    CheckBox checkBoxNotification;
    RadioGroup radioGroup1;

    /**
     * error gates confirmation: it is null only while buildRadioButton has pre-checked a free
     * slot, and otherwise holds the message shown on confirm. currentDate keeps the date first
     * received, even after prev/next change rendezvous's date.
     */
    String error,currentDate;
    /**
     * dateSelected is the start of the checked slot sent on insert. dateDebut and dateFin are the
     * day as "yyyy-MM-dd" plus the period's start and end times, sent to the availability query.
     */
    String dateSelected,dateDebut = null,dateFin = null;
    String personnelIdSelected;
    RendezvousDisponibilite rendezvous;
    /**
     * Loop counter of buildRadioButton, kept as a field; the group listener uses checkedId rather
     * than this.
     */
    private int i_radio;

    Periodes periodes;
    /**
     * Period name compared with Jour.getPeriode to pick the hours used on every day the user moves
     * to.
     */
    private String periodeSelected;


    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        // Nothing is looked up here; onActivityCreated finds the views through the activity once
        // it exists.
        return inflater.inflate(R.layout.rdv_etape2_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        textViewDate = (TextView) mActivity.findViewById(R.id.textViewDate);
        textViewNoDate = (TextView) mActivity.findViewById(R.id.textViewNoDate);
        textViewNotification = (TextView) mActivity.findViewById(R.id.textViewNotification);
        checkBoxNotification = (CheckBox) mActivity.findViewById(R.id.checkBoxNotification);
        radioGroup1 = (RadioGroup) mActivity.findViewById(R.id.radioGroup1);
        bt_valid = (Button) mActivity.findViewById(R.id.bt_valid);

        // Hours per weekday, read once; previousNextButtonClick picks a day's list from it on
        // every move.
        periodes = Preferences.getPeriodes(mActivity);



        // Confirmation starts blocked until a free slot is pre-checked.
        error = getString(R.string.rdv_etape1_activity_popup_error_date_choice);

        // Without a tag, no buttons are built and rendezvous stays null.
        if(MainTabsActivity.tabRDVEtape2.getTag()!= null) {
            rendezvous = (RendezvousDisponibilite) MainTabsActivity.tabRDVEtape2.getTag();

            // Kept apart from rendezvous's date, which prev/next overwrite, so
            // previousNextButtonClick can tell when the user is back on the first day.
            currentDate = rendezvous.getDate();
            periodeSelected = rendezvous.getPeriode();

            buildRadioButton();

        }

        bt_valid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Null error means a free slot is checked, so dateSelected and personnelIdSelected
                // are set.
                if(error == null) {

                    // If there is no merchant id, the click does nothing; the id becomes
                    // params[0], a URL path segment of the insert request.
                    if (mActivity != null && Preferences.getCommercant(mActivity) != null && Preferences.getCommercant(mActivity).getId() != null) {

                        if (Network.isNetworkAvailable(mActivity)) {
                            new AsyncCallWSVerifDisponibilityAndInsert().execute(Preferences.getCommercant(mActivity).getId());
                        } else
                            FastDialog.showDialog(mActivity, 1, getString(R.string.popup_erreur_connexion), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Without a network the dialog's button closes the whole
                                    // activity, not just this step.
                                    mActivity.finish();
                                }
                            });

                    }

                }
                else
                {

                    FastDialog.showDialog(mActivity, 1, error);

                }

            }
        });

        previousButton = (Button) mActivity.findViewById(R.id.previousButton);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
			@Override
            public void onClick(View v) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // Only the first ten characters are parsed, so a date that carries a time
                    // after the day still reads as that day.
                    Date dateSent = sdf.parse(rendezvous.getDate().substring(0, 10));
                    Date dateBefore;

                    Date todayDate = new Date();

                    // Never go back before today
                    if (!sdf.format(todayDate).equals(sdf.format(dateSent))) {
                        // Days are compared as formatted strings, so the time of day is ignored;
                        // on today's date the click does nothing.
                        Calendar c = Calendar.getInstance();

                        c.setTime(dateSent);
                        c.add(Calendar.DAY_OF_MONTH, -1);

                        // The time is zeroed, but only the formatted day is stored and compared,
                        // so these fields do not change the result.
                        c.set(Calendar.HOUR, 0);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        dateBefore = c.getTime();

                        // Written back so the next click steps from the new day.
                        rendezvous.setDate(sdf.format(dateBefore));

                        previousNextButtonClick(dateBefore);
                    }

                } catch (ParseException e) {

                    e.printStackTrace();

                }

            }
        });

        nextButton = (Button) mActivity.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
			@Override
            public void onClick(View v) {

                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // Unlike previous, there is no upper limit on stepping forward.
                    Date dateSent = sdf.parse(rendezvous.getDate().substring(0,10));
                    Date dateAfter;

                    Calendar c = Calendar.getInstance();

                    c.setTime(dateSent);
                    c.add(Calendar.DAY_OF_MONTH, 1);

                    c.set(Calendar.HOUR, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    dateAfter=c.getTime();

                    rendezvous.setDate(sdf.format(dateAfter));
                    previousNextButtonClick(dateAfter);

                } catch (ParseException e) {

                    e.printStackTrace();

                }




            }
        });

    }



    /**
     * Hides the previous button on the first day, turns the date into a weekday, finds that
     * weekday's hours for periodeSelected, then either queries availability or shows the empty
     * state.
     */
    private void previousNextButtonClick(Date date){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
         Log.e("date",currentDate+" "+sdf.format(date));

        // contains rather than equals, since currentDate may carry a time after the day.
        if(currentDate.contains(sdf.format(date))){
            previousButton.setVisibility(View.INVISIBLE);
        }else{
            previousButton.setVisibility(View.VISIBLE);
        }

        // Day of week with Monday = 1 ... Sunday = 7
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        // Calendar numbers Sunday as 1 and Saturday as 7; this maps Sunday 1 to 7 and Monday 2 to
        // 1, so Saturday 7 becomes 6.
        if (dayOfWeek == Calendar.SUNDAY) {
            dayOfWeek = 7;
        } else {
            dayOfWeek = dayOfWeek - 1;
        }

        List<Jour> jour = null;

        switch (dayOfWeek) {
            case 1:
                jour = periodes.getJour1();
                Log.e("nameValuePairs","dayOfWeek ? 1");
                break;
            case 2:
                jour = periodes.getJour2();
                Log.e("nameValuePairs","dayOfWeek ? 2");
                break;
            case 3:
                jour = periodes.getJour3();
                Log.e("nameValuePairs","dayOfWeek ? 3");
                break;
            case 4:
                jour = periodes.getJour4();
                Log.e("nameValuePairs","dayOfWeek ? 4");
                break;
            case 5:
                jour = periodes.getJour5();
                Log.e("nameValuePairs","dayOfWeek ? 5");
                break;
            case 6:
                jour = periodes.getJour6();
                Log.e("nameValuePairs","dayOfWeek ? 6");
                break;
            case 7:
                jour = periodes.getJour7();
                Log.e("nameValuePairs","dayOfWeek ? 7");
                break;
        }

        // Both are reset so the hours of the day before cannot be reused when this day has no
        // matching period.
        dateFin = dateDebut =null;
        if(jour!=null) {
            for (Jour j : jour) {
                // The first entry whose period matches wins; for a start of 09:00 on day D,
                // dateDebut becomes "D 09:00".
                if (j.getPeriode().equals(periodeSelected)) {
                    Log.e("nameValuePairs","jour object OK: " + j.toString());
                    dateDebut = sdf.format(date) + " " + j.getDebut();
                    dateFin = sdf.format(date) + " " + j.getFin();
                    break;
                }
            }
        }




        // No matching period means the shop has no hours for it that day, so the empty state is
        // shown without a request.
        if(dateDebut!=null){

            // With no merchant id stored, the slots of the day before stay on screen.
            if (Preferences.getCommercant(mActivity) != null && Preferences.getCommercant(mActivity).getId() != null) {

                if (Network.isNetworkAvailable(mActivity)) {
                    new AsyncCallWSVerifyDisponibility().execute(Preferences.getCommercant(mActivity).getId());
                } else
                    FastDialog.showDialog(mActivity, 1,getString(R.string.popup_erreur_connexion));

            }
        }
        else{
            onNothingToBuild();
        }

    }

    /**
     * Switches to the no-availability state: clears the selection, sets error again so confirm is
     * blocked, removes the buttons and hides all booking controls.
     */
    private void onNothingToBuild(){

        textViewDate.setVisibility(View.INVISIBLE);


        textViewNoDate.setText(getString(R.string.rdv_etape2_activity_no_disponibilite));
        error = getString(R.string.rdv_etape1_activity_popup_error_date_choice);
        dateSelected = null;
        radioGroup1.removeAllViews();
        radioGroup1.clearFocus();

        radioGroup1.setVisibility(View.GONE);
        textViewNotification.setVisibility(View.GONE);
        checkBoxNotification.setVisibility(View.GONE);
        bt_valid.setVisibility(View.GONE);
        textViewNoDate.setVisibility(View.VISIBLE);


    }

    /**
     * Creates one radio button per availability entry, disables the busy ones, checks the first
     * free one and wires the group listener that tracks the user's choice.
     */
    private void buildRadioButton(){
        textViewDate.setVisibility(View.VISIBLE);

        // The heading shows the display date sent by the server with the slots.
        textViewDate.setText(String.format(getString(R.string.rdv_etape2_activity_disponibilite), rendezvous.getDatefr()));
        textViewNoDate.setText(getString(R.string.rdv_etape2_activity_no_disponibilite));

        // When the list is empty, the previous buttons and state stay as they were.
        if(rendezvous!=null && rendezvous.getDisponibilite()!= null && rendezvous.getDisponibilite().size() >0){
            // Confirming needs a free slot: the first one found is checked below
            error = getString(R.string.rdv_etape1_activity_popup_error_date_choice);

            boolean is_checked = false;

            // The group keeps the checked id of removed buttons, and the new buttons reuse those ids
            radioGroup1.setOnCheckedChangeListener(null);
            radioGroup1.clearCheck();
            radioGroup1.removeAllViews();
            radioGroup1.clearFocus();

            RadioButton[] radiobutton = new RadioButton[rendezvous.getDisponibilite().size()+1];

            // Example: for availability [busy, free, free], button 0 is disabled, button 1 is
            // checked and dateSelected takes entry 1's start.
            for (i_radio = 0; i_radio < rendezvous.getDisponibilite().size(); i_radio ++) {

                radiobutton[i_radio] = new RadioButton(mActivity);


                radiobutton[i_radio].setText(String.format(getString(R.string.rdv_etape2_activity_entre_heure), rendezvous.getDisponibilite().get(i_radio).getHeure_debut(),rendezvous.getDisponibilite().get(i_radio).getHeure_fin()));
                // The view id doubles as the index into the availability list
                radiobutton[i_radio].setId(i_radio);
                radiobutton[i_radio].setTag(i_radio);

                Log.e("setId", "setId: "+i_radio);




                radioGroup1.addView(radiobutton[i_radio]);

                // Pre-select the first available slot
                if(radiobutton[i_radio].isEnabled() && !radiobutton[i_radio].isChecked() && !is_checked && rendezvous.getDisponibilite().get(i_radio).isIs_dispo()){
                    // From the second pass on, the listener set in the previous pass is attached
                    // and fires here, writing the same two values from the same index.
                    radiobutton[i_radio].setChecked(true);
                    is_checked = true;
                    error = null;

                    dateSelected = rendezvous.getDisponibilite().get(i_radio).getDebut();
                    personnelIdSelected = rendezvous.getDisponibilite().get(i_radio).getPersonnel_id();
                }
                if(!rendezvous.getDisponibilite().get(i_radio).isIs_dispo()){
                    radiobutton[i_radio].setEnabled(false);
                }

                // Replaced on each pass, all with the same body; checkedId works as a list index
                // only because each button's id equals its index.
                radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        dateSelected = rendezvous.getDisponibilite().get(checkedId).getDebut();
                        personnelIdSelected = rendezvous.getDisponibilite().get(checkedId).getPersonnel_id();


                    }
                });


            }
            // Booking controls are shown only when at least one slot was listed.
            radioGroup1.setVisibility(View.VISIBLE);
            textViewNotification.setVisibility(View.VISIBLE);
            checkBoxNotification.setVisibility(View.VISIBLE);
            bt_valid.setVisibility(View.VISIBLE);
            textViewNoDate.setVisibility(View.GONE);
        }


    }


    /**
     * Posts the checked slot, alert choice, comment, service and staff id to the booking service,
     * then reports the outcome in a dialog.
     */
    private class AsyncCallWSVerifDisponibilityAndInsert extends AsyncTask<String, Void, StatusRendezvousInsert> {

        private Dialog monDialog;

        @Override
        protected void onPreExecute() {
            if (mActivity != null) {
                // Shown on the UI thread before doInBackground starts and closed in onPostExecute.
                monDialog = FastDialog.showProgressDialog(mActivity, getString(R.string.popup_info_wait));

                try {
                    monDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }

        @Override
        protected StatusRendezvousInsert doInBackground(String... params) {

            try {

                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();

                Reader jsonFileReader = null;

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
                // Separators and spaces are stripped, so "YYYY-MM-DD hh:mm:ss" is sent as
                // "YYYYMMDDhhmmss".
                nameValuePairs.add(new BasicNameValuePair("date", dateSelected.replace("-", "").replace(":", "").replace(" ","").trim()));
                // The notification checkbox becomes the alerte flag, "1" when checked and "0"
                // otherwise.
                if( checkBoxNotification.isChecked()) {
                nameValuePairs.add(new BasicNameValuePair("alerte", "1"));  // Params necessite de cocher la case alerte

                }
                else
                { nameValuePairs.add(new BasicNameValuePair("alerte", "0"));  // Params ne necessite pas de cocher la case alerte
                }

                // The comment pair is left out when the comment is empty.
                if(rendezvous.getCommentaire().length()>0)
                nameValuePairs.add(new BasicNameValuePair("commentaire", rendezvous.getCommentaire()));

                nameValuePairs.add(new BasicNameValuePair("prestation_id", rendezvous.getPrestation_id())); // pestation id choisi
                nameValuePairs.add(new BasicNameValuePair("personnel_id", personnelIdSelected)); // personnel id choisi


                if (mActivity != null) {
                    // Added last so that the log line below, which drops the final pair, leaves
                    // the token out.
                    nameValuePairs.add(new BasicNameValuePair("token_secu", Preferences.getUserToken(mActivity)));

                    Log.e("URL_WS_APP_RD_INSERT", "https://rdv-api.example/user/rd_insert/" + params[0] + "/" + Integer.valueOf(Preferences.getUser(mActivity).getId()).toString());

                    // The security token is the last pair and is left out of the log
                    Log.e("nameValuePairs", "" + nameValuePairs.subList(0, nameValuePairs.size() - 1));

                    // The path carries the merchant id from params[0] followed by the signed-in
                    // user's id.
                    HttpResponse response = Network.postData("https://rdv-api.example/user/rd_insert/" + params[0] + "/" + Integer.valueOf(Preferences.getUser(mActivity).getId()).toString(), nameValuePairs);

                    // Any status other than 200 falls through to null, which onPostExecute reports
                    // as a service error.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        jsonFileReader = new InputStreamReader(response.getEntity().getContent());

                        StatusRendezvousInsert status = gson.fromJson(jsonFileReader, StatusRendezvousInsert.class);
                        jsonFileReader.close();
                        return status;
                    }
                }
            } catch (ClientProtocolException e) {
                // Failures are only printed; returning null leads to the service error dialog.
                e.printStackTrace();
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(StatusRendezvousInsert result) {
            // Close progress dialog
            if(monDialog!=null) {
                try {
                    monDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // If the fragment has lost its activity, no dialog is shown.
            if (mActivity != null) {
                if (result != null) {
                    // On success the dialog's button moves to the main appointments tab by
                    // clicking it.
                    if (result.getStatus().equalsIgnoreCase("ok")) {

                        FastDialog.showDialog(mActivity, 1, getString(R.string.rdv_etape2_activity_popup_info_saved), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                MainTabsActivity.tabRDV.performClick();
                            }
                        });

                    } else {
                        // Any other status shows the server's message and leaves the selection in
                        // place so the user can retry.
                        FastDialog.showDialog(mActivity, 1, result.getMessage());

                    }

                } else
                    FastDialog.showDialog(mActivity, 1, getString(R.string.popup_erreur_ws));

            }
        }
    }


    /**
     * Asks the service which slots are free between dateDebut and dateFin for the chosen staff
     * member and service, then rebuilds the buttons or shows the empty state.
     */
    private class AsyncCallWSVerifyDisponibility extends AsyncTask<String, Void, StatusRendezvousDisponibilite> {

        private Dialog monDialog;

        @Override
        protected void onPreExecute() {
            if (mActivity != null) {

                monDialog = FastDialog.showProgressDialog(mActivity, getString(R.string.popup_info_wait));

                try {
                    monDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        protected StatusRendezvousDisponibilite doInBackground(String... params) {

            try {

                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();

                Reader jsonFileReader = null;

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
                // The client id comes from the stored user, while the merchant id is in the URL
                // path.
                nameValuePairs.add(new BasicNameValuePair("client_id", Integer.valueOf(Preferences.getUser(mActivity).getId()).toString()));

                nameValuePairs.add(new BasicNameValuePair("date_debut_total", dateDebut));
                nameValuePairs.add(new BasicNameValuePair("date_fin_total", dateFin));

                nameValuePairs.add(new BasicNameValuePair("personnel_id", rendezvous.getPersonnel_id())); // personnel id choisi
                nameValuePairs.add(new BasicNameValuePair("prestation_id", rendezvous.getPrestation_id())); // pestation id choisi

                // Logged before the token is added, so the pairs printed below do not include it.
                Log.e("URL_WS_APP_RD_DISPONIBILITE", "https://rdv-api.example/user/rd_disponibilitev2/" + params[0]);

                Log.e("nameValuePairs", "" + nameValuePairs);

                if (mActivity != null) {
                    nameValuePairs.add(new BasicNameValuePair("token_secu", Preferences.getUserToken(mActivity)));

                    HttpResponse response = Network.postData("https://rdv-api.example/user/rd_disponibilitev2/" + params[0], nameValuePairs);

                    // A non-200 response returns null and ends in the service error dialog.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        jsonFileReader = new InputStreamReader(response.getEntity().getContent());

                        StatusRendezvousDisponibilite status = gson.fromJson(jsonFileReader, StatusRendezvousDisponibilite.class);
                        jsonFileReader.close();
                        return status;
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(StatusRendezvousDisponibilite result) {
            // Close progress dialog
            if(monDialog!=null) {
                try {
                    monDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Unlike the insert task, this path does not check mActivity before updating the
            // views.
            if (result != null) {
                if (result.getStatus().equalsIgnoreCase("ok")) {

                    // nbr_dispo arrives as text and is parsed to decide between showing slots and
                    // the empty state.
                    if(Integer.valueOf(result.getNbr_dispo())>0){
                        // The new day's range, slots and display date are stored in rendezvous
                        // first, because buildRadioButton reads everything from it.
                        rendezvous.setDate_debut_total(dateDebut);
                        rendezvous.setDate_fin_total(dateFin);
                        rendezvous.setDisponibilite(result.getDisponibilite());
                        rendezvous.setDatefr(result.getDatefr());
                        buildRadioButton();
                    }
                    else{
                        // With zero slots the user sees the server message and a fixed no-result
                        // message, with the empty state behind them.
                        FastDialog.showDialog(mActivity, 1, result.getMessage());
                        onNothingToBuild();
                        FastDialog.showDialog(mActivity, 1, "Aucun résultat pour ce jour");

                    }

                } else {
                    // A non-ok status clears the screen before showing the server's explanation.
                    onNothingToBuild();

                    FastDialog.showDialog(mActivity, 1, result.getMessage());

                }

            } else {
                // No result at all, from a network, status or parse failure, gives the empty state
                // and the generic service error.
                onNothingToBuild();

                FastDialog.showDialog(mActivity, 1, getString(R.string.popup_erreur_ws));
            }
        }
    }

}
