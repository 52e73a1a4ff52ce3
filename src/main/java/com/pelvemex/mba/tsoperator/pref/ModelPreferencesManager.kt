/*
 * Puts typed accessors in front of SharedPreferences. Each model or list has a put method and a
 * getter tied to one key constant. The private get and getList turn the stored JSON back into
 * objects. Every write uses apply, so it shows in memory at once and is saved to disk in the
 * background. Where a property has a matching function, @JvmName gives that function its own JVM
 * name. Without it, the function would clash with the getter the property generates.
 */
package com.pelvemex.mba.tsoperator.pref

import android.content.Context
import android.content.SharedPreferences
import com.pelvemex.mba.tsoperator.pojo.GstValidations
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Destination
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Origin
import com.pelvemex.mba.tsoperator.pojo.destination_pair_single.SingleDestinationPair
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.util.constants.PREF_APP_COLOR_DATA
import com.pelvemex.mba.tsoperator.util.constants.PREF_APP_SERVER_DATE_FORMAT
import com.pelvemex.mba.tsoperator.util.constants.PREF_DESTINATION_LIST
import com.pelvemex.mba.tsoperator.util.constants.PREF_GST_VALIDATIONS
import com.pelvemex.mba.tsoperator.util.constants.PREF_LANGUAGE
import com.pelvemex.mba.tsoperator.util.constants.PREF_LOGIN_DATA
import com.pelvemex.mba.tsoperator.util.constants.PREF_ORIGIN_LIST
import com.pelvemex.mba.tsoperator.util.constants.PREF_PHONE_NUMBER
import com.pelvemex.mba.tsoperator.util.constants.PREF_RECENT_SEARCH
import com.pelvemex.mba.tsoperator.util.constants.PREF_SINGLE_DESTINATION_PAIR_LIST
import com.pelvemex.mba.tsoperator.util.constants.PREF_VIRTUAL_PAYMENT
import com.pelvemex.mba.tsoperator.util.constants.PREF_WHATSAPP_CONFIG_DATA
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The app's stored state, in one SharedPreferences file: plain values as they are, models and
 * lists as Gson JSON. with() must run first, which the application does in onCreate. A getter for
 * a key that was never written returns null, but getString, whose callers read the value with !!,
 * returns "".
 */
object ModelPreferencesManager {

    /**
     * Renaming this file makes every saved value unreachable, because the app would then open a
     * new, empty file.
     */
    private const val PREFERENCES_FILE_NAME = "customer_preferences"
    /**
     * A single Gson with default settings writes and reads every stored model, so the stored JSON
     * and its parsing agree.
     */
    private val gson = Gson()

    /**
     * Reading this before with() has run throws UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences

    fun with(context: Context) {
        preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Stores any model as JSON under the key; read it back with Gson from the same key.
     */
    fun <T> put(`object`: T, key: String) {
        // A null object is written as the JSON text "null", which get and getList read back as
        // null.
        preferences.edit().putString(key, gson.toJson(`object`)).apply()
    }

    /**
     * A missing key returns null without parsing. Text that is not valid JSON for the type makes
     * Gson throw instead of returning null.
     */
    private fun <T> get(key: String, type: Class<T>): T? =
        preferences.getString(key, null)?.let { gson.fromJson(it, type) }

    /**
     * The TypeToken keeps the element type, which erasure would otherwise lose. Without it, Gson
     * would build LinkedTreeMap elements instead of models.
     */
    private fun <T> getList(key: String, token: TypeToken<MutableList<T>>): MutableList<T>? =
        preferences.getString(key, null)?.let { gson.fromJson<MutableList<T>>(it, token.type) }

    /**
     * A null value removes the key, which is how SharedPreferences treats a null string, so
     * getString then gives "" again.
     */
    fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun getString(key: String): String? = preferences.getString(key, "")

