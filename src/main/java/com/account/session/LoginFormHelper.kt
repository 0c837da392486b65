/*
 * Drives a login-style form found inside a parent view. Every field, icon and button is looked up
 * by id and may be absent, and each use checks for null. Text watchers show or hide the clear and
 * eye icons and re-run validation. Clicks on submit and send-code are forwarded to listeners the
 * caller sets. The email, password and code getters validate on read, show a toast on failure and
 * return an empty string. The send-code button can run a seconds countdown that the caller starts
 * and resets.
 */
package com.account.session

import android.app.Activity
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl

import java.lang.ref.WeakReference

class LoginFormHelper(private val activity: Activity?, parentView: View) {
    /**
     * Toasts take the activity from this weak reference, so they may receive null once it has been
     * collected.
     */
    private val activityRef = WeakReference(activity)
    private val rootView: View
    private val emailInput: EditText?
    private val passwordInput: EditText?
    private val codeInput: EditText?
    private val emailClearIcon: ImageView?
    private val passwordClearIcon: ImageView?
    private val passwordEyeIcon: ImageView?
    private val submitButton: Button?
    private val sendCodeButton: Button?
    private var countDownTimer: CountDownTimer? = null
    /**
     * Only codeLayout is read, in validateForm, where a GONE code row means the code is not
     * required.
     */
    private val emailLayout: LinearLayout?
    private val codeLayout: LinearLayout?
    private val passwordLayout: LinearLayout?

    private var submitListener: View.OnClickListener? = null
    private var sendCodeListener: View.OnClickListener? = null
    /**
     * When true, the password watcher leaves the eye icon's visibility alone.
     */
    private var alwaysShowEye = false

    /**
     * The lookups must finish before setupListeners, because the listeners capture these fields.
     * Any id missing from the parent view leaves its field null.
     */
    init {
        this.rootView = parentView
        this.emailLayout = rootView.findViewById(R.id.ll_email)
        this.codeLayout = rootView.findViewById(R.id.ll_code)
        this.passwordLayout = rootView.findViewById(R.id.ll_password)
        this.emailInput = rootView.findViewById(R.id.et_email)
        this.passwordInput = rootView.findViewById(R.id.et_password)
        this.codeInput = rootView.findViewById(R.id.et_code)
        this.emailClearIcon = rootView.findViewById(R.id.iv_email_clear)
        this.passwordClearIcon = rootView.findViewById(R.id.iv_password_clear)
        this.passwordEyeIcon = rootView.findViewById(R.id.iv_password_eye)
        this.submitButton = rootView.findViewById(R.id.btn_submit)
        this.sendCodeButton = rootView.findViewById(R.id.btn_send_code)
        setupListeners()
    }

