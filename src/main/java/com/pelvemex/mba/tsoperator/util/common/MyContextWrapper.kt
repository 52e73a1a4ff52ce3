package com.pelvemex.mba.tsoperator.util.common

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

/**
 * A context whose resources use the saved language, for an activity's attachBaseContext. A null or
 * empty language leaves the device language in place.
 */
class MyContextWrapper(base: Context) : ContextWrapper(base) {

    companion object {
        fun wrap(context: Context, language: String?): ContextWrapper {
            if (language.isNullOrEmpty()) {
                return MyContextWrapper(context)
            }
            val locale = Locale(language)
            Locale.setDefault(locale)
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(locale)
            return MyContextWrapper(context.createConfigurationContext(configuration))
        }
    }
}
