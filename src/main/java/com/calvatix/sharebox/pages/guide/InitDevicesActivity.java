/*
 * Walks through three setup steps whose number is held in step and drawn by setViewStatus. Step 1
 * shows the two image groups and the action button, step 2 shows the "line" and "unline" choice
 * layouts in their place, and step 3 shows the image groups again with new texts and images. What
 * the action button does depends on its current label. After step 3 the activity finishes with
 * result code 303, while the unline choice hands over to the line guide.
 */
package com.calvatix.sharebox.pages.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.pages.PageNavigator;

public class InitDevicesActivity extends BaseActivity {
    AppCompatTextView sourceText, titleText, actionButton;
    Group boxGroup, sourceGroup;
    ConstraintLayout lineLayout, unlineLayout;
    AppCompatImageView boxImage, sourceImage;
    /**
     * Current step, 1 to 3; setViewStatus writes it and the back handlers lower it by one.
     */
    private int step = 1;

    private void initViews() {
        boxImage = findViewById(R.id.aiv_box);
        sourceText = findViewById(R.id.atv_source);
        sourceImage = findViewById(R.id.aiv_source);
        RelativeLayout backLayout = findViewById(R.id.title_back);
        titleText = findViewById(R.id.title_name);
        AppCompatTextView lineText = findViewById(R.id.atv_line);
        AppCompatTextView unlineText = findViewById(R.id.atv_unline);
        actionButton = findViewById(R.id.atv_button);

        ViewUtils.bindClick(actionButton, this::onActionButtonClick);
        ViewUtils.bindClick(backLayout, this::onBackLayoutClick);
        ViewUtils.bindClick(unlineText, this::onSourceClick);
        ViewUtils.bindClick(lineText, this::onLineClick);

        lineLayout = findViewById(R.id.cl_line);
        unlineLayout = findViewById(R.id.cl_unline);
        boxGroup = findViewById(R.id.group_box);
        sourceGroup = findViewById(R.id.group_source);

        setViewStatus(1);
    }

    private void onActionButtonClick(Object v) throws Exception {
        // The label tells the steps apart. Only step 1 shows this text, so there the click moves
        // to step 2; step 3 sets a different label, so there the click returns 303. In step 2 the
        // button is hidden.
        if (actionButton.getText().equals(getResources().getString(R.string.init_devices))) {
            setViewStatus(2);
        } else {
            setResult(303, new Intent());
            finish();
        }
    }

    private void onBackLayoutClick(Object v) throws Exception {
        // At step 1 back closes the screen. Otherwise --step lowers the field before setViewStatus
        // writes the same value again, so step 3 goes to 2 and step 2 goes to 1.
        if( step == 1) {
            finish();
        } else if (step > 1) {
            setViewStatus(--step);
        }
    }

    private void onSourceClick(Object v) throws Exception {
        // Leaves this flow for the line guide with argument 1 and closes this screen, so no result
        // code is set.
        PageNavigator.openLineGuide(InitDevicesActivity.this, 1);
        finish();
    }

    private void onLineClick(Object v) throws Exception {
        setViewStatus(3);
    }

    @Override
    public void onBackPressed() {
        // Same rule as the title back button, used for the system back action.
        if( step == 1) {
            finish();
        } else if (step > 1) {
            setViewStatus(--step);
        }
    }

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_init_devices);
        initViews();
    }

    public void setViewStatus(int changeViewStatus) {
        step = changeViewStatus;
        if (changeViewStatus == 1) {
            sourceText.setText(getResources().getString(R.string.box_source));
            titleText.setText(getResources().getString(R.string.devices_init_title));
            actionButton.setText(getResources().getString(R.string.init_devices));

            unlineLayout.setVisibility(View.INVISIBLE);
            lineLayout.setVisibility(View.INVISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            boxGroup.setVisibility(View.VISIBLE);
            sourceGroup.setVisibility(View.VISIBLE);
            boxImage.setBackgroundResource(R.mipmap.devices_bg_show_box);
            sourceImage.setBackgroundResource(R.mipmap.devices_bg_show_power);
        } else if (changeViewStatus == 2) {
            // Step 2 keeps sourceText and the button label from before; going back to step 1 sets
            // them again.
            titleText.setText(getResources().getString(R.string.devices_init_title));
            unlineLayout.setVisibility(View.VISIBLE);
            lineLayout.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.INVISIBLE);
            boxGroup.setVisibility(View.GONE);
            sourceGroup.setVisibility(View.GONE);
        } else if (changeViewStatus == 3) {
            titleText.setText(getResources().getString(R.string.devices_init_line));
            sourceText.setText(getResources().getString(R.string.devices_init_line_wifi));
            // Changing the label here is what makes the next click finish with 303 instead of
            // moving to step 2.
            actionButton.setText(getResources().getString(R.string.devices_init_line_success));

            unlineLayout.setVisibility(View.INVISIBLE);
            lineLayout.setVisibility(View.INVISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            boxGroup.setVisibility(View.VISIBLE);
            sourceGroup.setVisibility(View.VISIBLE);
            boxImage.setBackgroundResource(R.mipmap.devices_bg_show_wifi);
            sourceImage.setBackgroundResource(R.mipmap.devices_insert_line);
        }
    }
}
