package com.jakewharton.rxbinding3.widget

import android.widget.SearchView
import androidx.annotation.CheckResult
import io.reactivex.functions.Consumer

/** Consumer that sets the query text of this [SearchView], submitting it when [submit] is true. */
@CheckResult
fun SearchView.query(submit: Boolean): Consumer<in CharSequence> = Consumer<CharSequence> {
    // Each accepted value replaces the query; when submit is true, every value is also submitted,
    // not only the last.
    setQuery(it, submit)
}
