package com.zenvilio.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class is responsible to writing to and reading from Shared Preferences file.
 */
public class PreferenceManager
{
    private Context myContext;
    private SharedPreferences sharedPreference;
    private SharedPreferences.Editor sharedPreferenceEditor;
    /**
     * Static and never written to the preferences file. The value is shared by all instances and
     * is lost when the process ends.
     */
    public static String PUSHNOTIFICATIONSTRING = "";

    // Name of the shared preferences file
    public static final String PREFERENCE_NAME = "interpreter_preference";

    // Preference strings
    public static final String REMOVE_ADD_KEY = "remove_add";

    public static final String INITIAL_PERMISSION_CHECKED = "intial_permission";

    public static final String INITIAL_LAUNCH = "initial_launch";

    public static final String REMOVE_STARTINGSCREENS_KEY = "remove_startingscreens";

    public static final String LANGUAGE_ONE_KEY = "language_one_key";

    public static final String LANGUAGE_TWO_KEY = "language_two_key";

    /**
     * Opens the app's preferences file
     *
     * @param context
     */
    public PreferenceManager(Context context)
    {
        myContext = context;
        sharedPreference = myContext.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        // One editor is created per instance and reused by every setter. Each setter commits at
        // once, and commit writes synchronously.
        sharedPreferenceEditor = sharedPreference.edit();
    }

    /**
     * @return status of whether the ad is removed or not.
     */
    public boolean isAddRemoved()
    {
        return sharedPreference.getBoolean(REMOVE_ADD_KEY, false);
    }

    /**
     * Set whether the initial permissions were checked.
     */
    public void setInitialPermissionsChecked(Boolean initialisLaunch)

    {

        sharedPreferenceEditor.putBoolean(INITIAL_PERMISSION_CHECKED, initialisLaunch);

        sharedPreferenceEditor.commit();

    }

    /**
     * Set preference for the ad being removed.
     */
    public void setAddRemoved()
    {
        sharedPreferenceEditor.putBoolean(REMOVE_ADD_KEY, true);
        sharedPreferenceEditor.commit();
    }


    public void setIsInitialLaunch(Boolean initialisLaunch)

    {

        sharedPreferenceEditor.putBoolean(INITIAL_LAUNCH, initialisLaunch);

        sharedPreferenceEditor.commit();

    }



    /**
     * @return status of whether the Startingscreens are removed or not.
     */
    public boolean isStartingscreensRemoved()
    {
        return sharedPreference.getBoolean(REMOVE_STARTINGSCREENS_KEY, false);
    }

    /**
     * Set preference for the Startingscreens being removed.
     */
    public void setStartingscreensRemoved()
    {
        sharedPreferenceEditor.putBoolean(REMOVE_STARTINGSCREENS_KEY, true);
        sharedPreferenceEditor.commit();
    }


    public String getLanguageOne()
    {
        // Defaults to "en" until setLanguageOne stores a code.
        return sharedPreference.getString(LANGUAGE_ONE_KEY, "en");
    }

    public void setLanguageOne(String languageCode)
    {
        sharedPreferenceEditor.putString(LANGUAGE_ONE_KEY, languageCode);
        sharedPreferenceEditor.commit();
    }


    public boolean isInitialLaunch()

    {

        // Defaults to true, so a fresh install reports an initial launch until
        // setIsInitialLaunch(false) is stored.
        return sharedPreference.getBoolean(INITIAL_LAUNCH, true);

    }

    public String getLanguageTwo()
    {
        // Defaults to "fr" until setLanguageTwo stores a code.
        return sharedPreference.getString(LANGUAGE_TWO_KEY, "fr");
    }

    public void setLanguageTwo(String languageCode)
    {
        sharedPreferenceEditor.putString(LANGUAGE_TWO_KEY, languageCode);
        sharedPreferenceEditor.commit();
    }


    public String getPushnotificationstring(){
        return PUSHNOTIFICATIONSTRING;
    }
    public void setPushnotificationstring(String pushnotificationstring){
        PUSHNOTIFICATIONSTRING = pushnotificationstring;
    }


}
