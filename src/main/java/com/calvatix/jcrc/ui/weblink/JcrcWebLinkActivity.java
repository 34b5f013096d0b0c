package com.calvatix.jcrc.ui.weblink;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.annotation.ActivityBinding;
import lib.core.app.action.FileOpener;
import app.remote.play.PlayManager;
import com.jakewharton.rxbinding3.view.RxView;

import com.calvatix.framwork.BaseActivity;
import com.calvatix.framwork.box.JCBoxManager;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.greendao.table.WebHistoryTable;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.widget.JCToast;
import com.calvatix.jcrc.ui.popup.BaseInfoPopup;
import com.calvatix.sharebox.R;
import com.calvatix.sharebox.utils.ViewUtils;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.widgets.WrapContentLinearLayoutManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

@ActivityBinding
@Deprecated
public class JcrcWebLinkActivity extends BaseActivity {

    private static final String TAG = "WebLinkActivity";

    /**
     * Lets lambdas and inner classes pass the activity as a Context and call its methods.
     */
    private JcrcWebLinkActivity activity = this;

    private AppCompatEditText urlInput;

    private AppCompatImageView deleteButton;

    private AppCompatTextView clearText;

    private RecyclerView historyList;

    private AppCompatImageView searchButton;

    private HistoryAdapter historyAdapter;

    private RelativeLayout backButton;

    /**
     * The latest list handed to the adapter; loadHistory and onClearClick each replace it as a
     * whole.
     */
    List<WebHistoryTable> historyItems;

    private View maskView;

    /**
     * When this is null or not showing, closeInfoPop and onBackPressed skip the dismiss step.
     */
    private InfoPopup infoPop;

    private String httpsPrefix = "https://";
    /**
     * loadUrl appends the Uri-encoded input to this, so the text "a b" becomes "...word=a%20b".
     */
    private String searchUrlPrefix = "https://m.baidu.com/s?word=";
    /**
     * Looked up once, when the activity object is constructed, from the box connected at that
     * moment; insertData tags each new history row with it.
     */
    private String boxCode = JCBoxManager.getInstance().findCurrConnBoxCode();
    /**
     * A host equal to either domain, or ending in "." plus one of them, gets no external-site
     * warning in InfoPopup.
     */
    private String primaryDomain = "portal.example";
    private String secondaryDomain = "cloudhub.example";
    private String lastUrl;
    private String lastTitle;

    @Override
    protected void setContent(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and initViews must run before
        // openUrlFromIntent, because loadUrl writes into urlInput.
        setContentView(R.layout.jcrc_activity_web_link);
        initViews();

        Intent intent = getIntent();
        openUrlFromIntent(intent);
    }

    private void clearHistory() {
        JCDbManager.getInstance().deleteWebHistoryAll();
    }

    private void loadHistory(){
        // Reads every stored row synchronously on the calling thread; setItems copies them into
        // the adapter's own list.
        historyItems = JCDbManager.getInstance().queryWebHistoryAll();
        historyAdapter.setItems(historyItems);
    }

