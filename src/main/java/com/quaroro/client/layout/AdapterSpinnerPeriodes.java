/*
 * Builds each label from the period and its hours on every bind, reusing the shared style so both
 * spinner states look the same.
 */
package com.quaroro.client.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quaroro.client.backend.data.Jour;

import java.util.List;

/**
 * Shows each period with its hours, for example "Matin (09:00 - 12:00)", styled like
 * AdapterSpinnerPrestations.
 */
public class AdapterSpinnerPeriodes extends ArrayAdapter<Jour> {
    public AdapterSpinnerPeriodes(Context context, int textViewResourceId, List<Jour> periodes) {
        super(context, textViewResourceId, periodes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Jour jour = getItem(position);
        // substring(0, 5) keeps the HH:mm of HH:mm:ss, so "09:00:00" gives "09:00"; a time shorter
        // than five characters throws StringIndexOutOfBoundsException.
        String text = jour.getPeriode() + " (" + jour.getDebut().substring(0, 5) + " - " + jour.getFin().substring(0, 5) + ")";
        return AdapterSpinnerCategoriePrestation.style((TextView) super.getView(position, convertView, parent), text);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down rows use the same label and style.
        return getView(position, convertView, parent);
    }
}