    private fun setupListeners() {
        // Password input filter
        if (passwordInput != null) {
            // Setting filters replaces any filters already on the field. Passwords are capped at
            // 20 characters and emails at 100, on top of the factory filter.
            val filters =
                arrayOf<android.text.InputFilter>(
                    InputFilterFactory.createFilter(),
                    android.text.InputFilter.LengthFilter(20)
                )
            passwordInput.filters = filters
        }

        // Email input filter
        if (emailInput != null) {
            val filters =
                arrayOf<android.text.InputFilter>(
                    InputFilterFactory.createFilter(),
                    android.text.InputFilter.LengthFilter(100)
                )
            emailInput.filters = filters
        }

        // Email TextWatcher
        if (emailInput != null) {
            emailInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                    // The clear icon is shown only while the email is non-empty, and validation
                    // runs after every change.
                    val emailStr = emailInput.text.toString()
                    if (("" != emailStr)) {
                        if (emailClearIcon != null) emailClearIcon.visibility = View.VISIBLE
                    } else {
                        if (emailClearIcon != null) emailClearIcon.visibility = View.GONE
                    }
                    checkFormValid()
                }
            })
        }

        // Email click: no-op listener
        if (emailInput != null) {
            // The listener does nothing.
            emailInput.setOnClickListener(View.OnClickListener { ignoreClick() })
        }

        // Email clear icon
        if (emailClearIcon != null) {
            emailClearIcon.setOnClickListener(View.OnClickListener { clearEmail() })
        }

        // Password TextWatcher
        if (passwordInput != null) {
            passwordInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                    // Strip CJK characters from the password
                    if (s.isNotEmpty()) {
                        // Removes characters from U+4E00 to U+9FFF in place. The index does not
                        // advance after a deletion, because the next character moves into it. For
                        // example, "a中b" deletes at index 1 to give "ab", then checks 'b' at index
                        // 1. Editing inside afterTextChanged calls the watcher again, and that
                        // second pass finds nothing to remove.
                        var i = 0
                        while (i < s.length) {
                            val c = s[i]
                            if (c.code >= 0x4E00 && c.code < 0xA000) {
                                s.delete(i, i + 1)
                            } else {
                                i++
                            }
                        }
                    }

                    // The eye and clear icons follow whether the password is empty, but the eye
                    // only does so when alwaysShowEye is false.
                    val str = passwordInput.text.toString()
                    if (("" != str)) {
                        if (!alwaysShowEye) {
                            if (passwordEyeIcon != null) passwordEyeIcon.visibility = View.VISIBLE
                        }
                        if (passwordClearIcon != null) passwordClearIcon.visibility = View.VISIBLE
                    } else {
                        if (!alwaysShowEye) {
                            if (passwordEyeIcon != null) passwordEyeIcon.visibility = View.GONE
                        }
                        if (passwordClearIcon != null) passwordClearIcon.visibility = View.GONE
                    }
                    checkFormValid()
                }
            })
        }

        // Password eye icon
        if (passwordEyeIcon != null) {
            passwordEyeIcon.setOnClickListener(View.OnClickListener { togglePasswordVisibility() })
        }

        // Password clear icon
        if (passwordClearIcon != null) {
            passwordClearIcon.setOnClickListener(View.OnClickListener { clearPassword() })
        }

        // Code input validation
        if (codeInput != null) {
            codeInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                    checkFormValid()
                }
            })
        }

        // Submit button
        if (submitButton != null) {
            // Clicks are forwarded without validation. With no listener set, a click does nothing.
            submitButton.setOnClickListener(View.OnClickListener { v: View? ->
                if (submitListener != null) {
                    submitListener!!.onClick(v)
                }
            })
        }

        // Send code button
        if (sendCodeButton != null) {
            sendCodeButton.setOnClickListener(View.OnClickListener { v: View? ->
                if (emailInput == null || InputValidator.isValidEmail(this.email)) {
                    if (sendCodeListener != null) {
                        sendCodeListener!!.onClick(v)
                    }
                }
            })
        }
    }

    /**
     * A missing field counts as valid, and so does the code when its row is GONE. For example, a
     * valid email, no password view and a hidden code row gives true. All three checks always run,
     * since they are computed before the non-short-circuit and.
     */
    private fun validateForm(): Boolean {
        val isEmailValid: Boolean =
            if (emailInput != null) InputValidator.isValidEmail(emailInput.text.toString()) else true
        val isPasswordValid: Boolean =
            if (passwordInput != null) InputValidator.isValidPassword(passwordInput.text.toString()) else true
        val isCodeValid =
            if (codeInput != null) {
                if ((codeLayout != null) && (codeLayout.visibility == View.GONE)) true else InputValidator.isValidCode(
                    codeInput.text.toString()
                )
            } else true

        return isEmailValid and isPasswordValid and isCodeValid
    }

    /**
     * Strings are resolved through the SDK's context, not the activity.
     */
    private fun getStringById(resId: Int): String {
        return SDKImpl.getInstance().getContext().resources.getString(resId)
    }

    /**
     * Clearing fires the watchers, so the icons are hidden and validation runs again.
     */
    fun clearInputs() {
        if (passwordInput != null) passwordInput.setText("")
        if (emailInput != null) emailInput.setText("")
        if (codeInput != null) codeInput.setText("")
    }

    /**
     * Cancels a running countdown and restores the default label and the enabled state.
     */
    fun resetSendCodeButton() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
        if (sendCodeButton != null) sendCodeButton.setText(getStringById(R.string.gs_common_btn_send_code))
        if (sendCodeButton != null) sendCodeButton.isEnabled = true
    }

    /**
     * Runs for count seconds and ticks once a second. The label shows whole seconds left, so 42500
     * ms remaining shows "42s". The button stays disabled until onFinish, or until
     * resetSendCodeButton is called.
     */
    fun startCountdown(count: Int) {
        if (sendCodeButton != null) sendCodeButton.isEnabled = false
        countDownTimer = object : CountDownTimer(count * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (sendCodeButton != null) {
                    sendCodeButton.setText((millisUntilFinished / 1000).toString() + "s")
                }
            }

            override fun onFinish() {
                if (sendCodeButton != null) {
                    sendCodeButton.setText(getStringById(R.string.gs_common_btn_send_code))
                }
                if (sendCodeButton != null) sendCodeButton.isEnabled = true
            }
        }.start()
    }

    /**
     * Passing null stops submit clicks from being forwarded.
     */
    fun setSubmitListener(listener: View.OnClickListener?) {
        this.submitListener = listener
    }

    /**
     * Passing null stops send-code clicks from being forwarded.
     */
    fun setSendCodeListener(listener: View.OnClickListener?) {
        this.sendCodeListener = listener
    }

    /**
     * Returns the result of validateForm.
     */
    private fun checkFormValid(): Boolean {
        return this.validateForm()
    }

    /**
     * Gives the caller the email field directly, or null if the layout has none.
     */
    fun getEmailInput(): EditText? {
        return emailInput
    }

    val email: String
        get() {
            // With no email field, this expression produces the string "null", which is then
            // validated like any other input.
            val email: String = emailInput?.text.toString()
            if (!InputValidator.isValidEmail(email)) {
                ToastHelper.show(
                    activityRef.get(),
                    getStringById(R.string.gs_common_error_email_invalid)
                )
                return ""
            }
            return email
        }

    /**
     * Like email, an invalid value shows a toast and reads as "". With no password field the text
     * checked is "null".
     */
    val password: String
        get() {
            val password: String = passwordInput?.text.toString()
            if (!InputValidator.isValidPassword(password)) {
                ToastHelper.show(
                    activityRef.get(),
                    getStringById(R.string.gs_common_error_password_invalid)
                )
                return ""
            }
            return password
        }

    /**
     * A valid code is returned as typed. Otherwise, when closeBdMailVerify is set, the result is
     * "000000" with no toast. Failing that, an empty field shows the empty-code toast and a wrong
     * or missing field shows the invalid-code toast, and both return "".
     */
    val code: String
        get() {
            val code: String?
            if (codeInput != null && InputValidator.isValidCode(codeInput.text.toString())) {
                code = codeInput.text.toString()
            } else {
                if (AppConfigHolder.initData.productConfig.closeBdMailVerify) {
                    code = "000000"
                } else if (codeInput != null && codeInput.text.toString().isEmpty()) {
                    ToastHelper.show(
                        activityRef.get(),
                        getStringById(R.string.gs_common_error_code_empty)
                    )
                    code = ""
                } else {
                    ToastHelper.show(
                        activityRef.get(),
                        getStringById(R.string.gs_common_error_code_invalid)
                    )
                    code = ""
                }
            }
            return code
        }

    private fun clearEmail() {
        if (emailInput != null) emailInput.setText("")
    }

    private fun clearPassword() {
        if (passwordInput != null) passwordInput.setText("")
    }

    /**
     * Compares by identity with the HideReturns singleton. Any other method, including null,
     * switches the field to visible text with the open-eye icon. The cursor is placed after the
     * last character in both directions.
     */
    private fun togglePasswordVisibility() {
        val currentTransformation = passwordInput?.transformationMethod
        if (currentTransformation !== HideReturnsTransformationMethod.getInstance()) {
            if (passwordInput != null) passwordInput.transformationMethod =
                HideReturnsTransformationMethod.getInstance()
            if (passwordInput != null) if (passwordInput.getText() != null)
                passwordInput.setSelection(passwordInput.getText().length)
            if (passwordEyeIcon != null) passwordEyeIcon.setImageResource(R.drawable.hw_eye_open)
        } else {
            if (passwordInput != null) passwordInput.transformationMethod =
                PasswordTransformationMethod.getInstance()
            if (passwordInput != null) if (passwordInput.getText() != null)
                passwordInput.setSelection(passwordInput.getText().length)
            if (passwordEyeIcon != null) passwordEyeIcon.setImageResource(R.drawable.hw_eye_close)
        }
    }

    /**
     * Intentionally empty, used as the email field's click handler.
     */
    private fun ignoreClick() {
    }
}
