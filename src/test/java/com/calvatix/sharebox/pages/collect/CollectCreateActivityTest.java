/*
 * Checks CollectCreateActivity on a connected box. Saving a description must start
 * CollectCreateResultActivity with the new entity and leave a folder named after the code under
 * /file/收集 on the box. A second test checks that the description field drops a typed space and
 * keeps the characters on both sides of it.
 */
package com.calvatix.sharebox.pages.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calvatix.framwork.bean.CollectCodeEntity;
import com.calvatix.framwork.box.BoxTestSupport;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.common.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Creating a collect code on the connected box opens the result page with the new code. */
@RunWith(RobolectricTestRunner.class)
public class CollectCreateActivityTest {

    @Test
    public void createsCollectCodeOnTheBox() throws Exception {
        BoxTestSupport.connected();
        CollectCreateActivity activity = Robolectric.setupActivity(CollectCreateActivity.class);
        ((EditText) activity.findViewById(R.id.et_desc_content)).setText("作业");
        Screens.tap(activity.findViewById(R.id.rl_save));

        ShadowActivity shadow = shadowOf(activity);
        BoxTestSupport.pumpUntil(activity::isFinishing, 15_000);
        // getNextStartedActivity returns the intent the page fired on success, and its extra
        // carries the created entity.
        Intent result = shadow.getNextStartedActivity();
        assertEquals(CollectCreateResultActivity.class.getName(), result.getComponent().getClassName());
        CollectCodeEntity entity = (CollectCodeEntity) result.getSerializableExtra("CollectCodeEntity");
        // The box keeps one folder per collect code, named by the code, under /file/收集.
        assertTrue(BoxTestSupport.boxFile("/file/收集/" + entity.getCollectCode()).isDirectory());
    }

    @Test
    public void descriptionKeepsTheCharAfterASpace() throws Exception {
        BoxTestSupport.connected();
        CollectCreateActivity activity = Robolectric.setupActivity(CollectCreateActivity.class);
        EditText desc = activity.findViewById(R.id.et_desc_content);
        desc.setText("期末 作业");
        // The space is removed and the characters on both sides of it are kept, so the field ends
        // up as the two words joined.
        assertEquals("期末作业", desc.getText().toString());
    }
}
