/*
 * Shows the merchant's presentation: a title, a text and the first photo of the merchant read from
 * utils.Preferences and loaded through Universal Image Loader, with a player button that opens the
 * photo's video link when one is set. onAttach keeps the activity, and onCreate uses it to seed
 * the push settings when none are stored. onActivityCreated fills the views that onCreateView
 * inflated, and onResume shows a stored push message as a dialog.
 */
package com.quaroro.client.ui.presentation;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaroro.client.R;
import com.quaroro.client.backend.data.Commercant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import utils.FastDialog;
import utils.Preferences;

public class PresentationFragment extends Fragment {
    private View rootView;

    private Commercant cm;

    protected ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Set in onAttach, which runs before onCreate, so the preference calls in onCreate can use it.
     */
    private Activity mActivity;
    private Button buttonPlayer;

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initialize a reference for the preferences
        SharedPreferences.Editor editor = Preferences.get(mActivity).edit();

        //initialize the case for push, once: a choice made on the preferences screen stays
        if (!Preferences.get(mActivity).contains("is_push")) {
            // Push defaults to on, and the push dialog flag is raised only when no push choice is
            // stored yet.
            editor.putBoolean("is_push", true);
            editor.putBoolean("ask_push_dialog",true);
        }

        // commit writes synchronously, so both keys are stored before the view is built.
        editor.commit();

        // Go to the parent
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.presentation_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get the merchant's information
        cm = Preferences.getCommercant(mActivity);

        // Find the views
        TextView p_title = (TextView) rootView.findViewById(R.id.presentation_title);
        TextView p_text = (TextView) rootView.findViewById(R.id.presentation_text);
        ImageView p_img = (ImageView) rootView.findViewById(R.id.presentation_img);


        // Set the main text
        try {
            // If cm is null or a getter throws, the exception is printed and the layout's own text
            // stays.
            p_title.setText(cm.getPresentationTitre());
            p_text.setText(cm.getPresentationContenu());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Looked up in the activity's layout rather than in rootView, so the button belongs to the
        // host screen.
        buttonPlayer = (Button) mActivity.findViewById(R.id.buttonPlayer);

        // The shared loader is configured here with two worker threads and without keeping several
        // sizes of one image in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mActivity).threadPoolSize(2).threadPriority(-5).denyCacheImageMultipleSizesInMemory().build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

        // Display the photo
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.photo).cacheOnDisc().build();

        try {
            // Only the first photo is used, and with no photo list or an empty one the stub
            // drawable is set directly.
            if (cm.getPhotos() != null && cm.getPhotos().size() > 0) {
                try {
                    imageLoader.displayImage(cm.getPhotos().get(0).getFileImg(), p_img, options);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The button is shown only when the first photo has a video link, and otherwise
                // its visibility is left as the layout sets it.
                if (cm.getPhotos().get(0).getVideo() != null) {
                    buttonPlayer.setVisibility(View.VISIBLE);
                    buttonPlayer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The link is read again from cm at click time and handed to whichever
                            // app handles ACTION_VIEW for that URI.
                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(cm.getPhotos().get(0).getVideo()));
                            startActivity(intent);
                        }
                    });
                }
            } else {
                // Add default drawable
                p_img.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.photo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        // On each resume a stored push message is shown, with its photo when one is also stored.
        if(Preferences.getPushMessage(getContext())!=null){
            if(Preferences.getPushPhoto(getContext())!=null){
                //Display the message with photo
                FastDialog.displayNotificationMessageAndPhoto(getContext(),Preferences.getPushMessage(getContext()),Preferences.getPushPhoto(getContext()));
            }else{
                //Display only the message
                FastDialog.displayNotificationMessage(getContext(),Preferences.getPushMessage(getContext()));
            }
        }
        super.onResume();
    }

}
