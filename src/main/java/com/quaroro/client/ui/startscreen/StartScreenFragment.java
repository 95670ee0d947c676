/*
 * Shows a start screen where the user enters a merchant phone number, sends it to a web service,
 * and on success saves the returned merchant data through Preferences before opening
 * MainTabsActivity or a prompt. onActivityCreated wires the validate button to
 * AsyncCallWSConnection and fills the ScrollSelector from the stored merchant access list, so a
 * number used before can be picked. It also shows any stored push message. The access list written
 * after each successful call is the list read back into the selector on the next start, and
 * itemsCommercant is shared between onActivityCreated and the selector listener.
 */
package com.quaroro.client.ui.startscreen;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quaroro.client.R;
import com.quaroro.client.backend.data.Commercant;
import com.quaroro.client.backend.status.StatusConnexion;
import com.quaroro.client.ui.common.ScrollSelector;
import com.quaroro.client.ui.maintabs.MainTabsActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpResponse;

import utils.FastDialog;
import utils.Network;
import utils.Preferences;

public class StartScreenFragment extends Fragment {

	/**
	 * Filled in onActivityCreated from Preferences. The selector listener indexes into it by
	 * position, so it must hold the same items, in the same order, as those given to the
	 * ScrollSelector.
	 */
	List<Commercant> itemsCommercant ;

    public StartScreenFragment() {
    }