    fun removeString(key: String) {
        preferences.edit().remove(key).apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /**
     * The contains check tells a key never written, which gives null, apart from a stored false.
     * The false default is never used.
     */
    fun getBoolean(key: String): Boolean? =
        if (preferences.contains(key)) preferences.getBoolean(key, false) else null

    fun putPromotionBoolean(key: String, value: Boolean) = putBoolean(key, value)

    fun getPromotionBoolean(key: String): Boolean? = getBoolean(key)

    /**
     * Wipes every key in the file, including login data and cached lists. preferences stays usable
     * afterwards.
     */
    fun clearAll() {
        preferences.edit().clear().apply()
    }

    fun putLoginResponse(loginModel: LoginModel) = put(loginModel, PREF_LOGIN_DATA)

    /**
     * Parsed again from JSON on every read, so changes to the returned object are lost until
     * putLoginResponse stores it.
     */
    val loginResponse: LoginModel?
        get() = get(PREF_LOGIN_DATA, LoginModel::class.java)

    @JvmName("loginResponseModel")
    fun getLoginResponse(): LoginModel? = loginResponse

    fun putAppColorCodes(appColorCodes: AppColorCodes?) = put(appColorCodes, PREF_APP_COLOR_DATA)

    val appColorResponse: AppColorCodes?
        get() = get(PREF_APP_COLOR_DATA, AppColorCodes::class.java)

    @JvmName("appColorResponseModel")
    fun getAppColorResponse(): AppColorCodes? = appColorResponse

    fun putChatConfig(whatsappConfiguration: WhatsappConfiguration) =
        put(whatsappConfiguration, PREF_WHATSAPP_CONFIG_DATA)

    fun getChatConfig(): WhatsappConfiguration? =
        get(PREF_WHATSAPP_CONFIG_DATA, WhatsappConfiguration::class.java)

    /**
     * Returns null until something writes JSON under PREF_GST_VALIDATIONS.
     */
    fun getGSTValidation(): GstValidations? = get(PREF_GST_VALIDATIONS, GstValidations::class.java)

    /**
     * Reads with a null default and turns that into "", so the value is never null. Setting it to
     * "" stores an empty string rather than removing the key.
     */
    var phoneNumber: String
        get() = preferences.getString(PREF_PHONE_NUMBER, null) ?: ""
        set(value) = putString(PREF_PHONE_NUMBER, value)

    @JvmName("phoneNumberValue")
    fun getPhoneNumber(): String = phoneNumber

    fun putSelectedLanguage(language: String) = putString(PREF_LANGUAGE, language)

    /**
     * "" means no language is chosen. LocaleManager and MyContextWrapper leave the language
     * unchanged for both "" and null.
     */
    val selectedLanguage: String?
        get() = getString(PREF_LANGUAGE)

    @JvmName("selectedLanguageValue")
    fun getSelectedLanguage(): String? = selectedLanguage

    fun putServerDateFormat(serverDateFormat: String?) =
        putString(PREF_APP_SERVER_DATE_FORMAT, serverDateFormat)

    /**
     * Returns "" when no format is stored.
     */
    fun getServerDateFormat(): String? = getString(PREF_APP_SERVER_DATE_FORMAT)

    fun putVirtualPayment(virtualPayment: Boolean) = putBoolean(PREF_VIRTUAL_PAYMENT, virtualPayment)

    /**
     * Null until putVirtualPayment has run, so callers can tell an unset value from false.
     */
    val virtualPayment: Boolean?
        get() = getBoolean(PREF_VIRTUAL_PAYMENT)

    fun putOriginCity(originList: List<Origin>) = put(originList, PREF_ORIGIN_LIST)

    /**
     * Each read builds a new mutable list. Adding to it does not change what is stored until
     * putOriginCity runs again.
     */
    val originCity: MutableList<Origin>?
        get() = getList(PREF_ORIGIN_LIST, object : TypeToken<MutableList<Origin>>() {})

    fun putDestinationCity(destinationList: List<Destination>) =
        put(destinationList, PREF_DESTINATION_LIST)

    val destinationCity: MutableList<Destination>?
        get() = getList(PREF_DESTINATION_LIST, object : TypeToken<MutableList<Destination>>() {})

    fun putSingleDestinationPairList(singleDestinationPairList: List<SingleDestinationPair>) =
        put(singleDestinationPairList, PREF_SINGLE_DESTINATION_PAIR_LIST)

    fun getSingleDestinationPairList(): MutableList<SingleDestinationPair>? =
        getList(PREF_SINGLE_DESTINATION_PAIR_LIST, object : TypeToken<MutableList<SingleDestinationPair>>() {})

    /**
     * Passing null stores the text "null", so getOfflineRecentSearch returns null, as if nothing
     * had been saved.
     */
    fun putOfflineRecentSearch(recentSearch: List<RecentSearch>?) = put(recentSearch, PREF_RECENT_SEARCH)

    fun getOfflineRecentSearch(): MutableList<RecentSearch>? =
        getList(PREF_RECENT_SEARCH, object : TypeToken<MutableList<RecentSearch>>() {})
}
