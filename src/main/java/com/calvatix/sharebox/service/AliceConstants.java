/*
 * Collects the fixed values that requests and replies are built from: protocol versions, module
 * and operation names, payload keys, result codes, connection states and priorities. A ReqBuilder
 * sends a version, a module and an op as separate strings to AliceSession.standardRequest, with
 * payload entries keyed by the JSON_KEY values, and ReqObserver reads the code of each reply. All
 * fields are static and final, so the class holds no state apart from the single emptyJson object.
 */
package com.calvatix.sharebox.service;

import org.json.JSONObject;

public class AliceConstants {

    /**
     * ReqBuilder starts every request at VERSION_1, so VERSION_2 and VERSION_3 are sent only when
     * a caller passes them to ReqBuilder.version.
     */
    public  static final String VERSION_1 ="v1";
    public  static final  String VERSION_2 ="v2";
    public  static final  String VERSION_3 ="v3";

    public static final int DEFAULTRETRY = 1;

    /**
     * ReqObserver.onResponse compares the reply code with the literal 0 rather than with this
     * field, so the two must stay equal; every other code goes to onFailure.
     */
    public static final int CODE_SUCCESS = 0;
    /**
     * Of the 7xx codes, only 702, 703 and 704 are produced in this package, by responses built
     * locally with AliceSession.makeResponse, so a failure callback can see them even when no
     * reply ever arrived.
     */
    public static final int CODE_IO_ERROR = 700;
    public static final int CODE_BAD_BOX_VERSION = 701;
    /**
     * Delivered by the task that ReqObserver.setTimeout schedules once the request's timeout in
     * milliseconds passes without an earlier reply.
     */
    public static final int CODE_TIMEOUT = 702;
    /** aliceLink解析json格式不正确*/
    public static final int CODE_RESP_PARSE_ERROR = 703;
    /** AliceSession为null了*/
    public static final int CODE_NULL_SESSION = 704;
    public static final int CODE_UNABLE_TO_CONNECT = 705;
    /** 提取码错误,非法提取码*/
    public static final int ERROR_CODE_ILLEGAL_COLLECT_CODE = 2021;
    /** 分享提取码错误*/
    public static final int ERROR_CODE_ILLEGAL_SHARE_CODE = 2020;
    /**
     * Any nonzero code in a reply, these included, is handed to onFailure unchanged together with
     * the reply's message and its optional data object.
     */
    public static final int ERROR_CODE_ILLEGAL_SESSION = 2000;

    public static final int ERROR_CODE_PERMISSION_DENIED = 2015;
    public static final int ERROR_CODE_USER_NOT_EXIST = 2001;
    public static final int ERROR_CODE_BAD_PATH = 3012;
//    3017 断点续传失败
    public static final int ERROR_CODE_FAILED_RESUME_UPLOAD = 3017;
//    3018 空间不足
    public static final int ERROR_CODE_NOT_ENOUGH_SPACE = 3018;
//   3025  文件正在重命名
    public static final int ERROR_CODE_RESUME_UPLOAD_RENAMING = 3025;
//    6011 无效的用户
    public static final int ERROR_CODE_INVALID_USER = 6011;

    /**
     * 798, 799 and 800 are consecutive values split between the two local file codes and the
     * unknown remote code declared below, so a new code in this range has to be checked against
     * all three.
     */
    public static final int CODE_LOCAL_FILE_PERMISSION_DENIED = 798;
    public static final int CODE_LOCAL_FILE_NOT_EXISTS = 800;

    public static final int CODE_REMOTE_ERROR_UNKNOWN = 799;


    // module
    public static final String MODULE_FS = "fs";
    /**
     * Each module name is set with ReqBuilder.module and travels apart from the op, so one op
     * string can stand for different operations under different modules.
     */
    public static final String MODULE_FILEVIEWTYPE = "fileviewtype";
    public static final String MODULE_TRANSFER = "transfer";
    public static final String MODULE_VISIT_CODE = "visitcode";
    public static final String MODULE_SAFEBOX = "safebox";
    public static final String MODULE_COLLECT = "collect";
    public static final String MODULE_JCCLOUD = "jccloud";
    public static final String MODULE_SHARE = "share";
    public static final String MODULE_STORAGE = "storage";
    public static final String MODULE_USER = "user";
    public static final String MODULE_IOT = "iot";
    public static final String MODULE_UPDATE = "update";
    public static final String MODULE_SESSION = "session";
    public static final String MODULE_ADMIN = "admin";
    public static final String MODULE_TRASH = "trash";
    public static final String MODULE_SHARE_CODE = "shareCode";
    public static final String MODULE_COLLECT_CODE = "collectCode";

    public static final String MODULE_INVITE_CODE = "inviteCode";

