package com.callatro.sig.mesh.command;

import rx.Observable;

import com.callatro.sig.mesh.base.rx.Transformers;
import com.callatro.sig.mesh.bean.api.FirmwareUpgrade;
import com.callatro.sig.mesh.bean.api.IAvatarResult;
import com.callatro.sig.mesh.bean.api.ILoginResult;
import com.callatro.sig.mesh.bean.api.OSSFederationToken;

/**
 * Thin wrapper over AccountApiService. Each method looks up the service for the current
 * serviceType, fills the fixed fields and applies Transformers.ioToMain. The constant 3 always
 * goes out in the type or Type field.
 */
public class AccountApi {
	
	private static AccountApi instance;
	/**
	 * Read on every call, so a change applies to the next request. It stays -1 until assigned.
	 */
	public static int serviceType = -1;
	
	/**
	 * Lazy singleton. It is synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized AccountApi getInstance() {
		if (instance == null) {
			instance = new AccountApi();
		}
		return instance;
	}
	
	private AccountApi() {
		
	}
	
	public Observable<String> sendSmsCode(String account, int type) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Arguments bind by position: sms_mobile=account, sms_type=type, type=3, cp="el".
		return api.sendSms(account, type, 3, "el").compose(Transformers.<String>ioToMain());
	}
	
	public Observable<String> sendSmsWithToken(String userName, String token, String account, int type) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Sends user_name=userName, loginToken=token, sms_mobile=account and sms_type=type to the
		// same sms endpoint as sendSmsCode.
		return api.sendSmsWithToken(userName, token, account, type, 3, "el").compose(Transformers.<String>ioToMain());
	}
	
	public Observable<String> verifySmsCode(String code, String account, String accountNumber, int type, String value) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Posts to smsMatch with user_name=code, loginToken=account, sms_mobile=accountNumber,
		// sms_type=type and sms_code=value.
		return api.verifySmsCode(code, account, accountNumber, type, value, 3).compose(Transformers.<String>ioToMain());
	}

	public Observable<String> sendMail(String account, String type, int value, String lang) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Sends user_name=account, mail_name=type, mail_type=value and lang=lang.
		return api.sendMail(account, type, value, lang, 3).compose(Transformers.<String>ioToMain());
	}
	
	public Observable<String> sendMailWithToken(String code, String account,  String accountNumber, int type, String value) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Sends user_name=code, loginToken=account, mail_name=accountNumber, mail_type=type and
		// lang=value.
		return api.sendMailWithToken(code, account, accountNumber, type, value, 3).compose(Transformers.<String>ioToMain());
	}

	public Observable<String> verifyMailCode(String code, String userName, String token, int type , String mailCode) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		return api.verifyMailCode(code, userName, token, type, mailCode, 3).compose(Transformers.<String>ioToMain());
	}
	
	/**
	 * @param code  sms_mobile
	 * @param account sms_code
	 * @param value    user_pwd
	 */
	public Observable<String> register(String code, String account, String value) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Sends way=0. registerByMail sends way=1 and registerWithUserName sends way=2, and
		// all three post to the same register endpoint.
		return api.register(0, code, 0, account, value, 3).compose(Transformers.<String>ioToMain());
	}
	
	public Observable<String> registerByMail(String account, String type) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		return api.registerByMail(1, account, type, 3).compose(Transformers.<String>ioToMain());
	}

	public Observable<String> registerWithUserName(String code, String account) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		return api.registerWithUserName(2, code, account, 3).compose(Transformers.<String>ioToMain());
	}
	
	public Observable<ILoginResult> loginByPassword(String account , String password, int type, String lang) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// The caller's type goes out as way, while the type field itself is always 3.
		return api.login(account, password, 3, type, lang).compose(Transformers. <ILoginResult>ioToMain());
	}
	
	public Observable<String> verifyCode(String account) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		return api.verifyCode(account, 1, 3).compose(Transformers.<String>ioToMain());
	}
	
	public Observable<String> resetMethod(String account, String code) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		return api.resetMethod(account, 1, code, 3).compose(Transformers.<String>ioToMain());
	}

	public Observable<String> resetPasswordBySms( String account, String value, String code, String pwd) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Sends reset=0 with the sms_* fields. resetPasswordByMail sends reset=1 with the mail_*
		// fields. Both post to resetPwd with sms_type or mail_type fixed to 1.
		return api.resetPasswordBySms(0, account, value, 1, code, pwd, 3).compose(Transformers.<String>ioToMain());
	}
	
	public Observable<String> resetPasswordByMail(String account, String type, String mail_code, String password) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		return api.resetPasswordByMail(1, account, type, 1, mail_code, password, 3).compose(Transformers.<String>ioToMain());
	}
	
	public Observable<String> updateMobile( String code,  String account, String type, int way, String user_pwd, String mail_code) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Posts to updateMobile with user_name=code, loginToken=account, sms_mobile=type,
		// sms_type=way, sms_code=user_pwd and secret=mail_code.
		return api.updateMobile(code, account,type, way, user_pwd, mail_code, 3).compose(Transformers.<String>ioToMain());
	}
	
	public Observable<String> updateMail( String code,  String account, String type, int way, String user_pwd, String mail_code) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Same layout as updateMobile, but it posts to updateMail using the mail_* keys.
		return api.updateMail(code, account, type, way, user_pwd, mail_code, 3).compose(Transformers.<String>ioToMain());
	}
	
	public Observable<String> modifyPassword(String code, String userName, String password, String newPwd) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Posts to passwordModify with user_name=code, loginToken=userName, OldPwd=password and
		// NewPwd=newPwd.
		return api.modifyPassword(code, userName, password, newPwd, 3).compose(Transformers.<String>ioToMain());
	}
	
	public Observable<String> updateNickname(String token, String user, String nickName) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Posts to nickname with user_name=token, loginToken=user and nickname=nickName.
		return api.updateNickname(token, user, nickName, 3).compose(Transformers.<String>ioToMain());
	}
	
	public Observable<ILoginResult> loginWithNickname(String account, String password, int type, String nickName, String lang) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		return api.loginWithNickname(account, password, 3, type, nickName, lang).compose(Transformers.<ILoginResult>ioToMain());
	}

	public Observable<ILoginResult> loginWithThirdParty(String type, String code, int thirdType, String token, String path, String refreshToken, String lang) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Sends user_name=type, user_pwd=code, way=thirdType, code=token, openid=path,
		// refresh_token=refreshToken and cp="el".
		return api.loginWithOpenId(type, code, 3, thirdType, token, path, refreshToken, "el", lang).compose(Transformers.<ILoginResult>ioToMain());
	}
	
	public Observable<FirmwareUpgrade> fetchFirmwareUpgrade(String path) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		return api.fetchFirmwareUpgrade(path, 3).compose(Transformers.<FirmwareUpgrade>ioToMain());
	}

	public Observable<OSSFederationToken> fetchAppCertificate( String token, String user, String role) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Returned without Transformers.ioToMain, so scheduling is left to the caller.
		return api.fetchAppCertificate( token, user,role, 3);
	}

	public Observable<IAvatarResult> updateAvatar( String baseString,String token, String user,String bucketName,String endPoint) {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		// Sends user_name=baseString, avatarPath=token and loginToken=user.
		return api.updateAvatar(baseString, token, user, 3,bucketName,endPoint).compose(Transformers.<IAvatarResult>ioToMain());
	}

	public Observable<String> fetchOssParams() {
		AccountApiService api = com.callatro.sig.mesh.http.ApiClient.getApi(serviceType);
		return api.fetchOssParams().compose(Transformers.<String>ioToMain());
	}


}
