/*
 * Holds application-wide constants: preference keys, notification setting keys, image URL
 * templates filled with String.format, and web service base URLs to which callers append ids.
 * getTokenPushSendURL builds the push-registration URL for the stored user from a token, a device
 * id and an allow flag.
 */
package com.quaroro.client;

import android.content.Context;
import android.util.Log;

import utils.Preferences;

public class Constant {

    /**
     * Name of the temporary image file.
     */
    public static final String PHOTO_TMP_NAME = "piture.jpeg";
    public static final String PREFERENCE_APP_VERSION = "PREFERENCE_APP_VERSION";
    public static final String PREFERENCE_APP_CONNEXION = "PREFERENCE_APP_CONNEXION";
    public static final String PREFERENCE_APP_CATEGORIE_PRESTATIONS = "PREFERENCE_APP_CATEGORIE_PRESTATIONS";
    public static final String PREFERENCE_APP_PRESTATIONS = "PREFERENCE_APP_PRESTATIONS";
    public static final String PREFERENCE_APP_PERIODES = "PREFERENCE_APP_PERIODES";
    public static final String PREFERENCE_APP_PERSONNEL = "PREFERENCE_APP_PERSONNEL";
    public static final String PREFERENCE_APP_FIRST_RDV = "PREFERENCE_APP_FIRST_RDV";
    public static final String PREFERENCE_APP_LAST_LOGIN_USERID = "PREFERENCE_APP_LAST_LOGIN_USERID";
    public static final String PREFERENCE_APP_ACCESS = "PREFERENCE_APP_ACCESS";
    public static final String PREFERENCE_APP_PUSH_PHOTO = "PREFERENCE_APP_PUSH_PHOTO";
    public static final String PREFERENCE_APP_PUSH_TOKEN = "PREFERENCE_APP_PUSH_TOKEN";
    /**
     * The stored key text differs from the constant's name, so code must read and write this
     * message through the constant for both sides to match.
     */
    public static final String PREFERENCE_APP_PUSH_MESSAGE = "PREFRENCE_APP_PUSH_MESSAGE";
    public static final String PREFERENCE_APP_FIRST_TIME = "PREFERENCE_APP_FIRST_TIME";
    public static final String PREFERENCE_APP_USER_TOKEN = "PREFERENCE_APP_USER_TOKEN";
    public static final String SENDER_ID = "YOUR_SENDER_ID";
    public static final String NOTIF_PUSH = "is_push";
    public static final String NOTIF_VIBRATE = "is_vibrate";


    public static final String ASK_PUSH_DIALOG = "ask_push_dialog";

    public static final String PREF_USER = "PREF_USER";


    /**
     * Takes one %s argument.
     */
    public static final String URL_CLIENT_PHOTO = "https://api.service.example/images/client_photo/%s.jpeg";
    /**
     * Takes two %s arguments: the first fills the file name and the second the time query value.
     */
    public static final String URL_CLIENT_SUGGEST_PHOTO = "https://api.service.example/images/client_suggestion/%s.jpeg?time=%s";


    public static final String URL_WS_APP_CONNEXION_COMMERCANT = "https://api.service.example/user/connexion_commercant/";
    public static final String URL_WS_APP_CONNEXION_COMMERCANT_TEL = "https://api.service.example/user/connexion_commercant_tel/";
    public static final String URL_WS_APP_RD_DISPONIBILITE = "https://api.service.example/user/rd_disponibilitev2/";
    public static final String URL_WS_APP_RD_INSERT = "https://api.service.example/user/rd_insert/";
    public static final String URL_WS_APP_RD_DELETE = "https://api.service.example/user/rd_delete/";
    public static final String URL_WS_APP_RD_BY_CLIENT = "https://api.service.example/user/rds_by_client/";
    public static final String URL_WS_APP_CLIENT_INFO = "https://api.service.example/user/client_info/";
    public static final String URL_WS_APP_CLIENT_UPDATE = "https://api.service.example/user/client_insert/";
    public static final String URL_WS_APP_CLIENT_LOGIN = "https://api.service.example/user/client_login/";
    public static final String URL_WS_APP_CLIENT_INSERT = "https://api.service.example/user/client_insert";
    /**
     * AppService appends the logged-in user id to this base and posts the coordinates to it.
     */
    public static final String URL_WS_APP_LONGLAT_UPDATE = "https://api.service.example/user/longlat_update/";
    /**
     * AppService appends the merchant id, a slash and the user id.
     */
    public static final String URL_WS_APP_LAST_NOTIFICATION_PUSH_GEOLOC = "https://api.service.example/user/last_notification_push_geoloc/";

    public static final String URL_WS_APP_CLIENT_PASSWORD_RECOVERY = "https://api.service.example/user/client_password_recovery/";
    public static final String URL_WS_APP_IS_BLACKLISTED = "https://api.service.example/user/is_blacklisted/";
    public static final String URL_WS_APP_LAST_MESSAGE = "https://api.service.example/user/last_bon_plan/";
    public static final String URL_WS_APP_CLIENT_PHOTO_UPDATE = "https://api.service.example/user/client_photo_update/";
    public static final String URL_WS_APP_CLIENT_PHOTO_SUGGEST_UPDATE = "https://api.service.example/user/client_photo_suggest_update/";
    public static final String NEW_PACKAGE_NAME = "com.quaroro.clientrdv";


    /**
     * Returns null when there is no stored user or the user id is 0; otherwise it builds a path of
     * user, push, android, the user id, the token, the device id and then "1" or "0" from
     * is_allowed, each segment joined by the character (char) 47.
     */
    public static String getTokenPushSendURL(Context mContext, String token, String deviceId, boolean is_allowed) {


        String sendUrl;


        // A user id of 0 is treated the same as having no stored user.
        if (Preferences.getUser(mContext) != null && Preferences.getUser(mContext).getId() != 0) {
            if (is_allowed)
            {
                // Logs exactly the URL assigned on the next line, so the two must be changed
                // together.
                Log.e("push", "https://api.service.example" +(char) 47 + "user" + (char) 47 + "push" + (char) 47 + "android" + (char) 47 + Preferences.getUser(mContext).getId() + (char) 47 + token + (char) 47 + deviceId + (char) 47 + "1");

                sendUrl = "https://api.service.example" + (char) 47 + "user" + (char) 47 + "push" + (char) 47 + "android" + (char) 47 + Preferences.getUser(mContext).getId() + (char) 47 + token + (char) 47 + deviceId + (char) 47 + "1";
            } else {

                // Same as the allowed branch, except the final segment is "0".
                Log.e("push", "https://api.service.example" + (char) 47 + "user" + (char) 47 + "push" + (char) 47 + "android" + (char) 47 + Preferences.getUser(mContext).getId() + (char) 47 + token + (char) 47 + deviceId + (char) 47 + "0");

                sendUrl = "https://api.service.example" + (char) 47 + "user" + (char) 47 + "push" + (char) 47 + "android" + (char) 47 + Preferences.getUser(mContext).getId() + (char) 47 + token + (char) 47 + deviceId + (char) 47 + "0";
            }
        } else {


            // Callers must handle null, which means no push URL could be built.
            sendUrl = null;
        }
        return sendUrl;
    }
}
