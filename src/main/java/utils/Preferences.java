/*
 * Keeps app state in the default SharedPreferences. Flags, ids and tokens are stored as plain
 * values, while model objects and lists are stored as Gson JSON strings under fixed keys. Each
 * setter opens an editor and ends with apply(), which updates memory at once and writes to disk in
 * the background, so a getter called right after sees the new value. Getters parse the JSON back:
 * object getters give null and list getters give empty lists when nothing is stored.
 * setCommercantAccessList merges one merchant into the stored list by id, and the push token is
 * tied to the version code saved with it.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quaroro.client.backend.data.CategoriePrestation;
import com.quaroro.client.backend.data.Commercant;
import com.quaroro.client.backend.data.Periodes;
import com.quaroro.client.backend.data.Personnels;
import com.quaroro.client.backend.data.Prestations;
import com.quaroro.client.backend.data.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Preferences {

    /**
     * Reads this package's versionCode, or 0 when the lookup fails.
     */
    private static int getAppVersion(Context context) {
        int version = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0
            );
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // App did not find itself ??
        }
        return version;
    }



    /**
     * Every key in this class lives in this one default file for the package.
     */
    public static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences.Editor prefsEditor = get(context).edit();
        prefsEditor.putString(key, value);
        prefsEditor.apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor prefsEditor = get(context).edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.apply();
    }


    /**
     * True until setFirstTime stores a value.
     */
    public static Boolean getFirstTime(Context context) {
        if (get(context) == null)
            return false;
        return get(context).getBoolean("PREFERENCE_APP_FIRST_TIME", true);
    }

    public static void setFirstTime(Context context, boolean value) {
        if (get(context) == null)
            return;
        SharedPreferences.Editor prefsEditor = get(context).edit();
        prefsEditor.putBoolean("PREFERENCE_APP_FIRST_TIME", value);
        prefsEditor.apply();
    }

    public static Boolean getFirstRDV(Context context) {
        if (get(context) == null)
            return null;
        return get(context).getBoolean("PREFERENCE_APP_FIRST_RDV", true);
    }

    public static void setFirstRDV(Context context, boolean value) {
        if (get(context) == null)
            return;
        SharedPreferences.Editor prefsEditor = get(context).edit();
        prefsEditor.putBoolean("PREFERENCE_APP_FIRST_RDV", value);
        prefsEditor.apply();
    }

    /**
     * Gson returns null for an empty string, so this gives null until setCommercant stores a
     * merchant, and again after setCommercant(null).
     */
    public static Commercant getCommercant(Context context) {
        if (get(context) == null)
            return null;
        Gson gsonp = new Gson();
        String jsonp = get(context).getString("PREFERENCE_APP_CONNEXION", "");
        Log.d("jsonp","getCommercant: "+jsonp);
        return gsonp.fromJson(jsonp, Commercant.class);
    }

    public static void setCommercant(Context context, Commercant object) {
        SharedPreferences.Editor prefsEditor = get(context).edit();
        if (object != null) {
            Log.d("setCommercant", "setCommercant toSTring()" + object.toString());
            Gson gsonp = new Gson();
            String jsonp = gsonp.toJson(object);
            prefsEditor.putString("PREFERENCE_APP_CONNEXION", jsonp);
            prefsEditor.apply();
        } else {
            // Writes "" instead of removing the key; getCommercant then reads it as null.
            prefsEditor.putString("PREFERENCE_APP_CONNEXION", "");
            prefsEditor.apply();
        }
    }

    /**
     * Returns a mutable ArrayList in stored order, empty when nothing is stored.
     */
    public static List<Commercant> getCommercantAccessList(Context context) {
        List<Commercant> commercant = null;
        if (get(context) == null)
            return commercant;
        Gson gsonp = new Gson();
        String jsonp = get(context).getString("PREFERENCE_APP_ACCESS", "");
        commercant = new ArrayList<>();
        if(jsonp.length() > 0 ) {
            Commercant[] commercantArray = gsonp.fromJson(jsonp, Commercant[].class);
            if (commercantArray != null && commercantArray.length > 0) {
                for (int i = 0; i < commercantArray.length; i++) {
                    commercant.add(commercantArray[i]);
                }
            }
        }
        return commercant;
    }

    /**
     * Copies each stored merchant in order. The entry whose id equals object's id, ignoring case,
     * takes the new phone; only if the phone is unchanged does it take a differing, non-zero
     * geolocation date. Either way it takes the notification, frequency, distance, latitude and
     * longitude values. With no id match, object is appended. Example: stored [A, B]; saving B
     * with a new phone gives [A, B'], and saving C gives [A, B, C].
     */
    public static void setCommercantAccessList(Context context, Commercant object) {
        SharedPreferences.Editor prefsEditor = get(context).edit();
        List<Commercant> commercant = new ArrayList<>();
        if(getCommercantAccessList(context) != null){

            boolean exist = false;
            List<Commercant> commercantAccessList = getCommercantAccessList(context);
            if (commercantAccessList != null) {
                for (int i = 0; i < commercantAccessList.size(); i++) {
                    if (commercantAccessList.get(i).getId().equalsIgnoreCase(object.getId())) {
                        exist = true;
                    }
                    commercant.add(commercantAccessList.get(i));
                    if (commercantAccessList.get(i).getId().equalsIgnoreCase(object.getId())
                            && !commercantAccessList.get(i).getTel().equalsIgnoreCase(object.getTel())) {
                        // commercant.get(i) is the entry added just above, so index i lines up
                        // with commercantAccessList, and the edit lands in the list written back.
                        commercant.get(i).setTel(object.getTel());
                    }
                     else if (commercantAccessList.get(i).getId().equalsIgnoreCase(object.getId())
                            && commercantAccessList.get(i).getDateGeolocalisation() != object.getDateGeolocalisation()
                            && object.getDateGeolocalisation() != 0l) {
                        commercant.get(i).setDateGeolocalisation(object.getDateGeolocalisation());
                    }

                    if (commercantAccessList.get(i).getId().equalsIgnoreCase(object.getId())) {
                        commercant.get(i).setNotificationGeolocalisation(object.getNotificationGeolocalisation());
                        commercant.get(i).setFrequenceGeolocalisation(object.getFrequenceGeolocalisation());
                        commercant.get(i).setDistance(object.getDistance());
                        commercant.get(i).setLatitude(object.getLatitude());
                        commercant.get(i).setLongitude(object.getLongitude());
                    }
                }
            }
            if(!exist){
                commercant.add(object);
            }

        }
        else{
            commercant.add(object);
        }
            if (commercant.size() > 0) {
                Gson gsonp = new Gson();
                String jsonp = gsonp.toJson(commercant);
                prefsEditor.putString("PREFERENCE_APP_ACCESS", jsonp);
                prefsEditor.apply();
            }


    }

    /**
     * Null until setUser stores a value.
     */
    public static User getUser(Context context) {
        if (get(context) == null)
            return null;
        Gson gsonp = new Gson();
        String jsonp = get(context).getString("PREF_USER","");
        return gsonp.fromJson(jsonp, User.class);
    }

    /**
     * 0 when no login has been stored.
     */
    public static int getLastLoginUser(Context context) {
        if (get(context) == null)
            return 0;
        return get(context).getInt("PREFERENCE_APP_LAST_LOGIN_USERID", 0);
    }

    public static void setLastLoginUser(Context context, int value) {
        if (get(context) == null)
            return;
        SharedPreferences.Editor prefsEditor = get(context).edit();
        prefsEditor.putInt("PREFERENCE_APP_LAST_LOGIN_USERID", value);
        prefsEditor.apply();
    }

    public static void setUser(Context context, User object) {
        SharedPreferences.Editor prefsEditor = get(context).edit();
        Gson gsonp = new Gson();
        String jsonp = gsonp.toJson(object);
        prefsEditor.putString("PREF_USER", jsonp);
        prefsEditor.apply();
    }

    public static List<CategoriePrestation> getCategoriePrestation(Context context) {
        List<CategoriePrestation> categoriePrestations = null;
        if (get(context) == null)
            return categoriePrestations;
        Gson gsonp = new Gson();
        String jsonp = get(context).getString("PREFERENCE_APP_CATEGORIE_PRESTATIONS", "");

        // Arrays.asList returns a fixed-size list, so callers cannot add or remove items. Nothing
        // stored reads as no JSON at all, which Gson returns as null: the list is then empty.
        CategoriePrestation[] categories = gsonp.fromJson(jsonp, CategoriePrestation[].class);
        return Arrays.asList(categories != null ? categories : new CategoriePrestation[0]);
    }

    public static void setCategoriePrestation(Context context, List<CategoriePrestation> object) {
        SharedPreferences.Editor prefsEditor = get(context).edit();
        if (object != null) {
            Gson gsonp = new Gson();
            String jsonp = gsonp.toJson(object);
            prefsEditor.putString("PREFERENCE_APP_CATEGORIE_PRESTATIONS", jsonp);

        } else {
            // Clearing writes "", which the getter reads back as an empty list.
            prefsEditor.putString("PREFERENCE_APP_CATEGORIE_PRESTATIONS", "");
        }
        prefsEditor.apply();
    }

    /**
     * Like getCategoriePrestation: a fixed-size list, empty when nothing is stored.
     */
    public static List<Prestations> getPrestations(Context context) {
        List<Prestations> prestations = null;
        if (get(context) == null)
            return prestations;
        Gson gsonp = new Gson();
        String jsonp = get(context).getString("PREFERENCE_APP_PRESTATIONS", "");

        Prestations[] items = gsonp.fromJson(jsonp, Prestations[].class);
        return Arrays.asList(items != null ? items : new Prestations[0]);
    }

    public static void setPrestations(Context context, List<Prestations> object) {
        SharedPreferences.Editor prefsEditor = get(context).edit();
        if (object != null) {
            Gson gsonp = new Gson();
            String jsonp = gsonp.toJson(object);
            prefsEditor.putString("PREFERENCE_APP_PRESTATIONS", jsonp);

        } else {
            prefsEditor.putString("PREFERENCE_APP_PRESTATIONS", "");
        }
        prefsEditor.apply();
    }

    /**
     * Like getCategoriePrestation: a fixed-size list, empty when nothing is stored.
     */
    public static List<Personnels> getPersonnels(Context context) {

        List<Personnels> personnels = null;
        if (get(context) == null)
            return personnels;
        Gson gsonp = new Gson();
        String jsonp = get(context).getString("PREFERENCE_APP_PERSONNEL", "");

        Personnels[] items = gsonp.fromJson(jsonp, Personnels[].class);
        return Arrays.asList(items != null ? items : new Personnels[0]);
    }

    public static void setPersonnels(Context context, List<Personnels> object) {
        SharedPreferences.Editor prefsEditor = get(context).edit();
        if (object != null) {
            Gson gsonp = new Gson();
            String jsonp = gsonp.toJson(object);
            prefsEditor.putString("PREFERENCE_APP_PERSONNEL", jsonp);

        } else {
            prefsEditor.putString("PREFERENCE_APP_PERSONNEL","");
        }
        prefsEditor.apply();
    }

    /**
     * Null when nothing is stored or after setPeriodes(null).
     */
    public static Periodes getPeriodes(Context context) {

        Periodes periode = null;
        if (get(context) == null)
            return periode;
        Gson gsonp = new Gson();
        String jsonp = get(context).getString("PREFERENCE_APP_PERIODES", "");

        return gsonp.fromJson(jsonp, Periodes.class);
    }

    public static void setPeriodes(Context context, Periodes object) {
        SharedPreferences.Editor prefsEditor = get(context).edit();
        if (object != null) {
            Gson gsonp = new Gson();
            String jsonp = gsonp.toJson(object);
            prefsEditor.putString("PREFERENCE_APP_PERIODES", jsonp);

        } else {
            prefsEditor.putString("PREFERENCE_APP_PERIODES","");
        }
        prefsEditor.apply();
    }

    /**
     * The current version code is saved with the token so that getPushToken can tell a token saved
     * by another build.
     */
    public static void setPushToken(Context context, String token) {
        SharedPreferences.Editor prefsEditor = get(context).edit();
        prefsEditor.putString("PREFERENCE_APP_PUSH_TOKEN", token);
        prefsEditor.putInt("PREFERENCE_APP_VERSION", getAppVersion(context));
        prefsEditor.apply();
    }

    /**
     * Example: a token saved under version 3 read by version 4 gives "" until setPushToken runs
     * again.
     */
    public static String getPushToken(Context context) {
        // look for token, but only for current app version
        return getAppVersion(context) == get(context).getInt(
                "PREFERENCE_APP_VERSION", 0
        ) ? get(context).getString("PREFERENCE_APP_PUSH_TOKEN", "") : "";
    }

    public static void setUserToken(Context context, String token) {
        SharedPreferences.Editor prefsEditor = get(context).edit();
        prefsEditor.putString("PREFERENCE_APP_USER_TOKEN", token);
        prefsEditor.apply();
    }

    /**
     * Gives "" when no token has been stored.
     */
    public static String getUserToken(Context context) {
        return get(context).getString("PREFERENCE_APP_USER_TOKEN", "");
    }

    /**
     * By the SharedPreferences contract, a null msg is the same as removing the key, so
     * getPushMessage then returns null.
     */
    public static void setPushMessage(Context context, String msg) {
        SharedPreferences.Editor prefsEditor = get(context).edit();
        prefsEditor.putString("PREFRENCE_APP_PUSH_MESSAGE", msg);
        prefsEditor.apply();
    }

    /**
     * Defaults to null, unlike the token getters, so the start screen tests for absence with !=
     * null.
     */
    public static String getPushMessage(Context context) {
        return get(context).getString("PREFRENCE_APP_PUSH_MESSAGE", null);
    }

    public static void setPushPhoto(Context context, String photo) {
        SharedPreferences.Editor prefsEditor = get(context).edit();
        prefsEditor.putString("PREFERENCE_APP_PUSH_PHOTO", photo);
        prefsEditor.apply();
    }

    /**
     * Null when no photo is stored, and then the start screen shows the message alone.
     */
    public static String getPushPhoto(Context context) {
        return get(context).getString("PREFERENCE_APP_PUSH_PHOTO", null);
    }
}
