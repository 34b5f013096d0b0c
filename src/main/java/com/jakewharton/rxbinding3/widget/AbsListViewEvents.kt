package com.jakewharton.rxbinding3.widget

import android.widget.AbsListView
import androidx.annotation.CheckResult
import io.reactivex.Observable

/**
 * Scroll events of this view, as given by [scrollEvents].
 */
@CheckResult
fun AbsListView.events(): Observable<AbsListViewScrollEvent> = scrollEvents()
