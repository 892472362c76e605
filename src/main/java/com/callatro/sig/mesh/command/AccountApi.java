/*
 * Wraps each account request of AccountApiService in a method that looks up the service for the
 * current serviceType through ApiClient.getApi on every call. Each method passes the caller's
 * values along with fixed form values, such as the client value 3 and, for some calls, cp "el". It
 * then applies Transformers.ioToMain to the resulting Observable, with fetchAppCertificate as the
 * only exception. One shared instance comes from getInstance. The static serviceType is read when
 * each method runs, so it must be set before requests are built, and changing it affects only
 * calls made afterwards.
 */
package com.callatro.sig.mesh.command;

import rx.Observable;

import com.callatro.sig.mesh.base.rx.Transformers;
import com.callatro.sig.mesh.bean.api.FirmwareUpgrade;
import com.callatro.sig.mesh.bean.api.IAvatarResult;
import com.callatro.sig.mesh.bean.api.ILoginResult;
import com.callatro.sig.mesh.bean.api.OSSFederationToken;

/**
 * Holds no per-request state; every method builds its call only from its own arguments and the
 * current serviceType.
 */
public class AccountApi {
	
	private static AccountApi instance;
	/**
	 * Read by every method at call time and handed to ApiClient.getApi; it starts at -1 and
	 * nothing in this class assigns it.
	 */
	public static int serviceType = -1;
	
	/**
	 * Synchronized so that two threads making the first call at once cannot each create an
	 * instance; the first call builds it and every later call returns that same object.
	 */
	public static synchronized AccountApi getInstance() {
		if (instance == null) {
			instance = new AccountApi();
		}
		return instance;
	}
	
	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private AccountApi() {
		
	}
	