    private void openUrlFromIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        // An absent or empty "url" extra opens nothing, so the screen just shows history.
        if(!TextUtils.isEmpty(url)){
            loadUrl(url);
        }
    }

    private void initViews() {
        urlInput = findViewById(R.id.aet_web_url);
        deleteButton = findViewById(R.id.aiv_delete);
        clearText = findViewById(R.id.atv_clear);
        historyList = findViewById(R.id.rv_history);
        searchButton = findViewById(R.id.aiv_search);
        backButton = findViewById(R.id.button_back);
        maskView = findViewById(R.id.mask_black);

        urlInput.setOnKeyListener(enterKeyListener);
        // Focus decides whether the delete and search buttons and the soft keyboard are shown.
        urlInput.setOnFocusChangeListener((v,hasFocus)->onUrlFocusChanged(v,hasFocus));

        ViewUtils.setOnClick(searchButton,v->onSearchClick(v));
        ViewUtils.setOnClick(backButton,v->onBackClick(v));
        ViewUtils.setOnClick(clearText,v->onClearClick(v));
        ViewUtils.setOnClick(deleteButton,v->onDeleteClick(v));

        historyList.setLayoutManager(new WrapContentLinearLayoutManager(activity,RecyclerView.VERTICAL,false));
        historyAdapter = new HistoryAdapter(activity);
        historyList.setAdapter(historyAdapter);
        // Runs only after the adapter exists, because loadHistory calls setItems on it.
        loadHistory();
    }

    private void loadUrl(String url){
        // Empty input shows a toast and opens nothing.
        if(TextUtils.isEmpty(url)){
            JCToast.show(getResources().getString(R.string.main_web));
            return;
        }
        urlInput.setText(url);
        WebHistoryTable table = new WebHistoryTable();

        String lowerUrl = url.toLowerCase();
        String finalUrl = url;
        boolean isWebUrl = Patterns.WEB_URL.matcher(finalUrl).matches();
        if(isWebUrl && !lowerUrl.startsWith("http:") && !lowerUrl.startsWith("https:")){
                url = httpsPrefix + url;
                urlInput.setText(url);
                table.setUrl(url);
                FileOpener.openUrl(activity,url,"",false,true);
        } else if (isWebUrl){
                table.setUrl(finalUrl);
                FileOpener.openUrl(activity,finalUrl,"",false,true);
        } else {
            // Not a URL: treat the input as a search term
            FileOpener.openUrl(activity,searchUrlPrefix + Uri.encode(finalUrl),"",false,true);
        }
    }

    private void onUrlFocusChanged(View v, boolean hasFocus) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(hasFocus){
            deleteButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            imm.showSoftInput(urlInput, 0) ;
        } else {
            searchButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            // The keyboard is hidden only while the input method manager reports itself active.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
        }
    }

    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN loads the page; the ACTION_UP that follows falls through to false,
            // so one press opens the URL once.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                String url = urlInput.getText().toString();
                loadUrl(url);
                return true;
            }
            return false;
        }
    };

    /**
     * Takes the same path as the Enter key.
     */
    private void onSearchClick(Object o) throws Exception {
        String url = urlInput.getText().toString();
        loadUrl(url);
    }

    private void onBackClick(Object o) throws Exception {
        this.finish();
    }

    /**
     * Deletes every row in the database, then gives the adapter a fresh empty list, so the
     * placeholder row appears without a second query.
     */
    private void onClearClick(Object o) throws Exception {
        clearHistory();

        historyItems = new ArrayList<>();
        historyAdapter.setItems(historyItems);
    }

    /**
     * Clears only the field's text; stored history is untouched.
     */
    private void onDeleteClick(Object o) throws Exception {
        urlInput.setText("");
    }

    /**
     * Shows history rows, or a single placeholder row when there are none. Its stable IDs are
     * positions, so an ID belongs to a slot, not to a stored row.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
        private String TAG = "TabNotifyAdapter";

        private List<WebHistoryTable> items;
        private View emptyView = null;
        private int TYPE_ITEM = 0;
        private int TYPE_EMPTY = 1;

        private Context context;

        HistoryAdapter(Context context) {
            items = new ArrayList<>();
            this.context = context;
            // Called in the constructor, before setAdapter registers an observer; RecyclerView
            // accepts this setting only while the adapter has no observers.
            setHasStableIds(true);
        }

        @Override
        @NonNull
        public HistoryAdapter.HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_EMPTY) {
                emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_web_history_empty, parent, false);
                return new HistoryViewHolder(TYPE_EMPTY,emptyView);
            }


            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_web_history_adapter, parent, false);
            return new HistoryViewHolder(TYPE_ITEM,view);
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryAdapter.HistoryViewHolder holder, int position) {
            final int type = getItemViewType(position);
            // The placeholder has no backing item, so returning here keeps items.get from running
            // on an empty list.
            if (type == TYPE_EMPTY) {
                return;
            }
            WebHistoryTable bean = items.get(position);
            holder.bind(bean);

        }

        public void setItems(List<WebHistoryTable> items) {
            // Reports the old count as removed, copies the caller's rows into the adapter's own
            // list, then asks for a full rebind; later changes to the caller's list do not reach
            // the adapter.
            this.notifyItemRangeRemoved(0, this.getItemCount());
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        // An empty list still shows one row: the empty placeholder
        @Override
        public int getItemCount() {
            int size = items.size();
            // For example, 0 items gives 1 row, the placeholder, and 3 items give 3 rows.
            return size == 0 ? size + 1 : size;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 of an empty list is the placeholder; every other position is a real
            // row.
            return position == 0 && items.isEmpty() ? TYPE_EMPTY : TYPE_ITEM;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        class HistoryViewHolder extends RecyclerView.ViewHolder{
            private AppCompatImageView deleteButton;
            private AppCompatTextView titleText;
            private AppCompatTextView urlText;

            HistoryViewHolder(int type, @NonNull View itemView) {
                super(itemView);
                // Placeholder holders leave the three views null; bind is reached only for item
                // rows, because onBindViewHolder returns early for the placeholder.
                if (TYPE_ITEM == type) {
                    deleteButton = itemView.findViewById(R.id.aiv_delete);
                    titleText = itemView.findViewById(R.id.atv_title);
                    urlText = itemView.findViewById(R.id.atv_url);
                }
            }

            @SuppressLint("CheckResult")
            public void bind(WebHistoryTable bean) {
                titleText.setText(bean.getTitle());
                urlText.setText(bean.getUrl());
                // Both click lambdas capture the bean bound here, so a tap acts on that row.
                RxView.clicks(deleteButton)
                        .subscribe(unit -> deleteItem(bean,unit));
                RxView.clicks(itemView)
                        .subscribe(unit -> openItem(bean,unit));
            }

            /**
             * Removes the row from the database by id, then from the adapter's list by equals,
             * then rebinds everything; deleting the last row makes getItemCount return 1 and the
             * placeholder appear.
             */
            private void deleteItem(final WebHistoryTable bean, Unit unit) throws Exception {
                JCDbManager.getInstance().deleteWebHistoryById(bean.getId());
                items.remove(bean);
                historyAdapter.notifyDataSetChanged();
            }

            private void openItem(final WebHistoryTable bean, Unit unit) throws Exception {
                // Sends the stored URL through loadUrl, which writes it into the field and opens
                // it.
                loadUrl(bean.getUrl());
            }
        }
    }

    /**
     * Fills the inherited nameText, hostText, pathText and safetyText views from a FileCommonBean,
     * and routes closing back to the activity.
     */
    class InfoPopup extends BaseInfoPopup {

        InfoPopup(Activity context) {
            super(context);
        }


        @Override
        public void onClose() {
            // Closing goes through the activity so the mask view is hidden as well.
            activity.closeInfoPop();
        }

        @Override
        protected void bindFileInfo(FileCommonBean bean) {
            String url = bean.getPath();
            String name = bean.getName();

            Uri uri = null;
            // An empty path leaves uri null, so destination and safety stay empty strings and only
            // the name and the raw path are shown.
            if(!TextUtils.isEmpty(url)){
                uri = Uri.parse(url);
            }

            String destination = "";
            String safety = "";
            if (uri != null) {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                int port = uri.getPort();
                String path = uri.getPath();
                String query = uri.getQuery();
                String authority = uri.getAuthority();
                // Logs the parsed parts; Uri.getPort gives -1 when the URI names no port.
                String data = "==uri=" + uri.toString() + "  scheme=" + scheme + "  host=" + host + "  port=" + port + "  path="
                        + path + "  query=" + query + "  Authority=" + authority;
                JCLog.i(TAG,data);
                destination = host;

                // The safety text depends on the host's suffix. A host equal to either domain, or
                // a subdomain of one, gets no warning. A host that cannot be parsed gets neither text.
                if(!TextUtils.isEmpty(destination)) {
                    // Wraps the host in a line stating which host provides the service.
                    destination = "由" + destination + "提供服务";
                    // Hosts outside the known domains are flagged as unverified
                    if (host.equals(primaryDomain) || host.endsWith("." + primaryDomain)
                            || host.equals(secondaryDomain) || host.endsWith("." + secondaryDomain)){
                        safety = "";
                    } else {
                        safety = "外部网站，安全性未知";
                    }
                }

            }

            nameText.setText(name);
            nameText.setSingleLine(true);
            nameText.setEllipsize(TextUtils.TruncateAt.END);
            nameText.requestLayout();

            hostText.setText(destination);
            hostText.setSingleLine(true);
            hostText.setEllipsize(TextUtils.TruncateAt.END);
            hostText.requestLayout();

            // The full URL is shown on up to three lines; the name and host are cut to one line
            // each.
            pathText.setText(url);
            pathText.setMaxLines(3);
            pathText.setEllipsize(TextUtils.TruncateAt.END);
            pathText.requestLayout();
            safetyText.setText(safety);
        }
    }

    /**
     * Hides the mask whether or not the popup was showing.
     */
    public void closeInfoPop(){
        if (this.infoPop != null && this.infoPop.isShowing()) {
            infoPop.dismiss();
        }
        maskView.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports each touch to PlayManager under "web" before normal dispatch, without changing
        // the returned result.
        PlayManager.getInstance().recordTouch("web",ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The lookup of existing rows for this URL runs on the calling thread; the deletes and the
     * insert run later on an io thread.
     */
    public void insertData(String title,String cacheUrl){
        WebHistoryTable bean = new WebHistoryTable(title,cacheUrl,boxCode);
        bean.setCreateTime(System.currentTimeMillis());
        List<WebHistoryTable> items = JCDbManager.getInstance().queryWebHistoryOne(cacheUrl);
        // Replace any existing entries for this URL with the new one
        Observable<Integer> observable = Observable.create(emitter -> {
            for(int i=0;i < items.size();i++) {
                JCDbManager.getInstance().deleteWebHistoryById(items.get(i).getId());
            }
            JCDbManager.getInstance().insertWebHistoryTable(bean);
            // Emits only after the insert, so the reload in onNext sees the new row; observeOn
            // makes loadHistory run on the main thread.
            emitter.onNext(1);
            emitter.onComplete();
        });

        io.reactivex.Observer<Integer> observer = new io.reactivex.Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Integer value) {
                if(value == 1) {
                    loadHistory();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };

        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Request code checked in onActivityResult; results under other codes are ignored.
     */
    public static final int request = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // History is added only for this request code, result code 1 and two non-empty extras.
        if (requestCode == request && resultCode == 1) {
            String cacheTitle = data.getStringExtra("cacheTitle");
            String cacheUrl = data.getStringExtra("cacheUrl");
            if(!TextUtils.isEmpty(cacheTitle) && !TextUtils.isEmpty(cacheUrl)){
                insertData(cacheTitle,cacheUrl);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open popup; only a press with no popup showing finishes the
        // activity.
        if (this.infoPop != null && this.infoPop.isShowing()){
            closeInfoPop();
            return;
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to an already running instance gets the same "url" handling as the
        // first one.
        openUrlFromIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(urlInput != null) {
            // If the field held focus, clearing it calls onUrlFocusChanged with false, which hides
            // both buttons and the keyboard.
            urlInput.clearFocus();
        }
    }
}