    public static final String OP_LS_TYPE = "lsType";
    public static final String OP_SEARCH_FILE_NAME = "searchFileName";
    // fs operation
    public static final String OP_LS = "ls";
    /**
     * Several list operations come as a plain string and one ending in Async, such as mvls and
     * mvlsAsync; ReqBuilder forwards whichever string the caller picks without checking it.
     */
    public static final String OP_LN_SLS = "ln_sls";
    public static final String OP_LN_SLS_AYSNC = "ln_slsAsync";
    public static final String OP_MD = "md";

    public static final String OP_CPLS_AYSNC = "cplsAsync";
    public static final String OP_COPY_ASYNC = "copyAsync";
    public static final String OP_MVLS = "mvls";
    public static final String OP_MVLS_AYSNC = "mvlsAsync";
    public static final String OP_RMLS = "rmls";
    public static final String OP_RMLS_AYSNC = "rmlsAsync";
    public static final String OP_UNRM="unrm";
    public static final String OP_UNRMLS="unrmls";
    public static final String OP_UNRMLS_AYSNC="unrmlsAsync";
    public static final String OP_CLEAR_TRASH = "cleartrash";
    public static final String OP_UNFAVLS="unfavls";
    public static final String OP_UNFAVLS_AYSNC="unfavlsAsync";

    //将文件标记成favorite
    public static final String OP_FAV="fav";

    //取消favorite
    public static final String OP_UNFAV="unfav";

    public static final String OP_FAVLS="favls";
    public static final String OP_FAVLS_AYSNC="favlsAsync";

    // fileviewtype operation
    public static final String OP_OPEN="open";
    public static final String OP_GET_MEDIA_DURATION="getMediaDuration";
    /**
     * OP_UPLOAD and OP_TRANSFER_UPLOAD both hold upload, and OP_RESUME_UPLOAD and
     * OP_TRANSFER_RESUME_UPLOAD both hold resumeUpload, so only the module sent with them tells
     * them apart.
     */
    public static final String OP_UPLOAD = "upload";
//    查询上传列表
    public static final String OP_LS_UPLOAD = "lsUpload";
//    清除上传列表
    public static final String OP_CLEAR_UPLOADS = "clearUploads";
//    删除上传item
    public static final String OP_RM_UPLOAD = "rmUpload";

    public static final String OP_RM_UPLOAD_LIST = "rmUploadList";

    public static final String OP_DOWNLOAD = "download";
    public static final String OP_RM = "rm";
    public static final String OP_REMOVE = "remove";
    public static final String OP_MV = "mv";
    public static final String OP_LN_S = "ln_s";
    public static final String OP_CP = "cp";

    public static final String OP_VISIT = "visit";
    public static final String OP_SHARE_VISIT = "shareCodeVisit";
    public static final String OP_LIST = "list";
    public static final String OP_LIST_ALL = "listAll";

    public static final String OP_VISIT_LIST_ALL = "visitlistAll";

    /*user module*/
    public static final String OP_GET_USER_LIST = "getuserlist";
    public static final String OP_LOGIN = "login";
    /**
     * OP_ADD_USER, OP_CREATE, OP_COLLECT_CODE_CREATE, OP_SHARE_CODE_CREATE and
     * OP_INVITE_CODE_CREATE are all the string create and are interchangeable in a request;
     * likewise OP_REMOVE_USER sends delete.
     */
    public static final String OP_ADD_USER = "create";
    public static final String OP_REMOVE_USER = "delete";
    public static final String OP_EDIT_USER = "modifyNickname";

    //collect module
    public static final String OP_GET_BOXINFO = "getBoxInfo";

    /*storage module*/
    public static final String OP_GET_DEVICE_LIST = "getDeviceList";
    public static final String OP_GET_BUCKETS = "getBuckets";
    public static final String OP_GET_STORAGE_LIST = "getStorageList";
    public static final String OP_BIND_DEVICE = "deviceBind";
    public static final String OP_EDIT_DEVICE = "deviceEdit";
    public static final String OP_DEVICE_SENSOR_DETAIL = "deviceSensorDetails";
    public static final String OP_DEVICE_CAMERA_DETAIL = "deviceCameraDetails";
    public static final String OP_DELETE_DEVICE = "deleteDevice";
    public static final String OP_UNBIND = "unbind";
    /*iot module*/
    public static final String OP_START_REMOTE_CONTROL = "startRemoteControl";

    public static final String OP_TRANSFER_UPLOAD = "upload";

    public static final String OP_TRANSFER_UPLOAD_STATE = "state";

    public static final String OP_TRANSFER_RESUME_UPLOAD = "resumeUpload";

    /*update module*/
    public static final String OP_CHECK_UPDATE = "checkUpdate";

    // admin module
    public static final String OP_GET_INFO= "getInfo";
    public static final String OP_MODIFY= "modify";
    public static final String OP_GET_SPACE_INFO= "space_info";
    public static final String OP_FINISH_SCAN= "scanFinish";
    public static final String OP_START_SCAN= "scanStart";
    public static final String OP_QUERY_SCAN= "scanResultQuery";
    public static final String OP_GET_BACKUP_CONFIG= "getBackupConfig";

