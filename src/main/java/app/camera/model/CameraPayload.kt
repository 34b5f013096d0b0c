/*
 * Holds a camera device's credentials, identity and interface addresses as mutable strings on top
 * of BasePayload, and can be serialized. Stream addresses are stored as one JSON array string in
 * rtspUrls. Two derived getters parse that string on every read and pick one entry. They return an
 * empty string instead of throwing when it is null, blank or malformed.
 */
package app.camera.model

import android.text.TextUtils
import org.json.JSONArray
import java.io.Serializable

class CameraPayload : BasePayload(), Serializable {
    //设备认证用户名
    var userName: String = ""
    //设备认证密码
    var password: String = ""
    //ip地址
    var ipAddress: String = ""
    //设备服务接入地址
    var serviceUrl: String = ""
    //唯一标识
    var uuid: String = ""
    //设备固件版本
    var firmwareVersion: String = ""
    //设备生产厂商
    var manufacturer: String = ""
    //设备产品序列号
    var serialNumber: String = ""
    //媒体接口地址
    var mediaUrl: String = ""
    //ptz接口地址
    var ptzUrl: String = ""
    //图像接口地址
    var imageUrl: String = ""
    //事件接口地址
    var eventUrl: String = ""
    //分析接口地址
    var analyticsUrl: String = ""

    var profiles: String? = null

    var imageSetting: String? = null

    /**
     * Null or empty text makes both stream getters return an empty string.
     */
    var rtspUrls: String? = null

    // 高清RTSP流，取数组第一项
    val HDRtspUrl: String
        get() {
            if (TextUtils.isEmpty(rtspUrls)) {
                return ""
            }

            val array = try {
                JSONArray(rtspUrls!!)
            } catch (c: Exception) {
                return ""
            }

            // optString yields an empty string for a missing index, so "[]" gives "".
            val hdRtspUrl = array.optString(0)
            return hdRtspUrl
        }

    // 标清RTSP流 [数组中哪一项是标清]
    val SDRtspUrl: String
        get() {
            if (TextUtils.isEmpty(rtspUrls)) {
                return ""
            }
            try {
                val array = JSONArray(rtspUrls!!)
                // 默认选取第二个RTSP为标清
                return if (array.length() > 1)
                    array.optString(1)
                else
                // 否则选取第一个为标清
                    array.optString(0)
            } catch (e: Exception) {
            }

            return ""
        }

    override fun toString(): String {
        // id, deviceId and time are not declared here, so they come from BasePayload.
        return "CameraPayload(id=$id, deviceId=$deviceId, time=$time, userName='$userName', password='$password', ipAddress='$ipAddress', serviceUrl='$serviceUrl', uuid='$uuid', firmwareVersion='$firmwareVersion', manufacturer='$manufacturer', serialNumber='$serialNumber', mediaUrl='$mediaUrl', ptzUrl='$ptzUrl', imageUrl='$imageUrl', eventUrl='$eventUrl', analyticsUrl='$analyticsUrl', profiles=$profiles, imageSetting=$imageSetting, rtspUrls=$rtspUrls)"
    }


}
