package com.quaroro.client.ui.apn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.quaroro.client.Constant;

import java.io.File;

/**
 * Has the device's camera app take a photo into Android/data/<package>/piture.jpeg on external
 * storage, then returns RESULT_OK with the extra client_rd_id it was started with.
 */
public class ApnActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;

    /**
     * Starts it for a result from an activity; id is the appointment the photo is for, or null.
     */
    public static void showFromRDV(Context context, int requestCode, String id) {
        Intent intent = new Intent(context, ApnActivity.class).putExtra("client_rd_id", id);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private static File getPhotoFile(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android" + File.separator + "data" + File.separator + context.getPackageName());
        dir.mkdirs();
        return new File(dir, Constant.PHOTO_TMP_NAME);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPhotoFile(this)));
            startActivityForResult(camera, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra("client_rd_id", getIntent().getStringExtra("client_rd_id")));
        }
        finish();
    }
}
