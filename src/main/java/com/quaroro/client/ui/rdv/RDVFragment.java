/*
 * Shows the signed-in user's appointments with the current merchant in a list and lets the user
 * open one, delete one or upload a photo for one. When the view is created, the appointment button
 * is wired up and updateList starts a background task. That task refreshes the stored blacklist
 * flag, fetches the appointments and binds them to the ListView with tap and long-press handlers.
 * A long press opens a confirmation whose positive button runs a delete task, and that task
 * reloads the list on success. Photo upload happens in two steps: the static
 * actionOnActivityResult records an appointment id, then the next onResume encodes the saved image
 * and posts it. All three tasks show a wait dialog in onPreExecute and cancel it in onPostExecute.
 */
package com.quaroro.client.ui.rdv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.quaroro.client.R;
import com.quaroro.client.backend.data.User;
import com.quaroro.client.backend.status.StatusBlacklisted;
import com.quaroro.client.backend.status.StatusRendezvousDelete;
import com.quaroro.client.backend.status.StatusRendezvousListe;
import com.quaroro.client.backend.status.StatusUserPhotoUpdate;
import com.quaroro.client.layout.AdapterRendezvous;
import com.quaroro.client.ui.maintabs.MainTabsActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

import utils.Base64;
import utils.FastDialog;
import utils.Network;
import utils.Preferences;

public class RDVFragment extends Fragment {

	ListView listViewRendezvous;

	/**
	 * Request code that actionOnActivityResult matches; results that arrive with any other code
	 * are ignored.
	 */
	public static final int RESULT_APN = 1001;

	/**
	 * Host activity captured at attach time. The dialogs, onResume (for the package name) and the
	 * list task's first-appointment preference read it instead of getActivity().
	 */
	Activity mActivity;

	/**
	 * True while the delete confirmation is open, and the list's tap handler does nothing while it
	 * is set. Both dialog buttons reset it.
	 */
	boolean isDeleting = false;

	/**
	 * Static so the flag set by the static actionOnActivityResult survives until an instance's
	 * onResume reads it. It is set together with client_rd_id and cleared together with it.
	 */
	private static boolean isSendingPicture = false;

	private static String client_rd_id;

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Removes any leftover "FROM" marker from the shared bundle each time the view is built.
		// The not-signed-in branch of the button handler writes it again when needed.
		Bundle bundle = MainTabsActivity.getBundle();
		if (bundle.containsKey("FROM")) {
			bundle.remove("FROM");
		}

