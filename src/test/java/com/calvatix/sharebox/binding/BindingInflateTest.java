/*
 * Checks by reflection that every ViewBinding class compiled into the binding package can inflate
 * its layout under the app theme. Class files are listed from the build output directory, and each
 * Binding class's static inflate(LayoutInflater) is invoked. A failure is recorded by its deepest
 * cause and the loop goes on, so one run reports all broken layouts together.
 */
package com.calvatix.sharebox.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.calvatix.sharebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Every binding class in the build inflates its layout and finds each view it binds. */
@RunWith(RobolectricTestRunner.class)
public class BindingInflateTest {

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        // Wraps the application in the app theme so that theme attributes used by layouts resolve
        // during inflation.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // The path is relative to the working directory; if the directory does not exist, list()
        // returns null and the loop throws.
        File dir = new File("target/classes/com/calvatix/sharebox/binding");
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (String name : dir.list()) {
            if (!name.endsWith("Binding.class")) {
                continue;
            }
            Class<?> c = Class.forName("com.calvatix.sharebox.binding." + name.replace(".class", ""));
            if (!ViewBinding.class.isAssignableFrom(c)) {
                continue;
            }
            count++;
            try {
                Method inflate = c.getMethod("inflate", LayoutInflater.class);
                ViewBinding binding = (ViewBinding) inflate.invoke(null, inflater);
                View root = binding.getRoot();
                assertNotNull(root);
            } catch (Throwable t) {
                // Reflection wraps the real error in an InvocationTargetException, so the chain is
                // walked to its root to report the actual inflation error.
                Throwable cause = t;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(c.getSimpleName() + ": " + cause);
            }
        }
        // Guards against a vacuous pass when the directory held no ViewBinding class.
        assertTrue("no binding class in the build", count > 0);
        assertEquals(String.join("\n", failed), 0, failed.size());
    }
}
