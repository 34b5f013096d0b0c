/*
 * Robolectric test that the app starts a TaskForegroundService while tasks run, that the service
 * goes to the foreground and asks to be restarted, and that stopping the tasks stops it.
 * Robolectric records service starts and stops on the application rather than running them, so the
 * test builds the service from the recorded intent.
 */
package com.calvatix.sharebox.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvatix.sharebox.Constants.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J7: while tasks run the app keeps a foreground service with notification 100; it stops with them. */
@RunWith(RobolectricTestRunner.class)
public class TaskForegroundServiceTest {

    @Test
    public void runsInForegroundWhileTasksRun() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.startTaskForegroundService();
        // The start is only recorded, so the test takes the intent and creates the service from it
        // itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TaskForegroundService.class.getName(), started.getComponent().getClassName());

        TaskForegroundService service = Robolectric.buildService(TaskForegroundService.class, started).create().get();
        assertEquals(TaskForegroundService.NOTICE_ID, shadowOf(service).getLastForegroundNotificationId());
        // START_STICKY asks the system to recreate the service if it is killed while tasks still
        // run.
        assertEquals(android.app.Service.START_STICKY, service.onStartCommand(started, 0, 1));

        app.stopTaskForegroundService();
        assertEquals(TaskForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
