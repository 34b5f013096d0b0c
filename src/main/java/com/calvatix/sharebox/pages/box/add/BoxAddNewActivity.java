/*
 * Screen for adding a box: tapping the search text opens the box search page and waits for its
 * result, while the back control and system back both close this screen. When the search page
 * returns RESULT_OK for this screen's request code, the search text changes to the search-again
 * string and the subtitle gets a new color and text. Returned data is not read.
 */
package com.calvatix.sharebox.pages.box.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.pages.PageRouter;
import com.calvatix.sharebox.util.DeviceUtil;

public class BoxAddNewActivity extends BaseActivity {

    private AppCompatTextView searchTextView;
    private AppCompatTextView subTitleView;

    private Activity activity;
    private int counter = 0;
    /**
     * The same field is used to launch the search page and to match its result in
     * onActivityResult, so both sides always agree.
     */
    private int searchRequestCode = 100;

    public BoxAddNewActivity() {
        this.activity = this;
    }

    @Override
    protected void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_box_add_new);
        subTitleView = findViewById(R.id.atv_sub_title);
        searchTextView = findViewById(R.id.atv_search);
        DeviceUtil.setThrottledClickListener(searchTextView, this::startSearch);
        RelativeLayout backView = findViewById(R.id.rl_title_back);
        DeviceUtil.setThrottledClickListener(backView, this::goBack);
    }

    private void startSearch(Object object) throws Exception {
        PageRouter.openBoxSearch(activity, searchRequestCode);
    }

    private void goBack(Object object) throws Exception {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes, and canceled results, leave the views unchanged.
        if (requestCode == searchRequestCode && resultCode == Activity.RESULT_OK) {
            searchTextView.setText(searchTextView.getResources().getText(R.string.search_again));
            // Uses the color resource looked up through the view's Resources.
            subTitleView.setTextColor(searchTextView.getResources().getColor(R.color.colorff6253));
            subTitleView.setText(searchTextView.getResources().getText(R.string.search_sub_title_no));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
