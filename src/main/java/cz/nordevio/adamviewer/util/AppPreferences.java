package cz.nordevio.adamviewer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * App settings kept in one SharedPreferences file, plus the MobileApps last handed to setApps.
 * Objects are stored as Base64 of their Java serialization.
 */
public class AppPreferences {

    private static final String FILE = "adam_preferences";

    /**
     * Kept in memory only. setApps does not persist it, so after a restart getApps falls back to
     * App.
     */
    private static MobileApps sApps;

    public static enum Pref {
        /**
         * pref.name() is the stored key, so renaming a constant orphans its stored value.
         */
        USER_DATA, LANGUAGES, AUTOPLAY_RADIO, SONG, LOGIN, PASSWORD, VOUCHER, BACKGROUND_IMG, MOBILE_APP
    }

    /**
     * The apps set last, or the App's apps when none was set.
     */
    public static MobileApps getApps() {
        if (sApps != null) {
            return sApps;
        }
        return App.getInstance().getMobileApps();
    }

    public static void setApps(MobileApps apps) {
        sApps = apps;
    }

    /**
     * Every tab of the apps, including those not shown in the main menu.
     */
    public static List<Tab> getTabs() {
        return getApps().getTabListAll();
    }

    /**
     * The menu items of the apps' loyalty program tab; empty when there is none.
     */
    public static List<Menu.Item> getLoyaltyItemsList() {
        for (Tab tab : getTabs()) {
            // The first loyalty program tab with a non-null program wins. Later ones are ignored.
            if (tab.getType().getName() == Tab.Type.Name.loyalty_program && tab.getLoyaltyProgram() != null) {
                return tab.getLoyaltyProgram().getItems();
            }
        }
        // A new list on each call, so callers may modify it.
        return new ArrayList<Menu.Item>();
    }

    private static SharedPreferences getShared(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when nothing is stored.
     */
    public static String getPreferences(Context context, Pref pref) {
        return getShared(context).getString(pref.name(), "");
    }

    public static void setPreferences(Context context, Pref pref, String value) {
        getShared(context).edit().putString(pref.name(), value).commit();
    }

    public static boolean getBooleanPreferences(Context context, Pref pref) {
        // Only the exact string "true" counts. A missing value ("") is false.
        return "true".equals(getPreferences(context, pref));
    }

    public static void removePreferences(Context context, Pref pref) {
        getShared(context).edit().remove(pref.name()).commit();
    }

    /**
     * Returns null when nothing is stored or the stored object is not a clazz (another class is no user).
     */
    public static <T> T getObjectBase64Preferences(Context context, Pref pref, Class<T> clazz) {
        Object object = deserializeBase64(getPreferences(context, pref));
        // isInstance is false for null, so an empty or unreadable value also gives null.
        return clazz.isInstance(object) ? clazz.cast(object) : null;
    }

    /**
     * A null object removes the preference.
     */
    public static void setObjectBase64Preferences(Context context, Pref pref, Object object) {
        if (object == null) {
            removePreferences(context, pref);
        } else {
            // If serialization fails, null is put, and SharedPreferences treats a null string as a
            // removal.
            setPreferences(context, pref, serializeBase64(object));
        }
    }

    /**
     * Returns null when the object cannot be serialized.
     */
    public static String serializeBase64(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the stream's buffered block data. Without it, toByteArray could miss
            // the end of the object.
            out.close();
            // NO_WRAP keeps the value on one line. deserializeBase64 decodes it with the same
            // flag.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            LOG.error("serializeBase64: " + e);
            return null;
        }
    }

    /**
     * Returns null for an empty or unreadable value.
     */
    public static Object deserializeBase64(String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        try {
            // Bad Base64, or a stored object whose class has since changed incompatibly, lands in
            // the catch and gives null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            LOG.error("deserializeBase64: " + e);
            return null;
        }
    }
}
