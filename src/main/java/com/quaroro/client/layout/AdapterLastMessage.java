/*
 * Inflates a row only when the list has none to recycle, then rewrites both texts on every call so
 * a reused row never keeps an older plan's text.
 */
package com.quaroro.client.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quaroro.client.R;
import com.quaroro.client.backend.data.BonPlan;

/**
 * Binds each past bon plan to a last_message_row: its date and title, then its text.
 */
public class AdapterLastMessage extends ArrayAdapter<BonPlan> {
    private final LayoutInflater mInflater;
    private final int resource;

    public AdapterLastMessage(Context context, int resource, BonPlan[] objects) {
        super(context, resource, objects);
        this.resource = resource;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false: the list attaches the row itself, while parent still supplies
            // the layout params.
            convertView = mInflater.inflate(resource, parent, false);
        }
        // A date D and a title T become "D - T"; a null part prints as "null".
        BonPlan item = getItem(position);
        ((TextView) convertView.findViewById(R.id.textViewTitle)).setText(item.getDate() + " - " + item.getTitre());
        ((TextView) convertView.findViewById(R.id.textViewDescription)).setText(item.getContenu());
        return convertView;
    }
}
