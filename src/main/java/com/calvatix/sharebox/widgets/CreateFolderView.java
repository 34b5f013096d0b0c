/*
 * Shows a folder-name prompt over the current screen and submits the typed name under a parent
 * path. show stores the parent path and page tag, clears the input and animates the view in.
 * Typing toggles the done button and the clear icon. Confirming joins the parent path with the
 * name and passes the result to AliceManager.md with an observer. On success the observer posts a
 * CREATE_FOLDER_SUCCESS event with the path and page tag and hides the view; on failure it
 * re-enables done and shows an error toast. show and hide both go through runOnMainThread, so any
 * thread may call them.
 */
package com.calvatix.sharebox.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxTextView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.AliceManager;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.DeviceUtil;
import com.calvatix.sharebox.util.TextContentUtil;
import com.calvatix.sharebox.binding.FolderCreateBinding;
import com.calvatix.sharebox.callback.ActionCallback;
import com.calvatix.sharebox.service.ReqObserver;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.Unit;

import org.json.JSONObject;

public class CreateFolderView extends LinearLayout {
    private final static String TAG = "CreateFolderView";
    private final Resources resources = MyApplication.getInstance().getResources();
    private String newFolderName;
    /**
     * Parent directory set by show; the confirmed name is joined onto it.
     */
    private String parentPath;
    /**
     * Tag given to show, returned unchanged in the success event under the key "page".
     */
    private String pageTag;
    /**
     * Loaded once in init and reused for every show and hide.
     */
    private Animation hideAnimation, showAnimation;
    private FolderCreateBinding binding;
    private CloseListener closeListener;
    private ShowListener showListener;

    public interface CloseListener {
        void onClose();
    }

    public interface ShowListener {
        void onShowStart();
        void onShowEnd();
    }

    public CreateFolderView(Context context) {
        super(context);
        init(context);
    }

