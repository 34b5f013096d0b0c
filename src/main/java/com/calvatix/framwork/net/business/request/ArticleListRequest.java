/*
 * Fetches a page of articles. The constructor packs channel, sort, page and count into a JCParams
 * tagged with the article-list API code, and requestData sends them through an anonymous
 * OkHttpNet. Its getObservable supplies the JCApi call for the fixed URL, and getObserver wraps an
 * HttpCallBack in an OkHttpSubscriber that relays each network event to the caller's
 * RequestCallBack. A response that parses but lacks the success code is reported through onFailed,
 * not onSucceed.
 */
package com.calvatix.framwork.net.business.request;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.JCApi;
import com.calvatix.framwork.net.JCCode;
import com.calvatix.framwork.net.JCHost;
import com.calvatix.framwork.net.JCParams;
import com.calvatix.framwork.net.business.response.ArticleListRsp;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.callback.HttpCallBack;
import com.calvatix.framwork.net.callback.RequestCallBack;
import com.calvatix.framwork.net.okhttp.OkHttpNet;
import com.calvatix.framwork.net.okhttp.OkHttpSubscriber;

import io.reactivex.Observable;
import io.reactivex.Observer;

public class ArticleListRequest extends AbstractRequest<ArticleListRsp> {

    private static final String TAG = "ArticleListRequest";
    /**
     * This value is computed once, when the class is initialised, so the host returned at that
     * moment is used for every later request.
     */
    private static final String URL = JCHost.getHostApi() + "/v1/api/app/listArticles";
    /**
     * This is set only in the constructor and reused by every requestData call. It is also handed
     * back to the listener in onSucceed along with the result.
     */
    private JCParams params;

    public ArticleListRequest(String channel, int sort, int page, int count) {
        JCParams.Builder builder = new JCParams.Builder(JCCode.ApiCode.ARTICLE_LIST);
        builder.addParam("channel", channel).addParam("sort", sort).addParam("page", page)
                .addParam("count", count);
        this.params = builder.create();
    }

    @Override
    public void requestData(final RequestCallBack<ArticleListRsp> listener) {
        // Each call builds a new OkHttpNet, so calling requestData twice sends two independent
        // requests with the same params.
        new OkHttpNet() {

            @Override
            public Observable getObservable(JCApi manager) {
                return manager.requestArticleList(URL, params.getParams());
            }

            @Override
            public Observer getObserver() {
                return new OkHttpSubscriber<BaseRsp<ArticleListRsp>>(new HttpCallBack<BaseRsp<ArticleListRsp>>() {
                    @Override
                    public void onCompleted() {
                        JCLog.i(TAG, "ArticleListRequest  onCompleted()");
                        // The listener may be null. Every callback checks it first, so a call
                        // without a listener only writes log lines.
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }

                    @Override
                    public void onError(int httpCode, int resultCode, String message) {
                        JCLog.i(TAG, "ArticleListRequest  onError() message = " + message);
                        if (listener != null) {
                            listener.onFailed(httpCode, resultCode, message, null);
                        }
                    }

                    @Override
                    public void onStart() {
                        JCLog.i(TAG, "ArticleListRequest onStart()");
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(BaseRsp<ArticleListRsp> result) {
                        JCLog.i(TAG, "ArticleListRequest  onSuccess() result = " + result);
                        if (listener != null) {
                            // A parsed body still passes through isSucceed, because the transport
                            // succeeding does not mean the server accepted the call.
                            if (isSucceed(result)) {
                                listener.onSucceed(params, result, null);
                            } else {
                                // The HTTP exchange itself succeeded, so 200 is passed as the HTTP
                                // code while the business code and message come from the base
                                // helpers. For example, code 5000 with message "x" arrives as
                                // onFailed(200, 5000, "x", null).
                                listener.onFailed(200, getCode(result),
                                        getMessage(result), null);
                            }
                        }
                    }
                });
            }
        }.send();
    }
}
