/*
 * A fragment with one account form used both to create a new account and to edit the stored one,
 * with a photo upload for existing accounts. When its activity is created it reads the saved user
 * from Preferences: a non-zero id switches to edit mode, refreshes the form from the server (or
 * from the stored copy when offline) and shows the photo section. The connect button checks the
 * fields in a fixed order and then runs either the update task or the register task. A picked
 * photo is noted by the static actionOnActivityResult and uploaded on the next onResume. Each of
 * the four AsyncTasks shows a progress dialog, posts form pairs in the background, parses the JSON
 * reply with Gson, then closes the dialog and reports on the UI thread.
 */
package com.quaroro.client.ui.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.quaroro.client.R;
import com.quaroro.client.backend.data.User;
import com.quaroro.client.backend.status.StatusUserInfo;
import com.quaroro.client.backend.status.StatusUserPhotoUpdate;
import com.quaroro.client.backend.status.StatusUserRegister;
import com.quaroro.client.ui.apn.ApnActivity;
import com.quaroro.client.ui.maintabs.MainTabsActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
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
import org.apache.http.message.BasicNameValuePair;

import utils.Base64;
import utils.FastDialog;
import utils.Network;
import utils.Preferences;
import utils.Ucfirst;

/**
 * Works on views found through the host activity, so it needs R.layout.account_fragment inflated
 * inside an activity whose view ids match the getters below.
 */
public class RegisterFragment extends Fragment {
    private Activity mActivity;
    /**
     * Static so the static actionOnActivityResult can set it without a fragment instance; onResume
     * reads it and clears it, so one successful result starts at most one upload.
     */
    private static boolean isSendingPicture = false;
    /**
     * True only when the stored user has a non-zero id; it picks update over register and makes
     * the two password fields optional.
     */
    boolean is_connected = false;


