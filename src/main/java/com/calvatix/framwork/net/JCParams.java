/*
 * Bundles an API code with a map of request parameters, built through Builder: addParam collects
 * entries and create copies them into a new JCParams. Each create call makes its own copy, so
 * adding parameters to the builder afterwards leaves earlier JCParams unchanged.
 */
package com.calvatix.framwork.net;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 请求任务的参数统一
 */
@SuppressWarnings("all")
public class JCParams implements Serializable {

    //net的code
    private JCCode.ApiCode mCode;
    //net的参数
    private HashMap<String, Object> params;

    /**
     * Copies the given entries into the instance's own map, and leaves that map empty when params
     * is null.
     */
    private JCParams(JCCode.ApiCode mCode, HashMap<String, Object> params) {
        this.mCode = mCode;
        if (this.params == null) {
            this.params = new HashMap<String, Object>();
        } else {
            this.params.clear();
        }
        if (params != null) {
            this.params.putAll(params);
        }
    }

    public JCCode.ApiCode getJCCode() {
        return mCode;
    }

    /**
     * Returns the live internal map, so a caller's changes show up in later reads of this object.
     */
    public HashMap<String, Object> getParams() {
        return params;
    }


    /**
     * 外部构造类
     */
    public static class Builder {

        private JCCode.ApiCode sCode;
        private HashMap<String, Object> sParams;

        public Builder(JCCode.ApiCode code) {
            sParams = new HashMap<String, Object>();
            if (sParams == null) {
                sParams = new HashMap<String, Object>();
            } else {
                sParams.clear();
            }
            this.sCode = code;
        }

        /**
         * Null or empty keys are dropped without error; null values are kept, and a repeated key
         * keeps its last value.
         */
        public JCParams.Builder addParam(String key, Object value) {
            if (sParams == null) {
                sParams = new HashMap<String, Object>();
            }
            if (!TextUtils.isEmpty(key)) {
                sParams.put(key, value);
            }
            return this;
        }

        public JCParams create() {
            return new JCParams(sCode, sParams);
        }
    }


}
