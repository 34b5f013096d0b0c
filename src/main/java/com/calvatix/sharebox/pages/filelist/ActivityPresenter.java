/*
 * Base for presenters tied to a BaseActivity, which subclasses reach through the protected field,
 * and that each supply their own RecyclerView adapter.
 */
package com.calvatix.sharebox.pages.filelist;

import androidx.recyclerview.widget.RecyclerView;

import com.calvatix.framwork.BaseActivity;

public abstract class ActivityPresenter extends BasePresenter {
    protected BaseActivity activity;


    protected ActivityPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    public abstract <R extends RecyclerView.Adapter> R getAdapter();

}
