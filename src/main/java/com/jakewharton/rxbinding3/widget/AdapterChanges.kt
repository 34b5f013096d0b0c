package com.jakewharton.rxbinding3.widget

import android.widget.Adapter
import androidx.annotation.CheckResult
import com.jakewharton.rxbinding3.InitialValueObservable

/**
 * An observable of the data changes of the adapter.
 *
 * The value of this observable will be the adapter itself.
 */
@CheckResult
fun <T: Adapter> T.changes(): InitialValueObservable<T> = AdapterDataChangeObservable(this)
