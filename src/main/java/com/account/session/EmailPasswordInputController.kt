/*
 * Wires up an email field and a password field found inside a supplied parent view. The
 * constructor looks up each child view, attaches filters, text watchers and click handlers, then
 * prefills the email from stored login history. Edits reset the hint row and show or hide the
 * clear and eye buttons. The dropdown arrow builds a popup of remembered emails through
 * showHistoryPopup and buildPopupView, which share historyAccounts and suggestionPopup with the
 * handlers. Validation runs only when a caller reads validEmail or validPassword; each paints the
 * error or normal state and returns the text or an empty string.
 */
package com.account.session

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView

import com.torrora.android.sdk.R

import java.lang.ref.WeakReference

/**
 * Email and password validation UI handler.
 *
 * Manages the email and password input field interactions,
 * including validation, clear button management, history account dropdowns,
 * and eye toggle for password visibility.
 */
class EmailPasswordInputController(activity: Activity, parentView: View) {

    /**
     * Holds the activity weakly. The popup and validation code read it through get(); the popup
     * code returns early when it has been collected, and the validation code falls back to fixed
     * colours.
     */
    private var activityRef: WeakReference<Activity>? = null
    /**
     * These view references stay null when parentView has no child with the matching id, so every
     * later use goes through a safe call.
     */
    private var emailLayout: LinearLayout? = null
    private var emailInput: EditText? = null
    private var emailClear: ImageView? = null
    private var emailAlert: ImageView? = null
    private var emailTips: TextView? = null
    private var passwordLayout: LinearLayout? = null
    private var passwordInput: EditText? = null
    private var passwordTips: TextView? = null
    private var passwordAlert: ImageView? = null
    private var passwordClear: ImageView? = null
    private var passwordEye: ImageView? = null
    private var emailMoreLayout: FrameLayout? = null
    private var emailMoreIcon: ImageView? = null

    /**
     * The dropdown currently on screen. showHistoryPopup replaces it with a new window on each
     * open; the focus, click and toggle handlers dismiss it only when it is showing.
     */
    private var suggestionPopup: PopupWindow? = null
    /**
     * Holds only the stored entries that pass InputValidator.isValidEmail, in stored order, and
     * index 0 becomes the prefill. buildPopupView receives this same list, so deleting a row there
     * shrinks this list as well.
     */
    private val historyAccounts = mutableListOf<String>()

