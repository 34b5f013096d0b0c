package com.calvatix.framwork.net;

import com.calvatix.framwork.bean.ArticleEntity;
import com.calvatix.framwork.bean.common.AdsEntity;
import com.calvatix.framwork.net.business.converters.ArticleListConverter;
import com.calvatix.framwork.net.business.converters.BaseConverter;
import com.calvatix.framwork.net.business.converters.SystemAdConverter;
import com.calvatix.framwork.net.business.converters.SystemVersionUpdateConverter;
import com.calvatix.framwork.net.business.converters.SystemVersionUpdateListConverter;
import com.calvatix.framwork.net.business.converters.UserBoxListConverter;
import com.calvatix.framwork.net.business.converters.UserBoxMemberListConverter;
import com.calvatix.framwork.net.business.converters.UserCodeVerifyConverter;
import com.calvatix.framwork.net.business.converters.UserDetailsConverter;
import com.calvatix.framwork.net.business.converters.UserEditConverter;
import com.calvatix.framwork.net.business.converters.UserInviteAddConverter;
import com.calvatix.framwork.net.business.converters.UserInviteDetailsConverter;
import com.calvatix.framwork.net.business.converters.UserInviteListConverter;
import com.calvatix.framwork.net.business.response.BaseRsp;
import com.calvatix.framwork.net.business.response.SystemVersionUpdateListRsp;
import com.calvatix.framwork.net.business.response.SystemVersionUpdateRsp;
import com.calvatix.framwork.net.business.response.UserBoxListRsp;
import com.calvatix.framwork.net.business.response.UserBoxMemberListRsp;
import com.calvatix.framwork.net.business.response.UserCodeVerifyRsp;
import com.calvatix.framwork.net.business.response.UserDetailsRsp;
import com.calvatix.framwork.net.business.response.UserEditRsp;
import com.calvatix.framwork.net.business.response.UserInviteAddRsp;
import com.calvatix.framwork.net.business.response.UserInviteDetailsRsp;
import com.calvatix.framwork.net.business.response.UserInviteListRsp;
import com.calvatix.framwork.net.business.converters.CollectCodeDetailsConverter;
import com.calvatix.framwork.net.business.converters.CollectCodeEditConverter;
import com.calvatix.framwork.net.business.converters.CollectListConverter;
import com.calvatix.framwork.net.business.converters.InviteCodeUseConverter;
import com.calvatix.framwork.net.business.converters.ShareCodeCreatedListConverter;
import com.calvatix.framwork.net.business.converters.ShareCodeDetailsConverter;
import com.calvatix.framwork.net.business.converters.ShareCodeEditConverter;
import com.calvatix.framwork.net.business.response.CollectCodeDetailsRsp;
import com.calvatix.framwork.net.business.response.CollectCodeEditRsp;
import com.calvatix.framwork.net.business.response.CollectListRsp;
import com.calvatix.framwork.net.business.response.InviteCodeRsp;
import com.calvatix.framwork.net.business.response.ShareCodeCreatedListRsp;
import com.calvatix.framwork.net.business.response.ShareCodeDetailsRsp;
import com.calvatix.framwork.net.business.response.ShareCodeEditRsp;
import com.calvatix.framwork.net.okhttp.annotations.ResponseConverter;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * API
 */
public interface JCApi {