    /**
     * Looks the view up on every call. getView() is null before onCreateView has returned and
     * after the view is destroyed, so calling this outside that window throws.
     */
    public ScrollSelector getScrollSelector() {
        return (ScrollSelector) getView().findViewById(R.id.scrollSelector);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(
                R.layout.startscreen_fragment, container, false
        );
        return rootView;
    }

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		// getView() can be used here because onActivityCreated runs after onCreateView has
		// returned the layout.
		Button valid = (Button) getView().findViewById(R.id.addcommerce_valid);
		final EditText addcommerce_phone = (EditText) getView().findViewById(R.id.addcommerce_phone);
		valid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Three outcomes: without a network the connection-error dialog shows, an empty
				// field shows the phone-number error, and otherwise the task runs.
				if (Network.isNetworkAvailable(getActivity())) {
					if (addcommerce_phone.getText().toString().length()>0) {
						if (Network.isNetworkAvailable(getActivity())) {
							AsyncCallWSConnection task = new AsyncCallWSConnection();
							// Inner spaces are removed, so "12 34 56" is sent as "123456". A field
							// holding only spaces passes the length check above and is sent as an
							// empty code.
							String code = addcommerce_phone.getText().toString().trim().replace(" ", "");
							// A new task is made on each click because an AsyncTask instance can
							// be executed only once. doInBackground runs off the main thread,
							// while onPreExecute and onPostExecute run on it.
							task.execute(code);
						} else {
							FastDialog.showDialog(
									getActivity(),
									1,
									getString(R.string.popup_erreur_connexion),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});
						}
					} else {
						FastDialog.showDialog(
								getActivity(),
								1,
								getString(R.string.popup_erreur_connexion_phone_number));
					}
				} else {
					FastDialog.showDialog(
							getActivity(),
							1,
							getString(R.string.popup_erreur_connexion));
				}
			}

		});

		if (getScrollSelector() != null) {
            getScrollSelector().setVisibility(View.VISIBLE);
            // Reread on each activity creation, so a merchant added by a successful call appears
            // in the selector on the next start.
            itemsCommercant = Preferences.getCommercantAccessList(getActivity());

            if(itemsCommercant != null && itemsCommercant.size() > 0) {
                getScrollSelector().setVisibility(View.VISIBLE);
	            getScrollSelector().setItems(itemsCommercant);
                // Picking an item only copies that merchant's phone into the field and shows its
                // name; the user still presses the button to connect.
                getScrollSelector().setOnItemSelectListener(new ScrollSelector.OnItemSelectListener() {

                    @Override
                    public void onItemSelect(final ScrollSelector.ScrollSelectorItem item, final int itemIndex) {
	                    // itemIndex is the position in itemsCommercant as passed to setItems.
	                    addcommerce_phone.setText(itemsCommercant.get(itemIndex).getTel());
	                    Toast.makeText(getActivity(), itemsCommercant.get(itemIndex).getEnseigne(), Toast.LENGTH_SHORT).show();
                    }

                });

            }
            else {
                // INVISIBLE keeps the selector's space in the layout, unlike GONE.
                getScrollSelector().setVisibility(View.INVISIBLE);
            }

        }
		
		// A stored push message is shown, together with its photo when one is stored too. Nothing
		// here clears these values, so they show again each time this runs.
		if (Preferences.getPushMessage(getContext())!=null) {
			if (Preferences.getPushPhoto(getContext())!=null)
				FastDialog.displayNotificationMessageAndPhoto(getContext(), Preferences.getPushMessage(getContext()), Preferences.getPushPhoto(getContext()));
			else
				FastDialog.displayNotificationMessage(getContext(),Preferences.getPushMessage(getContext()));
		}

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Fetches the merchant for the entered code. onPostExecute stores the returned data when the
	 * status is ok, and decides between a dialog and MainTabsActivity.
	 */
	private class AsyncCallWSConnection extends
			AsyncTask<String, Void, StatusConnexion> {

		/**
		 * Created in onPreExecute and cancelled in onPostExecute. It stays null when the fragment
		 * had no activity as the task started.
		 */
		private Dialog monDialog;

		@Override
		protected void onPreExecute() {
			// getActivity() is null while the fragment is detached, and then no dialog is made.
			if(getActivity()!=null){
                monDialog = FastDialog.showProgressDialog(getActivity(),
                        getString(R.string.popup_info_wait));
				// Any exception from show() is printed, and the request still runs.
				try {
					monDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected StatusConnexion doInBackground(String... params) {
			try {
				StatusConnexion connexion = new StatusConnexion();
				final GsonBuilder builder = new GsonBuilder();
				final Gson gson = builder.create();
				// Uri.encode percent-escapes the code so characters such as "+" reach the server
				// inside the path segment.
				String url = "https://client.example/user/connexion_commercant_tel/"+ Uri.encode(params[0]);
				HttpResponse streamData = Network.getData(url);

				if (streamData.getStatusLine().getStatusCode() == 200) {
					Reader reader = new InputStreamReader(streamData.getEntity()
							.getContent());
					// The whole response body is bound to StatusConnexion by field name.
					connexion = gson.fromJson(reader, StatusConnexion.class);
					reader.close();

					return connexion;
				} else {
					connexion.setStatus("error");

					return connexion;
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException | JsonParseException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final StatusConnexion result) {
			// dismiss dialog
			if (monDialog != null) {
				// Any exception from cancel() is printed, so the result below is still handled.
				try {
					monDialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The fragment may have been detached during the request; then nothing is stored or
			// shown.
			if (getActivity() != null) {
				// traitement
				if (result != null && result.getStatus().equalsIgnoreCase("ok")) {
					// The returned merchant is first merged into the access list that feeds the
					// selector. It is then saved as the current merchant, along with the Periodes,
					// CategoriePrestation, Prestations and Personnels data.
					Preferences.setCommercantAccessList(getActivity(), result.getCommercant());
					Preferences.setCommercant(getActivity(), result.getCommercant());
					Preferences.setPeriodes(getActivity(), result.getPeriodes());
					Preferences.setCategoriePrestation(getActivity(), result.getCategorie_prestation());
					Preferences.setPrestations(getActivity(), result.getPrestations());
					Preferences.setPersonnels(getActivity(), result.getPersonnels());

					// A merchant with isAncien set gets a two-button dialog: the first opens a
					// store page, and the second finishes the activity. Any other merchant goes
					// straight to MainTabsActivity.
					if (result.getCommercant() != null && result.getCommercant().isAncien()==true) {
					    FastDialog.showDialog(getContext(), 1, getString(R.string.dialog_message_new_application),"OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // A market: URI needs an installed store app. When none
                                    // handles it, ActivityNotFoundException leads to the same page
                                    // over https.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.quaroro.clientrdv")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.quaroro.clientrdv")));
                                }
                            }
                        },"Quitter", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Checked again because the dialog can be clicked after the
                                // fragment has detached.
                                if(getActivity()!=null)
                                getActivity().finish();

                            }
                        });

                    } else {
                        startActivity(new Intent(getActivity(), MainTabsActivity.class));
                    }
				} else {
					try {
						// Code "510" shows the server's own message. Any other failure, including
						// a null result, shows the generic web service error. The try also catches
						// a null getCode() and any failure to show the dialog.
						if (result != null && result.getCode().equalsIgnoreCase("510")) {
							FastDialog.showDialog(
									getActivity(),
									1,
									result.getMessage());
						} else {
							FastDialog.showDialog(
									getActivity(),
									1,
									getString(R.string.popup_erreur_ws));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	

}
