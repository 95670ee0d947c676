/*
 * Builds the rows of a list of appointment entries, each showing the entry's description and a
 * photo button whose icon follows its suggestion_photo flag. Tapping the button opens ApnActivity
 * through showFromRDV with RDVFragment.RESULT_APN and that entry's id. Recycled rows keep their
 * child views in a ViewHolder stored as the row's tag. The row's position is stored on the button,
 * so a click reads the entry the row currently shows.
 */
package com.quaroro.client.layout;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quaroro.client.R;
import com.quaroro.client.backend.data.RendezvousListe;
import com.quaroro.client.ui.apn.ApnActivity;
import com.quaroro.client.ui.rdv.RDVFragment;

import java.util.List;

public class AdapterRendezvous extends ArrayAdapter<RendezvousListe> {
    private LayoutInflater mInflater;
    /**
     * Overwritten on every getView call, so it only holds the entry of the last row bound.
     */
    private RendezvousListe item;
    public AdapterRendezvous(Context context, int textViewResourceId, List<RendezvousListe> objects) {
        super(context, textViewResourceId, objects);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when the list has no recycled view to reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listrendezvous_row, null);
            holder = new ViewHolder();
            holder.textViewDescription = (TextView) convertView.findViewById(R.id.textViewDescription);
            holder.imageButtonPhoto = (ImageButton) convertView.findViewById(R.id.imageButtonPhoto);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        item = getItem(position);
        // Clearing the text for a null or empty description stops a recycled row from keeping a
        // previous entry's text.
        if(item.getDescription() != null && item.getDescription().length() > 0)
             holder.textViewDescription.setText(item.getDescription());
        else
             holder.textViewDescription.setText("");
        // Only a value that Boolean.valueOf reads as true gets the multiple-photo icon; anything
        // else gets the no-photo icon.
        if(Boolean.valueOf(item.getSuggestion_photo())){
            holder.imageButtonPhoto.setImageDrawable(mInflater.getContext().getResources().getDrawable(R.drawable.bouton_photo_multiple));
        }else{
                holder.imageButtonPhoto.setImageDrawable(mInflater.getContext().getResources().getDrawable(R.drawable.bouton_photo_none));
        }
        // Reset on every bind, so a recycled button points at its new position when clicked.
        holder.imageButtonPhoto.setTag(position);
        holder.imageButtonPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("showFromRDV","position: "+Integer.valueOf(holder.imageButtonPhoto.getTag().toString())+" - "+getItem(Integer.valueOf(holder.imageButtonPhoto.getTag().toString())).getId());
                ApnActivity.showFromRDV(mInflater.getContext(), RDVFragment.RESULT_APN, getItem(Integer.valueOf(holder.imageButtonPhoto.getTag().toString())).getId());



            }
        });
        return convertView;
    }

    /**
     * Caches the child views found by findViewById, so a reused row skips those lookups.
     */
    static class ViewHolder {
        TextView textViewDescription;
        ImageButton imageButtonPhoto;
    }
}
