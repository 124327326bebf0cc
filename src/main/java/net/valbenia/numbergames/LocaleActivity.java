/*
 * Base activity that keeps resource strings in the language saved under the "language" preference
 * and wraps each subclass's context with CalligraphyContextWrapper. onStart records the
 * configuration's current locale. onRestart compares that with the saved one and recreates the
 * activity when they differ, so a language changed on another screen shows up when the user
 * returns.
 */
package net.valbenia.numbergames;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LocaleActivity extends AppCompatActivity {

    /**
     * Locale in effect when the activity last started; onRestart compares the saved locale against
     * it.
     */
    private Locale currentLocale;

    /**
     * Reads the saved language, falling back to the first locale of the device configuration.
     */
    public static Locale loadLocale(final Context context) {
        String localeKey = "language";

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        String language = preferences.getString(
                localeKey,
                ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0).getLanguage()
        );

        // Only the language code is kept, so a device locale such as en_US becomes plain en.
        return new Locale(language);
    }


    public void applyLocale() {
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();

        Locale locale = loadLocale(this);

        if (!configuration.locale.equals(locale)) {
            // Runs only on a mismatch; setLocale exists from API 17, so older releases assign the
            // public locale field instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }

            resources.updateConfiguration(configuration, displayMetrics);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Locale locale = loadLocale(this);
        if (!locale.equals(currentLocale)) {
            currentLocale = locale;
            recreate();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        currentLocale = getResources().getConfiguration().locale;
    }

}
