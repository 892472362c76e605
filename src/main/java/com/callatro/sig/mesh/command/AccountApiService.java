/*
 * Declares the Retrofit interface for the account backend, in which each method targets a
 * query-string action appended to the Retrofit base URL. Annotated parameters become form fields
 * for the @FormUrlEncoded POSTs, or query parameters for the two GETs. Several methods share one
 * action and differ only in the fields they send: three methods post to register, three to login,
 * two to resetPwd, two to sms and two to mail. Each call returns an Observable of either the raw
 * response String or a bean type. AccountApi is the caller that fills in the fixed values.
 */
package com.callatro.sig.mesh.command;

import rx.Observable;

import com.callatro.sig.mesh.bean.api.FirmwareUpgrade;
import com.callatro.sig.mesh.bean.api.IAvatarResult;
import com.callatro.sig.mesh.bean.api.ILoginResult;
import com.callatro.sig.mesh.bean.api.OSSFederationToken;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Field names are case sensitive: most methods send the client value as type, while
 * modifyPassword, fetchFirmwareUpgrade, fetchAppCertificate and updateAvatar send it as Type.
 * Parameters map to fields by their annotation, not by their Java names.
 */
public interface AccountApiService {


    /**
     * 发送验证码
     */
    @FormUrlEncoded
    @POST("?m=user&a=sms")
    Observable<String> sendSms(@Field("sms_mobile") String account, @Field("sms_type") int type, @Field("type") int client, @Field("cp") String cp);


    /**
     * 带token获取验证码
     */
    @FormUrlEncoded
    @POST("?m=user&a=sms")
    Observable<String> sendSmsWithToken(@Field("user_name") String account, @Field("loginToken") String token, @Field("sms_mobile") String mobile, @Field("sms_type") int smsType, @Field("type") int client, @Field("cp") String cp);

    /**
     * 带token校验验证码
     */
    @FormUrlEncoded
    @POST("?m=user&a=smsMatch")
    Observable<String> verifySmsCode(@Field("user_name") String userName, @Field("loginToken") String token, @Field("sms_mobile") String mobile, @Field("sms_type") int type, @Field("sms_code") String smsCode, @Field("type") int client);

    /**
     * 更改绑定邮箱
     */
    @FormUrlEncoded
    @POST("?m=user&a=updateMail")
    Observable<String> updateMail(@Field("user_name") String userName, @Field("loginToken") String token, @Field("mail_name") String mailName, @Field("mail_type") int mailType, @Field("mail_code") String mailCode,@Field("secret") String secret, @Field("type") int client);

    /**
     * 带token校验邮箱验证码
     */
    @FormUrlEncoded
    @POST("?m=user&a=mailMatch")
    Observable<String> verifyMailCode(@Field("user_name") String userName, @Field("loginToken") String token, @Field("mail_name") String mailName, @Field("mail_type") int mailType, @Field("mail_code") String mailCode, @Field("type") int client);

    /**
     * 更改绑定手机
     */
    @FormUrlEncoded
    @POST("?m=user&a=updateMobile")
    Observable<String> updateMobile(@Field("user_name") String userName, @Field("loginToken") String token, @Field("sms_mobile") String mobile, @Field("sms_type") int smsType, @Field("sms_code") String smsCode,@Field("secret") String secret,@Field("type") int client);


    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("?m=user&a=register")
    Observable<String> register(@Field("way") int way,  @Field("sms_mobile") String mobile,@Field("sms_type") int smsType, @Field("sms_code") String smsCode, @Field("user_pwd") String password, @Field("type") int client);

    /**
     * 邮箱注册
     */
    @FormUrlEncoded
    @POST("?m=user&a=register")
    Observable<String> registerByMail(@Field("way") int way,  @Field("mail_name") String mailName, @Field("user_pwd") String password, @Field("type") int client);


    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("?m=user&a=login")
    Observable<ILoginResult> login(@Field("user_name") String account, @Field("user_pwd") String password, @Field("type") int type, @Field("way") int way, @Field("message_lang") String lang);

    /**
     * 带昵称登录
     */
    @FormUrlEncoded
    @POST("?m=user&a=login")
    Observable<ILoginResult> loginWithNickname(@Field("user_name") String account, @Field("user_pwd") String password, @Field("type") int type, @Field("way") int way, @Field("nickname") String nickName, @Field("message_lang") String lang);