    public CreateFolderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CreateFolderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CreateFolderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @SuppressLint("CheckResult")
    private void init(Context context) {
        // Inflated without a parent, so the root gets explicit MATCH_PARENT params after addView
        // at the end of init.
        binding = FolderCreateBinding.inflate(LayoutInflater.from(context));
        binding.tvDone.setEnabled(true);

        binding.tvTitle.setText(resources.getString(R.string.folder_name_title));
        binding.etName.requestFocus();
        binding.etName.setShowSoftInputOnFocus(true);
        TextContentUtil.addIllegalCharFilter(binding.etName);

        // 防抖点击事件
        DeviceUtil.setThrottledClickListener(binding.buttonBack, this::onCancelClicked);
        // RxBinding's textChanges emits the current text as soon as it subscribes, so
        // onTextChanged runs once on the empty field and disables done until something is typed.
        RxTextView.textChanges(binding.etName).subscribe(this::onTextChanged);
        RxView.clicks(binding.ivEdittextDelete).subscribe(this::onClearClicked);
        // The context is captured so the request callbacks can reach a hosting BaseActivity for
        // the progress dialog and the error toast.
        DeviceUtil.setThrottledClickListener(binding.tvDone, u -> onConfirmClicked(context, u));

        // A click listener makes this view clickable, so taps on its empty area are consumed here
        // instead of reaching views behind it.
        this.setOnClickListener(v->{
            // 空白处无需关闭了...
        });
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.popup_window_in);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.popup_window_out);
        // Both durations are forced to 100 ms, overriding whatever the animation resources
        // declare.
        showAnimation.setDuration(100);
        hideAnimation.setDuration(100);
        // Only the show animation reports its end. Callers learn of hiding through CloseListener,
        // which fires before the hide animation starts.
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (showListener != null) {
                    showListener.onShowEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        this.addView(binding.getRoot());
        LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        binding.getRoot().setLayoutParams(layoutParams);
    }

    /**
     * A null callback is ignored. On the main thread the callback runs at once, inline; otherwise
     * a one-item Observable observed on the Android main scheduler runs it there later.
     */
    @SuppressLint("CheckResult")
    private void runOnMainThread(ActionCallback callback) {
        if (callback == null){
            return;
        }

        MyApplication application = MyApplication.getInstance();
        if (application.isMainThread()) {
            callback.run();
        } else {
            // The emitted value is ignored and only carries the hop to the main thread; the
            // subscription is not kept, hence the CheckResult suppression.
            Observable.just(Integer.valueOf(1)).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> callback.run());
        }
    }

    /**
     * The close listener is told first, and visibility turns GONE straight after the hide
     * animation is started.
     */
    private void doHide(){
        if (closeListener != null) {
            closeListener.onClose();
        }
        this.startAnimation(hideAnimation);
        this.setVisibility(GONE);
    }
    private void doShow(String path, String page) {
        if (showListener != null) {
            showListener.onShowStart();
        }

        binding.etName.requestFocus();
        binding.etName.setShowSoftInputOnFocus(true);
        // Clearing the text fires the text-change subscription, which disables done and hides the
        // clear icon for the new session.
        binding.etName.setText("");

        // The previous name is dropped here before the new parent path and page tag are stored.
        newFolderName = null;
        parentPath = path;
        pageTag = page;
        startAnimation(showAnimation);
        setVisibility(VISIBLE);
    }
    public void hide(){
        runOnMainThread(()->{
            doHide();
        });
    }
    public void setOnCloseListener(CloseListener listener) {
        closeListener = listener;
    }
    public void setOnShowListener(ShowListener listener) {
        showListener = listener;
    }
    public void show(String path, String page){
        runOnMainThread(()->{
            doShow(path, page);
        });
    }
    private void onCancelClicked(Unit u) throws Exception {
        this.hide();
    }

    private void onTextChanged(CharSequence charSequence) throws Exception {
        boolean hasText = !TextUtils.isEmpty(charSequence);
        binding.tvDone.setEnabled(hasText);
        JCLog.i(TAG, "charSequence=" + charSequence.toString() + " hasText=" + hasText);
        binding.tvDone.setEnabled(hasText);
        // The clear icon shows only while there is text to clear.
        binding.ivEdittextDelete.setVisibility(hasText ? VISIBLE : GONE);
    }

    private void onClearClicked(Unit u) throws Exception {
        binding.etName.setText("");
    }

    private void onConfirmClicked(final Context context, Unit u) throws Exception {
        // Done is disabled before the request so repeated taps do not submit again. Only onFailure
        // turns it back on; after a success the view hides, and typing in the next session enables
        // it.
        binding.tvDone.setEnabled(false);
        newFolderName = binding.etName.getText().toString();
        // The name is taken as typed, after the illegal-character filter that init installed, and
        // joined to the stored parent path by BoxFolderUtil.joinPath.
        createFolder(context, BoxFolderUtil.joinPath(parentPath, newFolderName));
    }
    private void createFolder(final Context context, final String path) {
        JCLog.i(TAG, "boxCreateNewFolder path=" + path);
        // Of these callbacks only onFailure hops to the main thread itself; onSuccess relies on
        // hide doing the same.
        AliceManager.md(path, new ReqObserver() {

            @Override
            public void onStart() {
                // The progress dialog and the error toast appear only when the view was built with
                // a BaseActivity context.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).showProgressDialog(true);
                }
            }

            @Override
            public void onFailure(int logicCode, String msg, JSONObject jsonObject) {
                runOnMainThread(() -> {
                    binding.tvDone.setEnabled(true);
                    if (context instanceof BaseActivity) {
                        JCToast.toastError(((BaseActivity) context), logicCode, msg);
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Event data: "path" is the full joined path sent in the request, and "page" is
                // the tag passed to show.
                JCEvent<Bundle> event = new JCEvent<>(Bundle.class, JCEventType.CREATE_FOLDER_SUCCESS);
                Bundle data = new Bundle();
                data.putString("path", path);
                data.putString("page", pageTag);
                event.setData(data);
                JCEventManager.post(event);
                hide();
            }

            @Override
            public void onFinish() {
                // Closes the dialog opened in onStart.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).cancelProgressDialog();
                }
            }
        });
    }
}
