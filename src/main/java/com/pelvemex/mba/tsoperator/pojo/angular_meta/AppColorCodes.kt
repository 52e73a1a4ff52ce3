/*
 * Holds eight colour strings that Gson reads from snake_case keys under app_color_codes in Result.
 * Values stay as text, and any missing key leaves its field null, so a reader must supply its own
 * fallback before parsing a colour.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Colours as "#RRGGBB" text.
 */
class AppColorCodes {
    @SerializedName("icons_and_buttons_color")
    @Expose
    var iconsAndButtonsColor: String? = null

    @SerializedName("text_title_color")
    @Expose
    var textTitleColor: String? = null

    @SerializedName("text_field_placeholder_color")
    @Expose
    var textFieldPlaceholderColor: String? = null

    @SerializedName("nav_bg_color")
    @Expose
    var navBgColor: String? = null

    @SerializedName("section_header_text_color")
    @Expose
    var sectionHeaderTextColor: String? = null

    @SerializedName("view_bg_color")
    @Expose
    var viewBgColor: String? = null

    @SerializedName("booking_bg_color")
    @Expose
    var bookingBgColor: String? = null

    @SerializedName("booking_txt_color")
    @Expose
    var bookingTxtColor: String? = null
}
