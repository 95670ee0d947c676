/*
 * Shows each service in a spinner as black 17-unit text with 5-pixel padding. The text is the name
 * followed by the price and a euro sign, or the name alone when the price is null. The closed
 * spinner and its open list share the same styling. Both start from ArrayAdapter's own getView, so
 * the layout given as textViewResourceId must be a TextView.
 */
package com.quaroro.client.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quaroro.client.backend.data.Prestations;

import java.util.List;

public class AdapterSpinnerPrestations extends ArrayAdapter<Prestations> {
    public AdapterSpinnerPrestations(Context context, int textViewResourceId, List<Prestations> prestations){
        super(context, textViewResourceId, prestations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
                // The cast fails unless the inflated row is itself a TextView.
                TextView tv = (TextView) super.getView(position, convertView, parent);
        tv.setTextColor(Color.BLACK);
        // For a service named Coupe with price 20, the label reads "Coupe 20 €".
        if(getItem(position).getPrix() != null)
            tv.setText(getItem(position).getNom() + " " + getItem(position).getPrix() + " €");
        else
            tv.setText(getItem(position).getNom());
        // Without a unit argument, the size is taken in scaled pixels.
        tv.setTextSize(17);
        tv.setPadding(5, 5, 5, 5);
        return tv;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        // Styled as getView styles it, so the open list's rows look like the closed spinner.
        TextView tv = (TextView) super.getView(position, convertView, parent);
        tv.setTextColor(Color.BLACK);
        if(getItem(position).getPrix() != null)
            tv.setText(getItem(position).getNom() + " " + getItem(position).getPrix() + " €");
        else
            tv.setText(getItem(position).getNom());
        tv.setTextSize(17);
        tv.setPadding(5, 5, 5, 5);
        return tv;
    }
}