    /**
     * Keys for the payload object that ReqBuilder.parameter fills; the builder has already put its
     * own reqNo key there, so a parameter named reqNo would replace the request id in the payload.
     */
    public static final String JSON_KEY_ID = "id";
    public static final String JSON_KEY_OPTIONS = "options";
    public static final String JSON_KEY_FILTER = "filter";
    /**
     * Key spelling is mixed, lower case for startindex and pagesize but camel case for userId or
     * visitCode, and JSONObject keys are case sensitive, so each constant has to be used exactly
     * as written.
     */
    public static final String JSON_KEY_START_INDEX = "startindex";
    public static final String JSON_KEY_PAGE_SIZE = "pagesize";
    public static final String JSON_KEY_COUNT = "count";
    public static final String JSON_KEY_LIST = "list";
    public static final String JSON_KEY_PATH = "path";
    public static final String JSON_KEY_ORDER_BY = "order_by";
    public static final String JSON_KEY_ORDER = "order";
    public static final String JSON_PACKAGE = "package";
    public static final String JSON_KEY_TYPE = "type";
    public static final String JSON_KEY_FILE = "file";
    public static final String JSON_KEY_MAGIC = "magic";
    public static final String JSON_KEY_TASK_ID = "taskid";

    public static final String JSON_KEY_LAST_CACHE = "lastcache";
    public static final String JSON_KEY_ALTER = "alter";
    public static final String JSON_KEY_BUCKETS = "buckets";

    public static final String JSON_KEY_UUID = "uuid";
    public static final String JSON_KEY_USER_ID= "userId";
    public static final String JSON_KEY_USER_PHONE= "phone";
    public static final String JSON_KEY_VERSION= "version";

    public static final String JSON_KEY_VISIT_CODE= "visitCode";

    public static final String JSON_KEY_BOX_CODE= "boxCode";
    public static final String JSON_KEY_BOX_CODES= "boxCodes";

    public static final String JSON_KEY_BACKUP_PATH_PHOTO= "photoBackup";
    public static final String JSON_KEY_BACKUP_PATH_VIDEO= "videoBackup";
    public static final String JSON_KEY_BACKUP_PATH_AUDIO= "audioBackup";
    public static final String JSON_KEY_BACKUP_PATH_DOCUMENT= "documentBackup";

    public static final String JSON_KEY_SRC_PATH= "srcpath";
    public static final String JSON_KEY_DST_PATH= "dstpath";

    public static final String JSON_KEY__URI_LIST= "uriList";

    public static final String OP_CREATE="create";

    public static final String OP_RESUME_UPLOAD = "resumeUpload";

    /**
     * STATE_FAILED is the only negative state; the rest run from 0 to 5 in declaration order.
     */
    public static final int STATE_FAILED = -1;
    public static final int STATE_CREATED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_CLOSED = 3;
    public static final int STATE_DISCONNECTED = 4;
    /** App登陆了，但Service中会话已经没有了*/
    public static final int STATE_NULL_SESSION = 5;

    public static final String OP_COLLECT_FILE_LIST_FIND_BY_CREATOR="fileList";
    public static final String OP_COLLECT_FILE_LIST_FIND_BY_UPLOADER="uploaderFileList";

//    提取码
    public static final String OP_COLLECT_CODE_CREATE="create";
    public static final String OP_COLLECT_VISIT="collectCodeVisit";
    public static final String OP_SHARE_CODE_CREATE="create";
    /**
     * The values are not in declaration order: sorted they run REQ 0, STREAM 1, PREVIEW 3, THUMB
     * 5, DOWNLOAD 7, UPLOAD 9, leaving 2, 4, 6 and 8 free.
     */
    public static final int PRIORITY_REQ = 0; //用户请求
    public static final int PRIORITY_STREAM = 1; //视频音频流
    public static final int PRIORITY_THUMB = 5; // 请求thumb
    public static final int PRIORITY_PREVIEW = 3; // 请求preview
    public static final int PRIORITY_DOWNLOAD = 7; // 下载请求
    public static final int PRIORITY_UPLOAD = 9;// 上传请求

    public static final String OP_GETFAV="getfav";
    public static final String OP_GETLISTBYPATH="getListByPath";
    /**
     * OP_GETLIST is getList and OP_GET_LIST is getlist; the two differ only in case and are
     * distinct strings to any case-sensitive comparison.
     */
    public static final String OP_GETLIST="getList";
    public static final String OP_GET_LIST="getlist";
    public static final String OP_INVITE_CODE_CREATE="create";

    /**
     * This one object is the data of every response that ReqBuilder and ReqObserver build
     * themselves, shared rather than copied, so receivers have to treat it as read-only.
     */
    public static final JSONObject emptyJson = new JSONObject();

}
