package com.jakewharton.rxbinding3.widget

import android.widget.SearchView
import androidx.annotation.CheckResult
import com.jakewharton.rxbinding3.InitialValueObservable

/**
 * Observable query-text changes for [SearchView].
 */
@CheckResult
fun SearchView.queryTextChanges(): InitialValueObservable<CharSequence> = SearchViewQueryTextChangesObservable(this)