		View view = inflater.inflate(R.layout.rdv_fragment, container, false);
		return view;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Clic sur RDV
		getActivity().findViewById(R.id.buttonRendezVous).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View view) {
						// Proceeds only if a user is stored and has a non-zero id. A blacklisted
						// user gets a dialog, and any other signed-in user is sent to step one by
						// clicking that tab.
						if (Preferences.getUser(getActivity()) != null
								&& Preferences.getUser(getActivity()).getId() != 0) {
							if (Preferences.getUser(getActivity())
									.isIs_blacklisted()) {
								FastDialog
										.showDialog(
												getActivity(),
												1,
												getString(R.string.rdv_activity_dialog_blacklisted));
							} else {
								// User Ok
								MainTabsActivity.tabRDVEtape1.performClick();
							}
						} else {
							// Sauvegarde du source
							MainTabsActivity.getBundle().putString("FROM",
									"RDVFragment");

							FastDialog
									.showDialog(
											getActivity(),
											1,
											getString(R.string.popup_info_register_needed),
											getString(R.string.account_connect),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// "Connect" tags the account tab with "rdv" and
													// clicks it. "Create" tags the same tab with
													// "create" but clicks the account-information tab
													// instead.
													MainTabsActivity.tabAccount
															.setTag("rdv");
													MainTabsActivity.tabAccount
															.performClick();
												}
											},
											getString(R.string.account_create),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													MainTabsActivity.tabAccount
															.setTag("create");
													MainTabsActivity.tabAccountInformations
															.performClick();
												}
											});
						}
					}

				});

		// Looked up before updateList runs, because the list task's onPostExecute sets the adapter
		// on this field.
		listViewRendezvous = (ListView) getActivity().findViewById(
				R.id.listViewRendezvous);

		// Update list
		updateList();

		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * With no network, shows a connection-error dialog. Otherwise it needs a stored merchant with
	 * a non-null id and a stored user with a non-zero id. It passes both ids as strings, so
	 * merchant "M1" and user 42 become params ["M1", "42"]. If either is missing, it only shows
	 * textViewMessage and leaves the current list untouched.
	 */
	private void updateList() {
		if (Network.isNetworkAvailable(getActivity())) {
			if (Preferences.getCommercant(getActivity()) != null
					&& Preferences.getCommercant(getActivity()).getId() != null
					&& Preferences.getUser(getActivity()) != null
					&& Preferences.getUser(getActivity()).getId() != 0) {
				// User Ok
				getActivity().findViewById(R.id.textViewMessage).setVisibility(
						View.GONE);

				new AsyncCallWSRendezvousListe().execute(Preferences
						.getCommercant(getActivity()).getId(),
						Integer.valueOf(
								Preferences.getUser(getActivity()).getId())
								.toString());
			} else {
				getActivity().findViewById(R.id.textViewMessage).setVisibility(
						View.VISIBLE);
			}
		} else {
			FastDialog.showDialog(getActivity(), 1,
					getString(R.string.popup_erreur_connexion));
		}
	}

	/**
	 * Sets isDeleting before the dialog appears. The dialog is not cancelable, so only one of its
	 * two buttons can close it, and each button clears the flag.
	 */
	private void deleteDialog(final String idRdv) {

		isDeleting = true;

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_delete,
				(ViewGroup) getActivity().findViewById(R.id.layout_root));

		AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());
		adBuilder.setCancelable(false);
		adBuilder.setPositiveButton(getString(R.string.valider),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isDeleting = false;

						// The flag is cleared before the network check, so the list accepts taps
						// again even when no delete request is sent.
						if (Network.isNetworkAvailable(getActivity())) {
							new AsyncCallWSRendezvousDelete().execute(idRdv);
						} else {
							if (getActivity() != null) {
								FastDialog.showDialog(getActivity(),
										1,
										getString(R.string.popup_erreur_connexion));
							}
						}

					}
				});
		adBuilder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isDeleting = false;
						dialog.dismiss();
					}
				});
		adBuilder.setView(layout);
		AlertDialog dialog = adBuilder.create();
		dialog.show();
	}

	/**
	 * Only records state: when the code matches and the extras carry a non-null client_rd_id, it
	 * stores that id and raises isSendingPicture. The upload itself waits for the next onResume.
	 */
	public static void actionOnActivityResult(int requestCode, int resultCode,
			Intent data) {

		if (requestCode == RESULT_APN) {
			if (data != null && data.getExtras() != null
					&& data.getExtras().getString("client_rd_id") != null) {
				isSendingPicture = true;
				client_rd_id = data.getExtras().getString("client_rd_id");
			}
		}

	}

	@Override
	public void onResume() {

		Log.e("onResume", "isSendingPicture: " + isSendingPicture);

		// Builds the image path from external storage, for example
		// <storage>/Android/data/com.quaroro.client/piture.jpeg, Base64-encodes that file and
		// sends it with the stored id. If reading the file throws IOException, nothing is
		// uploaded. The flag and id are cleared in both cases, so later resumes do not retry.
		if (isSendingPicture) {
			try {

				new AsyncCallWSUploadPhotoUpdateTask().execute(Base64
						.encodeFromFile(Environment
								.getExternalStorageDirectory()
								+ File.separator
								+ "Android"
								+ File.separator
								+ "data"
								+ File.separator
								+ mActivity.getPackageName() + "/piture.jpeg"),
						client_rd_id);

			} catch (IOException e1) {
				e1.printStackTrace();
			}

			isSendingPicture = false;
			client_rd_id = null;
		}

		super.onResume();
	}

	/**
	 * Shows the appointment's full description. When an id is given, the photo view is made
	 * visible and loaded by AQuery with memory and file caching both off.
	 */
	private void dialogInformations(String text, String client_rd_id) {

		View layout = mActivity.getLayoutInflater().inflate(
				R.layout.dialog_informations, null);

		TextView textViewInformations = (TextView) layout
				.findViewById(R.id.textViewInformations);
		textViewInformations.setText(text);

		if (client_rd_id != null) {
			// View Photo
			Calendar calendar = Calendar.getInstance();
			AQuery aq = new AQuery(mActivity);
			// The time query parameter carries the current millis, so id "17" gives
			// ".../17.jpeg?time=<millis>" and each opening requests a distinct URL.
			aq.id(layout.findViewById(R.id.imageViewPhoto))
					.image(Network.rebase(String
							.format("https://backend.example/images/client_suggestion/%s.jpeg?time=%s",
									client_rd_id, calendar.getTimeInMillis())),
							false, false);
			layout.findViewById(R.id.imageViewPhoto).setVisibility(View.VISIBLE);
		}

		AlertDialog.Builder adBuilder = new AlertDialog.Builder(mActivity);
		adBuilder.setTitle(getString(R.string.rdv_activity_dialog_title));
		adBuilder.setCancelable(true);
		adBuilder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		adBuilder.setView(layout);
		AlertDialog dialog = adBuilder.create();
		dialog.show();
	}

	/**
	 * Shown at most once. The list task calls it only while the first-appointment preference is
	 * true and the list is non-empty, then clears that preference.
	 */
	private void dialogSuggestion() {

		View layout = mActivity.getLayoutInflater().inflate(
				R.layout.dialog_suggestions, null);

		AlertDialog.Builder adBuilder = new AlertDialog.Builder(mActivity);
		adBuilder.setTitle(getString(R.string.rdv_activity_dialog_title));
		adBuilder.setCancelable(true);
		adBuilder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		adBuilder.setView(layout);
		AlertDialog dialog = adBuilder.create();
		dialog.show();
	}

	/* --- Threads --- */

	private class AsyncCallWSRendezvousListe extends
			AsyncTask<String, Void, StatusRendezvousListe> {

		/**
		 * Stays null if the activity was gone in onPreExecute, which is why onPostExecute checks
		 * it before cancelling.
		 */
		private Dialog monDialog;

		@Override
		protected void onPreExecute() {

			if (getActivity() != null) {
				// Attente
				monDialog = FastDialog.showProgressDialog(getActivity(),
						getString(R.string.popup_info_wait));
				try {
					monDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Sends two POSTs in sequence, each carrying the user token, to URLs ending in /<merchant
		 * id>/<user id>. If the blacklist reply is not 200, that step is skipped and the listing
		 * still runs. A non-200 listing, a missing activity, or an I/O, state or JSON error yields
		 * null, which onPostExecute reports as a service error.
		 */
		@Override
		protected StatusRendezvousListe doInBackground(String... params) {
			try {

				StatusBlacklisted statusBlacklisted = null;
				StatusRendezvousListe statusRendezvousListe = null;
				GsonBuilder builder = new GsonBuilder();

				Gson gson = builder.create();

				if (getActivity() != null) {

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs
							.add(new BasicNameValuePair("token_secu",
									Preferences.getUserToken(getActivity())));

					// Blacklisted
					HttpResponse streamData = Network
							.postData("https://backend.example"
									+ "/user/is_blacklisted/" + params[0] + "/"
									+ params[1], nameValuePairs);
					if (streamData.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {

						Reader reader = new InputStreamReader(streamData
								.getEntity().getContent());

						statusBlacklisted = gson.fromJson(reader,
								StatusBlacklisted.class);
						reader.close();

						// Failures while saving the flag are caught here, so they cannot stop the
						// appointment listing. This includes a null parse result from an empty
						// body.
						try {
							if (Preferences.getUser(getActivity()) != null) {
								User user = Preferences.getUser(getActivity());
								user.setIs_blacklisted(statusBlacklisted
										.isIs_blacklisted());
								Preferences.setUser(getActivity(), user);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Liste rendez-vous
					streamData = Network.postData("https://backend.example"
							+ "/user/rds_by_client/" + params[0] + "/"
							+ params[1], nameValuePairs);

					Log.e("url", "https://backend.example" + "/user/rds_by_client/"
							+ params[0] + "/" + params[1]);

					if (streamData.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {

						Reader reader = new InputStreamReader(streamData
								.getEntity().getContent());

						statusRendezvousListe = gson.fromJson(reader,
								StatusRendezvousListe.class);
						reader.close();
					}
				}

				return statusRendezvousListe;

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException | JsonParseException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(final StatusRendezvousListe result) {

			if (monDialog != null) {
				try {
					monDialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (getActivity() != null) {

				if (result != null) {
					if (result.getStatus().equalsIgnoreCase("ok")) {

						// The suggestion dialog appears before the list is bound, and the
						// preference is cleared so it never shows again.
						if (Preferences.getFirstRDV(mActivity)
								&& result.getRdv().size() > 0) {
							dialogSuggestion();
							Preferences.setFirstRDV(mActivity, false);
						}

						// The click handlers below capture this same result, so a position indexes
						// the list the adapter displays.
						AdapterRendezvous mAdapter = new AdapterRendezvous(
								getActivity(), R.layout.listrendezvous_row,
								result.getRdv());

						listViewRendezvous.setAdapter(mAdapter);
						listViewRendezvous.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							public void onItemClick(AdapterView<?> adapter,
									View v, final int position, long id) {
								onListItemClick(v, position, id);
							}

							private void onListItemClick(View v, int position,
									long id) {

								// Blocks the tap that can follow a long press: that handler
								// returns false, so the release may still be delivered as a click.
								if (!isDeleting) {
									// suggestion_photo is a string read with Boolean.valueOf: only
									// "true" in any letter case passes, while "1" or "yes" do not.
									// Only then is the id passed, so the photo is requested.
									if (result.getRdv().get(position)
											.getSuggestion_photo() != null
											&& Boolean.valueOf(result.getRdv()
													.get(position)
													.getSuggestion_photo())) {
										dialogInformations(
												result.getRdv()
														.get(position)
														.getDescription_complete(),
												result.getRdv().get(position)
														.getId());
									} else {
										dialogInformations(
												result.getRdv()
														.get(position)
														.getDescription_complete(),
												null);
									}
								}
							}
						});
						listViewRendezvous
								.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

									public boolean onItemLongClick(
											AdapterView<?> parent, View view,
											int position, long id) {

										// Opens the confirmation with the tapped appointment's id.
										// Returning false is what lets the tap guard above come
										// into play.
										deleteDialog(result.getRdv().get(position)
												.getId());

										return false;
									}
								});
					} else {
						FastDialog.showDialog(getActivity(),
								1, result.getMessage());
					}
				} else {
					FastDialog.showDialog(getActivity(),
							1,
							getString(R.string.popup_erreur_ws));
				}
			}
		}

	}

	/**
	 * Posts the single appointment id from params[0] with the user token. An "ok" status calls
	 * updateList, which starts a fresh list task rather than removing the row locally.
	 */
	private class AsyncCallWSRendezvousDelete extends
			AsyncTask<String, Void, StatusRendezvousDelete> {

		private Dialog monDialog;

		@Override
		protected void onPreExecute() {

			if (getActivity() != null) {
				// Attente
				monDialog = FastDialog.showProgressDialog(getActivity(),
						getString(R.string.popup_info_wait));
				try {
					monDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected StatusRendezvousDelete doInBackground(String... params) {
			try {
				StatusRendezvousDelete statusRendezvousDelete = null;
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();

				if (getActivity() != null) {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					nameValuePairs
							.add(new BasicNameValuePair("token_secu",
									Preferences.getUserToken(getActivity())));

					// A reply other than 200 leaves the result null, which shows up as the generic
					// service error.
					HttpResponse streamData = Network
							.postData("https://backend.example" + "/user/rd_delete/"
									+ params[0], nameValuePairs);
					if (streamData.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {

						Reader reader = new InputStreamReader(streamData
								.getEntity().getContent());

						statusRendezvousDelete = gson.fromJson(reader,
								StatusRendezvousDelete.class);
						reader.close();
					}
				}
				return statusRendezvousDelete;

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException | JsonParseException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(final StatusRendezvousDelete result) {

			if (monDialog != null) {
				try {
					monDialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (getActivity() != null) {

				if (result != null) {
					if (result.getStatus().equalsIgnoreCase("ok")) {
						updateList();
					} else {
						FastDialog.showDialog(getActivity(),
								1, result.getMessage());
					}
				} else {
					FastDialog.showDialog(getActivity(),
							1,
							getString(R.string.popup_erreur_ws));
				}
			}
		}

	}

	/**
	 * params[0] is the Base64 image and params[1] the appointment id. The target URL ends in
	 * /<merchant id>/<user id>/<appointment id>, with both ids read again from preferences.
	 */
	private class AsyncCallWSUploadPhotoUpdateTask extends
			AsyncTask<String, Void, StatusUserPhotoUpdate> {

		private Dialog monDialog;

		@Override
		protected void onPreExecute() {

			if (getActivity() != null) {
				// Attente
				monDialog = FastDialog.showProgressDialog(getActivity(),
						getString(R.string.popup_info_wait));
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
				StatusUserPhotoUpdate statusUserPhotoUpdate = null;
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						8);

				// The image is added before the activity check. If the activity is gone, no
				// request is sent and the task returns null.
				nameValuePairs.add(new BasicNameValuePair("img_64", "" + params[0]));

				if (getActivity() != null) {
					nameValuePairs
							.add(new BasicNameValuePair("token_secu",
									Preferences.getUserToken(getActivity())));

					Log.e("url", "https://backend.example"
							+ "/user/client_photo_suggest_update/"
							+ Preferences.getCommercant(getActivity()).getId()
							+ "/"
							+ Preferences.getUser(getActivity()).getId() + "/"
							+ params[1]);

					HttpResponse streamData = Network
							.postData(
									"https://backend.example"
											+ "/user/client_photo_suggest_update/"
											+ Preferences.getCommercant(
													getActivity()).getId()
											+ "/"
											+ Preferences.getUser(getActivity())
													.getId() + "/" + params[1],
									nameValuePairs);
					if (streamData.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {

						Reader reader = new InputStreamReader(streamData
								.getEntity().getContent());

						statusUserPhotoUpdate = gson.fromJson(reader,
								StatusUserPhotoUpdate.class);
						reader.close();
					}
				}
				return statusUserPhotoUpdate;

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException | JsonParseException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(final StatusUserPhotoUpdate result) {

			if (monDialog != null) {
				try {
					monDialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (getActivity() != null) {

				if (result != null) {
					// On "ok" the server's message is shown as a long toast, and the list is
					// reloaded so the photo flag reflects the upload.
					if (result.getStatus().equalsIgnoreCase("ok")) {
						Toast.makeText(getActivity(), result.getMessage(),
								Toast.LENGTH_LONG).show();
						updateList();
					} else {
						FastDialog.showDialog(getActivity(),
								1, result.getMessage());
					}
				} else {
					FastDialog.showDialog(getActivity(),
							1,
							getString(R.string.popup_erreur_ws));
				}
			}
		}

	}
}
