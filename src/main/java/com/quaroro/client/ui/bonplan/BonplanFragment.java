/*
 * Shows the merchant's current deal and routes the user toward booking. The merchant stored in
 * Preferences supplies the deal title and text. The booking button always tags the shared
 * appointment tab of MainTabsActivity with "bonplan". If a user is signed in and not blacklisted,
 * it opens that tab; a blacklisted user gets a warning dialog instead. Anyone not signed in is
 * offered to connect or create an account, and the choice opens an account tab.
 */
package com.quaroro.client.ui.bonplan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaroro.client.R;
import com.quaroro.client.backend.data.Commercant;
import com.quaroro.client.ui.maintabs.MainTabsActivity;

import utils.FastDialog;
import utils.Preferences;

public class BonplanFragment extends Fragment {
	private Commercant cm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bonplan_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The merchant is re-read from Preferences each time the view is created, so the texts
		// follow the latest stored merchant.
		this.cm = Preferences.getCommercant(getActivity());

		// The views are found through the activity rather than the inflated view, so this
		// fragment's layout must already be attached to the activity's view tree here.
		TextView bp_title = (TextView) getActivity().findViewById(R.id.bp_title);
		TextView bp_text = (TextView) getActivity().findViewById(R.id.bp_text);

		bp_title.setText(cm.getBonplanTitre());
		bp_text.setText(cm.getBonplanContenu());
		
		getActivity().findViewById(R.id.buttonRendezVous).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is set before any check, so it stays on the appointment tab even when a
				// dialog is shown instead of switching tabs.
				MainTabsActivity.tabRDVEtape1.setTag("bonplan");
				// A stored user whose id is 0 counts as not signed in, the same as having no user.
				if (Preferences.getUser(getActivity()) != null && Preferences.getUser(getActivity()).getId() != 0) {
					if (Preferences.getUser(getActivity()).isIs_blacklisted() == true)
						FastDialog.showDialog(getActivity(), 1,
							getString(R.string.rdv_activity_dialog_blacklisted));
					else
						MainTabsActivity.tabRDVEtape1.performClick();
				}
				else {
					FastDialog.showDialog(getActivity(), 1,
							getString(R.string.popup_info_register_needed),
							getString(R.string.account_connect),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The "rdv" tag tells the account tab that a booking was
									// interrupted.
									MainTabsActivity.tabAccount.setTag("rdv");
									MainTabsActivity.tabAccount.performClick();
								}
							},
							getString(R.string.account_create), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The "create" tag goes on the account tab, while the click
									// goes to the account-informations tab.
									MainTabsActivity.tabAccount.setTag("create");
									MainTabsActivity.tabAccountInformations.performClick();
								}
							});
				}
			}
		});
		
		super.onViewCreated(view, savedInstanceState);
	}
}
