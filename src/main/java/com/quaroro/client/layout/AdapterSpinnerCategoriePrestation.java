/*
 * ArrayAdapter inflates or recycles the row from textViewResourceId; this adapter then replaces
 * the text with the category name and applies style, for the closed spinner and its drop-down
 * alike.
 */
package com.quaroro.client.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quaroro.client.backend.data.CategoriePrestation;

import java.util.List;

/**
 * Shows each category's name, styled like AdapterSpinnerPrestations.
 */
public class AdapterSpinnerCategoriePrestation extends ArrayAdapter<CategoriePrestation> {
    public AdapterSpinnerCategoriePrestation(Context context, int textViewResourceId, List<CategoriePrestation> categories) {
        super(context, textViewResourceId, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row's root must be a TextView for this cast to hold.
        return style((TextView) super.getView(position, convertView, parent), getItem(position).getNom());
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    /**
     * Shared with the other spinner adapters: black text, size 17 in sp, and 5 pixels of padding
     * on each side.
     */
    static TextView style(TextView tv, String text) {
        tv.setTextColor(Color.BLACK);
        tv.setText(text);
        tv.setTextSize(17);
        tv.setPadding(5, 5, 5, 5);
        return tv;
    }
}
