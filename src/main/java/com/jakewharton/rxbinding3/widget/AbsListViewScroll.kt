/*
 * Exposes scroll events of an AbsListView as an RxJava Observable by wrapping the view itself.
 */
package com.jakewharton.rxbinding3.widget

import android.widget.AbsListView
import androidx.annotation.CheckResult
import io.reactivex.Observable

/** Scroll events of this [AbsListView]. */
@CheckResult
fun AbsListView.scrollEvents(): Observable<AbsListViewScrollEvent> {
  return AbsListViewScrollEventObservable(this)
}
