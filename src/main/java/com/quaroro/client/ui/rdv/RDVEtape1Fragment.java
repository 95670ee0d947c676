/*
 * Drives a booking screen on which the user picks a date, one of that weekday's opening periods,
 * up to five services (each chosen as a category and then a service inside it) and an optional
 * staff member, then asks a web service for a free slot. Choosing a date goes through updateDate,
 * which calls setPeriode. setPeriode fills the period spinner and sets the shared fields periodes,
 * heure_debut, heure_fin and periodeSelected. The spinner listeners keep the prestation_idN,
 * categorie_prestation_positionN and personnel_id fields current. The verify button checks these
 * fields and starts AsyncCallWSVerifyDisponibility. On a positive answer, that task packs them
 * into a RendezvousDisponibilite, hands it to the second tab through the tab's tag and switches to
 * that tab.
 */
package com.quaroro.client.ui.rdv;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaroro.client.R;
import com.quaroro.client.backend.data.CategoriePrestation;
import com.quaroro.client.backend.data.Disponibilite;
import com.quaroro.client.backend.data.Jour;
import com.quaroro.client.backend.data.Personnels;
import com.quaroro.client.backend.data.Prestations;
import com.quaroro.client.backend.data.RendezvousDisponibilite;
import com.quaroro.client.backend.status.StatusRendezvousDisponibilite;
import com.quaroro.client.layout.AdapterSpinnerCategoriePrestation;
import com.quaroro.client.layout.AdapterSpinnerPeriodes;
import com.quaroro.client.layout.AdapterSpinnerPersonnel;
import com.quaroro.client.layout.AdapterSpinnerPrestations;
import com.quaroro.client.ui.maintabs.MainTabsActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

import utils.FastDialog;
import utils.Network;
import utils.Preferences;

/**
 * Fragment holding all booking-step state in package-private fields that the anonymous listeners
 * and the inner AsyncTask read and write. onViewCreated finds every view through
 * getActivity().findViewById rather than through the inflated view, so the layout ids must be
 * reachable from the activity when it runs.
 */
public class RDVEtape1Fragment extends Fragment {

    /**
     * Opening periods for the selected weekday. setPeriode replaces this list and, when the
     * selected day is today, trims it. The verify button treats an empty list as a closed day.
     */
    List<Jour> periodes;
    Button buttonDate, bt_addCategoriePrestation;
    /**
     * date holds the chosen day as yyyy-MM-dd, or null when the last chosen day was in the past.
     * heure_debut and heure_fin come from the selected period and are joined to date with a space
     * to form the request's start and end. error is rebuilt on each check and shown in a dialog.
     */
    String date, heure_debut, heure_fin, personnel_id, error, periodeSelected;
    AdapterSpinnerPeriodes adapterPeriode;
    AdapterSpinnerPersonnel adapterPersonnel;
    /**
     * One list per service slot, rebuilt whenever that slot's category changes. Index 0 is a hint
     * entry with id "-1" and the category's services follow it, so spinner position p maps to
     * category service p-1.
     */
    List<Prestations> prestation1, prestation2, prestation3, prestation4, prestation5;
    /**
     * Id of the service selected in each slot, or "-1" for the hint entry. A slot whose category
     * was never chosen keeps null. The verify and request code only use the longest run of
     * positive ids starting at slot 1.
     */
    String prestation_id1, prestation_id2, prestation_id3, prestation_id4, prestation_id5;
    List<Personnels> personnels;
    /**
     * Containers for service slots 2 to 5. They are hidden in onViewCreated and revealed one at a
     * time by the add button, or directly when a stored service id is restored into them.
     */
    LinearLayout linearLayoutCategoriePrestation1, linearLayoutCategoriePrestation2, linearLayoutCategoriePrestation3, linearLayoutCategoriePrestation4, linearLayoutCategoriePrestation5;
    Spinner spinnerPrestations1, spinnerPrestations2, spinnerPrestations3, spinnerPrestations4, spinnerPrestations5;
    /**
     * Category spinner position per slot. 0 is the hint entry, so the add button reads a value
     * above 0 as "this slot has a real category".
     */
    int categorie_prestation_position1, categorie_prestation_position2, categorie_prestation_position3, categorie_prestation_position4, categorie_prestation_position5;