    /**
     * openid登录
     */
    @FormUrlEncoded
    @POST("?m=user&a=login")
    Observable<ILoginResult> loginWithOpenId(@Field("user_name") String userName, @Field("user_pwd") String password, @Field("type") int type, @Field("way") int way, @Field("code") String code, @Field("openid") String openid, @Field("refresh_token") String refreshToken, @Field("cp") String cp, @Field("message_lang") String lang);

    /**
     * 发送邮件
     */
    @FormUrlEncoded
    @POST("?m=user&a=mail")
    Observable<String> sendMail(@Field("user_name") String account, @Field("mail_name") String mailName, @Field("mail_type") int mailType, @Field("lang") String lang, @Field("type") int client);

    /**
     * 个人模块修改昵称
     */
    @FormUrlEncoded
    @POST("?m=user&a=nickname")
    Observable<String> updateNickname(@Field("user_name") String account, @Field("loginToken") String token, @Field("nickname") String nickname, @Field("type") int client);


    /**
     * 带token发送邮件
     */
    @FormUrlEncoded
    @POST("?m=user&a=mail")
    Observable<String> sendMailWithToken(@Field("user_name") String account, @Field("loginToken") String token, @Field("mail_name") String mailName, @Field("mail_type") int mailType, @Field("lang") String lang, @Field("type") int client);


    /**
     * 可不带token
     * 密保手机找回密码
     */
    @FormUrlEncoded
    @POST("?m=user&a=resetPwd")
    Observable<String> resetPasswordBySms(@Field("reset") int reset, @Field("user_name") String userName, @Field("sms_mobile") String mobile, @Field("sms_type") int type, @Field("sms_code") String smsCode, @Field("user_pwd") String password, @Field("type") int client);


    /**
     * 可不带token
     * 邮箱找回密码-重置
     */
    @FormUrlEncoded
    @POST("?m=user&a=resetPwd")
    Observable<String> resetPasswordByMail(@Field("reset") int reset, @Field("user_name") String userName, @Field("mail_name") String mailName, @Field("mail_type") int type, @Field("mail_code") String mailCode, @Field("user_pwd") String password, @Field("type") int client);


    /**
     * 校验密保手机或密保邮箱
     */
    @FormUrlEncoded
    @POST("?m=user&a=verifyCode")
    Observable<String> verifyCode(@Field("user_name") String account, @Field("code_type") int codeType, @Field("type") int client);


    /**
     * 可不带token
     * 重置方式，code是验证码
     */
    @FormUrlEncoded
    @POST("?m=user&a=resetMethod")
    Observable<String> resetMethod(@Field("user_name") String account, @Field("code_type") int codeType, @Field("code") String code, @Field("type") int client);


    /**
     * 重设密码
     */
    @FormUrlEncoded
    @POST("?m=user&a=passwordModify")
    Observable<String> modifyPassword(@Field("user_name") String userName, @Field("loginToken") String token, @Field("OldPwd") String oldPwd, @Field("NewPwd") String newPwd, @Field("Type") int type);

    /**
     * 用户名注册
     */
    @FormUrlEncoded
    @POST("?m=user&a=register")
    Observable<String> registerWithUserName(@Field("way") int way, @Field("user_name") String account, @Field("user_pwd") String password, @Field("type") int type);


    /**
     * 升级
     */
    @GET("?m=upgrade&a=upgrade")
    Observable<FirmwareUpgrade> fetchFirmwareUpgrade(@Query("appId") String appId, @Query("Type") int type);

    /**
     * 获取上传凭证
     */
    @FormUrlEncoded
    @POST("?m=sts&a=app_certificate")
    Observable<OSSFederationToken> fetchAppCertificate( @Field("user_name") String user_name,@Field("loginToken") String loginToken,@Field("roleArn") String roleArn, @Field("Type") int type);

    /**
     * 修改个人信息-头像
     */
    @FormUrlEncoded
    @POST("?m=user&a=avatarModify")
    Observable<IAvatarResult> updateAvatar(@Field("user_name") String user_name,@Field("avatarPath") String avatarPath,@Field("loginToken") String loginToken, @Field("Type") int type,@Field("bucket_name") String bucketName,@Field("end_point") String end_point);

    /**
     * 获取对象存储参数
     */
    @GET("?m=sts&a=oss_params")
    Observable<String> fetchOssParams();
}
