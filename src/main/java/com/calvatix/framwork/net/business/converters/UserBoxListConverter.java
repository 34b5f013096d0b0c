/*
 * Turns a box-list reply body into a BaseRsp holding a UserBoxListRsp. convert reads code and
 * message from the top level, then parses the data object for clientIp and for the text of its
 * list array. Each array entry that is a JSON object goes to parserUserBoxListItemJson, which
 * copies the per-box keys into a UserBoxEntity and derives the os field from the client string. A
 * failure stops parsing at its own level: an unreadable body gives null, an unreadable data or
 * list gives a response without data, and a non-object element is skipped.
 */
package com.calvatix.framwork.net.business.converters;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.calvatix.framwork.bean.common.UserBoxEntity;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.UserBoxListRsp;
import com.calvatix.framwork.net.okhttp.converter.AbstractResponseConverter;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBoxListConverter extends AbstractResponseConverter<BaseRsp<UserBoxListRsp>> {
    private static final String TAG = "UserBoxListConverter";

    /**
     * Keys read from the data object; the list value is taken as text and parsed again into an
     * array.
     */
    private static final String LIST = "list";
    private static final String CLIENTIP = "clientIp";


    /**
     * Keys read from each box entry in the list.
     */
    private static final String BOXLIST_BOXNAME = "boxName";
    private static final String BOXLIST_CREATEDAT = "createdAt";
    private static final String BOXLIST_BOXCODE = "boxCode";
    private static final String BOXLIST_BOXSN = "boxSn";
    private static final String BOXLIST_LASTCONNTIME = "lastConnTime";
    private static final String BOXLIST_LAST_ONLINE_TIME = "lastOnlineTime";
    private static final String BOXLIST_LASTCONNTYPE = "lastConnType";
    private static final String BOXLIST_REMARK = "remark";
    private static final String BOXLIST_USERGROUP = "userGroup";
    private static final String BOXLIST_JCCLOUDSTATUS = "jccloudStatus";
    private static final String BOXLIST_STATUS = "status";
    private static final String BOXLIST_HTTPD = "httpd";
    private static final String BOXLIST_IP = "ip";
    private static final String BOXLIST_PUBLICIP = "publicIp";
    private static final String BOXLIST_SSID = "ssid";
    private static final String BOXLIST_JCTV = "jctv";
    private static final String BOXLIST_JCM = "jcm";
    private static final String BOXLIST_JCNAS = "jcnas";
    private static final String BOXLIST_CLIENT_OS = "client";

    /**
     * create an ResponseConverter with {@link Gson} object..
     *
     * @param gson
     */
    public UserBoxListConverter(Gson gson) {
        // The Gson instance only goes to the base class; parsing here is done with org.json.
        super(gson);
    }

    @Override
    @Nullable
    public BaseRsp<UserBoxListRsp> convert(ResponseBody value) throws IOException {
        // The body is read fully as a string. When safeCreateJsonObject gives null, the whole
        // conversion returns null instead of a BaseRsp, so callers must accept null.
        JSONObject result = safeCreateJsonObject(value.string());
        if(result == null)
            return null;

        BaseRsp<UserBoxListRsp> rsp = new BaseRsp<>();

        // A missing code becomes 0 and a missing message becomes an empty string.
        rsp.setCode(result.optInt("code", 0));
        rsp.setMessage(safeOptString(result, "message", ""));
        if(result.has("data") && !result.isNull("data")){
            // The data value is fetched as text and parsed again; if that text does not form an
            // object, the response keeps only code and message.
            JSONObject data = safeCreateJsonObject(safeOptString(result, "data", ""));
            if(data == null)
                return rsp;
            UserBoxListRsp mRspData = new UserBoxListRsp();

            JSONArray boxlist = null;
            try {
                mRspData.setClientIp(data.optString(CLIENTIP));
                boxlist = safeCreateJsonArray(data.optString(LIST));
            } catch (JSONException e) {
                JCLog.e(TAG, "convert() e = " + e.toString());
            }
            // With no parsable list the response is returned before setData, so it carries no data
            // at all, including the clientIp read above.
            if(boxlist == null)
                return rsp;


            JSONObject boxInfo = null;
            for(int i = 0,length = boxlist.length(); i < length; ++i){
                boxInfo = null;
                try {
                    // getJSONObject throws for an element that is not an object; such an element
                    // is logged and skipped, and the remaining boxes keep their order.
                    boxInfo = boxlist.getJSONObject(i);
                } catch (JSONException e) {
                    JCLog.e(TAG, "convert() e = " + e.toString());
                }
                if(boxInfo == null)
                    continue;
                UserBoxEntity entity = parserUserBoxListItemJson(boxInfo);
                if(entity != null)
                    mRspData.getBoxList().add(entity);
            }

            rsp.setData(mRspData);
        }

        return rsp;
    }

    private UserBoxEntity parserUserBoxListItemJson(JSONObject boxInfo){
        if(boxInfo == null)
            return null;

        UserBoxEntity entity = new UserBoxEntity();
        entity.setCode(boxInfo.optString(BOXLIST_BOXCODE));
        entity.setSn(boxInfo.optString(BOXLIST_BOXSN));
        // Missing timestamps default to 0. As with the org.json opt getters, missing string keys
        // become empty strings and missing ints become 0.
        entity.setBindTime(boxInfo.optLong(BOXLIST_CREATEDAT, 0));
        entity.setLastConn(boxInfo.optLong(BOXLIST_LASTCONNTIME, 0));
        entity.setLastConnType(boxInfo.optString(BOXLIST_LASTCONNTYPE));
        entity.setLastOnlineTime(boxInfo.optString(BOXLIST_LAST_ONLINE_TIME));
        entity.setRemark(boxInfo.optString(BOXLIST_REMARK));
        entity.setGroup(boxInfo.optInt(BOXLIST_USERGROUP));
        entity.setJccloudStatus(boxInfo.optInt(BOXLIST_JCCLOUDSTATUS));
        entity.setStatus(boxInfo.optString(BOXLIST_STATUS));
        entity.setSsid(boxInfo.optString(BOXLIST_SSID));
        entity.setHttpd(boxInfo.optString(BOXLIST_HTTPD));
        entity.setLastConnIp(boxInfo.optString(BOXLIST_PUBLICIP));
        entity.setLastConnLocalIp(boxInfo.optString(BOXLIST_IP));
        entity.setJcmInfo(boxInfo.optString(BOXLIST_JCM));
        entity.setJcnasInfo(boxInfo.optString(BOXLIST_JCNAS));
        entity.setJctvInfo(boxInfo.optString(BOXLIST_JCTV));
        entity.setLastConnLocalIp(boxInfo.optString(BOXLIST_IP));
        entity.setBoxName(boxInfo.optString(BOXLIST_BOXNAME));
        // The client string picks an os code, and only codes 0 to 2 give "windows". For
        // "jcmacserver" osCode is 1, so os is "windows"; "jcnas:B1" gives 4 and an unknown string
        // keeps -1, and both lead to null.
        String os = boxInfo.optString(BOXLIST_CLIENT_OS);
        if(!TextUtils.isEmpty(os)){
            int osCode = -1;
            switch(os){
                case "jcwinserver":{
                    osCode = 0;
                    break;
                }
                case "jcmacserver":{
                    osCode = 1;
                    break;
                }
                case "jclinuxserver":{
                    osCode = 2;
                    break;
                }
                case "jcnas":{
                    osCode = 3;
                    break;
                }
                case "jcnas:B1":{
                    osCode = 4;
                    break;
                }
            }
            entity.setOs((osCode == 0 || osCode == 1 || osCode == 2) ? "windows" : null);
        }else{
            // An absent or empty client string also leaves os null.
            entity.setOs(null);
        }


        // Every entity built here is marked with setSync(true).
        entity.setSync(true);

        return entity;
    }
}
