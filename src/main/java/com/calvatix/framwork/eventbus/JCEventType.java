package com.calvatix.framwork.eventbus;

/**
 * The numeric codes are not contiguous: 7, 8 and 15 are unused. TASK_ADDED_LIST is 201 although it
 * is declared between 20 and 21, and 210 and 211 come last. ordinal() therefore does not match
 * type, so use type wherever the code is stored or compared. Every code appears only once, and a
 * new code must not reuse an existing one.
 */
public enum JCEventType {

    /**
     * 未知类型
     */
    UNKNOWN(0),
    /**
     * 无效类型
     */
    INVALID(-1),
    /**
     * 删除
     */
    DELETE(1),
    /**
     * 更新用户
     */
    UPDATEUSER(2),


    /**
     * 保存数据
     */
    INSERT_LIST(3),
    /**
     * 更新集合
     */
    UPDATE_LIST(4),
    /**
     * 删除全部
     */
    DELETE_ALL(5),

    /**
     * 更新box
     */
    UPDATEBOX(6),

    /**
     * 网络 连接成功
     */
    NETWORK_STATE_CHANGE_CONNECTED(9),
    /**
     * 网络 断开连接成功
     */
    NETWORK_STATE_CHANGE_DISCONNECT(10),

    /**
     * 本地相册 加载 开始
     */
    ALBUM_LOCAL_START(11),
    /**
     * 本地相册 加载 结束
     */
    ALBUM_LOCAL_FINISH(12),

    /**
     * 远程相册 加载 开始
     */
    ALBUM_REMOTE_START(13),
    /**
     * 远程相册 加载 结束
     */
    ALBUM_REMOTE_FINISH(14),

    /**
     * 本地移除某张图
     */
    ALBUM_REMOVE_IMAGE(16),

    /**
     * 自动备份的远端目录发生变化
     */
    AUTO_BACKUP_REMOTE_DIR(17),
    /**
     * 自动备份打开关闭变化
     */
    AUTO_BACKUP_ENABLE_CHANGE(18),

    /**
     * 是否允许使用移动网络
     */
    ENABLE_MOBILE_NET(19),

    /**
     * 任务添加
     */
    TASK_ADDED(20),
    /**
     * 批量添加任务
     */
    TASK_ADDED_LIST(201),
    /**
     * 任务完成
     */
    TASK_FINISH(21),
    /**
     * 任务移除
     */
    TASK_REMOVE(22),
    /**
     * 任务失败
     */
    TASK_FAILED(23),

    /**
     * 文件删除(本地)
     */
    @Deprecated
    FILE_DELETE_LOCAL(24),
    /**
     * 文件删除(box)
     */
    @Deprecated
    FILE_DELETE_REMOTE(25),

    /**
     * 文件改变
     */
    FILE_CHANGE(26),
    /**
     * 文件移动
     */
    FILE_MOVE(27),
    /**
     * 文件收藏
     */
    FILE_FAVORITE(28),
    /**
     * 文件批量删除 (box)
     */
    FILE_DELETE_REMOTE_LIST(29),
    /**
     * 文件批量删除 (phone)
     */
    FILE_DELETE_LOCAL_LIST(30),
    /**
     * 创建文件夹
     */
    CREATE_FOLDER_SUCCESS(31),

    UNBACKUP_VIDEO_PATH_LIST(32),
    UNBACKUP_IMAGE_PATH_LIST(33),

    //文件批量收藏
    FILE_FAVORITE_LIST(34),

    /**
     * 任务管理器初始化成功
     */
    TASK_MANAGER_INIT_SUCCESS(43),

    //连接开始
    CONNECT_SESSION_CONNECTING(50),
    //连接成功
    CONNECT_SESSION_CONNECTED(51),
    //连接断开
    CONNECT_SESSION_DISCONNECTED(52),

    //TASK 错误消息提示
    TASK_ERROR_NOTIFY(64),
    //TASK 错误消息提示（消除）
    TASK_ERROR_NOTIFY_HIDE(65),

    // 删除用户
    BOX_USER_REMOVE(70),


    //当 本地文件发生 改变 时
    JCFILE_LOCAL_CHANGED(80),
    //当 远程文件发生 改变 时
    JCFILE_REMOTE_CHANGED(81),
    //当 本地文件 批量插入 时
    JCFILE_LOCAL_ON_PATCH_INSERT(82),
    //当 远程文件 批量插入 时
    JCFILE_REMOTE_ON_PATCH_INSERT(83),
    //当 本地文件 准备完毕
    JCFILE_LOCAL_DATA_LOADED(84),
    //当 远程文件 准备完毕
    JCFILE_REMOTE_DATA_LOADED(85),
    //当 本地文件 快速数据准备完毕
    JCFILE_LOCAL_DATA_FAST_GOT(87),

    FILE_DELETE_SAFEBOX_REMOTE_LIST(91),
    FILE_RENAME_SAFEBOX(92),
    FILE_DELETE_SAFEBOX_REMOTE(93),

    /**
     * 用户退出登录
     */
    USER_LOGOUT(99),

    /**
     * 展示异常信息
     */
    CONNECT_SHOW_ERROR(210),
    /**
     * 消除异常信息
     */
    CONNECT_ERROR_DISMISS(211);

    /**
     * Package-private and not final. The constructor always overwrites the default of 0.
     */
    int type = 0;

     JCEventType(int type){
        this.type = type;
    }
}
