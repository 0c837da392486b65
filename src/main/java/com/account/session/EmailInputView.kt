/*
 * Wraps the email field of a login form: it finds the views under a parent, limits the input and
 * shows the clear button only when there is text. After each edit it gives the listener a rough
 * validity result based only on length. getEmail applies the full email check. On failure it shows
 * a toast and marks the box as an error, then returns an empty string, so callers must treat "" as
 * rejected input.
 */
package com.account.session

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference

class EmailInputView(parentView: View, activity: Activity) {
    private var activityRef: WeakReference<Activity>? = null
    private var emailInput: EditText?
    private var emailContainer: LinearLayout?
    private var clearButton: ImageView?
    var listener: EmailInputListener? = null

    interface EmailInputListener {
        fun onValidityChanged(valid: Boolean)
    }

    init {
        activityRef = WeakReference(activity)
        emailInput = parentView.findViewById<EditText?>(R.id.et_email)
        emailContainer = parentView.findViewById<LinearLayout?>(R.id.ll_email)
        clearButton = parentView.findViewById<ImageView?>(R.id.iv_email_clear)
        // Setting filters replaces any filters from the layout, so these two are the only input
        // filters. Input is capped at 100 characters.
        emailInput?.filters = arrayOf<InputFilter>(InputFilterFactory.createFilter(), InputFilter.LengthFilter(100))
        clearButton?.setOnClickListener { view -> onClearClick(view) }
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val isEmpty = "" == editable?.toString()
                if (!isEmpty) {
                    clearButton?.visibility = View.VISIBLE
                } else {
                    clearButton?.visibility = View.GONE
                }
                // This is only a length check, at least 6 characters. A string can pass it and
                // still fail InputValidator in getEmail.
                val isValid = (editable?.length ?: 0) >= 6
                listener?.onValidityChanged(isValid)
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun clearInput() {
        emailInput?.setText("")
    }

    fun getEmail(): String {
        // Calling this has side effects: it runs validateEmail, which can show a toast and changes
        // the box background on every call.
        return if (validateEmail()) emailInput?.text.toString() else ""
    }

    private fun validateEmail(): Boolean {
        val email = emailInput?.text.toString()
        val isValid = InputValidator.isValidEmail(email)
        val activity = activityRef?.get()
        if (!isValid) {
            // An empty field gets its own message, separate from the message for malformed text.
            if (TextUtils.isEmpty(email)) {
                ToastHelper.show(activity, activity?.getString(R.string.gs_common_error_email_empty))
            } else {
                ToastHelper.show(activity, activity?.getString(R.string.gs_common_error_email_invalid))
            }
            emailContainer?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        } else {
            emailContainer?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
        }
        return isValid
    }

    private fun onClearClick(view: View) {
        // Setting empty text triggers afterTextChanged, which hides the clear button and reports
        // invalid to the listener.
        emailInput?.setText("")
    }
}
