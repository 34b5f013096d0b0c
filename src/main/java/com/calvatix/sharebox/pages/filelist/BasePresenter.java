/*
 * Gives every presenter the application's Resources, fetched from the MyApplication singleton when
 * the presenter is built. Also defines LoadCallback, the start, finish, data, success and error
 * hooks that loaders report through.
 */
package com.calvatix.sharebox.pages.filelist;

import android.content.res.Resources;

import com.calvatix.sharebox.Constants.MyApplication;

public class BasePresenter {
    protected final Resources resources;

    public BasePresenter() {
        resources = MyApplication.getInstance().getResources();

    }


    public interface LoadCallback<T> {
        public void onStart();

        public void onFinish();

        public void onData(T data);

        public void onSuccess(T data);

        public void onError(int code, String msg);
    }
}