    init {
        activityRef = WeakReference(activity)
        emailLayout = parentView.findViewById(R.id.ll_email)
        emailInput = parentView.findViewById(R.id.et_email)
        emailClear = parentView.findViewById(R.id.iv_email_clear)
        emailAlert = parentView.findViewById(R.id.iv_email_alert)
        emailTips = parentView.findViewById(R.id.tv_tips_email)
        passwordLayout = parentView.findViewById(R.id.ll_password)
        passwordInput = parentView.findViewById(R.id.et_password)
        passwordTips = parentView.findViewById(R.id.tv_tips_password)
        passwordAlert = parentView.findViewById(R.id.iv_password_alert)
        passwordClear = parentView.findViewById(R.id.iv_password_clear)
        passwordEye = parentView.findViewById(R.id.iv_password_eye)
        emailMoreLayout = parentView.findViewById(R.id.fl_email_more)
        emailMoreIcon = parentView.findViewById(R.id.iv_email_more)
        // A single listener serves both fields: when either one gains focus, an open dropdown
        // closes.
        val focusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (suggestionPopup != null && suggestionPopup!!.isShowing) {
                    suggestionPopup?.dismiss()
                }
            }
        }
        emailInput?.onFocusChangeListener = focusChangeListener
        passwordInput?.onFocusChangeListener = focusChangeListener
        // Filters run in array order, so the 100-character cap measures text that the factory
        // filter has already processed.
        emailInput?.filters = arrayOf(
            InputFilterFactory.createFilter(),
            InputFilter.LengthFilter(100)
        )
        // Tapping a field that already has focus fires no focus change, so this click handler
        // closes the dropdown in that case.
        emailInput?.setOnClickListener { v ->
            if (suggestionPopup != null && suggestionPopup!!.isShowing) {
                suggestionPopup?.dismiss()
            }
        }
        // Setting empty text runs the watcher below, which then hides the clear button and the
        // tip.
        emailClear?.setOnClickListener { v -> emailInput?.setText("") }
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Every edit resets the alert state, including the setText calls from the prefill and
            // from picking a history row. The alert icon is hidden, and the tip shows the hint
            // text in the hint colour.
            override fun afterTextChanged(s: Editable?) {
                emailAlert?.visibility = View.GONE
                emailTips?.visibility = View.VISIBLE
                emailTips?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                emailTips?.text = activity.resources.getString(R.string.gs_common_msg_email_input_hint)
                // A null Editable gives null, which is not equal to "", so that case is treated as
                // non-empty.
                if ("" != s?.toString()) {
                    emailClear?.visibility = View.VISIBLE
                } else {
                    emailClear?.visibility = View.GONE
                    emailTips?.visibility = View.GONE
                }
            }
        })

        // The password gets the same factory filter, followed by a 20-character cap.
        passwordInput?.filters = arrayOf(
            InputFilterFactory.createFilter(),
            InputFilter.LengthFilter(20)
        )
        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Mirrors the email watcher, except that the eye toggle is shown and hidden together
            // with the clear button.
            override fun afterTextChanged(s: Editable?) {
                passwordAlert?.visibility = View.GONE
                passwordTips?.visibility = View.VISIBLE
                passwordTips?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                passwordTips?.setText(activity.resources.getString(R.string.gs_common_msg_password_input_hint))
                if ("" != s?.toString()) {
                    passwordClear?.visibility = View.VISIBLE
                    passwordEye?.visibility = View.VISIBLE
                } else {
                    passwordClear?.visibility = View.GONE
                    passwordEye?.visibility = View.GONE
                    passwordTips?.visibility = View.GONE
                }
                // The holder is queried after each edit; its result is not used
                historyHolder
            }
        })
        passwordClear?.setOnClickListener { v -> passwordInput?.setText("") }
        // This is an identity check against the HideReturns singleton. Any other transformation,
        // including the default password mask, counts as hidden, so the tap reveals the text.
        passwordEye?.setOnClickListener { v ->
            if (passwordInput?.transformationMethod !== HideReturnsTransformationMethod.getInstance()) {
                showPassword()
            } else {
                hidePassword()
            }
        }
        // The arrow acts as a toggle: it closes an open dropdown, otherwise it builds and shows a
        // new one.
        emailMoreLayout?.setOnClickListener { v ->
            if (suggestionPopup != null && suggestionPopup!!.isShowing) {
                suggestionPopup?.dismiss()
            } else {
                showHistoryPopup()
            }
        }
        // An empty stored history hides the arrow straight away and skips the filtering.
        val lastLoginInfo = AccountStore.getLastLoginInfo()
        if (lastLoginInfo.historyAccount.isEmpty()) {
            emailMoreLayout?.visibility = View.GONE
        } else {
            val accounts = lastLoginInfo.historyAccount
            val iterator = accounts.iterator()
            while (iterator.hasNext()) {
                val account = iterator.next()
                if (InputValidator.isValidEmail(account)) {
                    historyAccounts.add(account)
                }
            }
            // Zero valid entries hide the arrow. One entry is prefilled with no dropdown. Two or
            // more prefill the first entry and show the arrow. For example, if two of three stored
            // entries pass isValidEmail, the list has size 2, the arrow is shown and the field
            // gets the first of the two.
            if (historyAccounts.size == 0) {
                emailMoreLayout?.visibility = View.GONE
            } else if (historyAccounts.size == 1) {
                emailInput?.setText(historyAccounts[0])
                emailMoreLayout?.visibility = View.GONE
            } else {
                emailMoreLayout?.visibility = View.VISIBLE
                emailMoreLayout?.isClickable = true
                emailMoreLayout?.isFocusable = true
                emailInput?.setText(historyAccounts[0])
                // After the prefill, whose watcher shows the clear button: the dropdown takes its place.
                emailClear?.visibility = View.GONE
            }
        }
    }

    /**
     * Returns early when the activity has been collected or the field is missing. The height is
     * the field height times min(count, 5). For a 120 px field and 7 accounts that gives 600 px,
     * and the remaining rows scroll inside the ScrollView.
     */
    private fun showHistoryPopup() {
        val weakOwner = activityRef ?: return
        val strongOwner = weakOwner.get()
        if (strongOwner == null || emailInput == null) {
            return
        }

        // Hides the keyboard before showing the dropdown.
        hideKeyboard(strongOwner)

        val contentView = buildPopupView(strongOwner, historyAccounts, emailInput!!)

        // The row width falls back to the input's width only when emailLayout is null, not when
        // its width is 0.
        val width = emailLayout?.width ?: emailInput!!.width
        val height = emailInput!!.height * historyAccounts.size.coerceAtMost(5)
        suggestionPopup = PopupWindow(contentView, width, height).apply {
            // Declares that the popup needs no soft keyboard, so it may be placed over the
            // keyboard area instead of interacting with it.
            inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        }
        suggestionPopup?.showAsDropDown(emailInput)
    }

    /**
     * Inflates one row per account, each as wide as the email layout and as tall as the field. The
     * rows are stacked in a vertical LinearLayout, and that layout is wrapped in a ScrollView.
     * contentView is the email EditText.
     */
    private fun buildPopupView(activity: Activity, accounts: MutableList<String>, contentView: EditText): View {
        val listRoot = LinearLayout(activity)
        listRoot.setBackgroundColor(Color.TRANSPARENT)

        val itemWidth = emailLayout?.width ?: contentView.width
        val itemHeight = contentView.height
        val layoutParams = LinearLayout.LayoutParams(itemWidth, itemHeight)

        val iterator = accounts.iterator()
        while (iterator.hasNext()) {
            val accountName = iterator.next()
            val convertView = activity.layoutInflater.inflate(
                R.layout.qg_view_login_item, null
            )
            val textView = convertView.findViewById<TextView>(
                R.id.qg_txt_login_item
            )
            textView.text = accountName
            // Picking a row closes the dropdown, clears any alert styling and fills the field.
            // That setText runs the email watcher, which shows the clear button.
            textView.setOnClickListener { v ->
                if (suggestionPopup != null) {
                    suggestionPopup?.dismiss()
                }
                if (emailAlert != null && emailTips != null) {
                    emailAlert?.visibility = View.GONE
                    emailTips?.setTextColor(
                        activity.resources.getColor(R.color.hw_inputBox_hint_textColor)
                    )
                    emailTips?.text = activity.resources.getString(
                        R.string.gs_common_msg_email_input_hint
                    )
                }
                contentView.setText(textView.text.toString())
            }
            val delView = convertView.findViewById<ImageView>(
                R.id.qg_img_login_info_delete
            )
            // Deleting a row clears the field if it holds that account, then removes the row from
            // the layout, from AccountStore and from the shared list.
            delView.setOnClickListener { v ->
                val account = textView.text.toString()
                if (contentView.text.toString() == account) {
                    contentView.setText("")
                }
                convertView.visibility = View.GONE
                listRoot.removeView(convertView)
                AccountStore.removeHistoryAccount(account)
                accounts.remove(account)
                // When the last row is removed, the arrow icon is hidden and the popup closed.
                if (listRoot.childCount == 0) {
                    emailMoreIcon?.visibility = View.GONE
                    if (suggestionPopup != null) {
                        suggestionPopup?.dismiss()
                    }
                    accounts.clear()
                    return@setOnClickListener
                }
                // Otherwise the popup is resized to the new count. With 3 rows of a 120 px field,
                // deleting one updates the height to 240 px.
                listRoot.invalidate()
                if (suggestionPopup != null) {
                    val lw = emailLayout?.width ?: contentView.width
                    suggestionPopup?.update(
                        lw, contentView.height * accounts.size.coerceAtMost(5)
                    )
                }
            }
            listRoot.addView(convertView, layoutParams)
        }
        // The container wraps its rows, and the divider drawable appears only between rows, never
        // above the first or below the last.
        val popParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        listRoot.orientation = LinearLayout.VERTICAL
        listRoot.layoutParams = popParams
        listRoot.setPadding(1, 1, 1, 1)
        listRoot.setBackgroundResource(R.drawable.qg_account_pop_bg)
        listRoot.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        listRoot.dividerDrawable = activity.resources.getDrawable(
            R.drawable.qg_input_divider_s
        )
        listRoot.invalidate()
        val scrollView = ScrollView(activity)
        scrollView.addView(listRoot)
        return scrollView
    }

    /**
     * Lets the owner close the dropdown from outside, for example when leaving the screen.
     */
    fun dismissPopup() {
        if (suggestionPopup != null) {
            suggestionPopup?.dismiss()
        }
    }

    /**
     * Swaps in plain-text display, then places the caret after the last character. The length
     * falls back to 0 when the text is null.
     */
    fun showPassword() {
        passwordInput?.transformationMethod = HideReturnsTransformationMethod.getInstance()
        passwordInput?.setSelection(passwordInput?.text?.length ?: 0)
        passwordEye?.setImageResource(R.drawable.hw_eye_open)
    }

    /**
     * Restores the masked display, moves the caret to the end and switches the icon to the closed
     * eye.
     */
    fun hidePassword() {
        passwordInput?.transformationMethod = PasswordTransformationMethod.getInstance()
        passwordInput?.setSelection(passwordInput?.text?.length ?: 0)
        passwordEye?.setImageResource(R.drawable.hw_eye_close)
    }

    /**
     * Uses the decor view's window token, so the keyboard is dismissed whichever field holds
     * focus.
     */
    private fun hideKeyboard(activity: Activity) {
        val inputManager = activity.applicationContext.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        inputManager.hideSoftInputFromWindow(
            activity.window.decorView.windowToken, 0
        )
    }

    /**
     * Called only through the validEmail getter. An invalid value shows the alert and tip in the
     * alert colour, with the message chosen by empty versus malformed text, and puts the error
     * background on the layout. A valid value hides the alert and restores the hint and the normal
     * background. Yellow and white are used when the activity has been collected.
     */
    private fun validateEmail(): Boolean {
        val email = emailInput?.text.toString()
        val isValid = InputValidator.isValidEmail(email)
        if (!isValid) {
            emailAlert?.visibility = View.VISIBLE
            emailTips?.visibility = View.VISIBLE
            emailTips?.setTextColor(
                activityRef?.get()?.resources?.getColor(R.color.hw_alert_content_textColor)
                    ?: Color.YELLOW
            )
            if (TextUtils.isEmpty(email)) {
                emailTips?.setText(R.string.gs_common_error_email_empty)
            } else {
                emailTips?.setText(R.string.gs_common_error_email_invalid)
            }
            emailLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        } else {
            emailAlert?.visibility = View.GONE
            emailTips?.setTextColor(
                activityRef?.get()?.resources?.getColor(R.color.hw_inputBox_hint_textColor)
                    ?: Color.WHITE
            )
            emailTips?.text = activityRef?.get()?.resources?.getString(
                R.string.gs_common_msg_email_input_hint
            )
            emailLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
        }
        return isValid
    }

    /**
     * The password counterpart of validateEmail, called through validPassword. Emptiness is tested
     * before the invalid message is chosen, and the same colour fallbacks apply.
     */
    private fun validatePassword(): Boolean {
        val password = passwordInput?.text.toString()
        val isValid = InputValidator.isValidPassword(password)
        if (!isValid) {
            passwordAlert?.visibility = View.VISIBLE
            passwordTips?.visibility = View.VISIBLE
            passwordTips?.setTextColor(
                activityRef?.get()?.resources?.getColor(R.color.hw_alert_content_textColor)
                    ?: Color.YELLOW
            )
            if (TextUtils.isEmpty(password)) {
                passwordTips?.setText(R.string.gs_common_error_password_empty)
            } else {
                passwordTips?.setText(R.string.gs_common_error_password_invalid)
            }
            passwordLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        } else {
            passwordAlert?.visibility = View.GONE
            passwordTips?.setTextColor(
                activityRef?.get()?.resources?.getColor(R.color.hw_inputBox_hint_textColor)
                    ?: Color.WHITE
            )
            passwordTips?.setText(R.string.gs_common_msg_password_input_hint)
            passwordLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
        }
        return isValid
    }

    /**
     * A marker type with no members. The historyHolder getter of this type always returns null.
     */
    interface HistoryHolder

    /**
     * Always null.
     */
    val historyHolder: HistoryHolder?
        get() = null

    /**
     * Returns the email if valid, empty string otherwise.
     */
    val validEmail: String
        get() = if (validateEmail()) emailInput?.text.toString() else ""

    /**
     * Returns the password if valid, empty string otherwise.
     */
    val validPassword: String
        get() = if (validatePassword()) passwordInput?.text.toString() else ""
}
