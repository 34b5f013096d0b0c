/*
 * Tests ViewUtils click throttling, with RxJava's computation scheduler replaced by a
 * TestScheduler, and phone-number spacing in groups of 3, 4 and 4 digits.
 */
package com.calvatix.sharebox.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewUtilsTest {

    @After
    public void resetRx() {
        // Resets the scheduler handler so that the replaced scheduler does not carry over into
        // other tests in the same JVM.
        RxJavaPlugins.reset();
    }

    @Test
    public void onlyFirstClickPerSecondGetsThrough() {
        TestScheduler clock = new TestScheduler();
        // The test relies on the throttle using the computation scheduler, whose time now moves
        // only when clock is advanced, so two clicks at the same virtual instant count once.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        View view = new View(ApplicationProvider.getApplicationContext());
        AtomicInteger clicks = new AtomicInteger();

        ViewUtils.setOnClick(view, u -> clicks.incrementAndGet());
        view.performClick();
        view.performClick();
        assertEquals(1, clicks.get());

        // 1100 ms is past the one-second window, so the next click counts again.
        clock.advanceTimeBy(1100, TimeUnit.MILLISECONDS);
        view.performClick();
        assertEquals(2, clicks.get());
    }

    @Test
    public void phoneNumberIsSpacedThreeFourFour() {
        assertEquals("138 1234 5678", ViewUtils.formatPhoneNumberSpacing(new StringBuffer("13812345678")));
        // Five digits give "138 12": a space follows the third digit and no second space is added.
        assertEquals("138 12", ViewUtils.formatPhoneNumberSpacing(new StringBuffer("13812")));
    }
}