    /**
     * Date last applied by updateDate, with month zero-based as Calendar uses it. These fields
     * seed the date picker so it reopens on the previous choice.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Guards onDateSet so updateDate runs at most once for each picker shown. The button click
     * resets it and the first callback sets it, so any further delivery of the same callback is
     * ignored.
     */
    boolean fired = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rdv_etape1_fragment, container, false);
    }

    /**
     * Wires every control on the screen in order: closing message, add button, date picker, the
     * five category/service slot pairs with their help buttons and restorations, the deal
     * preselection, the staff spinner and the verify button. It ends by applying today's date so
     * the period spinner is filled before the user acts.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Preferences.getCommercant is called again for each check. The message text view is made
        // visible only when the stored merchant has a non-null closing message.
        if (getActivity() != null && Preferences.getCommercant(getActivity()) != null && Preferences.getCommercant(getActivity()).getMessageFermeture() != null) {
            getTextViewMessageFermeture().setText(Preferences.getCommercant(getActivity()).getMessageFermeture());
            getTextViewMessageFermeture().setVisibility(View.VISIBLE);
        }

        // Seeds year, month and day with today's date so the first opening of the picker starts
        // there, even before updateDate runs at the end of this method.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        bt_addCategoriePrestation = (Button) getActivity().findViewById(R.id.bt_addCategoriePrestation);
        linearLayoutCategoriePrestation1 = (LinearLayout) getActivity().findViewById(R.id.linearLayoutCategoriePrestation1);
        linearLayoutCategoriePrestation2 = (LinearLayout) getActivity().findViewById(R.id.linearLayoutCategoriePrestation2);
        linearLayoutCategoriePrestation3 = (LinearLayout) getActivity().findViewById(R.id.linearLayoutCategoriePrestation3);
        linearLayoutCategoriePrestation4 = (LinearLayout) getActivity().findViewById(R.id.linearLayoutCategoriePrestation4);
        linearLayoutCategoriePrestation5 = (LinearLayout) getActivity().findViewById(R.id.linearLayoutCategoriePrestation5);
        // Reveals the next hidden service slot. Before doing so it makes sure the last visible
        // slot already has a category chosen, which keeps the visible slots filled as a contiguous
        // run from slot 1.
        bt_addCategoriePrestation.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Log.e("click", "button");
                // Tests from slot 4 down to slot 1, so the first visible layout found is the
                // highest open slot. For example, with slots 1 and 2 visible and slot 2's category
                // still at the hint (position 0), the slot-2 error dialog is shown and nothing new
                // appears.
                if (linearLayoutCategoriePrestation4.getVisibility() == View.VISIBLE) {
                    if (categorie_prestation_position4 > 0) {
                        linearLayoutCategoriePrestation5.setVisibility(View.VISIBLE);
                        // Slot 5 is the last one, so the add button is removed once slot 5 is
                        // revealed.
                        bt_addCategoriePrestation.setVisibility(View.GONE);
                    } else {
                        FastDialog.showDialog(getActivity(), 1, getString(R.string.rdv_etape1_activity_popup_error_prestation_4));
                    }
                } else if (linearLayoutCategoriePrestation3.getVisibility() == View.VISIBLE) {
                    if (categorie_prestation_position3 > 0) {
                        linearLayoutCategoriePrestation4.setVisibility(View.VISIBLE);
                    } else {
                        FastDialog.showDialog(getActivity(), 1, getString(R.string.rdv_etape1_activity_popup_error_prestation_3));
                    }
                } else if (linearLayoutCategoriePrestation2.getVisibility() == View.VISIBLE) {
                    if (categorie_prestation_position2 > 0) {
                        linearLayoutCategoriePrestation3.setVisibility(View.VISIBLE);
                    } else {
                        FastDialog.showDialog(getActivity(), 1, getString(R.string.rdv_etape1_activity_popup_error_prestation_2));
                    }
                } else if (linearLayoutCategoriePrestation1.getVisibility() == View.VISIBLE) {
                    if (categorie_prestation_position1 > 0) {
                        linearLayoutCategoriePrestation2.setVisibility(View.VISIBLE);
                    } else {
                        FastDialog.showDialog(getActivity(), 1, getString(R.string.rdv_etape1_activity_popup_error_prestation_1));
                    }
                }

            }
        });

        buttonDate = (Button) getActivity().findViewById(R.id.buttonDate);
        buttonDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared on every click so the new dialog's first onDateSet is accepted.
                fired = false;
                DatePickerDialog dlg = new DatePickerDialog(getActivity(), new OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        if (!fired) {
                            fired = true;
                            // The fourth argument marks the call as coming from the picker. This
                            // method never branches on it.
                            updateDate(selectedYear, selectedMonth, selectedDay, true);
                        }
                    }
                }, year, month, day);
                // Shows the calendar view alongside the picker spinners, using the platform
                // DatePicker API.
                dlg.getDatePicker().setCalendarViewShown(true);
                dlg.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                dlg.show();
            }
        });


        // The category list begins with a hint entry built only from a label. Stored categories
        // are appended after it, so real categories sit at positions 1 and up. If reading the
        // stored categories throws, the list holds only the hint.
        final List<CategoriePrestation> categoriePrestation = new ArrayList<CategoriePrestation>();
        categoriePrestation.add(new CategoriePrestation(getString(R.string.rdv_etape1_activity_categorie_prestations_hint)));
        try {
            categoriePrestation.addAll(Preferences.getCategoriePrestation(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A single adapter over this list is shared by all five category spinners, so position i
        // means the same category in every slot and the restore loops can reuse index i for any
        // slot.
        final AdapterSpinnerCategoriePrestation adapterCategoriePrestations = new AdapterSpinnerCategoriePrestation(getActivity(), android.R.layout.simple_spinner_item, categoriePrestation);


        spinnerPrestations1 = (Spinner) getActivity().findViewById(R.id.spinnerPrestations1);
        final Spinner spinnerCategoriePrestations1 = (Spinner) getActivity().findViewById(R.id.spinnerCategoriePrestation1);
        spinnerCategoriePrestations1.setAdapter(adapterCategoriePrestations);
        // On each category change, this listener rebuilds slot 1's service list and installs a new
        // adapter and listener on the service spinner. If the category's tag carries a pending
        // index, it then preselects that service.
        spinnerCategoriePrestations1.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(
                    AdapterView<?> arg0, View arg1, int position,
                    long arg3) {

                final CategoriePrestation prestations = adapterCategoriePrestations.getItem(position);

                // Read by the add button to decide whether slot 2 may be opened.
                categorie_prestation_position1 = position;

                // A new list object is made each time. The help button and onNothingSelected read
                // the field, so they see the list of the current category.
                prestation1 = new ArrayList<Prestations>();
                prestation1.add(new Prestations("-1", getString(R.string.rdv_etape1_activity_prestations_hint)));

                // Each service is copied field by field into a new Prestations. Any exception,
                // such as the hint category having no service list, is caught and leaves the list
                // with only the "-1" entry.
                try {
                    List<Prestations> prestations_tmp = new ArrayList<Prestations>();
                    for (int i = 0; i < prestations.getPrestations().size(); i++) {
                        prestations_tmp.add(new Prestations(prestations.getPrestations().get(i).getId(),
                                prestations.getPrestations().get(i).getCommercantId(),
                                prestations.getPrestations().get(i).getNom(),
                                prestations.getPrestations().get(i).getDuree(),
                                prestations.getPrestations().get(i).getPrix(),
                                prestations.getPrestations().get(i).getNbrPersonne(),
                                prestations.getPrestations().get(i).getDescription(),
                                prestations.getPrestations().get(i).getPersonnelId()));
                    }


                    prestation1.addAll(prestations_tmp);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                final AdapterSpinnerPrestations adapterPrestations = new AdapterSpinnerPrestations(getActivity(), android.R.layout.simple_spinner_item, prestation1);
                spinnerPrestations1.setAdapter(adapterPrestations);
                // Keeps prestation_id1 in step with the service spinner. Picking the hint entry
                // stores "-1", which the verify button rejects for slot 1.
                spinnerPrestations1.setOnItemSelectedListener(new OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        Prestations prestations = adapterPrestations.getItem(position);
                        Log.e("onItemSelected", "2/ position: " + position);
                        prestation_id1 = prestations.getId();
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                        // Falls back to the hint entry's id "-1".
                        prestation_id1 = prestation1.get(0).getId();
                    }
                });

                Log.e("OK", "OKKK ???? ");
                // The category spinner's tag holds the index of the prestation to preselect
                if (spinnerCategoriePrestations1.getTag() != null && Integer.valueOf(spinnerCategoriePrestations1.getTag().toString()) >= 0) {
                    Log.e("OK", "OKKK ");
                    // The tag holds the service's index within its category, and the hint at
                    // position 0 shifts every service by one. For example, a tag of 2 selects
                    // spinner position 3, which is prestation1 index 3, the third service of the
                    // category.
                    spinnerPrestations1.setSelection(Integer.valueOf(spinnerCategoriePrestations1.getTag().toString()) + 1);
                    // Clearing the tag makes the preselection a one-off. Later manual category
                    // changes then open with the hint entry selected.
                    spinnerCategoriePrestations1.setTag(null);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                // Position 0 is the hint, so the add button will refuse to open slot 2.
                categorie_prestation_position1 = 0;
            }
        });


        // Shows the selected service's details in a dialog. It indexes prestation1 with the
        // spinner's selected position, which matches because the adapter was built over that same
        // list.
        getActivity().findViewById(R.id.buttonPrestationsHelp1).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // When a price is present the dialog shows name, price with a euro sign, duration
                // in minutes and description. Otherwise it shows only name and description.
                if (prestation1.get(spinnerPrestations1.getSelectedItemPosition()).getPrix() != null) {
                    FastDialog.showDialog(getActivity(), 1, prestation1.get(spinnerPrestations1.getSelectedItemPosition()).getNom()
                            + "\n" + prestation1.get(spinnerPrestations1.getSelectedItemPosition()).getPrix()
                            + " \u20AC\n" + prestation1.get(spinnerPrestations1.getSelectedItemPosition()).getDuree()
                            + " minutes\n" + prestation1.get(spinnerPrestations1.getSelectedItemPosition()).getDescription());
                } else {
                    FastDialog.showDialog(getActivity(), 1, prestation1.get(spinnerPrestations1.getSelectedItemPosition()).getNom()
                            + "\n" + prestation1.get(spinnerPrestations1.getSelectedItemPosition()).getDescription());
                }
            }
        });

        // Restores a previously held service id for slot 1. It searches every category for that id
        // and selects the category, parking the service index in the tag for the category listener
        // to apply. The id "0" is skipped, and so is null, which is the value before any selection
        // has been made.
        if (prestation_id1 != null && !prestation_id1.equalsIgnoreCase("0")) {
            try {

                // Categories with a null service list, such as the hint at index 0, are skipped.
                // When an id occurs in several categories, each match overwrites the selection and
                // tag, so the last match wins.
                for (int i = 0; i < categoriePrestation.size(); i++) {
                    Log.e("categoriePrestation", "" + categoriePrestation.get(i).getNom());
                    if (categoriePrestation.get(i).getPrestations() != null) {
                        for (int j = 0; j < categoriePrestation.get(i).getPrestations().size(); j++) {
                            Log.e("categoriePrestation", "" + categoriePrestation.get(i).getNom() + " " + categoriePrestation.get(i).getPrestations().size() + " i:" + i + " j:" + j);
                            Log.e("categoriePrestation", "" + categoriePrestation.get(i).getPrestations().get(j).getId() + " " + prestation_id1);
                            if (categoriePrestation.get(i).getPrestations().get(j).getId().equalsIgnoreCase(prestation_id1)) {
                                // Selecting the category leads to the category listener above.
                                // That listener then reads the tag set on the next line and
                                // selects service j + 1.
                                spinnerCategoriePrestations1.setSelection(i);
                                spinnerCategoriePrestations1.setTag(j);
                                Log.e("OK", "???? 111 = " + j);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // A tab tag equal to "bonplan" asks this screen to preselect the merchant's deal service
        // in slot 1. Because this block runs after the slot-1 restore, its choice replaces any
        // restored one.
        if (MainTabsActivity.tabRDVEtape1.getTag() != null && MainTabsActivity.tabRDVEtape1.getTag().toString().equalsIgnoreCase("bonplan")) {
            // The tag is reset so the deal is preselected only once per request, not each time the
            // view is rebuilt.
            MainTabsActivity.tabRDVEtape1.setTag("");
            // A missing merchant, a null deal id or a deal id of "0" means there is nothing to
            // preselect.
            if (Preferences.getCommercant(getActivity()) != null && Preferences.getCommercant(getActivity()).getBonplanPrestationId() != null && !Preferences.getCommercant(getActivity()).getBonplanPrestationId().equalsIgnoreCase("0")) {
                try {
                    for (int i = 0; i < categoriePrestation.size(); i++) {
                        if (categoriePrestation.get(i).getPrestations() != null) {
                            for (int j = 0; j < categoriePrestation.get(i).getPrestations().size(); j++) {
                                // This match uses the same category/index search as the restore
                                // blocks. It sets the category selection and the pending service
                                // index for slot 1.
                                if (categoriePrestation.get(i).getPrestations().get(j).getId().equalsIgnoreCase(Preferences.getCommercant(getActivity()).getBonplanPrestationId())) {
                                    spinnerCategoriePrestations1.setSelection(i);
                                    spinnerCategoriePrestations1.setTag(j);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Slot 2 starts hidden. It reappears through the add button or through the restore block
        // below, when prestation_id2 matches a stored service.
        linearLayoutCategoriePrestation2.setVisibility(View.GONE);
        spinnerPrestations2 = (Spinner) getActivity().findViewById(R.id.spinnerPrestations2);
        final Spinner spinnerCategoriePrestations2 = (Spinner) getActivity().findViewById(R.id.spinnerCategoriePrestation2);
        spinnerCategoriePrestations2.setAdapter(adapterCategoriePrestations);
        // Same rebuild-and-preselect flow as slot 1, writing prestation2, prestation_id2 and
        // categorie_prestation_position2.
        spinnerCategoriePrestations2.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(
                    AdapterView<?> arg0, View arg1, int position,
                    long arg3) {

                final CategoriePrestation prestations = adapterCategoriePrestations.getItem(position);

                categorie_prestation_position2 = position;

                prestation2 = new ArrayList<Prestations>();
                prestation2.add(new Prestations("-1", getString(R.string.rdv_etape1_activity_prestations_hint)));

                try {
                    List<Prestations> prestations_tmp = new ArrayList<Prestations>();
                    for (int i = 0; i < prestations.getPrestations().size(); i++) {
                        prestations_tmp.add(new Prestations(prestations.getPrestations().get(i).getId(),
                                prestations.getPrestations().get(i).getCommercantId(),
                                prestations.getPrestations().get(i).getNom(),
                                prestations.getPrestations().get(i).getDuree(),
                                prestations.getPrestations().get(i).getPrix(),
                                prestations.getPrestations().get(i).getNbrPersonne(),
                                prestations.getPrestations().get(i).getDescription(),
                                prestations.getPrestations().get(i).getPersonnelId()));
                    }


                    prestation2.addAll(prestations_tmp);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                final AdapterSpinnerPrestations adapterPrestations = new AdapterSpinnerPrestations(getActivity(), android.R.layout.simple_spinner_item, prestation2);
                spinnerPrestations2.setAdapter(adapterPrestations);
                spinnerPrestations2.setOnItemSelectedListener(new OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        Prestations prestations = adapterPrestations.getItem(position);
                        Log.e("onItemSelected", "2/ position: " + position);
                        prestation_id2 = prestations.getId();
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                        prestation_id2 = prestation2.get(0).getId();
                    }
                });

                Log.e("OK", "OKKK ???? ");
                if (spinnerCategoriePrestations2.getTag() != null && Integer.valueOf(spinnerCategoriePrestations2.getTag().toString()) >= 0) {
                    Log.e("OK", "OKKK ");
                    spinnerPrestations2.setSelection(Integer.valueOf(spinnerCategoriePrestations2.getTag().toString()) + 1);
                    spinnerCategoriePrestations2.setTag(null);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                categorie_prestation_position2 = 0;
            }
        });


        // Details dialog for slot 2, with the same price-or-no-price format as slot 1.
        getActivity().findViewById(R.id.buttonPrestationsHelp2).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                if (prestation2.get(spinnerPrestations2.getSelectedItemPosition()).getPrix() != null) {
                    FastDialog.showDialog(getActivity(), 1, prestation2.get(spinnerPrestations2.getSelectedItemPosition()).getNom()
                            + "\n" + prestation2.get(spinnerPrestations2.getSelectedItemPosition()).getPrix()
                            + " \u20AC\n" + prestation2.get(spinnerPrestations2.getSelectedItemPosition()).getDuree()
                            + " minutes\n" + prestation2.get(spinnerPrestations2.getSelectedItemPosition()).getDescription());
                } else {
                    FastDialog.showDialog(getActivity(), 1, prestation2.get(spinnerPrestations2.getSelectedItemPosition()).getNom()
                            + "\n" + prestation2.get(spinnerPrestations2.getSelectedItemPosition()).getDescription());
                }

            }
        });

        // Restores slot 2 as slot 1 does. On a match it also makes the slot visible, since it was
        // hidden just above.
        if (prestation_id2 != null && !prestation_id2.equalsIgnoreCase("0")) {
            try {

                for (int i = 0; i < categoriePrestation.size(); i++) {
                    Log.e("categoriePrestation", "" + categoriePrestation.get(i).getNom());
                    if (categoriePrestation.get(i).getPrestations() != null) {
                        for (int j = 0; j < categoriePrestation.get(i).getPrestations().size(); j++) {
                            Log.e("categoriePrestation", "" + categoriePrestation.get(i).getNom() + " " + categoriePrestation.get(i).getPrestations().size() + " i:" + i + " j:" + j);
                            Log.e("categoriePrestation", "" + categoriePrestation.get(i).getPrestations().get(j).getId() + " " + prestation_id2);
                            if (categoriePrestation.get(i).getPrestations().get(j).getId().equalsIgnoreCase(prestation_id2)) {
                                spinnerCategoriePrestations2.setSelection(i);
                                spinnerCategoriePrestations2.setTag(j);
                                linearLayoutCategoriePrestation2.setVisibility(View.VISIBLE);
                                Log.e("OK", "???? 222 = " + j);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        // Slot 3 starts hidden and repeats the slot 2 wiring over prestation3 and prestation_id3.
        linearLayoutCategoriePrestation3.setVisibility(View.GONE);
        spinnerPrestations3 = (Spinner) getActivity().findViewById(R.id.spinnerPrestations3);
        final Spinner spinnerCategoriePrestations3 = (Spinner) getActivity().findViewById(R.id.spinnerCategoriePrestation3);
        spinnerCategoriePrestations3.setAdapter(adapterCategoriePrestations);
        spinnerCategoriePrestations3.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(
                    AdapterView<?> arg0, View arg1, int position,
                    long arg3) {

                final CategoriePrestation prestations = adapterCategoriePrestations.getItem(position);

                categorie_prestation_position3 = position;

                prestation3 = new ArrayList<Prestations>();
                prestation3.add(new Prestations("-1", getString(R.string.rdv_etape1_activity_prestations_hint)));

                try {
                    List<Prestations> prestations_tmp = new ArrayList<Prestations>();
                    for (int i = 0; i < prestations.getPrestations().size(); i++) {
                        prestations_tmp.add(new Prestations(prestations.getPrestations().get(i).getId(),
                                prestations.getPrestations().get(i).getCommercantId(),
                                prestations.getPrestations().get(i).getNom(),
                                prestations.getPrestations().get(i).getDuree(),
                                prestations.getPrestations().get(i).getPrix(),
                                prestations.getPrestations().get(i).getNbrPersonne(),
                                prestations.getPrestations().get(i).getDescription(),
                                prestations.getPrestations().get(i).getPersonnelId()));
                    }


                    prestation3.addAll(prestations_tmp);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                final AdapterSpinnerPrestations adapterPrestations = new AdapterSpinnerPrestations(getActivity(), android.R.layout.simple_spinner_item, prestation3);
                spinnerPrestations3.setAdapter(adapterPrestations);
                spinnerPrestations3.setOnItemSelectedListener(new OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        Prestations prestations = adapterPrestations.getItem(position);
                        Log.e("onItemSelected", "3/ position: " + position);
                        prestation_id3 = prestations.getId();
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                        prestation_id3 = prestation3.get(0).getId();
                    }
                });

                Log.e("OK", "OKKK ???? ");
                if (spinnerCategoriePrestations3.getTag() != null && Integer.valueOf(spinnerCategoriePrestations3.getTag().toString()) >= 0) {
                    Log.e("OK", "OKKK ");
                    spinnerPrestations3.setSelection(Integer.valueOf(spinnerCategoriePrestations3.getTag().toString()) + 1);
                    spinnerCategoriePrestations3.setTag(null);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                categorie_prestation_position3 = 0;
            }
        });


        // Details dialog for slot 3.
        getActivity().findViewById(R.id.buttonPrestationsHelp3).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                if (prestation3.get(spinnerPrestations3.getSelectedItemPosition()).getPrix() != null) {
                    FastDialog.showDialog(getActivity(), 1, prestation3.get(spinnerPrestations3.getSelectedItemPosition()).getNom()
                            + "\n" + prestation3.get(spinnerPrestations3.getSelectedItemPosition()).getPrix()
                            + " \u20AC\n" + prestation3.get(spinnerPrestations3.getSelectedItemPosition()).getDuree()
                            + " minutes\n" + prestation3.get(spinnerPrestations3.getSelectedItemPosition()).getDescription());
                } else {
                    FastDialog.showDialog(getActivity(), 1, prestation3.get(spinnerPrestations3.getSelectedItemPosition()).getNom()
                            + "\n" + prestation3.get(spinnerPrestations3.getSelectedItemPosition()).getDescription());
                }

            }
        });


        // Restores slot 3's service and shows its container on a match.
        if (prestation_id3 != null && !prestation_id3.equalsIgnoreCase("0")) {
            try {
                for (int i = 0; i < categoriePrestation.size(); i++) {
                    Log.e("categoriePrestation", "" + categoriePrestation.get(i).getNom());
                    if (categoriePrestation.get(i).getPrestations() != null) {
                        for (int j = 0; j < categoriePrestation.get(i).getPrestations().size(); j++) {
                            Log.e("categoriePrestation", "" + categoriePrestation.get(i).getNom() + " " + categoriePrestation.get(i).getPrestations().size() + " i:" + i + " j:" + j);
                            Log.e("categoriePrestation", "" + categoriePrestation.get(i).getPrestations().get(j).getId() + " " + prestation_id3);
                            if (categoriePrestation.get(i).getPrestations().get(j).getId().equalsIgnoreCase(prestation_id3)) {
                                spinnerCategoriePrestations3.setSelection(i);
                                spinnerCategoriePrestations3.setTag(j);
                                linearLayoutCategoriePrestation3.setVisibility(View.VISIBLE);
                                Log.e("OK", "???? 333 = " + j);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Slot 4 starts hidden and repeats the same wiring over prestation4 and prestation_id4.
        linearLayoutCategoriePrestation4.setVisibility(View.GONE);
        spinnerPrestations4 = (Spinner) getActivity().findViewById(R.id.spinnerPrestations4);
        final Spinner spinnerCategoriePrestations4 = (Spinner) getActivity().findViewById(R.id.spinnerCategoriePrestation4);
        spinnerCategoriePrestations4.setAdapter(adapterCategoriePrestations);
        spinnerCategoriePrestations4.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(
                    AdapterView<?> arg0, View arg1, int position,
                    long arg3) {

                final CategoriePrestation prestations = adapterCategoriePrestations.getItem(position);

                categorie_prestation_position4 = position;

                prestation4 = new ArrayList<Prestations>();
                prestation4.add(new Prestations("-1", getString(R.string.rdv_etape1_activity_prestations_hint)));

                try {
                    List<Prestations> prestations_tmp = new ArrayList<Prestations>();
                    for (int i = 0; i < prestations.getPrestations().size(); i++) {
                        prestations_tmp.add(new Prestations(prestations.getPrestations().get(i).getId(),
                                prestations.getPrestations().get(i).getCommercantId(),
                                prestations.getPrestations().get(i).getNom(),
                                prestations.getPrestations().get(i).getDuree(),
                                prestations.getPrestations().get(i).getPrix(),
                                prestations.getPrestations().get(i).getNbrPersonne(),
                                prestations.getPrestations().get(i).getDescription(),
                                prestations.getPrestations().get(i).getPersonnelId()));
                    }


                    prestation4.addAll(prestations_tmp);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                final AdapterSpinnerPrestations adapterPrestations = new AdapterSpinnerPrestations(getActivity(), android.R.layout.simple_spinner_item, prestation4);
                spinnerPrestations4.setAdapter(adapterPrestations);
                spinnerPrestations4.setOnItemSelectedListener(new OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        Prestations prestations = adapterPrestations.getItem(position);
                        Log.e("onItemSelected", "4/ position: " + position);
                        prestation_id4 = prestations.getId();
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                        prestation_id4 = prestation4.get(0).getId();
                    }
                });

                Log.e("OK", "OKKK ???? ");
                if (spinnerCategoriePrestations4.getTag() != null && Integer.valueOf(spinnerCategoriePrestations4.getTag().toString()) >= 0) {
                    Log.e("OK", "OKKK ");
                    spinnerPrestations4.setSelection(Integer.valueOf(spinnerCategoriePrestations4.getTag().toString()) + 1);
                    spinnerCategoriePrestations4.setTag(null);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                categorie_prestation_position4 = 0;
            }
        });


        // Details dialog for slot 4.
        getActivity().findViewById(R.id.buttonPrestationsHelp4).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                if (prestation4.get(spinnerPrestations4.getSelectedItemPosition()).getPrix() != null) {
                    FastDialog.showDialog(getActivity(), 1, prestation4.get(spinnerPrestations4.getSelectedItemPosition()).getNom()
                            + "\n" + prestation4.get(spinnerPrestations4.getSelectedItemPosition()).getPrix()
                            + " \u20AC\n" + prestation4.get(spinnerPrestations4.getSelectedItemPosition()).getDuree()
                            + " minutes\n" + prestation4.get(spinnerPrestations4.getSelectedItemPosition()).getDescription());
                } else {
                    FastDialog.showDialog(getActivity(), 1, prestation4.get(spinnerPrestations4.getSelectedItemPosition()).getNom()
                            + "\n" + prestation4.get(spinnerPrestations4.getSelectedItemPosition()).getDescription());
                }

            }
        });

        // Restores slot 4's service and shows its container on a match.
        if (prestation_id4 != null && !prestation_id4.equalsIgnoreCase("0")) {
            try {
                for (int i = 0; i < categoriePrestation.size(); i++) {
                    Log.e("categoriePrestation", "" + categoriePrestation.get(i).getNom());
                    if (categoriePrestation.get(i).getPrestations() != null) {
                        for (int j = 0; j < categoriePrestation.get(i).getPrestations().size(); j++) {
                            Log.e("categoriePrestation", "" + categoriePrestation.get(i).getNom() + " " + categoriePrestation.get(i).getPrestations().size() + " i:" + i + " j:" + j);
                            Log.e("categoriePrestation", "" + categoriePrestation.get(i).getPrestations().get(j).getId() + " " + prestation_id4);
                            if (categoriePrestation.get(i).getPrestations().get(j).getId().equalsIgnoreCase(prestation_id4)) {
                                spinnerCategoriePrestations4.setSelection(i);
                                spinnerCategoriePrestations4.setTag(j);
                                linearLayoutCategoriePrestation4.setVisibility(View.VISIBLE);
                                Log.e("OK", "???? 444 = " + j);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Slot 5 starts hidden. The add button reveals it only after slot 4 has a category.
        linearLayoutCategoriePrestation5.setVisibility(View.GONE);
        spinnerPrestations5 = (Spinner) getActivity().findViewById(R.id.spinnerPrestations5);
        final Spinner spinnerCategoriePrestations5 = (Spinner) getActivity().findViewById(R.id.spinnerCategoriePrestation5);
        spinnerCategoriePrestations5.setAdapter(adapterCategoriePrestations);
        spinnerCategoriePrestations5.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(
                    AdapterView<?> arg0, View arg1, int position,
                    long arg3) {

                final CategoriePrestation prestations = adapterCategoriePrestations.getItem(position);

                categorie_prestation_position5 = position;

                prestation5 = new ArrayList<Prestations>();
                prestation5.add(new Prestations("-1", getString(R.string.rdv_etape1_activity_prestations_hint)));

                try {
                    List<Prestations> prestations_tmp = new ArrayList<Prestations>();
                    for (int i = 0; i < prestations.getPrestations().size(); i++) {
                        prestations_tmp.add(new Prestations(prestations.getPrestations().get(i).getId(),
                                prestations.getPrestations().get(i).getCommercantId(),
                                prestations.getPrestations().get(i).getNom(),
                                prestations.getPrestations().get(i).getDuree(),
                                prestations.getPrestations().get(i).getPrix(),
                                prestations.getPrestations().get(i).getNbrPersonne(),
                                prestations.getPrestations().get(i).getDescription(),
                                prestations.getPrestations().get(i).getPersonnelId()));
                    }


                    prestation5.addAll(prestations_tmp);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                final AdapterSpinnerPrestations adapterPrestations = new AdapterSpinnerPrestations(getActivity(), android.R.layout.simple_spinner_item, prestation5);
                spinnerPrestations5.setAdapter(adapterPrestations);
                spinnerPrestations5.setOnItemSelectedListener(new OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        Prestations prestations = adapterPrestations.getItem(position);
                        Log.e("onItemSelected", "5/ position: " + position);
                        prestation_id5 = prestations.getId();
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                        prestation_id5 = prestation5.get(0).getId();
                    }
                });

                Log.e("OK", "OKKK ???? ");
                if (spinnerCategoriePrestations5.getTag() != null && Integer.valueOf(spinnerCategoriePrestations5.getTag().toString()) >= 0) {
                    Log.e("OK", "OKKK ");
                    spinnerPrestations5.setSelection(Integer.valueOf(spinnerCategoriePrestations5.getTag().toString()) + 1);
                    spinnerCategoriePrestations5.setTag(null);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                categorie_prestation_position5 = 0;
            }
        });


        // Details dialog for slot 5.
        getActivity().findViewById(R.id.buttonPrestationsHelp5).setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                if (prestation5.get(spinnerPrestations5.getSelectedItemPosition()).getPrix() != null) {
                    FastDialog.showDialog(getActivity(), 1, prestation5.get(spinnerPrestations5.getSelectedItemPosition()).getNom()
                            + "\n" + prestation5.get(spinnerPrestations5.getSelectedItemPosition()).getPrix()
                            + " \u20AC\n" + prestation5.get(spinnerPrestations5.getSelectedItemPosition()).getDuree()
                            + " minutes\n" + prestation5.get(spinnerPrestations5.getSelectedItemPosition()).getDescription());
                } else {
                    FastDialog.showDialog(getActivity(), 1, prestation5.get(spinnerPrestations5.getSelectedItemPosition()).getNom()
                            + "\n" + prestation5.get(spinnerPrestations5.getSelectedItemPosition()).getDescription());
                }

            }
        });

        // Restores slot 5's service and shows its container on a match.
        if (prestation_id5 != null && !prestation_id5.equalsIgnoreCase("0")) {
            try {
                for (int i = 0; i < categoriePrestation.size(); i++) {
                    Log.e("categoriePrestation", "" + categoriePrestation.get(i).getNom());
                    if (categoriePrestation.get(i).getPrestations() != null) {
                        for (int j = 0; j < categoriePrestation.get(i).getPrestations().size(); j++) {
                            Log.e("categoriePrestation", "" + categoriePrestation.get(i).getNom() + " " + categoriePrestation.get(i).getPrestations().size() + " i:" + i + " j:" + j);
                            Log.e("categoriePrestation", "" + categoriePrestation.get(i).getPrestations().get(j).getId() + " " + prestation_id5);
                            if (categoriePrestation.get(i).getPrestations().get(j).getId().equalsIgnoreCase(prestation_id5)) {
                                spinnerCategoriePrestations5.setSelection(i);
                                spinnerCategoriePrestations5.setTag(j);
                                linearLayoutCategoriePrestation5.setVisibility(View.VISIBLE);
                                Log.e("OK", "???? 555 = " + j);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The staff list starts with an entry whose id is "0". Later code compares personnel_id
        // with 0, so "0" stands for no specific staff member, and a value above 0 names one.
        personnels = new ArrayList<Personnels>();
        personnels.add(new Personnels("0", getString(R.string.rdv_etape1_activity_personnel_indifferent)));
        try {
            personnels.addAll(Preferences.getPersonnels(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapterPersonnel = new AdapterSpinnerPersonnel(getActivity(), android.R.layout.simple_spinner_item, personnels);
        final Spinner personnel = (Spinner) getActivity().findViewById(R.id.spinnerPersonnel);
        personnel.setAdapter(adapterPersonnel);
        // Keeps personnel_id in step with the staff spinner. It falls back to the first entry's id
        // "0" when nothing is selected.
        personnel.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Personnels personnel = adapterPersonnel.getItem(position);
                personnel_id = personnel.getId();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                personnel_id = personnels.get(0).getId();
            }
        });

        // Validates the form and, if no error remains, starts the availability request. Each check
        // overwrites error, so the last failing check decides the message: a missing date beats a
        // day with no periods, which beats a missing service in slot 1.
        getActivity().findViewById(R.id.bt_verify).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Reset so a message from an earlier attempt or from setPeriode does not block
                // this one.
                error = null;
                // "-1" means slot 1's spinner sits on its hint entry.
                if (prestation_id1.equalsIgnoreCase("-1")) {
                    error = getString(R.string.rdv_etape1_activity_popup_error_prestation_choice);
                }
                // periodes is empty when the weekday has no stored periods, or when all of today's
                // periods have already ended.
                if (periodes.isEmpty()) {
                    error = String.format(getString(R.string.rdv_etape1_activity_popup_error_day_close), buttonDate.getText().toString());
                }
                // date is null after a past day was picked in updateDate.
                if (date == null) {
                    error = getString(R.string.rdv_etape1_activity_popup_error_date_choice);
                }

                // Checks for duplicate services inside the longest run of slots, starting at slot
                // 1, whose ids parse as positive. The first branch covers all five slots and each
                // later branch one slot fewer. For example, ids "12", "12" and "-1" fail the
                // five-, four- and three-slot tests, and the last test finds slots 1 and 2 equal
                // and sets the duplicate error.
                if (prestation_id1 != null && Integer.valueOf(prestation_id1) > 0
                        && prestation_id2 != null && Integer.valueOf(prestation_id2) > 0
                        && prestation_id3 != null && Integer.valueOf(prestation_id3) > 0
                        && prestation_id4 != null && Integer.valueOf(prestation_id4) > 0
                        && prestation_id5 != null && Integer.valueOf(prestation_id5) > 0
                        ) {
                    if (prestation_id1.equalsIgnoreCase(prestation_id2)
                            || prestation_id1.equalsIgnoreCase(prestation_id3)
                            || prestation_id1.equalsIgnoreCase(prestation_id4)
                            || prestation_id1.equalsIgnoreCase(prestation_id5)
                            || prestation_id2.equalsIgnoreCase(prestation_id3)
                            || prestation_id2.equalsIgnoreCase(prestation_id4)
                            || prestation_id2.equalsIgnoreCase(prestation_id5)
                            || prestation_id3.equalsIgnoreCase(prestation_id4)
                            || prestation_id3.equalsIgnoreCase(prestation_id5)
                            || prestation_id4.equalsIgnoreCase(prestation_id5)
                            ) {
                        error = getString(R.string.rdv_etape1_activity_popup_error_prestation_different);
                    }
                } else
                    if (prestation_id1 != null && Integer.valueOf(prestation_id1) > 0
                            && prestation_id2 != null && Integer.valueOf(prestation_id2) > 0
                            && prestation_id3 != null && Integer.valueOf(prestation_id3) > 0
                            && prestation_id4 != null && Integer.valueOf(prestation_id4) > 0
                            ) {
                        if (prestation_id1.equalsIgnoreCase(prestation_id2)
                                || prestation_id1.equalsIgnoreCase(prestation_id3)
                                || prestation_id1.equalsIgnoreCase(prestation_id4)
                                || prestation_id2.equalsIgnoreCase(prestation_id3)
                                || prestation_id2.equalsIgnoreCase(prestation_id4)
                                || prestation_id3.equalsIgnoreCase(prestation_id4)) {
                            error = getString(R.string.rdv_etape1_activity_popup_error_prestation_different);
                        }
                    } else
                        if (prestation_id1 != null && Integer.valueOf(prestation_id1) > 0
                                && prestation_id2 != null && Integer.valueOf(prestation_id2) > 0
                                && prestation_id3 != null && Integer.valueOf(prestation_id3) > 0
                                ) {
                            if (prestation_id1.equalsIgnoreCase(prestation_id2)
                                    || prestation_id1.equalsIgnoreCase(prestation_id3)
                                    || prestation_id2.equalsIgnoreCase(prestation_id3)) {
                                error = getString(R.string.rdv_etape1_activity_popup_error_prestation_different);
                            }
                        } else if (prestation_id1 != null && Integer.valueOf(prestation_id1) > 0
                                && prestation_id2 != null && Integer.valueOf(prestation_id2) > 0
                                && prestation_id1.equalsIgnoreCase(prestation_id2)
                                ) {
                            error = getString(R.string.rdv_etape1_activity_popup_error_prestation_different);
                        }

                // error is still null only when every check above passed.
                if (error == null) {


                    // No request is sent when the activity is gone or no merchant id is stored. In
                    // that case nothing is shown either.
                    if (getActivity() != null && Preferences.getCommercant(getActivity()) != null && Preferences.getCommercant(getActivity()).getId() != null) {

                        if (Network.isNetworkAvailable(getActivity())) {

                            // The merchant id becomes params[0] in doInBackground, where it is
                            // appended to the request path.
                            new AsyncCallWSVerifyDisponibility().execute(Preferences.getCommercant(getActivity()).getId());
                        } else {
                            FastDialog.showDialog(getActivity(), 1, getString(R.string.popup_erreur_connexion));
                        }

                    }

                } else {
                    FastDialog.showDialog(getActivity(), 1, error);
                }
            }
        });

        // Applies today's date last, which fills the period spinner and sets date before the user
        // can press verify.
        Calendar now = Calendar.getInstance();
        updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), false);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Loads the opening periods for weekday day (1 = Monday through 7 = Sunday, as getDayFromDate
     * returns) into periodes and the period spinner. dateSelected is the chosen day as a yyyyMMdd
     * integer and is used to trim periods that are already over when that day is today.
     */
    private void setPeriode(int day, int dateSelected) {

        // Cleared so only this call's outcome can leave a closed-day message in error.
        error = null;


        periodes = new ArrayList<Jour>();
        try {
            // Each weekday number selects the matching getJourN list. A null list, a day outside 1
            // to 7, or any exception while reading the stored periods leaves periodes empty.
            if (day == 1 && Preferences.getPeriodes(getActivity()).getJour1() != null) {
                periodes = Preferences.getPeriodes(getActivity()).getJour1();
            } else if (day == 2 && Preferences.getPeriodes(getActivity()).getJour2() != null) {
                periodes = Preferences.getPeriodes(getActivity()).getJour2();
            } else if (day == 3 && Preferences.getPeriodes(getActivity()).getJour3() != null) {
                periodes = Preferences.getPeriodes(getActivity()).getJour3();
            } else if (day == 4 && Preferences.getPeriodes(getActivity()).getJour4() != null) {
                periodes = Preferences.getPeriodes(getActivity()).getJour4();
            } else if (day == 5 && Preferences.getPeriodes(getActivity()).getJour5() != null) {
                periodes = Preferences.getPeriodes(getActivity()).getJour5();
            } else if (day == 6 && Preferences.getPeriodes(getActivity()).getJour6() != null) {
                periodes = Preferences.getPeriodes(getActivity()).getJour6();
            } else if (day == 7 && Preferences.getPeriodes(getActivity()).getJour7() != null) {
                periodes = Preferences.getPeriodes(getActivity()).getJour7();
            } else {
                periodes.clear();
            }
        } catch (Exception e) {
            periodes.clear();
        }

        // Builds today's date and time as zero-padded strings, so they join into the same yyyyMMdd
        // form as dateSelected and into an HHmmss-shaped number for the time.
        Calendar now = Calendar.getInstance();
        String yearNow = now.get(Calendar.YEAR) + "";
        String dayNow = now.get(Calendar.DAY_OF_MONTH) + "";
        String monthNow = (now.get(Calendar.MONTH) + 1) + "";
        String hourNow = now.get(Calendar.HOUR_OF_DAY) + "";
        String minuteNow = now.get(Calendar.MINUTE) + "";
        if (Integer.valueOf(dayNow) < 10) {
            dayNow = "0" + dayNow;
        }
        if (Integer.valueOf(monthNow) < 10) {
            monthNow = "0" + monthNow;
        }
        if (Integer.valueOf(hourNow) < 10) {
            hourNow = "0" + hourNow;
        }
        if (Integer.valueOf(minuteNow) < 10) {
            minuteNow = "0" + minuteNow;
        }
        // For today, drop the periods that have already ended
        if (Integer.valueOf(dateSelected).toString().equalsIgnoreCase(yearNow + monthNow + dayNow)) {
            // Appending "00" gives seconds, so the current time reads as HHmmss. For example,
            // 14:05 becomes 140500. Leading zeros vanish in the integer, but both sides of the
            // later comparison lose them the same way.
            int hoursNow = Integer.valueOf(hourNow + minuteNow + "00");
            // Removes every period whose end, with the colons stripped, is below the current time.
            // For example, an end of 12:00:00 becomes 120000, which is under 140500, so that
            // period is removed. Stepping i back after a removal re-examines the element that
            // moved into slot i.
            for (int i = 0; i < periodes.size(); i++) {
                if (Integer.valueOf(periodes.get(i).getFin().replace(":", "")) < hoursNow) {
                    periodes.remove(i);
                    i--;
                }
            }
        }


        final Spinner periode = (Spinner) getActivity().findViewById(R.id.spinnerPeriode);

        // The listener records the period's label and its start and end times. Those fields feed
        // both the request and the data handed to the next step.
        if (periodes != null && periodes.size() > 0) {

            adapterPeriode = new AdapterSpinnerPeriodes(getActivity(), android.R.layout.simple_spinner_item, periodes);
            periode.setAdapter(adapterPeriode);
            periode.setOnItemSelectedListener(new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    Jour jour = adapterPeriode.getItem(position);
                    periodeSelected = jour.getPeriode();
                    heure_debut = jour.getDebut();
                    heure_fin = jour.getFin();
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                    // With nothing selected, the first period is used.
                    heure_debut = periodes.get(0).getDebut();
                    heure_fin = periodes.get(0).getFin();
                    periodeSelected = periodes.get(0).getPeriode();
                }
            });
        } else {

            // The spinner still gets an adapter over the empty list, so it shows nothing instead
            // of the previous day's periods. The closed-day message names the date currently shown
            // on the date button.
            adapterPeriode = new AdapterSpinnerPeriodes(getActivity(), android.R.layout.simple_spinner_item, periodes);
            periode.setAdapter(adapterPeriode);

            error = String.format(getString(R.string.rdv_etape1_activity_popup_error_day_close), buttonDate.getText().toString());
            FastDialog.showDialog(getActivity(), 1, error);
        }
    }

    /**
     * Maps a date to a weekday number with Monday = 1 and Sunday = 7. Calendar's DAY_OF_WEEK runs
     * from Sunday = 1 to Saturday = 7, so subtracting 1 gives Sunday = 0, which is then turned
     * into 7. For example, a Monday gives 2 - 1 = 1.
     */
    public int getDayFromDate(int day, int month, int year) {
        int dayOfWeek;
        Calendar calendar = Calendar.getInstance();
        // month is zero-based, as Calendar.set expects and as the date picker supplies it.
        calendar.set(year, month, day);
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return dayOfWeek != 0 ? dayOfWeek : 7;
    }

    private EditText getEditTextCommentaire() {
        return (EditText) getActivity().findViewById(R.id.editTextCommentaire);
    }

    private TextView getTextViewMessageFermeture() {
        return (TextView) getActivity().findViewById(R.id.textViewMessageFermeture);
    }

    /**
     * Applies a chosen date. It stores the date, shows it as dd/MM/yyyy on the date button and,
     * for today or a later day, loads that weekday's periods and sets date to yyyy-MM-dd. A past
     * day clears date and shows an error, and the period spinner keeps its previous contents.
     */
    private void updateDate(int selectedYear, int selectedMonth, int selectedDay, boolean fromDatePicker) {

        year = selectedYear;
        month = selectedMonth;
        day = selectedDay;


        // Pads day and month to two digits. For example, day 5 with month index 2 gives "05" and
        // "03". month + 1 turns the zero-based index into a calendar month.
        String appDay = day + "";
        String appMonth = (month + 1) + "";
        if (day < 10) {
            appDay = "0" + appDay;
        }
        if (month + 1 < 10) {
            appMonth = "0" + appMonth;
        }
        buttonDate.setText(appDay + "/" + appMonth + "/" + year);

        Calendar now = Calendar.getInstance();
        String yearNow = now.get(Calendar.YEAR) + "";
        String dayNow = now.get(Calendar.DAY_OF_MONTH) + "";
        String monthNow = (now.get(Calendar.MONTH) + 1) + "";
        if (Integer.valueOf(dayNow) < 10) {
            dayNow = "0" + dayNow;
        }
        if (Integer.valueOf(monthNow) < 10) {
            monthNow = "0" + monthNow;
        }
        // Concatenating year, month and day with padding gives yyyyMMdd integers that compare in
        // date order. Equality, meaning today, is accepted.
        if (Integer.valueOf(year + appMonth + appDay) >= Integer.valueOf(yearNow + monthNow + dayNow)) {
            // The day number is the argument that chooses the weekday's periods. The yyyyMMdd
            // value lets setPeriode tell whether the chosen day is today.
            setPeriode(getDayFromDate(day, month, year), Integer.valueOf(year + appMonth + appDay));
            date = year + "-" + appMonth + "-" + appDay;
        } else {
            // A null date is what the verify button checks to reject the form.
            date = null;
            error = String.format(getString(R.string.rdv_etape1_activity_popup_error_date_valid), buttonDate.getText().toString());
            FastDialog.showDialog(getActivity(), 1, error);
        }

    }

    /**
     * Sends the availability request off the main thread. The String parameter is the merchant id,
     * and the result is the parsed JSON status, or null on any failure. It reads the fragment's
     * date, times, staff and service fields directly, so these are the values current when it
     * runs.
     */
    private class AsyncCallWSVerifyDisponibility extends AsyncTask<String, Void, StatusRendezvousDisponibilite> {

        /**
         * Progress dialog opened in onPreExecute and cancelled in onPostExecute. It stays null
         * when the activity was already gone.
         */
        private Dialog monDialog;

        @Override
        protected void onPreExecute() {


            if (getActivity() != null) {

                // show() is wrapped in a try block, so a failure to display the wait dialog is
                // printed and does not stop the request.
                monDialog = FastDialog.showProgressDialog(getActivity(), getString(R.string.popup_info_wait));

                try {
                    monDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }

        @Override
        protected StatusRendezvousDisponibilite doInBackground(String... params) {

            // A detached fragment produces null, which onPostExecute handles without touching the
            // UI.
            if (getActivity() == null) {
                return null;
            }
            try {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();

                // The form fields are client_id, date_debut_total, date_fin_total, personnel_id,
                // an optional prestation_id and token_secu. The last two are added conditionally
                // and in that order.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
                nameValuePairs.add(new BasicNameValuePair("client_id", Integer.valueOf(Preferences.getUser(getActivity()).getId()).toString()));
                // The start and end are the chosen yyyy-MM-dd date joined with a space to the
                // selected period's start and end times.
                nameValuePairs.add(new BasicNameValuePair("date_debut_total", date + " " + heure_debut));
                nameValuePairs.add(new BasicNameValuePair("date_fin_total", date + " " + heure_fin));
                nameValuePairs.add(new BasicNameValuePair("personnel_id", personnel_id));
                // prestation_id joins the ids of the longest run of positive slots with ";". For
                // example, slots 1 to 3 set to 4, 9 and 2 send "4;9;2". When slot 1 is not
                // positive, no prestation_id pair is sent.
                if (prestation_id1 != null && Integer.valueOf(prestation_id1) > 0
                        && prestation_id2 != null && Integer.valueOf(prestation_id2) > 0
                        && prestation_id3 != null && Integer.valueOf(prestation_id3) > 0
                        && prestation_id4 != null && Integer.valueOf(prestation_id4) > 0
                        && prestation_id5 != null && Integer.valueOf(prestation_id5) > 0
                        ) {
                    nameValuePairs.add(new BasicNameValuePair("prestation_id", prestation_id1 + ";" + prestation_id2 + ";" + prestation_id3 + ";" + prestation_id4 + ";" + prestation_id5));
                } else
                    if (prestation_id1 != null && Integer.valueOf(prestation_id1) > 0
                            && prestation_id2 != null && Integer.valueOf(prestation_id2) > 0
                            && prestation_id3 != null && Integer.valueOf(prestation_id3) > 0
                            && prestation_id4 != null && Integer.valueOf(prestation_id4) > 0
                            ) {
                        nameValuePairs.add(new BasicNameValuePair("prestation_id", prestation_id1 + ";" + prestation_id2 + ";" + prestation_id3 + ";" + prestation_id4));
                    } else
                        if (prestation_id1 != null && Integer.valueOf(prestation_id1) > 0
                                && prestation_id2 != null && Integer.valueOf(prestation_id2) > 0
                                && prestation_id3 != null && Integer.valueOf(prestation_id3) > 0
                                ) {
                            nameValuePairs.add(new BasicNameValuePair("prestation_id", prestation_id1 + ";" + prestation_id2 + ";" + prestation_id3));
                        } else
                            if (prestation_id1 != null && Integer.valueOf(prestation_id1) > 0
                                    && prestation_id2 != null && Integer.valueOf(prestation_id2) > 0
                                    ) {
                                nameValuePairs.add(new BasicNameValuePair("prestation_id", prestation_id1 + ";" + prestation_id2));
                            } else
                                if (prestation_id1 != null && Integer.valueOf(prestation_id1) > 0
                                        ) {
                                    nameValuePairs.add(new BasicNameValuePair("prestation_id", prestation_id1));
                                }


                if (getActivity() != null) {
                    // The token is added last. The log line below relies on that position when it
                    // prints every pair except the final one.
                    nameValuePairs.add(new BasicNameValuePair("token_secu", Preferences.getUserToken(getActivity())));
                    Log.e("date_debut_total", date + " / " + heure_debut);
                    Log.e("date_fin_total", date + " / " + heure_fin);
                    Log.e("URL_WS_APP_RD_DISPONIBILITE", "https://client.app.example/user/rd_disponibilitev2/" + params[0]);
                    // The security token (last pair) is left out of the log
                    Log.e("nameValuePairs", "" + nameValuePairs.subList(0, nameValuePairs.size() - 1));

                    // Posts the form through the project's Network helper, with the merchant id
                    // appended to the path.
                    HttpResponse streamData = Network.postData("https://client.app.example/user/rd_disponibilitev2/" + params[0], nameValuePairs);
                    // Only status 200 leads to parsing. Every other status falls through to return
                    // null.
                    if (streamData.getStatusLine().getStatusCode() == 200) {
                        Reader reader = new InputStreamReader(streamData.getEntity().getContent());
                        // Gson maps the response body onto StatusRendezvousDisponibilite.
                        StatusRendezvousDisponibilite status = gson.fromJson(reader, StatusRendezvousDisponibilite.class);
                        reader.close();
                        return status;
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }
            // Reached on non-200 responses and on protocol, I/O or JSON parse exceptions, so each
            // of these ends in the generic web-service error dialog.
            return null;
        }

        /**
         * Turns the server answer into one of four outcomes. It moves on to the next step when
         * slots exist, reports no availability, shows the server's own message when the status is
         * not "ok", or shows a generic error when there is no result.
         */
        @Override
        protected void onPostExecute(StatusRendezvousDisponibilite result) {

            // The wait dialog is cancelled before any outcome dialog appears. Failures while
            // cancelling are caught and printed.
            if (monDialog != null) {
                try {
                    monDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Nothing is shown when the fragment has lost its activity while the request ran.
            if (getActivity() != null) {
                if (result != null) {
                    // Any status other than "ok", compared case-insensitively, sends the server's
                    // message to the dialog.
                    if (result.getStatus().equalsIgnoreCase("ok")) {

                        // nbr_dispo arrives as a string and is parsed here. A value of 0 or less
                        // means no slot was found.
                        if (Integer.valueOf(result.getNbr_dispo()) > 0) {

                            // The first 10 characters of the first slot's start are its yyyy-MM-dd
                            // part. If that differs from the chosen date, the server proposed
                            // another day, and the alert names it using datefr.
                            if (date != null && date.equals(result.getDisponibilite().get(0).getDebut().substring(0, 10))) {

                                FastDialog.showDialog(getActivity(), 1, getString(R.string.rdv_etape2_activity_popup_info_choice_hour));

                            } else {

                                FastDialog.showDialogWithTitle(getActivity(), 1, getString(R.string.rdv_etape2_activity_popup_info_choice_hour_alert_title),
                                        String.format(getString(R.string.rdv_etape2_activity_popup_info_choice_hour_next), result.getDatefr()));

                            }
                            // Packs everything the next step needs. That is the user id, the first
                            // slot's day, the requested start and end, every returned slot, the
                            // staff id, the display date, the joined service ids, the comment and
                            // the period label.
                            RendezvousDisponibilite rendezvous = new RendezvousDisponibilite();
                            rendezvous.setClient_id(Integer.valueOf(Preferences.getUser(getActivity()).getId()).toString());
                            // The stored date is that of the first returned slot, which may differ
                            // from the requested date used in the two start/end fields below.
                            rendezvous.setDate(result.getDisponibilite().get(0).getDebut().substring(0, 10));

                            rendezvous.setDate_debut_total(date + " " + heure_debut);
                            rendezvous.setDate_fin_total(date + " " + heure_fin);

                            rendezvous.setDisponibilite(result.getDisponibilite());
                            rendezvous.setPersonnel_id(personnel_id);
                            rendezvous.setDatefr(result.getDatefr());


                            // Uses the same longest-positive-run joining with ";" as the request,
                            // so the next step gets the ids that were sent.
                            if (prestation_id1 != null && Integer.valueOf(prestation_id1) > 0
                                    && prestation_id2 != null && Integer.valueOf(prestation_id2) > 0
                                    && prestation_id3 != null && Integer.valueOf(prestation_id3) > 0
                                    && prestation_id4 != null && Integer.valueOf(prestation_id4) > 0
                                    && prestation_id5 != null && Integer.valueOf(prestation_id5) > 0
                                    ) {
                                rendezvous.setPrestation_id(prestation_id1 + ";" + prestation_id2 + ";" + prestation_id3 + ";" + prestation_id4 + ";" + prestation_id5);
                            } else
                                if (prestation_id1 != null && Integer.valueOf(prestation_id1) > 0
                                        && prestation_id2 != null && Integer.valueOf(prestation_id2) > 0
                                        && prestation_id3 != null && Integer.valueOf(prestation_id3) > 0
                                        && prestation_id4 != null && Integer.valueOf(prestation_id4) > 0
                                        ) {
                                    rendezvous.setPrestation_id(prestation_id1 + ";" + prestation_id2 + ";" + prestation_id3 + ";" + prestation_id4);
                                } else
                                    if (prestation_id1 != null && Integer.valueOf(prestation_id1) > 0
                                            && prestation_id2 != null && Integer.valueOf(prestation_id2) > 0
                                            && prestation_id3 != null && Integer.valueOf(prestation_id3) > 0
                                            ) {
                                        rendezvous.setPrestation_id(prestation_id1 + ";" + prestation_id2 + ";" + prestation_id3);
                                    } else
                                        if (prestation_id1 != null && Integer.valueOf(prestation_id1) > 0
                                                && prestation_id2 != null && Integer.valueOf(prestation_id2) > 0
                                                ) {
                                            rendezvous.setPrestation_id(prestation_id1 + ";" + prestation_id2);
                                        } else
                                            if (prestation_id1 != null && Integer.valueOf(prestation_id1) > 0
                                                    ) {
                                                rendezvous.setPrestation_id(prestation_id1);
                                            }


                            // The comment field is read only now, so text typed while the request
                            // ran is included.
                            rendezvous.setCommentaire(getEditTextCommentaire().getText().toString());
                            rendezvous.setPeriode(periodeSelected);

                            // The second tab receives the booking through its view tag, and
                            // performClick then switches to it.
                            MainTabsActivity.tabRDVEtape2.setTag(rendezvous);
                            MainTabsActivity.tabRDVEtape2.performClick();

                        } else {
                            // When a specific staff member was chosen, the message names them by
                            // first name. Each staff entry whose id matches opens its own dialog.
                            // With no specific staff member ("0"), a general no-availability
                            // message is shown.
                            if (Integer.valueOf(personnel_id) > 0) {
                                for (int i = 0; i < personnels.size(); i++) {
                                    if (personnels.get(i).getId().equalsIgnoreCase(personnel_id)) {
                                        FastDialog.showDialog(getActivity(), 1, String.format(getString(R.string.rdv_etape1_activity_popup_error_personnel_choice), personnels.get(i).getPrenom()));
                                    }
                                }
                            } else {
                                FastDialog.showDialog(getActivity(), 1, getString(R.string.rdv_etape1_activity_popup_error_choice));
                            }
                        }
                    } else {
                        FastDialog.showDialog(getActivity(), 1, result.getMessage());
                    }
                } else {
                    // A null result covers a detached fragment, a non-200 response and every
                    // caught exception.
                    FastDialog.showDialog(getActivity(), 1, getString(R.string.popup_erreur_ws));
                }
            }
        }
    }
}