	/**
	 * Posts account as sms_mobile, the caller's type as sms_type, 3 as type and "el" as cp; unlike
	 * sendSmsWithToken it sends neither user_name nor loginToken.
	 */
	public Observable<String> sendSmsCode(String account, int type) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		return api.sendSms(account, type, 3, "el").compose(Transformers.<String>ioToMain());
	}
	
	public Observable<String> sendSmsWithToken(String userName, String token, String mobile, int type) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Sends user_name=userName, loginToken=token, sms_mobile=mobile and sms_type=type to the
		// same sms endpoint as sendSmsCode.
		return api.sendSmsWithToken(userName, token, mobile, type, 3, "el").compose(Transformers.<String>ioToMain());
	}
	
	public Observable<String> verifySmsCode(String userName, String token, String mobile, int type, String smsCode) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Posts to smsMatch with user_name=userName, loginToken=token, sms_mobile=mobile,
		// sms_type=type and sms_code=smsCode.
		return api.verifySmsCode(userName, token, mobile, type, smsCode, 3).compose(Transformers.<String>ioToMain());
	}

	public Observable<String> sendMail(String account, String mailName, int mailType, String lang) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Sends user_name=account, mail_name=mailName, mail_type=mailType and lang=lang.
		return api.sendMail(account, mailName, mailType, lang, 3).compose(Transformers.<String>ioToMain());
	}
	
	public Observable<String> sendMailWithToken(String userName, String token,  String mailName, int type, String lang) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Sends user_name=userName, loginToken=token, mail_name=mailName, mail_type=type and
		// lang=lang.
		return api.sendMailWithToken(userName, token, mailName, type, lang, 3).compose(Transformers.<String>ioToMain());
	}

	/**
	 * Mail counterpart of verifySmsCode: posts to mailMatch with mail_name, mail_type and
	 * mail_code in place of the sms_* fields, plus type=3.
	 */
	public Observable<String> verifyMailCode(String userName, String token, String mailName, int type , String mailCode) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		return api.verifyMailCode(userName, token, mailName, type, mailCode, 3).compose(Transformers.<String>ioToMain());
	}
	
	/**
	 * @param mobile  sms_mobile
	 * @param smsCode sms_code
	 * @param password    user_pwd
	 */
	public Observable<String> register(String mobile, String smsCode, String password) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Sends way=0. registerByMail sends way=1 and registerWithUserName sends way=2, and
		// all three post to the same register endpoint.
		return api.register(0, mobile, 0, smsCode, password, 3).compose(Transformers.<String>ioToMain());
	}
	
	/**
	 * Sends only way=1, mail_name and user_pwd; no verification code goes with this registration.
	 */
	public Observable<String> registerByMail(String mailName, String password) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		return api.registerByMail(1, mailName, password, 3).compose(Transformers.<String>ioToMain());
	}

	/**
	 * Sends the account as user_name with way=2, instead of the mobile or mail field used by the
	 * other two register methods.
	 */
	public Observable<String> registerWithUserName(String userName, String password) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		return api.registerWithUserName(2, userName, password, 3).compose(Transformers.<String>ioToMain());
	}
	
	public Observable<ILoginResult> loginByPassword(String account , String password, int way, String lang) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// The caller's way goes out as way, while the type field itself is always 3.
		return api.login(account, password, 3, way, lang).compose(Transformers. <ILoginResult>ioToMain());
	}
	
	/**
	 * Posts user_name with code_type fixed to 1 and type=3; resetMethod sends the same code_type
	 * together with the code the user entered.
	 */
	public Observable<String> verifyCode(String account) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		return api.verifyCode(account, 1, 3).compose(Transformers.<String>ioToMain());
	}
	
	public Observable<String> resetMethod(String account, String code) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		return api.resetMethod(account, 1, code, 3).compose(Transformers.<String>ioToMain());
	}

	public Observable<String> resetPasswordBySms( String account, String mobile, String smsCode, String pwd) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Sends reset=0 with the sms_* fields. resetPasswordByMail sends reset=1 with the mail_*
		// fields. Both post to resetPwd with sms_type or mail_type fixed to 1.
		return api.resetPasswordBySms(0, account, mobile, 1, smsCode, pwd, 3).compose(Transformers.<String>ioToMain());
	}
	
	public Observable<String> resetPasswordByMail(String account, String mailName, String mailCode, String password) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Arguments map by position to reset=1, user_name, mail_name, mail_type=1, mail_code,
		// user_pwd and type=3, so reordering the service parameters changes which value lands in
		// which field.
		return api.resetPasswordByMail(1, account, mailName, 1, mailCode, password, 3).compose(Transformers.<String>ioToMain());
	}
	
	public Observable<String> updateMobile( String userName,  String token, String mobile, int smsType, String smsCode, String secret) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Posts to updateMobile with user_name=userName, loginToken=token, sms_mobile=mobile,
		// sms_type=smsType, sms_code=smsCode and secret=secret.
		return api.updateMobile(userName, token,mobile, smsType, smsCode, secret, 3).compose(Transformers.<String>ioToMain());
	}
	
	public Observable<String> updateMail( String userName,  String token, String mailName, int mailType, String mailCode, String secret) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Same layout as updateMobile, but it posts to updateMail using the mail_* keys.
		return api.updateMail(userName, token, mailName, mailType, mailCode, secret, 3).compose(Transformers.<String>ioToMain());
	}
	
	public Observable<String> modifyPassword(String userName, String token, String oldPwd, String newPwd) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Posts to passwordModify with user_name=userName, loginToken=token, OldPwd=oldPwd and
		// NewPwd=newPwd.
		return api.modifyPassword(userName, token, oldPwd, newPwd, 3).compose(Transformers.<String>ioToMain());
	}
	
	public Observable<String> updateNickname(String userName, String token, String nickName) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Posts to nickname with user_name=userName, loginToken=token and nickname=nickName.
		return api.updateNickname(userName, token, nickName, 3).compose(Transformers.<String>ioToMain());
	}
	
	/**
	 * Same login request as loginByPassword plus a nickname field; both go to the login endpoint
	 * with type=3.
	 */
	public Observable<ILoginResult> loginWithNickname(String account, String password, int way, String nickName, String lang) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		return api.loginWithNickname(account, password, 3, way, nickName, lang).compose(Transformers.<ILoginResult>ioToMain());
	}

	public Observable<ILoginResult> loginWithThirdParty(String userName, String password, int way, String code, String openid, String refreshToken, String lang) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Sends user_name=userName, user_pwd=password, way=way, code=code, openid=openid,
		// refresh_token=refreshToken and cp="el".
		return api.loginWithOpenId(userName, password, 3, way, code, openid, refreshToken, "el", lang).compose(Transformers.<ILoginResult>ioToMain());
	}
	
	public Observable<FirmwareUpgrade> fetchFirmwareUpgrade(String path) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// path goes out as the appId query parameter of a GET, with Type=3, and the response is
		// parsed into a FirmwareUpgrade.
		return api.fetchFirmwareUpgrade(path, 3).compose(Transformers.<FirmwareUpgrade>ioToMain());
	}

	public Observable<OSSFederationToken> fetchAppCertificate( String userName, String token, String roleArn) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Unlike every other method here, no ioToMain transformer is applied, so the threads used
		// for the call and its result are left to whoever subscribes.
		return api.fetchAppCertificate( userName, token,roleArn, 3);
	}

	public Observable<IAvatarResult> updateAvatar( String userName,String avatarPath, String token,String bucketName,String endPoint) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Sends user_name=userName, avatarPath=avatarPath and loginToken=token.
		return api.updateAvatar(userName, avatarPath, token, 3,bucketName,endPoint).compose(Transformers.<IAvatarResult>ioToMain());
	}

	public Observable<String> fetchOssParams() {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// The only request here with no arguments and no client value: a GET to oss_params whose
		// body is returned as a raw String.
		return api.fetchOssParams().compose(Transformers.<String>ioToMain());
	}


}
