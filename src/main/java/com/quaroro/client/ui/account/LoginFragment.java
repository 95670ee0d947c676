/*
 * Checks both fields and the network, then posts the email and password on a background task to
 * the login address of the salon stored in Preferences. On an "ok" answer the background step
 * stores the user with the typed password, the security token and the last login id, then
 * registers for push. The UI step then opens the appointments tab when tabAccount is tagged "rdv",
 * and the account information tab otherwise. Any failure shows a dialog instead.
 */
package com.quaroro.client.ui.account;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quaroro.client.Constant;
import com.quaroro.client.R;
import com.quaroro.client.backend.data.User;
import com.quaroro.client.backend.status.StatusUserLogin;
import com.quaroro.client.ui.maintabs.MainTabsActivity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import utils.FastDialog;
import utils.Network;
import utils.Preferences;

/**
 * Logs the customer in at the current salon. Credentials left in MainTabsActivity's bundle by a
 * new account (AUTOEMAIL, AUTOPASS) are sent by themselves, once.
 */
public class LoginFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final EditText email = (EditText) view.findViewById(R.id.editTextEmail);
        final EditText password = (EditText) view.findViewById(R.id.editTextPassword);
        View connect = view.findViewById(R.id.bt_connect);
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, and the first that fails shows its dialog; nothing is
                // sent then.
                if (email.getText().length() == 0) {
                    FastDialog.showDialog(getActivity(), 1, getString(R.string.popup_error_email_empty));
                } else if (password.getText().length() == 0) {
                    FastDialog.showDialog(getActivity(), 1, getString(R.string.popup_error_password_empty));
                } else if (!Network.isNetworkAvailable(getActivity())) {
                    FastDialog.showDialog(getActivity(), 1, getString(R.string.popup_erreur_connexion));
                } else {
                    // The email is params[0] and the password params[1], the order doInBackground
                    // reads.
                    new AsyncCallWSLogin().execute(email.getText().toString(), password.getText().toString());
                }
            }
        });

        // The bundle is static and shared with the other tabs.
        Bundle bundle = MainTabsActivity.getBundle();
        if (bundle.containsKey("AUTOEMAIL")) {
            email.setText(bundle.getString("AUTOEMAIL"));
            password.setText(bundle.getString("AUTOPASS"));
            // The keys are removed before the click so a later view creation does not log in
            // again.
            bundle.remove("AUTOEMAIL");
            bundle.remove("AUTOPASS");
            // This goes through the same checks as a tap, so empty fields or no network still show
            // a dialog.
            connect.performClick();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Registers for push messages once a customer is logged in, when no token is stored for this
     * version of the app, and sends the token to the web API; it is stored once sent.
     */
    private static void registerPush(Context context) {
        // Runs on the login task's background thread, where the blocking GCM register call and the
        // network send may happen.
        if (Preferences.getPushToken(context).length() == 0) {
            String token = GoogleCloudMessaging.getInstance(context).register(Constant.SENDER_ID);
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                // Also sends the NOTIF_PUSH preference, which is true when never set.
                Network.getData(Constant.getTokenPushSendURL(context, token, deviceId, Preferences.get(context).getBoolean(Constant.NOTIF_PUSH, true)));
                // The token is stored only after the send returns, so a failed send leaves it
                // empty and the next login tries again.
                Preferences.setPushToken(context, token);
            } catch (IOException | URISyntaxException e) {
                // Failures are only logged; the login still counts as done.
                e.printStackTrace();
            }
        }
    }

    private class AsyncCallWSLogin extends AsyncTask<String, Void, StatusUserLogin> {

        /**
         * Stays null if the fragment had no activity when the task started.
         */
        private Dialog monDialog;

        @Override
        protected void onPreExecute() {
            if (getActivity() != null) {
                monDialog = FastDialog.showProgressDialog(getActivity(), getString(R.string.popup_info_wait));
                monDialog.show();
            }
        }

        @Override
        protected StatusUserLogin doInBackground(String... params) {
            Context context = getActivity();
            if (context == null) {
                // A null result makes onPostExecute show the generic service error, if the
                // fragment is still attached.
                return null;
            }
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("email", params[0]));
                nameValuePairs.add(new BasicNameValuePair("password", params[1]));
                // The salon id is appended to the URL, so the login is scoped to the salon stored
                // in Preferences.
                HttpResponse streamData = Network.postData(Constant.URL_WS_APP_CLIENT_LOGIN + Preferences.getCommercant(context).getId(), nameValuePairs);
                // Any status other than 200 is handled like a network failure.
                if (streamData.getStatusLine().getStatusCode() != 200) {
                    return null;
                }
                Reader reader = new InputStreamReader(streamData.getEntity().getContent());
                // Malformed JSON throws JsonParseException, which is caught below like an
                // IOException.
                StatusUserLogin status = new Gson().fromJson(reader, StatusUserLogin.class);
                reader.close();
                // The status is compared ignoring case, so "OK" counts as success too.
                if (status.getStatus().equalsIgnoreCase("ok")) {
                    User user = status.getUser();
                    // The password is set before storing so the saved user carries it.
                    user.setPassword(params[1]);
                    Preferences.setUser(context, user);
                    Preferences.setUserToken(context, status.getToken_secu());
                    Preferences.setLastLoginUser(context, user.getId());
                    registerPush(context);
                }
                return status;
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(StatusUserLogin result) {
            if (monDialog != null) {
                // The dialog is dismissed before the attachment check so it never outlives the
                // task.
                monDialog.cancel();
            }
            if (getActivity() == null) {
                return;
            }
            if (result == null) {
                FastDialog.showDialog(getActivity(), 1, getString(R.string.popup_erreur_ws));
            } else if (!result.getStatus().equalsIgnoreCase("ok")) {
                FastDialog.showDialog(getActivity(), 1, result.getMessage());
            } else if ("rdv".equals(MainTabsActivity.tabAccount.getTag())) {
                MainTabsActivity.tabRDV.performClick();
            } else {
                MainTabsActivity.tabAccountInformations.performClick();
            }
        }
    }
}
