/*
 * Keeps one boolean, the first-launch flag, in its own private preferences file apart from
 * DataSaved. A flag that was never written reads as true, so it stays true until
 * setFirstTimeLaunch(false) is called.
 */
package one.sarlvalleycom.worketplace.Classes;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    Context context;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String PREF_NAME = "androidWelcome";
    private static final String IS_FIRST_TIME_LAUNCH = "FirstLaunch";

    public PrefManager(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = sharedPreferences.edit();
    }

    // Change First Configuration
    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // apply() changes the in-memory value at once, so isFirstTimeLaunch sees the new value
        // right away.
        editor.apply();
    }

    // First Configuration
    public boolean isFirstTimeLaunch() {
        return sharedPreferences.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
