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
    Observable<String> sendSmsWithToken(@Field("user_name") String account, @Field("loginToken") String token, @Field("sms_mobile") String type, @Field("sms_type") int client, @Field("type") int cp, @Field("cp") String phone);

    /**
     * 带token校验验证码
     */
    @FormUrlEncoded
    @POST("?m=user&a=smsMatch")
    Observable<String> verifySmsCode(@Field("user_name") String phone, @Field("loginToken") String token, @Field("sms_mobile") String account, @Field("sms_type") int type, @Field("sms_code") String value, @Field("type") int client);

    /**
     * 更改绑定邮箱
     */
    @FormUrlEncoded
    @POST("?m=user&a=updateMail")
    Observable<String> updateMail(@Field("user_name") String userName, @Field("loginToken") String token, @Field("mail_name") String mailName, @Field("mail_type") int mailType, @Field("mail_code") String value,@Field("secret") String mail_code, @Field("type") int client);

    /**
     * 带token校验邮箱验证码
     */
    @FormUrlEncoded
    @POST("?m=user&a=mailMatch")
    Observable<String> verifyMailCode(@Field("user_name") String userName, @Field("loginToken") String token, @Field("mail_name") String mailName, @Field("mail_type") int mailType, @Field("mail_code") String value, @Field("type") int client);

    /**
     * 更改绑定手机
     */
    @FormUrlEncoded
    @POST("?m=user&a=updateMobile")
    Observable<String> updateMobile(@Field("user_name") String userName, @Field("loginToken") String token, @Field("sms_mobile") String mailName, @Field("sms_type") int mailType, @Field("sms_code") String value,@Field("secret") String mail_code,@Field("type") int client);


    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("?m=user&a=register")
    Observable<String> register(@Field("way") int type,  @Field("sms_mobile") String user_name,@Field("sms_type") int mail_type, @Field("sms_code") String mail_name, @Field("user_pwd") String mail_code, @Field("type") int client);

    /**
     * 邮箱注册
     */
    @FormUrlEncoded
    @POST("?m=user&a=register")
    Observable<String> registerByMail(@Field("way") int type,  @Field("mail_name") String mail_name, @Field("user_pwd") String user_pwd, @Field("type") int client);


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
    Observable<ILoginResult> loginWithOpenId(@Field("user_name") String type, @Field("user_pwd") String password, @Field("type") int code, @Field("way") int openid, @Field("code") String refreshToken, @Field("openid") String lang, @Field("refresh_token") String lang1, @Field("cp") String lang2, @Field("message_lang") String lang3);

    /**
     * 发送邮件
     */
    @FormUrlEncoded
    @POST("?m=user&a=mail")
    Observable<String> sendMail(@Field("user_name") String account, @Field("mail_name") String type, @Field("mail_type") int mail, @Field("lang") String sms, @Field("type") int client);

    /**
     * 个人模块修改昵称
     */
    @FormUrlEncoded
    @POST("?m=user&a=nickname")
    Observable<String> updateNickname(@Field("user_name") String account, @Field("loginToken") String password, @Field("nickname") String type, @Field("type") int way);


    /**
     * 带token发送邮件
     */
    @FormUrlEncoded
    @POST("?m=user&a=mail")
    Observable<String> sendMailWithToken(@Field("user_name") String account, @Field("loginToken") String type, @Field("mail_name") String mail_name, @Field("mail_type") int sms, @Field("lang") String lang, @Field("type") int client);


    /**
     * 可不带token
     * 密保手机找回密码
     */
    @FormUrlEncoded
    @POST("?m=user&a=resetPwd")
    Observable<String> resetPasswordBySms(@Field("reset") int client, @Field("user_name") String token, @Field("sms_mobile") String mobile, @Field("sms_type") int type, @Field("sms_code") String sms, @Field("user_pwd") String password, @Field("type") int log);


    /**
     * 可不带token
     * 邮箱找回密码-重置
     */
    @FormUrlEncoded
    @POST("?m=user&a=resetPwd")
    Observable<String> resetPasswordByMail(@Field("reset") int client, @Field("user_name") String token, @Field("mail_name") String mobile, @Field("mail_type") int type, @Field("mail_code") String sms, @Field("user_pwd") String password, @Field("type") int log);


    /**
     * 校验密保手机或密保邮箱
     */
    @FormUrlEncoded
    @POST("?m=user&a=verifyCode")
    Observable<String> verifyCode(@Field("user_name") String account, @Field("code_type") int token, @Field("type") int mobile);


    /**
     * 可不带token
     * 重置方式，code是验证码
     */
    @FormUrlEncoded
    @POST("?m=user&a=resetMethod")
    Observable<String> resetMethod(@Field("user_name") String phone, @Field("code_type") int token, @Field("code") String mobile, @Field("type") int type);


    /**
     * 重设密码
     */
    @FormUrlEncoded
    @POST("?m=user&a=passwordModify")
    Observable<String> modifyPassword(@Field("user_name") String token, @Field("loginToken") String account, @Field("OldPwd") String mobile, @Field("NewPwd") String type, @Field("Type") int sms);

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
