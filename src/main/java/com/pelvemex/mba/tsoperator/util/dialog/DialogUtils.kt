package com.pelvemex.mba.tsoperator.util.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogListListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager

/**
 * The app's dialogs. Each one is shown at once and reports its buttons to the listener it is
 * given. Where a listener method receives the dialog, the dialog stays open and the caller closes
 * it when its request has succeeded.
 */
object DialogUtils {

    /**
     * The operator's stored colours, or an empty set when none are stored yet.
     */
    val colorCodes: AppColorCodes
        get() = ModelPreferencesManager.getAppColorResponse() ?: AppColorCodes()

    fun alertFunction(
        context: Context?,
        title: String,
        message: String,
        positiveButtontitle: String,
        negativeButtontitle: String,
        clickListener: AlertDialogListener
    ): AlertDialog {
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(positiveButtontitle) { _, _ -> clickListener.okClick() }
            .setNegativeButton(negativeButtontitle) { _, _ -> clickListener.cancelClick() }
            .create()
        dialog.show()
        return dialog
    }

    fun showOkDialog(
        context: Context,
        title: String,
        message: String,
        cancelableValue: Boolean,
        positiveButtonTitle: String,
        clickPositive: DialogInterface.OnClickListener
    ): AlertDialog {
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelableValue)
            .setPositiveButton(positiveButtonTitle, clickPositive)
            .create()
        dialog.show()
        return dialog
    }

    fun customSingleButtonDialog(
        context: Context,
        message: String?,
        buttonTitle: String,
        icon: Int,
        listener: DialogButtonListener
    ) {
        AlertDialog.Builder(context)
            .setIcon(icon)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(buttonTitle) { _, _ -> listener.onOkButtonClick() }
            .show()
    }

    /**
     * One input (such as an OTP) and three buttons: the left one closes the dialog, the centre one
     * (such as resend) leaves it open, and the right one hands over the input and the dialog.
     */
    fun customMultipleButtonDialog(
        context: Context,
        title: String,
        message: String,
        hint: String,
        leftButtonTitle: String,
        centerButtonTitle: String,
        rightButtonTitle: String,
        listener: DialogMultiButtonListener
    ) {
        val input = EditText(context)
        input.hint = hint
        input.inputType = InputType.TYPE_CLASS_NUMBER
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setView(input)
            .setCancelable(false)
            .setNegativeButton(leftButtonTitle, null)
            .setNeutralButton(centerButtonTitle, null)
            .setPositiveButton(rightButtonTitle, null)
            .create()
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
            dialog.dismiss()
            listener.onLeftButtonClick()
        }
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
            listener.onCenterButtonClick("", "", "")
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            listener.onRightButtonClick(input.text.toString().trim(), dialog, "", "", "")
        }
    }

    /**
     * Offers the passenger's contact details for a login or signup before booking, each editable.
     * Any button closes the dialog and reports the details as they stand.
     */
    fun autoSignupDialog(
        context: Context,
        icon: Int,
        cancelable: Boolean,
        title: String,
        message: String,
        name: String?,
        phone: String,
        email: String?,
        leftButtonTitle: String,
        centerButtonTitle: String,
        rightButtonTitle: String,
        listener: DialogMultiButtonListener
    ) {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val nameInput = EditText(context)
        nameInput.setText(name)
        nameInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
        val phoneInput = EditText(context)
        phoneInput.setText(phone)
        phoneInput.inputType = InputType.TYPE_CLASS_PHONE
        val emailInput = EditText(context)
        emailInput.setText(email)
        emailInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        layout.addView(nameInput)
        layout.addView(phoneInput)
        layout.addView(emailInput)
        lateinit var dialog: AlertDialog
        dialog = AlertDialog.Builder(context)
            .setIcon(icon)
            .setTitle(title)
            .setMessage(message)
            .setView(layout)
            .setCancelable(cancelable)
            .setNegativeButton(leftButtonTitle) { _, _ -> listener.onLeftButtonClick() }
            .setNeutralButton(centerButtonTitle) { _, _ ->
                listener.onCenterButtonClick(
                    nameInput.text.toString(), emailInput.text.toString(), phoneInput.text.toString()
                )
            }
            .setPositiveButton(rightButtonTitle) { _, _ ->
                listener.onRightButtonClick(
                    "", dialog, nameInput.text.toString(), emailInput.text.toString(),
                    phoneInput.text.toString()
                )
            }
            .create()
        dialog.show()
    }

    /**
     * Lists the offers for a first booking. A guest is offered signup, a logged-in customer an
     * okay button; both can cancel.
     */
    fun customListDialog(
        authToken: String,
        context: Context,
        offerList: List<String>,
        listener: DialogListListener
    ) {
        val builder = AlertDialog.Builder(context)
            .setItems(offerList.toTypedArray(), null)
            .setNegativeButton(R.string.cancel) { _, _ -> listener.onCancelButtonClick() }
        if (authToken.isEmpty()) {
            builder.setPositiveButton(R.string.sign_up) { _, _ -> listener.onSignupButtonClick() }
        } else {
            builder.setPositiveButton(R.string.okay) { _, _ -> listener.onOkayButtonClick() }
        }
        builder.show()
    }

    /**
     * Shows the image at the url; a tap on it closes the dialog.
     */
    fun imageDialog(context: Context, imageUrl: String) {
        val dialog = Dialog(context)
        val imageView = ImageView(context)
        imageView.adjustViewBounds = true
        imageView.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(imageView)
        Glide.with(context).load(imageUrl).into(imageView)
        dialog.show()
    }

    /**
     * Asks for the OTP that was sent. Login hands over the typed OTP and the dialog, resend leaves
     * the dialog open, and close hands over the dialog.
     */
    fun otpValidationDialog(
        context: Context,
        icon: Int,
        title: String,
        message: String,
        buttonTitle: String,
        listener: AlertOTPDialogListener
    ) {
        val input = EditText(context)
        input.setHint(R.string.enterOtp)
        input.inputType = InputType.TYPE_CLASS_NUMBER
        val dialog = AlertDialog.Builder(context)
            .setIcon(icon)
            .setTitle(title)
            .setMessage(message)
            .setView(input)
            .setCancelable(false)
            .setPositiveButton(buttonTitle, null)
            .setNeutralButton(R.string.resendOtp, null)
            .setNegativeButton(R.string.closeNotification, null)
            .create()
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            listener.onLoginClick(input.text.toString().trim(), dialog)
        }
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
            listener.onResendClick()
        }
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
            listener.onCloseClick(dialog)
        }
    }

    /**
     * Shows how the referral scheme works, given as HTML by the server.
     */
    fun referAndEarnDialog(context: Context, content: String) {
        AlertDialog.Builder(context)
            .setMessage(HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY))
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}
