/*
 * Calls AppExceptionHandler's private reportCrash by reflection while a box is connected. The test
 * then waits for the JCAnalysis log line that starts with EVENT and parses the JSON after that
 * prefix, checking the event code 000001 and the connected box's code.
 */
package com.calvatix.sharebox.util;

import static com.calvatix.framwork.box.BoxTestSupport.BOX_CODE;
import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static org.junit.Assert.assertEquals;

import com.calvatix.framwork.box.BoxTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

/** The crash report the handler sends for an uncaught exception. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = BoxTestSupport.UMENG)
public class AppExceptionHandlerTest {

    /**
     * Everything after this prefix in the log message must parse as a JSON object of event
     * parameters.
     */
    private static final String EVENT = "onEvent() eventId = jcboxlog,log : ";

    @Test
    public void crashReportKeepsEventCodeAndBoxCode() throws Exception {
        connected();
        // reportCrash is private, so it is reached through reflection.
        Method report = AppExceptionHandler.class.getDeclaredMethod("reportCrash", Throwable.class);
        report.setAccessible(true);
        report.invoke(AppExceptionHandler.getInstance(), new IllegalStateException("boom"));

        // The line may be logged only after queued work runs, so the test pumps until it exists.
        pumpUntil(() -> ShadowLog.getLogsForTag("JCAnalysis").stream().anyMatch(l -> l.msg.startsWith(EVENT)), 10_000);
        String msg = ShadowLog.getLogsForTag("JCAnalysis").stream().filter(l -> l.msg.startsWith(EVENT))
                .findFirst().get().msg;
        JSONObject params = new JSONObject(msg.substring(EVENT.length()));
        assertEquals("000001", params.getString("code"));
        assertEquals(BOX_CODE, params.getString("boxCode"));
    }
}
