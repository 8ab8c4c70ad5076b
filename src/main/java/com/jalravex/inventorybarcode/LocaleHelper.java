/*
 * Changes the default Locale and this context's resource configuration to the given language code,
 * so strings loaded afterwards come from that language's resources.
 */
package com.jalravex.inventorybarcode;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language chosen in the settings to a screen before it inflates its layout.
 */
public class LocaleHelper {

    /**
     * An empty language keeps the system's.
     */
    public static void setLocale(Context context, String language) {
        if (language == null || language.isEmpty()) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy of the current configuration is changed, so its other settings are kept.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        // Text that is already loaded is not reloaded, so this must run before the screen reads
        // its strings.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
