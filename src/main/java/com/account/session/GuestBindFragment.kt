/*
 * Shows a guest-account tips page with a continue option and two register options, and forwards
 * each tap to a GuestBindListener set by the host. A checkbox lets the user stop the page from
 * appearing again. When the fragment stops, that choice is stored in the "information" preferences
 * under "guestTipsShow", which isTipsShown reads with a default of true. The view is hidden while
 * the fragment is paused and shown again on resume.
 */
package com.account.session

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.torrora.android.sdk.R

class GuestBindFragment : LoginPageFragment() {

    /**
     * This must be set before onCreateView, because bindViews reads it only once, when the layout
     * is inflated.
     */
    var hideIgnoreCheckbox = false
    /**
     * If no listener is set, each click handler does nothing.
     */
    private var listener: GuestBindListener? = null
    private var continueText: TextView? = null
    private var registerText: TextView? = null
    private var registerTomatoText: TextView? = null
    private var ignoreCheckBox: CheckBox? = null
    private var message = ""

    fun setListener(listener: GuestBindListener?) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.hw_fragment_gametips, container, false)
        bindViews(view)
        return view
    }

    override fun onPause() {
        super.onPause()
        view?.visibility = View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        view?.visibility = View.VISIBLE
    }

    override fun onBackPressed(): Boolean {
        // Returning false leaves back-press handling to the caller.
        return false
    }

    override fun onStop() {
        super.onStop()
        //保存是否显示游客弹窗
        saveTipsShown(requireContext(), ignoreCheckBox?.isChecked != true)
    }

    private fun bindViews(view: View) {
        continueText = view.findViewById(R.id.tv_continue)
        registerText = view.findViewById(R.id.tv_register)
        registerTomatoText = view.findViewById(R.id.tv_register_tomato)
        ignoreCheckBox = view.findViewById(R.id.cb_ignore)
        if (hideIgnoreCheckbox && ignoreCheckBox != null) {
            // INVISIBLE keeps the checkbox's layout space. A hidden box stays unchecked, so every
            // stop then saves true.
            ignoreCheckBox!!.visibility = View.INVISIBLE
        }
        continueText?.setOnClickListener { listener?.onContinue() }
        registerText?.setOnClickListener { listener?.onRegister() }
        registerTomatoText?.setOnClickListener { listener?.onRegisterTomato() }
    }

    interface GuestBindListener {
        fun onContinue()
        fun onRegister()
        fun onRegisterTomato()
    }

    companion object {
        //1.判断是否显示弹窗
        @JvmStatic
        fun isTipsShown(activity: Activity): Boolean {
            val sp =
                activity.getSharedPreferences("information", Context.MODE_PRIVATE)
            // The default is true, so the tips show until a stop with the box checked stores
            // false.
            return sp.getBoolean("guestTipsShow", true)
        }

        fun saveTipsShown(context: Context, isShow: Boolean) {
            val sp = context.getSharedPreferences("information", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putBoolean("guestTipsShow", isShow)
            editor.apply()
        }

        @JvmStatic
        fun newInstance(): GuestBindFragment {
            return GuestBindFragment()
        }
    }
}
