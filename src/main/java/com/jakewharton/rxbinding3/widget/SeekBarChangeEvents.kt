package com.jakewharton.rxbinding3.widget

import android.widget.SeekBar
import androidx.annotation.CheckResult
import com.jakewharton.rxbinding3.InitialValueObservable

/**
 * Observable progress-change events of [SeekBar].
 */
@CheckResult
fun SeekBar.changeEvents(): InitialValueObservable<SeekBarChangeEvent> =
    SeekBarChangeEventObservable(this)
