/*
 * Lets ArrayAdapter inflate or recycle each row, then sets the staff member's first name through
 * the shared style; the drop-down list reuses getView, so both look alike.
 */
package com.quaroro.client.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quaroro.client.backend.data.Personnels;

import java.util.List;

/**
 * Shows each staff member's first name, styled like AdapterSpinnerPrestations.
 */
public class AdapterSpinnerPersonnel extends ArrayAdapter<Personnels> {
    public AdapterSpinnerPersonnel(Context context, int textViewResourceId, List<Personnels> personnels) {
        super(context, textViewResourceId, personnels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return AdapterSpinnerCategoriePrestation.style((TextView) super.getView(position, convertView, parent), getItem(position).getPrenom());
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
