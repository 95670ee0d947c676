/*
 * Loads the message history for the stored merchant and user, and lists it. When the view is
 * created, the fragment checks that both ids exist and that the network is available. It then runs
 * AsyncCallWSLastMessage, which shows a progress dialog and fetches JSON in the background. The
 * JSON is parsed with Gson into StatusLastBonPlan. On the UI thread, the task fills the ListView
 * with AdapterLastMessage or shows an error dialog.
 */
package com.quaroro.client.ui.lastmessage;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quaroro.client.R;
import com.quaroro.client.backend.status.StatusLastBonPlan;
import com.quaroro.client.layout.AdapterLastMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;

import utils.FastDialog;
import utils.Network;
import utils.Preferences;

public class LastMessageFragment extends Fragment {
    private ListView listViewMessage;
    /**
     * Context captured in onAttach; it is used for the Preferences lookups and as the adapter's
     * context.
     */
    private Context mActivity;

    @Override
    public void onAttach(Context activity) {
    	this.mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.last_message_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	listViewMessage = (ListView) getActivity().findViewById(R.id.listViewMessage);
    	
    	// A missing merchant, a null merchant id, a missing user or a user id of 0 skips the
    	// request. The list then stays empty and no dialog is shown.
    	if (Preferences.getCommercant(mActivity) == null || Preferences.getCommercant(mActivity).getId() == null || Preferences.getUser(mActivity) == null || Preferences.getUser(mActivity).getId() == 0) {
    		// do nothing
    	}
    	else {
	    	// The merchant id goes first and the user id second, converted to a string;
	    	// doInBackground relies on this order.
	    	if (Network.isNetworkAvailable(getActivity()))
	    		new AsyncCallWSLastMessage().execute(Preferences.getCommercant(getActivity()).getId(), Integer.valueOf(Preferences.getUser(mActivity).getId()).toString());
	    	else
	    		FastDialog.showDialog(getActivity(), 1, getString(R.string.popup_erreur_connexion));
    	}

        super.onViewCreated(view, savedInstanceState);
    }
    
    /**
     * Takes the merchant id and user id as params[0] and params[1], and returns the parsed status
     * or null on failure.
     */
    private class AsyncCallWSLastMessage extends AsyncTask<String, Void, StatusLastBonPlan> {
    	private Dialog monDialog;
    	
    	@Override
    	protected void onPreExecute() {
    		// A detached fragment has no activity, so no progress dialog is created; onPostExecute
    		// handles the null dialog.
    		if (getActivity() != null) {
    			monDialog = FastDialog.showProgressDialog(getActivity(), getString(R.string.popup_info_wait));
    			// A failure to show the dialog is only logged, and the request still runs.
    			try {
    				monDialog.show();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}

    	@Override
    	protected StatusLastBonPlan doInBackground(String... params) {
    		StatusLastBonPlan statusInformations;
    		GsonBuilder gsonb;
    		Gson gson;
    		Reader isr;
    		try {
    			// If the response code is not 200, this freshly built status is returned instead
    			// of null.
    			statusInformations = new StatusLastBonPlan();
    			gsonb = new GsonBuilder();
    			gson = gsonb.create();

    	    	HttpResponse responseData = null;
    	    	Log.e("url", "https://backend.example/user/last_bon_plan/" + params[0] + "/" + params[1]);
    	    	responseData = Network.getData("https://backend.example/user/last_bon_plan/" + params[0] + "/" + params[1]);
    	    	if (responseData.getStatusLine().getStatusCode() == 200) {
	    			isr = new InputStreamReader(responseData.getEntity().getContent());
	    			statusInformations = gson.fromJson(isr, StatusLastBonPlan.class);
	    			isr.close();
    	    	}
	    	} catch (IllegalStateException e) {
	    		e.printStackTrace();
	    		return null;
	    	} catch (IOException | JsonParseException e) {
	    		e.printStackTrace();
	    		return null;
	    	} catch (URISyntaxException e) {
	    		e.printStackTrace();
	    		return null;
	    	}
    		return statusInformations;
    	}	

    	@Override
    	protected void onPostExecute(StatusLastBonPlan result) {
    		// The dialog is cancelled before the activity check, so it is dismissed even if the
    		// fragment has detached.
    		if (monDialog != null)
    			try {
    				monDialog.cancel();
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
    		if (getActivity() != null) {
    			// Success requires a status equal to "ok", compared case-insensitively.
    			if (result == null || result.getStatus().equalsIgnoreCase("ok") == false)
    				FastDialog.showDialog(getActivity(), 1, getString(R.string.popup_erreur_ws));
    			else {
    				// A null or empty history leaves the list unchanged and shows no message.
    				if (result.getHistorique() != null && result.getHistorique().length > 0) {
    					AdapterLastMessage mAdapter = new AdapterLastMessage(mActivity, R.layout.last_message_row, result.getHistorique());
    					listViewMessage.setAdapter(mAdapter);
    				}
    			}
    		}
    	}
    }
}
