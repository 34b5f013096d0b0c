/*
 * Extension that turns a SearchView's query-text changes into an InitialValueObservable of
 * SearchViewQueryTextEvent values.
 */
package com.jakewharton.rxbinding3.widget

import android.widget.SearchView
import androidx.annotation.CheckResult
import com.jakewharton.rxbinding3.InitialValueObservable

/**
 * Observable query-text change events for [SearchView].
 */
@CheckResult
fun SearchView.queryTextChangeEvents(): InitialValueObservable<SearchViewQueryTextEvent> {
  return SearchViewQueryTextChangeEventsObservable(this)
}
