package com.pelvemex.mba.tsoperator.util.common

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Switches the app's language at run time: the default Locale and the resources of the given
 * context follow the language code ("en", "in"). A null or empty code changes nothing.
 */
object LocaleManager {

    fun setNewLocale(context: Context, language: String?): Context {
        if (language.isNullOrEmpty()) {
            return context
        }
        val locale = Locale(language)
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return context.createConfigurationContext(configuration)
    }
}
