/*
 * Changes the bound email in two steps: ChangeEmailFragment (step 1) checks a code sent to the
 * current email, then EmailRebindFragment (step 2) binds the new email with its own code.
 * SDKImpl.showEmailBindChange(step) opens it at a step through the "step" extra.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.account.session.ChangeEmailFragment
import com.account.session.EmailRebindFragment
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

class EmailBindChangeActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity, step: Int) {
            activity.startActivity(Intent(activity, EmailBindChangeActivity::class.java).putExtra("step", step))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_email_bind_change)
        if (savedInstanceState == null) {
            showStep(intent.getIntExtra("step", 1), null, null)
        }
    }

    fun showStep(step: Int, email: String?, code: String?) {
        val fragment = if (step == 2) {
            EmailRebindFragment().apply {
                arguments = Bundle().apply {
                    putString("email", email)
                    putString("code", code)
                }
            }
        } else {
            ChangeEmailFragment()
        }
        supportFragmentManager.beginTransaction().replace(R.id.qg_uc_content, fragment).commit()
    }
}
