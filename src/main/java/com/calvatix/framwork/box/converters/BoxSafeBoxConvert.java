/*
 * Decodes the data string into a CertificateBean with Gson and then copies the response's uri onto
 * it.
 */
package com.calvatix.framwork.box.converters;

import androidx.annotation.Nullable;

import com.calvatix.sharebox.entity.certificatebean.CertificateBean;
import com.google.gson.Gson;

import org.json.JSONObject;

public class BoxSafeBoxConvert extends BaseBoxConverter {
    private static final String TAG = "BoxSafeBoxConvert";

    public BoxSafeBoxConvert(Gson gson) {
        super(gson);
    }

    @Nullable
    public CertificateBean convert(JSONObject value) {
        if (value == null) return null;
        String dataJson = safeOptString(value, "data", "");
        CertificateBean bean = gson.fromJson(dataJson, CertificateBean.class);
        // Gson yields null for an empty "data" value
        if (bean != null) {
            // uri is taken from the outer response, not from data, and becomes an empty string
            // when absent; it is set after fromJson, so it replaces any value Gson put into the
            // field.
            bean.uri = safeOptString(value, "uri", "");
        }
        return bean;
    }
}
