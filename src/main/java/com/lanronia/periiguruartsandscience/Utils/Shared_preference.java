/*
 * Stores and reads login and user details in one private preferences file named by
 * AppConstants.SHARED_PREFERENCES, through static set and get pairs that each reopen the file from
 * the given Context. Setters write one key and commit at once, so a get called right after a set
 * sees the new value. String getters return null and flag getters return false when nothing was
 * stored yet. Every method needs a non-null Context.
 */
package com.lanronia.periiguruartsandscience.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Shared_preference {

    public static void setUserRememberME(Context ctx, String str) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(AppConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putString(AppConstants.USERREMEMBER, str);
        // commit writes to disk synchronously on the calling thread before returning, so calling
        // these setters on the main thread makes it wait for the write.
        editor.commit();
    }

    public static final String getUserRememberME(Context ctx){

        SharedPreferences settings;

        String str;

        settings = ctx.getSharedPreferences(AppConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Returns null, not an empty string, when no remembered user has been saved, so callers
        // must check for null before using the value.
        str = settings.getString(AppConstants.USERREMEMBER,null);
        return str;
    }

    public static void setPasswordRememberME(Context ctx, String str) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(AppConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putString(AppConstants.PASSWORDREMEMBER, str);
        editor.commit();
    }

    public static final String getPasswordRememberME(Context ctx){

        SharedPreferences settings;

        String str;

        settings = ctx.getSharedPreferences(AppConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        str = settings.getString(AppConstants.PASSWORDREMEMBER,null);
        return str;
    }
    /**
     * The flag arrives as a boxed Boolean; putBoolean takes a primitive, so passing null throws a
     * NullPointerException at unboxing.
     */
    public static void setCheckRememberME(Context ctx, Boolean checked) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(AppConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putBoolean(AppConstants.SAVELOGIN, checked);
        editor.commit();
    }

    public static final Boolean getCheckRememberME(Context ctx){

        SharedPreferences settings;

        Boolean checked;

        settings = ctx.getSharedPreferences(AppConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Defaults to false when the flag was never written, so a fresh install reads as not
        // saving the login.
        checked = settings.getBoolean(AppConstants.SAVELOGIN,false);
        return checked;
    }

    public static void setStaffID(Context ctx, String str) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(AppConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        editor = settings.edit();

        // Uses the STAFF_ID key, whose value equals STAFFID, so either constant reads back what
        // this writes.
        editor.putString(AppConstants.STAFF_ID, str);
        editor.commit();
    }

    public static final String getStaffID(Context ctx){

        SharedPreferences settings;

        String str;

        settings = ctx.getSharedPreferences(AppConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        str = settings.getString(AppConstants.STAFF_ID,null);
        return str;
    }

    public static void setUserType(Context ctx, String str) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(AppConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putString(AppConstants.USERTYPE, str);
        editor.commit();
    }

    public static final String getUserType(Context ctx){

        SharedPreferences settings;

        String str;

        settings = ctx.getSharedPreferences(AppConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Returns null until setUserType has run at least once against this preferences file.
        str = settings.getString(AppConstants.USERTYPE,null);
        return str;
    }

    //USER ID
    public static void setUser(Context ctx, String str) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(AppConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        editor = settings.edit();

        // Stored under USER, a key separate from USERREMEMBER, so setting one never changes the
        // other.
        editor.putString(AppConstants.USER, str);
        editor.commit();
    }

    public static final String getUser(Context ctx){

        SharedPreferences settings;

        String str;

        settings = ctx.getSharedPreferences(AppConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        str = settings.getString(AppConstants.USER,null);
        return str;
    }

    //PASSWORD
    public static void setPassword(Context ctx, String str) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(AppConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        editor = settings.edit();

        // Stored under PASSWORD, separate from PASSWORDREMEMBER; the two keys hold independent
        // values.
        editor.putString(AppConstants.PASSWORD, str);
        editor.commit();
    }

    public static final String getPassword(Context ctx){

        SharedPreferences settings;

        String str;

        settings = ctx.getSharedPreferences(AppConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        str = settings.getString(AppConstants.PASSWORD,null);
        return str;
    }

    //PASSWORD CHECK
    public static void setSharePassword(Context ctx, boolean b) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = ctx.getSharedPreferences(AppConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        editor = settings.edit();

        // Uses PASSWORD_CHECK, a key distinct from SAVELOGIN, so this flag and the remember flag
        // change independently.
        editor.putBoolean(AppConstants.PASSWORD_CHECK, b);
        editor.commit();
    }

    public static final boolean getSharePassword(Context ctx){

        SharedPreferences settings;

        boolean b;

        settings = ctx.getSharedPreferences(AppConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        b = settings.getBoolean(AppConstants.PASSWORD_CHECK,false);
        return b;
    }
}
