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
import com.calvatix.framwork.net.okhttp.annotations.ResponseConverter;

import e.a.b0;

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
    b0<BaseRsp<SystemVersionUpdateRsp>> requestVersionUpdate(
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
    b0<BaseRsp<SystemVersionUpdateListRsp>> requestVersionUpdateList(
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
    b0<BaseRsp> requestStartUp(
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
    b0<BaseRsp<AdsEntity>> requestAds(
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
    b0<BaseRsp<ArticleEntity>> requestArticleList(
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
    b0<BaseRsp> requestUserCodeSend(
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
    b0<BaseRsp<UserCodeVerifyRsp>> requestUserCodeVerify(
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
    b0<BaseRsp<UserDetailsRsp>> requestUserDetails(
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
    b0<BaseRsp<UserEditRsp>> requestUserEdit(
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
    b0<BaseRsp> requestUserBoxEdit(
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
    b0<BaseRsp<UserBoxListRsp>> requestUserBoxList(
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
    b0<BaseRsp<UserBoxMemberListRsp>> requestUserBoxMemberList(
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
    b0<BaseRsp> requestBoxBind(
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
    b0<BaseRsp> requestBoxReport(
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
    b0<BaseRsp> requestBoxUnBind(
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
    b0<BaseRsp<UserInviteListRsp>> requestUserInviteList(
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
    b0<BaseRsp<UserInviteDetailsRsp>> requestUserInviteDetails(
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
    b0<BaseRsp<UserInviteAddRsp>> requestUserInviteAdd(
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
    b0<BaseRsp> requestUserInviteDelete(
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
    b0<BaseRsp> requestRemoveBoxCodes(
            @Url String url,
            @FieldMap HashMap<String, Object> params
    );

}
