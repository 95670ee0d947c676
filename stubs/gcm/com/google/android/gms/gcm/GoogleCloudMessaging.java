/*
 * Stand-in for Google's push service client (play-services-gcm), which is not served and is not
 * rebuilt here. It keeps the members that the app calls: messages reach the app as broadcasts
 * that a test or a local run sends itself, and register() makes a token for this app without any
 * server.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * The intent's message_type extra; a data message when it names none.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    /**
     * A new registration token for this app and sender.
     */
    public String register(String... senderIds) {
        return context.getPackageName().replace('.', '-') + "-" + senderIds[0] + "-" + UUID.randomUUID();
    }
}
