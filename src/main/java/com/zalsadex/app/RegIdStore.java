package com.zalsadex.app;

import android.content.Context;
import android.content.SharedPreferences;

// Keeps the push registration id in preferences of its own.
public class RegIdStore {
    private static final String PREFS_NAME = "com.zalsadex.app.RegIdStore";

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int storeRegId(Context context, String regId) {
        prefs(context).edit().putString("reg_id", regId).commit();
        return 0;
    }

    // Records the id as registered; returns it, or "" when there is none.
    public String register(Context context, String regId) {
        if (regId == null || regId.isEmpty()) {
            return "";
        }
        prefs(context).edit().putString("registered_id", regId).commit();
        return regId;
    }
}