    /**
     * 系统-版本升级检测
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = SystemVersionUpdateConverter.class)
    @GET
    Observable<BaseRsp<SystemVersionUpdateRsp>> requestVersionUpdate(
            @Url String url,
            @QueryMap HashMap<String, Object> params
    );

    /**
     * 系统-版本升级列表
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = SystemVersionUpdateListConverter.class)
    @GET
    Observable<BaseRsp<SystemVersionUpdateListRsp>> requestVersionUpdateList(
            @Url String url,
            @QueryMap HashMap<String, Object> params
    );

    /**
     * 启动页
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = BaseConverter.class)
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST
    Observable<BaseRsp> requestStartUp(
            @Url String url,
            @FieldMap HashMap<String, Object> params
    );

    /**
     * 启动广告
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = SystemAdConverter.class)
    @GET
    Observable<BaseRsp<AdsEntity>> requestAds(
            @Url String url,
            @QueryMap HashMap<String, Object> params
    );

    /**
     * 文章-列表
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = ArticleListConverter.class)
    @GET
    Observable<BaseRsp<ArticleEntity>> requestArticleList(
            @Url String url,
            @QueryMap HashMap<String, Object> params
    );

    /**
     * 用户-发送验证码
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = BaseConverter.class)
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST
    Observable<BaseRsp> requestUserCodeSend(
            @Url String url,
            @FieldMap HashMap<String, Object> params
    );

    /**
     * 用户-验证码校验
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = UserCodeVerifyConverter.class)
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST
    Observable<BaseRsp<UserCodeVerifyRsp>> requestUserCodeVerify(
            @Url String url,
            @FieldMap HashMap<String, Object> params
    );

    /**
     * 用户-详情
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = UserDetailsConverter.class)
    @GET
    Observable<BaseRsp<UserDetailsRsp>> requestUserDetails(
            @Url String url,
            @QueryMap HashMap<String, Object> params
    );

    /**
     * 用户-编辑
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = UserEditConverter.class)
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST
    Observable<BaseRsp<UserEditRsp>> requestUserEdit(
            @Url String url,
            @FieldMap HashMap<String, Object> params
    );

    /**
     * 用户盒子-编辑
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = BaseConverter.class)
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST
    Observable<BaseRsp> requestUserBoxEdit(
            @Url String url,
            @FieldMap HashMap<String, Object> params
    );

    /**
     * 用户盒子-列表
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = UserBoxListConverter.class)
    @GET
    Observable<BaseRsp<UserBoxListRsp>> requestUserBoxList(
            @Url String url,
            @QueryMap HashMap<String, Object> params
    );

    /**
     * 用户盒子-成员列表
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = UserBoxMemberListConverter.class)
    @GET
    Observable<BaseRsp<UserBoxMemberListRsp>> requestUserBoxMemberList(
            @Url String url,
            @QueryMap HashMap<String, Object> params
    );

    /**
     * 用户盒子-绑定
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = BaseConverter.class)
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST
    Observable<BaseRsp> requestBoxBind(
            @Url String url,
            @FieldMap HashMap<String, Object> params
    );

    /**
     * 用户盒子-上报
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = BaseConverter.class)
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST
    Observable<BaseRsp> requestBoxReport(
            @Url String url,
            @FieldMap HashMap<String, Object> params
    );

    /**
     * 用户盒子-解绑
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = BaseConverter.class)
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST
    Observable<BaseRsp> requestBoxUnBind(
            @Url String url,
            @FieldMap HashMap<String, Object> params
    );

    /**
     * 用户邀请码-列表
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = UserInviteListConverter.class)
    @GET
    Observable<BaseRsp<UserInviteListRsp>> requestUserInviteList(
            @Url String url,
            @QueryMap HashMap<String, Object> params
    );

    /**
     * 用户邀请码-详情
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = UserInviteDetailsConverter.class)
    @GET
    Observable<BaseRsp<UserInviteDetailsRsp>> requestUserInviteDetails(
            @Url String url,
            @QueryMap HashMap<String, Object> params
    );

    /**
     * 用户邀请码-创建
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = UserInviteAddConverter.class)
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST
    Observable<BaseRsp<UserInviteAddRsp>> requestUserInviteAdd(
            @Url String url,
            @FieldMap HashMap<String, Object> params
    );

    /**
     * 用户邀请码-删除
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = BaseConverter.class)
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST
    Observable<BaseRsp> requestUserInviteDelete(
            @Url String url,
            @FieldMap HashMap<String, Object> params
    );

    /**
     * 用户盒子-清除列表
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = BaseConverter.class)
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST
    Observable<BaseRsp> requestRemoveBoxCodes(
            @Url String url,
            @FieldMap HashMap<String, Object> params
    );

    /**
     * 收集码-详情
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = CollectCodeDetailsConverter.class)
    @GET
    Observable<BaseRsp<CollectCodeDetailsRsp>> requestCollectCodeDetails(
            @Url String url,
            @QueryMap HashMap<String, Object> params
    );

    /**
     * 收集码-编辑
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = CollectCodeEditConverter.class)
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST
    Observable<BaseRsp<CollectCodeEditRsp>> requestCollectCodeEdit(
            @Url String url,
            @FieldMap HashMap<String, Object> params
    );

    /**
     * 收集码-创建者删除
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = BaseConverter.class)
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST
    Observable<BaseRsp> requestCollectCreatorDelete(
            @Url String url,
            @FieldMap HashMap<String, Object> params
    );

    /**
     * 收集码-创建的列表
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = CollectListConverter.class)
    @GET
    Observable<BaseRsp<CollectListRsp>> requestUserCollectList(
            @Url String url,
            @QueryMap HashMap<String, Object> params
    );

    /**
     * 收集码-参与者删除
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = BaseConverter.class)
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST
    Observable<BaseRsp> requestCollectUploaderDelete(
            @Url String url,
            @FieldMap HashMap<String, Object> params
    );

    /**
     * 收集码-参与的列表
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = CollectListConverter.class)
    @GET
    Observable<BaseRsp<CollectListRsp>> requestUserCollectVisitList(
            @Url String url,
            @QueryMap HashMap<String, Object> params
    );

    /**
     * 邀请码-使用
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = InviteCodeUseConverter.class)
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST
    Observable<BaseRsp<InviteCodeRsp>> requestInviteCodeUse(
            @Url String url,
            @FieldMap HashMap<String, Object> params
    );

    /**
     * 分享码-创建的列表
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = ShareCodeCreatedListConverter.class)
    @GET
    Observable<BaseRsp<ShareCodeCreatedListRsp>> requestUserShareCodeCreatedList(
            @Url String url,
            @QueryMap HashMap<String, Object> params
    );

    /**
     * 分享码-创建者删除
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = BaseConverter.class)
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST
    Observable<BaseRsp> requestShareCodeDeleteByCreator(
            @Url String url,
            @FieldMap HashMap<String, Object> params
    );

    /**
     * 分享码-访问者删除
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = BaseConverter.class)
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST
    Observable<BaseRsp> requestShareCodeDeleteByVisitor(
            @Url String url,
            @FieldMap HashMap<String, Object> params
    );

    /**
     * 分享码-详情
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = ShareCodeDetailsConverter.class)
    @GET
    Observable<BaseRsp<ShareCodeDetailsRsp>> requestUserShareCodeDetails(
            @Url String url,
            @QueryMap HashMap<String, Object> params
    );

    /**
     * 分享码-编辑
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = ShareCodeEditConverter.class)
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST
    Observable<BaseRsp<ShareCodeEditRsp>> requestShareCodeEdit(
            @Url String url,
            @FieldMap HashMap<String, Object> params
    );

    /**
     * 分享码-收到的列表
     *
     * @param url
     * @param params
     * @return
     */
    @ResponseConverter(converter = ShareCodeCreatedListConverter.class)
    @GET
    Observable<BaseRsp<ShareCodeCreatedListRsp>> requestUserShareCodeReceivedList(
            @Url String url,
            @QueryMap HashMap<String, Object> params
    );

}
