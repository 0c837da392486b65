package com.account.session

import android.text.InputFilter

/**
 * Input filters for the account fields.
 */
object InputFilterFactory {
    /** Keeps printable ASCII only: spaces, line breaks, emoji and other symbols are dropped. */
    @JvmStatic
    fun createFilter(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val kept = StringBuilder()
        for (i in start until end) {
            val c = source[i]
            if (c in '!'..'~') kept.append(c)
        }
        if (kept.length == end - start) null else kept
    }
}