    @Override
    public void onAttach(Activity activity) {

        // Kept for findViewById, for launching the photo screen and for the package name used in
        // the photo path.
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.account_fragment, container, false);
        return v;
    }


    /**
     * Created in onActivityCreated; the info and upload tasks use it to load the server photo into
     * imageButtonPhoto.
     */
    AQuery aq;
    Bundle bundle;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Built before any task below is started, since their onPostExecute may use it.
        aq = new AQuery(mActivity);

        if (getActivity() != null) {
            // A missing user or an id of 0 both mean no account yet, so the form stays in register
            // mode.
            if (Preferences.getUser(getActivity())!=null && Preferences.getUser(getActivity()).getId() !=0) {
                is_connected = true;
                getTitleTextView().setText(getString(R.string.account_activity_btn_registered));
                if( Network.isNetworkAvailable( getActivity() )){

                    // Both ids go in as Strings; AsyncCallWSInfo refuses to call the server if
                    // either is null or empty.
                    new AsyncCallWSInfo().execute(Preferences.getCommercant(getActivity()).getId(), ""+Preferences.getUser(getActivity()).getId());
                }
                else{

                    // Offline the form is still filled from the stored copy, so the user can see
                    // the last known values.
                    FastDialog.showDialog( getActivity() , 1, getString(R.string.popup_erreur_connexion));

                    // Civilite "0" selects the H button and any other value selects F, the inverse
                    // of the "0"/"1" the register tasks send.
                    if(Preferences.getUser(getActivity()).getCivilite().equalsIgnoreCase("0")) {
                        getCiviliteHRadioButton().setChecked(true);
                    }
                    else {
                        getCiviliteFRadioButton().setChecked(true);
                    }

                    getFirstnameEditText().setText(Preferences.getUser(getActivity()).getPrenom());
                    getLastnameEditText().setText(Preferences.getUser(getActivity()).getNom());
                    getTelEditText().setText(Preferences.getUser(getActivity()).getTel());
                    getMobileEditText().setText(Preferences.getUser(getActivity()).getMobile());
                    getDateNaissanceEditText().setText(Preferences.getUser(getActivity()).getDate_anniversaire());
                    getEmailEditText().setText(Preferences.getUser(getActivity()).getEmail());
                }

                // The photo section is shown only for existing accounts, as the upload path needs
                // a user id.
                mActivity.findViewById(R.id.linearLayoutUpdatePhoto).setVisibility(View.VISIBLE);
                mActivity.findViewById(R.id.imageButtonPhoto).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // actionOnActivityResult only checks the result code, so the 1002 request
                        // code is not compared there.
                        ApnActivity.showFromRDV(mActivity, 1002, null);
                    }
                });
            }
            else{
                mActivity.findViewById(R.id.linearLayoutUpdatePhoto).setVisibility(View.GONE);
            }
        }

        if (getActivity() != null) {
            getActivity().findViewById(R.id.bt_connect).setOnClickListener(new View.OnClickListener() {

                // Lives in the listener and is reset on every click, so a failure on one click
                // cannot block the next.
                boolean error = false;

                @Override
                public void onClick(View v) {

                    error = false;
                    if(getActivity() != null){
                        if( Network.isNetworkAvailable( getActivity() )){
                            //Controle des champs saisis
                            if(!error && !getCiviliteHRadioButton().isChecked() && !getCiviliteFRadioButton().isChecked()){
                                FastDialog.showDialog( getActivity() , 1, getString(R.string.popup_error_civilite_empty));
                                error = true;
                            }
                            if(!error && (getFirstnameEditText().getText().toString() == null || "".equals(getFirstnameEditText().getText().toString()))){
                                FastDialog.showDialog( getActivity() , 1, getString(R.string.popup_error_firstname_empty));
                                error = true;
                            }
                            if(!error && (getLastnameEditText().getText().toString() == null || "".equals(getLastnameEditText().getText().toString()))){
                                FastDialog.showDialog( getActivity() , 1, getString(R.string.popup_error_lastname_empty));
                                error = true;
                            }
                            // Fails only when both tel and mobile are empty; either one is enough.
                            if(!error && ((getTelEditText().getText().toString() == null || "".equals(getTelEditText().getText().toString()))
                                    && (getMobileEditText().getText().toString() == null || "".equals(getMobileEditText().getText().toString())) ) ){
                                FastDialog.showDialog( getActivity() , 1, getString(R.string.popup_error_phone_empty));
                                error = true;
                            }
                            if(!error && (getDateNaissanceEditText().getText().toString() == null || "".equals(getDateNaissanceEditText().getText().toString()))){
                                FastDialog.showDialog( getActivity() , 1, getString(R.string.popup_error_date_naissance_empty));
                                error = true;
                            }
                            if(!error && (getEmailEditText().getText().toString() == null || "".equals(getEmailEditText().getText().toString())
                                    || (getEmailEditText().getText().toString() != null && ( getEmailEditText().getText().toString().contains(" ") || !getEmailEditText().getText().toString().matches(".+@.+\\.[a-z]+")) ) )  ){
                                FastDialog.showDialog( getActivity() , 1, getString(R.string.popup_error_email_empty));
                                error = true;
                            }
                            // Passwords are required only when creating an account; on update a
                            // blank password field is allowed and the update task then omits the
                            // password pair.
                            if(!is_connected) {
                                if (!error && (getPasswordEditText().getText().toString() == null || "".equals(getPasswordEditText().getText().toString()))) {
                                    FastDialog.showDialog(getActivity(), 1, getString(R.string.popup_error_password_empty));
                                    error = true;
                                }
                                if (!error && (getPasswordConfirmEditText().getText().toString() == null || "".equals(getPasswordConfirmEditText().getText().toString()))) {
                                    FastDialog.showDialog(getActivity(), 1,  getString(R.string.popup_error_password_confirm_empty));
                                    error = true;
                                }
                            }
                            // Runs in both modes; in edit mode two blank fields pass because ""
                            // equals "".
                            if(!error && getPasswordEditText().getText().toString() != null && getPasswordConfirmEditText().getText().toString() != null && !getPasswordEditText().getText().toString().equals(getPasswordConfirmEditText().getText().toString())){
                                FastDialog.showDialog( getActivity() , 1, getString(R.string.popup_error_password_confirm_not_equal));
                                error = true;
                            }

                            if(!error){
                                //On stocke les identifiants pour pouvoir se connecter automatiquement
                                Bundle bundle = MainTabsActivity.getBundle();
                                Log.d("RF", "Alex RF on enregistre temporairement les infos pour l'autologin");
                                bundle.putString("AUTOEMAIL", getEmailEditText().getText().toString());
                                bundle.putString("AUTOPASS", getPasswordEditText().getText().toString());
                                if(is_connected){
                                    // The id is passed as the task parameter, but the update task
                                    // builds its path from the id stored in Preferences, not from
                                    // this value.
                                    new AsyncCallWSRegisterUpdate().execute(Integer.valueOf(Preferences.getUser(getActivity()).getId()));
                                }
                                else{
                                    //On Cree le compte utilisateur
                                    new AsyncCallWSRegister().execute();
                                }
                            }
                        }
                        else{
                            FastDialog.showDialog( getActivity() , 1, getString(R.string.popup_erreur_connexion));
                        }
                    }
                }
            });
        }

        // Use the current date as the default date in the picker
         Calendar c = Calendar.getInstance();
         // Defaults the picker to today; month comes from Calendar and is 0-based, as
         // DatePickerDialog expects.
         year = c.get(Calendar.YEAR);
         month = c.get(Calendar.MONTH);
         day = c.get(Calendar.DAY_OF_MONTH);

        //Datepicker Date de naissance
        getDateNaissanceEditText().setKeyListener(null);
        getDateNaissanceEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                @SuppressWarnings("deprecation")

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                String value = getDateNaissanceEditText().getText().toString();

                DatePickerDialog dlg = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Storing the pick in the fields makes it the default the next
                                // time a dialog is built.
                                RegisterFragment.this.year = year;
                                RegisterFragment.this.month = monthOfYear;
                                RegisterFragment.this.day = dayOfMonth;
                                // monthOfYear is 0-based, hence the +1, and both parts are
                                // zero-padded: day 5, monthOfYear 2, year 1990 gives "05/03/1990".
                                String appDay = ""+RegisterFragment.this.day;
                                String appMonth = ""+(RegisterFragment.this.month+1);
                                if(RegisterFragment.this.day < 10) appDay = "0"+appDay;
                                if((RegisterFragment.this.month+1) < 10) appMonth = "0"+appMonth;
                                getDateNaissanceEditText().setText(appDay+"/" +appMonth+ "/"+RegisterFragment.this.year);
                            }
                        }, year, month, day);

                dlg.show();

                // When the field already holds a date it is parsed and the dialog is moved to it;
                // Time.month is 0-based like the picker. On a ParseException the dialog keeps the
                // year, month and day fields.
                if (!value.equals("")) {
                    try {
                        Date date = sdf.parse(value);
                        Time t = new Time();
                        t.set(date.getTime());
                        dlg.updateDate(t.year, t.month, t.monthDay);
                    } catch (ParseException e) {

                        e.printStackTrace();
                    }
                }
                dlg.show();
            }
        });

        // The superclass call comes after all listeners are set.
        super.onActivityCreated(savedInstanceState);

    }
    /**
     * Last chosen birth date, month 0-based; reset to today on every onActivityCreated.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Static so it can be called without a fragment instance; only RESULT_OK matters, requestCode
     * and data are just logged. The upload itself is left to onResume, which has an instance and
     * an activity.
     */
    public static void actionOnActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("onActivityResult", "RegisterFragment resultCode: " + resultCode + " - requestCode: " + requestCode + " - data: " + data);
        if(resultCode == Activity.RESULT_OK) {
            isSendingPicture = true;
        }
    }

    @Override
    public void onResume() {
        // Android delivers an activity result before onResume, so a photo picked just before is
        // uploaded here.
        if(isSendingPicture) {
            // Envoie du webservice pour modifier le photo
            try {
                // The image file under the app's external Android/data directory is Base64-encoded
                // on the main thread, before the task starts; an IOException means no upload.
                new AsyncCallWSUploadPhotoUpdateTask().execute(Base64.encodeFromFile(Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data" + File.separator + mActivity.getPackageName() + "/piture.jpeg"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared even if encoding failed, so the same result is never retried.
            isSendingPicture =  false;
        }


        super.onResume();
    }



    /**
     * Recuperation des differents layouts
     */
    protected TextView getTitleTextView() {
        // Each getter returns null when the fragment is detached and searches the whole activity
        // hierarchy, not only this fragment's view.
        return (getActivity() != null) ? (TextView) getActivity().findViewById(R.id.textViewTitle) : null;
    }
    protected RadioButton getCiviliteHRadioButton(){
        return  (getActivity() != null) ? (RadioButton)  getActivity().findViewById(R.id.radioButtonCiviliteH) : null;
    }
    protected RadioButton getCiviliteFRadioButton(){
        return  (getActivity() != null) ? (RadioButton)  getActivity().findViewById(R.id.radioButtonCiviliteF) : null;
    }
    protected EditText getFirstnameEditText(){
        return  (getActivity() != null) ? (EditText)  getActivity().findViewById(R.id.editTextFirstname) : null;
    }
    protected EditText getLastnameEditText(){
        return  (getActivity() != null) ? (EditText)  getActivity().findViewById(R.id.editTextLastname) : null;
    }
    protected EditText getTelEditText(){
        return  (getActivity() != null) ? (EditText)  getActivity().findViewById(R.id.editTextTel) : null;
    }
    protected EditText getMobileEditText(){
        return  (getActivity() != null) ? (EditText)  getActivity().findViewById(R.id.editTextMobile) : null;
    }
    protected EditText getEmailEditText(){
        return  (getActivity() != null) ? (EditText)  getActivity().findViewById(R.id.editTextEmail) : null;
    }
    protected EditText getPasswordEditText(){
        return  (getActivity() != null) ? (EditText)  getActivity().findViewById(R.id.editTextPassword) : null;
    }
    protected EditText getPasswordConfirmEditText(){
        return  (getActivity() != null) ? (EditText)  getActivity().findViewById(R.id.editTextPasswordConfirmation) : null;
    }
    protected EditText getDateNaissanceEditText(){
        return  (getActivity() != null) ? (EditText)  getActivity().findViewById(R.id.editTextDateNaissance) : null;
    }
    /**
     * WebServices
     */
    private class AsyncCallWSUploadPhotoUpdateTask extends AsyncTask< String, Void, StatusUserPhotoUpdate> {

        private Dialog monDialog;

        @Override
        protected void onPreExecute() {
            if(getActivity() != null){
                monDialog = FastDialog.showProgressDialog(getActivity(), getString(R.string.popup_info_wait));
                try {
                    monDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected StatusUserPhotoUpdate doInBackground(String... params) {

            try {
                Gson gson;
                StatusUserPhotoUpdate status;
                GsonBuilder gsonBuilder = new GsonBuilder();
                gson = gsonBuilder.create();
                // The 8 is only the list's starting capacity.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
                BasicNameValuePair basicNameValuePair = new BasicNameValuePair("img_64", "" + params[0]);
                nameValuePairs.add(basicNameValuePair);
                // When detached nothing is sent and the method ends with null.
                if(getActivity() != null){
                    nameValuePairs.add(new BasicNameValuePair("token_secu", Preferences.getUserToken(getActivity())));
                    HttpResponse streamData = Network.postData("https://webservice.example/user/client_photo_update/"+Preferences.getCommercant(getActivity()).getId()+"/"+Preferences.getUser(getActivity()).getId(), nameValuePairs);
                    // Any status other than 200 yields null, which onPostExecute reports as a
                    // generic web-service error.
                    if(streamData.getStatusLine().getStatusCode() == 200) {

                        Reader reader = new InputStreamReader(streamData.getEntity().getContent());
                        status = gson.fromJson(reader, StatusUserPhotoUpdate.class);
                        reader.close();

                        return status;
                    }else {
                        return null;
                    }
                }
            } catch (org.apache.http.client.ClientProtocolException e) {
                e.printStackTrace();
                return null;
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(StatusUserPhotoUpdate result) {
            // The dialog is null if onPreExecute ran while detached; cancel is wrapped because the
            // window may already be gone.
            if(monDialog != null){
                try {
                    monDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(getActivity() != null){

                if (result != null) {
                    // On "ok" the server message is toasted and the photo reloaded; passing false,
                    // false to AQuery skips both memory and file cache, so the new image is
                    // fetched rather than an old copy.
                    if (result.getStatus().equalsIgnoreCase("ok")) {

                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_LONG).show();
                        aq.id(R.id.imageButtonPhoto).image(Network.rebase(String.format("https://webservice.example/images/client_photo/%s.jpeg", Preferences.getUser(getActivity()).getId())), false, false);
                    } else {

                        // Any other status shows the server's own message.
                        FastDialog.showDialog(getActivity(), 1, result.getMessage());
                    }
                }else{
                    FastDialog.showDialog( getActivity() , 1,  getString(R.string.popup_erreur_ws));
                }
            }
        }
    }

    /**
     * Expects the commercant id then the user id as Strings and refreshes the stored user from the
     * server.
     */
    private class AsyncCallWSInfo extends AsyncTask<String, Void, StatusUserInfo> {

        private Dialog monDialog;

        @Override
        protected void onPreExecute() {
            if(getActivity() != null){
                monDialog = FastDialog.showProgressDialog(getActivity(), getString(R.string.popup_info_wait));
                try {
                    monDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected StatusUserInfo doInBackground(String... params) {
            // Both ids must be non-null and non-empty, otherwise no request is made and the result
            // is null.
            if(params[0] != null && params[1] != null && params[0].length() > 0 && params[1].length() > 0){
                try {

                    Gson gson;
                    StatusUserInfo status;
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gson = gsonBuilder.create();

                    if(getActivity() != null){

                        List <NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("token_secu",Preferences.getUserToken( getActivity() )));
                        HttpResponse streamData = Network.postData("https://webservice.example/user/client_info/"+params[0]+"/"+params[1],nameValuePairs);
                        if(streamData.getStatusLine().getStatusCode() == 200){
                            Reader reader = new InputStreamReader(streamData.getEntity().getContent());
                            status = gson.fromJson(reader, StatusUserInfo.class);
                            reader.close();
                            if(getActivity() != null){
                                // Preferences is written here on the background thread: "ok"
                                // stores the returned user, any other status stores null, removing
                                // the saved user.
                                if(status.getStatus().equalsIgnoreCase("ok")){
                                    User user = status.getUser();
                                    Preferences.setUser(getActivity(), user);
                                }
                                else{
                                    Preferences.setUser(getActivity(), null);
                                }
                                return status;
                            }
                            return null;
                        }else {
                            return null;
                        }
                    }
                } catch (org.apache.http.client.ClientProtocolException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(StatusUserInfo result) {
            if(monDialog != null){
                try {
                    monDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(getActivity() != null){


                // On "ok" the form is filled back from Preferences, which doInBackground has just
                // updated, while the photo check and id come from the result itself.
                if(result != null && result.getStatus().equalsIgnoreCase("ok")){

                    if(Preferences.getUser(getActivity()).getCivilite().equalsIgnoreCase("0")) getCiviliteHRadioButton().setChecked(true);
                    else  getCiviliteFRadioButton().setChecked(true);

                    getFirstnameEditText().setText(Preferences.getUser(getActivity()).getPrenom());
                    getLastnameEditText().setText(Preferences.getUser(getActivity()).getNom());
                    getTelEditText().setText(Preferences.getUser(getActivity()).getTel());
                    getMobileEditText().setText(Preferences.getUser(getActivity()).getMobile());
                    getDateNaissanceEditText().setText(Preferences.getUser(getActivity()).getDate_anniversaire());
                    getEmailEditText().setText(Preferences.getUser(getActivity()).getEmail());
                    // The photo is loaded only when the server marks the user as having one, again
                    // without cache.
                    if (result.getUser().isIs_photo()){
                        aq.id(R.id.imageButtonPhoto).image(Network.rebase(String.format("https://webservice.example/images/client_photo/%s.jpeg", result.getUser().getId())), false, false);
                    }

                }
                else{
                    FastDialog.showDialog( getActivity() , 1,  getString(R.string.popup_erreur_ws));
                }
            }

        }
    }
    /**
     * Sends the edited form for the stored user and, on "ok", saves the returned user.
     */
    private class AsyncCallWSRegisterUpdate extends AsyncTask<Integer, Void, StatusUserRegister> {

        private Dialog monDialog;

        @Override
        protected void onPreExecute() {
            if(getActivity() != null){
                monDialog = FastDialog.showProgressDialog(getActivity(), getString(R.string.popup_info_wait));
                try {
                    monDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected StatusUserRegister doInBackground(Integer... params) {
            try {
                Gson gson;
                GsonBuilder gsonBuilder = new GsonBuilder();
                gson = gsonBuilder.create();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
                // "1" when F is checked, "0" otherwise; validation has already made sure one
                // button is checked.
                if(getCiviliteFRadioButton().isChecked()) nameValuePairs.add(new BasicNameValuePair("civilite","1"));
                else nameValuePairs.add(new BasicNameValuePair("civilite","0"));
                nameValuePairs.add(new BasicNameValuePair("nom",Ucfirst.ucfirst( getLastnameEditText().getText().toString() )));
                nameValuePairs.add(new BasicNameValuePair("prenom",Ucfirst.ucfirst(getFirstnameEditText().getText().toString())));
                nameValuePairs.add(new BasicNameValuePair("email",getEmailEditText().getText().toString()));
                // A blank password field sends no password pair at all.
                if(getPasswordEditText().getText().toString().length() >0) nameValuePairs.add(new BasicNameValuePair("password",getPasswordEditText().getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("mobile",getMobileEditText().getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("tel",getTelEditText().getText().toString()));

                // Turns the picker's dd/MM/yyyy into yyyy-MM-dd: "05/03/1990" splits to
                // ["05","03","1990"] and becomes "1990-03-05".
                if(getDateNaissanceEditText().getText().length() >0) {
                    String date = getDateNaissanceEditText().getText().toString();
                    String tab[] =  date.split("/");
                    nameValuePairs.add(new BasicNameValuePair("date_anniversaire", tab[2] + "-" + tab[1] + "-" + tab[0]));
                }

                if(getActivity() != null){

                    // token_secu and the id in the path both come from Preferences; when detached
                    // no request is sent and the result is null.
                    nameValuePairs.add(new BasicNameValuePair("token_secu",Preferences.getUserToken( getActivity())));
                    HttpResponse streamData = Network.postData("https://webservice.example/user/client_insert/"+Preferences.getUser(getActivity()).getId(),nameValuePairs);
                    if(streamData.getStatusLine().getStatusCode() == 200){
                        Reader reader = new InputStreamReader(streamData.getEntity().getContent());
                        StatusUserRegister statusUserConnexion = gson.fromJson(reader, StatusUserRegister.class);
                        reader.close();

                        // A refused update (an e-mail already taken, say) leaves the stored user as it is
                        if(statusUserConnexion.getStatus().equalsIgnoreCase("ok")){
                            User user = statusUserConnexion.getUser();
                            // A typed password is set on the returned user before it is stored, so
                            // the saved copy carries the new password.
                            if(getPasswordEditText().getText().toString().length() > 0){
                                user.setPassword(getPasswordEditText().getText().toString());
                            }
                            Preferences.setUser(getActivity(), user);
                        }
                        return statusUserConnexion;
                    }else {
                        return null;
                    }
                }
            } catch (org.apache.http.client.ClientProtocolException e) {
                e.printStackTrace();
                return null;
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(StatusUserRegister result) {
            if(monDialog != null){
                try {
                    monDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(getActivity() != null){


                if(result != null){

                    // On "ok" only a toast is shown; the form keeps what the user typed.
                    if(result.getStatus().equalsIgnoreCase("ok")){
                        Toast.makeText(getActivity(), getString(R.string.popup_info_register_updated), Toast.LENGTH_LONG).show();

                    }
                    else{
                        FastDialog.showDialog( getActivity() , 1, result.getMessage());
                    }
                }else{
                    FastDialog.showDialog( getActivity() , 1,  getString(R.string.popup_erreur_ws));
                }
            }
        }
    }
    /**
     * Creates a new account; unlike the other tasks it sends no token_secu and no id in the path.
     */
    private class AsyncCallWSRegister extends AsyncTask<Void, Void, StatusUserRegister> {
        private Dialog monDialog;

        @Override
        protected void onPreExecute() {
            if(getActivity() != null){
                monDialog = FastDialog.showProgressDialog(getActivity(), getString(R.string.popup_info_wait));
                try {
                    monDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected StatusUserRegister doInBackground(Void... params) {
            try {
                Gson gson;
                GsonBuilder gsonBuilder = new GsonBuilder();
                gson = gsonBuilder.create();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
                // Same civilite mapping as the update task.
                if(getCiviliteFRadioButton().isChecked()) nameValuePairs.add(new BasicNameValuePair("civilite","1"));
                else nameValuePairs.add(new BasicNameValuePair("civilite","0"));
                nameValuePairs.add(new BasicNameValuePair("nom",Ucfirst.ucfirst(getLastnameEditText().getText().toString())));
                nameValuePairs.add(new BasicNameValuePair("prenom",Ucfirst.ucfirst(getFirstnameEditText().getText().toString())));
                nameValuePairs.add(new BasicNameValuePair("email",getEmailEditText().getText().toString()));
                // Always sent here; validation guarantees it is non-empty in register mode.
                nameValuePairs.add(new BasicNameValuePair("password",getPasswordEditText().getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("mobile",getMobileEditText().getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("tel",getTelEditText().getText().toString()));
                // Same dd/MM/yyyy to yyyy-MM-dd conversion as the update task.
                if(getDateNaissanceEditText().getText().length() >0) {
                    String date = getDateNaissanceEditText().getText().toString();
                    String tab[] =  date.split("/");
                    nameValuePairs.add(new BasicNameValuePair("date_anniversaire", tab[2] + "-" + tab[1] + "-" + tab[0]));
                }
                // Posted even if the fragment has since been detached, because no activity is
                // needed to build this request.
                HttpResponse streamData = Network.postData("https://webservice.example/user/client_insert",nameValuePairs);
                Log.e("url", "https://webservice.example/user/client_insert");
                // Only a 200 reply is parsed; any other status gives null and the generic error
                // dialog.
                if(streamData.getStatusLine().getStatusCode() == 200) {

                    Reader reader = new InputStreamReader(streamData.getEntity().getContent());
                    StatusUserRegister status = gson.fromJson(reader, StatusUserRegister.class);
                    reader.close();
                    return status;
                }else {
                    return null;
                }
            } catch (org.apache.http.client.ClientProtocolException e) {
                e.printStackTrace();
                return null;
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(StatusUserRegister result) {
            if(monDialog != null){
                try {
                    monDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(getActivity() != null){
                if(result != null){
                    if(result.getStatus().equalsIgnoreCase("ok")){
                        // This task does not store the returned user; it clears the first-time
                        // flag and clicks the static account tab in MainTabsActivity, while the
                        // AUTOEMAIL and AUTOPASS saved earlier stay in the shared bundle.
                        Preferences.setFirstTime(mActivity, false);
                        MainTabsActivity.tabAccount.performClick();
                    }
                    else{
                        // A refused registration shows the server's message and leaves the form
                        // filled in.
                        FastDialog.showDialog( getActivity() , 1, result.getMessage());
                    }
                }else{
                    FastDialog.showDialog( getActivity() , 1,  getString(R.string.popup_erreur_ws));
                }
            }
        }
    }
}
