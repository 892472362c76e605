/*
 * Keeps the OSS clients used to read and upload objects, each backed by a short-lived federation
 * token. Tokens are taken from memory first, then from secure preferences, and only then fetched
 * from the account API. Reads keep one client per bucket in a map but share a single token and
 * credential provider; uploads keep one client, token and provider. Public calls return
 * observables: preparation moves to the io scheduler, client setup runs under a fair lock per
 * direction, and the resulting code decides between a signed URL, a cached URL or an upload
 * result. A cached token stays in use until it is within the refresh margin of expiry, unless
 * removeReadClient or clearWriteClient discards it.
 */
package com.e.oss;

import android.os.Build;
import android.text.TextUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.d.logger.Logger;
import com.callatro.sig.mesh.command.AccountApi;
import com.callatro.sig.mesh.command.CommandMessages;
import com.callatro.sig.mesh.base.AppConfig;
import com.callatro.sig.mesh.base.BaseApplication;
import com.callatro.sig.mesh.base.ValueHolder;
import com.callatro.sig.mesh.bean.OssConfigBean;
import com.callatro.sig.mesh.bean.api.OSSFederationToken;
import com.callatro.sig.mesh.util.GsonUtil;
import com.callatro.sig.mesh.util.NetworkUtils;
import com.callatro.sig.mesh.util.SecurePrefs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

//oss管理类
public class OssManager {

    /**
     * Upload state: one client for the write bucket. A new client is built only after
     * clearWriteClient or fetchWriteParams has set this to null.
     */
    private OSSClient                        writeClient; //oss上传client
    /**
     * Shared by every write client build. Nothing in this class resets it to null, so after its
     * first creation it is only updated in place.
     */
    private OSSStsTokenCredentialProvider    writeCredentials; //oss上传验证
    /**
     * Its start time is stamped when the token is received, and isTokenValid judges its age from
     * that stamp plus the token's duration.
     */
    private OSSFederationToken               writeToken; //oss上传token验证
    private ClientConfiguration              clientConfig;
    private static volatile OssManager  instance;
    /**
     * Held while setReadOSSClient or setWriteOSSClient checks and rebuilds a client, so concurrent
     * preparations for one direction run one at a time in arrival order.
     */
    private          Lock                readLock;//定义下载锁
    private          Lock                writeLock;//定义上传锁
    private          OssApi              ossApi; //oss相关task
    /**
     * Both start empty. fetchWriteParams fills them from the server's upload config, and the
     * getters below pass them through AppConfig before use.
     */
    private          String              writeBucketName, writeEndPoint;
    // seconds before expiry at which a token is no longer treated as valid
    private static   int                 refreshMarginSeconds = 180;

    private OssManager() {
        // One configuration shared by every read and write client built later.
        clientConfig = new ClientConfiguration();
        clientConfig.setConnectionTimeout(15 * 1000);
        clientConfig.setSocketTimeout(15 * 1000);
        clientConfig.setMaxConcurrentRequest(5);
        clientConfig.setMaxErrorRetry(2);
        readLock = new ReentrantLock(true);
        readClients = new ConcurrentHashMap<>();
        writeLock = new ReentrantLock(true);
        writeEndPoint = "";
        writeBucketName = "";
        ossApi = OssApi.getInstance();
    }

    /**
     * Same double-checked locking as OssApi, relying on the volatile instance field.
     */
    public static OssManager getInstance() {
        if (instance == null) {
            synchronized (OssManager.class) {
                if (instance == null) {
                    instance = new OssManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized on the manager. A client counts as usable only while it exists and its token is
     * inside the refresh margin; a null token makes it unusable.
     */
    private synchronized boolean isClientValid(OSSClient ossClient, OSSFederationToken token) {
        return ossClient != null && token != null  &&  isTokenValid(token);
    }

    /**
     * Adds refreshMarginSeconds to the whole seconds elapsed since the stamped start and compares
     * the sum with the duration. For example, with a 3600 s duration, 3400 s elapsed gives 3580 <
     * 3600, which is valid, while 3421 s gives 3601, which is not, so the token is replaced about
     * 180 s early.
     */
    private Boolean isTokenValid(OSSFederationToken token) {
        long startTime = token.getStartTime();
        int duration = token.getData().getDuration();
        long subInSeconds = (System.currentTimeMillis() - startTime) / 1000;
        return subInSeconds + refreshMarginSeconds < duration;
    }

    //下载client
    private OSSStsTokenCredentialProvider readCredentials; //oss下载验证
    /**
     * One token for all read buckets; isReadClientValid pairs it with whichever bucket's client it
     * is asked about.
     */
    private OSSFederationToken readToken; //oss下载token验证
    /**
     * Keyed by bucket name, and accessed both under readLock and without it, as in
     * getObjectRequestUrl.
     */
    private Map<String, OSSClient> readClients;

    /**
     * Returns an observable code for the bucket named by key: 0 when a usable client already
     * exists or was built from the persisted token, otherwise the type of the fetched token reply.
     * The lock is released in finally on every path, including the early returns.
     */
    private Observable<Integer> setReadOSSClient(final String account,
                                                 final String token
            , final String key
            , final String endPoint) {

        Observable<Integer> result = null;
        try {
            readLock.lock();
            boolean valid = isReadClientValid(key);
            Logger.debug("OSS :OSSManager--setReadOSSClient valid=" + valid);
            if (valid) {
                return Observable.just(0);
            }

            // Second source is the token persisted by an earlier fetch. An empty string, as
            // written by removeReadClient, skips this source.
            String cachedJson = readCachedReadToken();
            if (!TextUtils.isEmpty(cachedJson)) {
                OSSFederationToken cachedToken = GsonUtil.fromJson(cachedJson, OSSFederationToken.class);
                if (isTokenValid(cachedToken)) {
                    createReadClient(cachedToken, key, endPoint);
                    return Observable.just(0);
                }
            }

            // Third source is a fresh token with role read from the account API.
            Observable<OSSFederationToken> tokenRequest = ossApi
                    .fetchFederationToken(account, token, "read");

            result = tokenRequest.map(new Func1<OSSFederationToken, Integer>() {
                @Override
                public Integer call(OSSFederationToken result) {
                    int code;
                    Logger.info("OSS :----OSSManager--setReadOSSClient result=" + result);

                    // Re-checked in case another caller built a usable client while this request
                    // was pending; the reply is then ignored.
                    if (isReadClientValid(key)) {
                        return 0;
                    }

                    code = result.getType();
                    switch (code) {
                        case 0: {
                            // The receive time is stamped before persisting, so isTokenValid on
                            // the reloaded JSON measures age from this moment.
                            result.setStartTime(System.currentTimeMillis());
                            String tokenJson = GsonUtil.toJson(result);
                            saveReadToken(tokenJson);
                            createReadClient(result, key, endPoint);
                        }
                        break;
                        // A non-zero type is returned unchanged as the code. getObjectRequestUrl
                        // turns 2 into OssException and any other value into the cached URL.
                        default:
                            Logger.error("OSS :OSSManager--setReadOSSClient result=" + result);
                            break;
                    }

                    return code;
                }
            });

            result.subscribe(new Action1<Integer>() {

                @Override
                public void call(Integer result) {
                    // the value is consumed through the returned observable
                }
            }, new Action1<Throwable>() {

                @Override
                public void call(Throwable error) {
                    Logger.error(error, "OSSManager--setReadOSSClient");
                }
            });
        } finally {
            readLock.unlock();
        }
        return result;
    }



    private static String readCachedReadToken() {
        return SecurePrefs.getString2(BaseApplication.context(), "read_OSSFederationToken");
    }

    private void saveReadToken(String token) {
        SecurePrefs.putString(BaseApplication.context(), "read_OSSFederationToken", token);
    }


    /**
     * Empties the persisted read token and drops this bucket's client, so the next request for the
     * bucket fetches a new token; readToken itself stays set.
     */
    public synchronized void removeReadClient(String bucketName) {
        saveReadToken("");
        // Normalised the same way getObjectRequestUrl normalises its bucket, so the map key
        // matches.
        bucketName = AppConfig.nameOrDefault(bucketName);
        readClients.remove(bucketName);
        // Nulling the provider makes createReadClient build a new one, and drop the clients of
        // other buckets that still hold the old provider instance.
        readCredentials = null;
    }
    /**
     * Stores the token as readToken and builds a client for bucketName only when the map has none.
     * An existing bucket client is kept and sees new keys only through the shared provider.
     */
    private void createReadClient(OSSFederationToken result, String bucketName, String endPoint) {
        // on API 28 and above the endpoint is switched from http to https
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && AccountApi.serviceType != 1) {
            // replaceAll takes a regular expression, but "http:" has no special characters, so
            // each occurrence is replaced literally.
            endPoint = endPoint.replaceAll("http:", "https:");
        }
        Logger.debug("OSS :OSSManager--createReadOSSCilent endpoint:" + endPoint);
        readToken = result;
        String keyId = readToken.getData().getAccessKeyId();
        String keySecret = readToken.getData().getAccessKeySecret();
        String securityToken = readToken.getData().getSecurityToken();
        // A new provider leaves every cached client holding the old one, so the map is cleared and
        // clients are rebuilt on demand.
        if (readCredentials == null) {
            readCredentials = new OSSStsTokenCredentialProvider(keyId, keySecret, securityToken);
            readClients.clear();
        } else {
            // Updating in place keeps the provider instance that the existing bucket clients
            // share.
            readCredentials.setAccessKeyId(keyId);
            readCredentials.setSecretKeyId(keySecret);
            readCredentials.setSecurityToken(securityToken);
        }
        if (!readClients.containsKey(bucketName) || readClients.get(bucketName) == null) {
            OSSClient readClient = new OSSClient(BaseApplication.context().getBaseContext(),
                    endPoint, readCredentials, clientConfig);
            readClients.put(bucketName, readClient);
        }

    }

    private boolean isReadClientValid(String bucketName) {
        return isClientValid(readClients.get(bucketName), readToken);
    }

    /**
     * Builds an unsigned URL with no network or token use. The host is the bucket name, a dot and
     * the endpoint host, followed by the object key and a fixed query string. It is used offline,
     * when signing fails, or when the token reply is neither 0 nor 2.
     */
    public String getCacheObjectRequestUrl(String objectKey, String bucketName, String endPoint) {

        if (TextUtils.isEmpty(objectKey)) {
            // An empty key is replaced with "fill", so the URL still has a path segment.
            objectKey = "fill";
        }
        bucketName = AppConfig.nameOrDefault(bucketName);
        endPoint = AppConfig.normalizeServerUrl(endPoint);
        Logger.debug("OSS :OSSManager--getCacheObjectRequestUrl end_point=" + endPoint + "   objectKey = " + objectKey);

        if (endPoint.startsWith("http://")) {
            endPoint = endPoint.replace("http://", "");
        }
        Logger.debug("OSS :OSSManager--getCacheObjectRequestUrl endpoint 111 =" + endPoint + "   objectKey = " + objectKey);
        String endpoint = String.format("http://%1$s.%2$s/", bucketName, endPoint);
        return endpoint + objectKey + "?OSSAccessKeyId=S&Expires=1&Signature=Y&security-token=C";
    }

    /**
     * Emits one URL for objectKey on the main thread. It is a signed URL when a read client is or
     * becomes usable, the cached unsigned form when offline or on failure, or an OssException
     * error when the token reply type is 2.
     */
    public Observable<String> getObjectRequestUrl(final String objectKey, String bucketName, String endPoint) {
        bucketName = AppConfig.nameOrDefault(bucketName);
        endPoint = AppConfig.normalizeServerUrl(endPoint);

        Observable<Integer> clientResult;
        boolean isValid = isReadClientValid(bucketName);
        Logger.debug("OSS :OSSManager--getObjectRequestUrl objectKey=" + objectKey);
        Logger.debug("OSS :OSSManager--getObjectRequestUrl isReadOSSClientValid=" + isValid);
        if (!isValid) {
            // Offline and without a usable client, this answers at once without trying the
            // persisted token.
            if (!NetworkUtils.isNetworkAvailable()) {
                return Observable.just(getCacheObjectRequestUrl(objectKey, bucketName, endPoint));
            }
            clientResult = prepareReadClient(bucketName, endPoint);
        } else {
            // The client is already usable, so 0 is emitted synchronously; observeOn below still
            // moves the mapping to the main thread.
            clientResult = Observable.just(0);
        }


        final String finalEndPoint = endPoint;
        final String finalBucketName = bucketName;
        return clientResult
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Integer, String>() {

                    @Override
                    public String call(Integer code) {

                        String url;
                        Logger.debug("OSS :OSSManager--getObjectRequestUrl  getreadOSSClientFail integer=" + code);
                        if (code == 0) { //read oss client
                            try {
                                // The remaining lifetime in seconds is the duration minus the
                                // elapsed whole seconds. For a 3600 s token stamped 1,200,500 ms
                                // ago, subTime / 1000 is 1200, so the URL is signed for 2400 s.
                                int duration = readToken.getData().getDuration();
                                long subTime = (System.currentTimeMillis() - readToken.getStartTime());
                                long expiredTimeInSeconds = readToken.getData().getDuration() - subTime / 1000;
                                Logger.debug("OSS :OSSManager--getObjectRequestUrl duration=" + duration
                                        + ",expiredTimeInSeconds=" + expiredTimeInSeconds + ",subTime=" + subTime);
                                url = ossApi
                                        .presignObjectUrl(readClients.get(finalBucketName)
                                                , finalBucketName
                                                , objectKey
                                                , expiredTimeInSeconds);
                            } catch (Exception e) {
                                // Any signing failure, including a missing bucket client passed as
                                // null, falls back to the unsigned URL.
                                e.printStackTrace();
                                url = getCacheObjectRequestUrl(objectKey, finalBucketName, finalEndPoint);
                            }
                        } else if (code == 2) {
                            throw new OssException();
                        } else {
                            url = getCacheObjectRequestUrl(objectKey, finalBucketName, finalEndPoint);
                        }

                        return url;
                    }
                });
    }

    /**
     * The placeholder string only gives observeOn an item to move onto the io scheduler. flatMap
     * then runs setReadOSSClient there, reading the account name and login token at that moment.
     */
    private Observable<Integer> prepareReadClient(final String bucketName, final String endPoint) {
        return Observable
                .just("setReadOSSClient")
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Integer>>() {

                    @Override
                    public Observable<Integer> call(String name) {
                        return setReadOSSClient(AppConfig.getAccountName(), AppConfig.getLoginToken(),
                                bucketName, endPoint);
                    }
                });
    }

    /**
     * writeEndPoint starts empty, so the result depends on AppConfig.normalizeServerUrl alone
     * until fetchWriteParams fills it.
     */
    public String getWriteEndPoint() {
        return AppConfig.normalizeServerUrl(writeEndPoint);
    }

    public String getWriteBucketName() {
        return AppConfig.nameOrDefault(writeBucketName);
    }

    //准备上传client
    private Observable<Integer> setWriteOSSClient(final String account, final String token) {
        // Same three-source order as setReadOSSClient, but with role write and a single client.
        // fetchWriteParams is started first so that bucket and endpoint can be filled.
        Observable<Integer> result = null;

        try {
            writeLock.lock();
            boolean valid = isWriteClientValid();
            Logger.debug("OSS :OSSManager--setWriteOSSClient isWriteOSSClientValid valid=" + valid);
            if (valid) {
                return Observable.just(0);
            }

            // This only starts the params request; its reply arrives on its own schedule.
            fetchWriteParams();

            String cachedJson = readCachedWriteToken();
            if (!TextUtils.isEmpty(cachedJson)) {
                OSSFederationToken cachedToken = GsonUtil.fromJson(cachedJson, OSSFederationToken.class);
                if (isTokenValid(cachedToken)) {
                    createWriteClient(cachedToken);
                    return Observable.just(0);
                }
            }

            // Goes through AccountApi directly rather than ossApi, but reaches the same
            // fetchAppCertificate call.
            Observable<OSSFederationToken> tokenRequest = AccountApi.getInstance().fetchAppCertificate(account, token, "write");
            result = tokenRequest.map(new Func1<OSSFederationToken, Integer>() {

                @Override
                public Integer call(OSSFederationToken result) {
                    int code;
                    Logger.info("OSS :----OSSManager--setWriteOSSClient result=" + result);

                    // Re-checked in case another caller built a usable write client while this
                    // request was pending.
                    if(isWriteClientValid()) {
                        return 0;
                    }

                    code = result.getType();
                    switch (code) {
                        case 0: {
                            result.setStartTime(System.currentTimeMillis());
                            String tokenJson = GsonUtil.toJson(result);
                            saveWriteToken(tokenJson);
                            createWriteClient(result);
                        }
                        break;
                        default: {
                            Logger.error("OSS :OSSManager--setWriteOSSClient result=" + result);
                        }
                        break;
                    }
                    return code;
                }
            });

            result.subscribe(new Action1<Integer>() {

                @Override
                public void call(Integer result) {
                    // the value is consumed through the returned observable
                }
            }, new Action1<Throwable>() {

                @Override
                public void call(Throwable error) {
                    Logger.error(error, "OSSManager--setWriteOSSClient");
                }
            });
        } finally {
            writeLock.unlock();
        }
        return result;
    }

    /**
     * Requests params only while the bucket name or endpoint is still empty. A reply whose type
     * field is not 0, or that parses to null, leaves both empty, so the next call asks again.
     */
    public void fetchWriteParams() {
        if (TextUtils.isEmpty(writeBucketName) || TextUtils.isEmpty(writeEndPoint)) {
            AccountApi.getInstance().fetchOssParams().subscribe(new Action1<String>() {

                @Override
                public void call(String result) {
                    Logger.info("OSS:----getOssUpgradeParams result = " + result);
                    if (CommandMessages.parseTypeField(result) == 0) {
                        OssConfigBean bean = CommandMessages.parseOssConfig(result);
                        if(bean != null) {
                            writeBucketName = bean.getWrite().getBucket_name();
                            writeEndPoint = bean.getWrite().getEnd_point();
                            // A client built on the default endpoint before this reply is dropped.
                            writeClient = null;
                        }
                    }
                }
            }, new Action1<Throwable>() {

                @Override
                public void call(Throwable error) {
                    Logger.error(error, "OSS:-----getOssUpgradeParams :");
                }
            });
        }
    }

    /**
     * Unlike the read path, the provider is not recreated once it exists; new keys are written
     * into it in place.
     */
    private void createWriteClient(OSSFederationToken result) {
        Logger.debug("OSS :OSSManager--createWriteOSSClient");
        writeToken = result;
        String keyId = writeToken.getData().getAccessKeyId();
        String keySecret = writeToken.getData().getAccessKeySecret();
        String securityToken = writeToken.getData().getSecurityToken();
        if (writeCredentials == null) {
            writeCredentials = new OSSStsTokenCredentialProvider(keyId, keySecret, securityToken);
        } else {
            writeCredentials.setAccessKeyId(keyId);
            writeCredentials.setSecretKeyId(keySecret);
            writeCredentials.setSecurityToken(securityToken);
        }
        // The client keeps the endpoint it was built with until clearWriteClient or new upload
        // params null it.
        if (writeClient == null) {
            writeClient = new OSSClient(BaseApplication.context().getBaseContext(),
                    getWriteEndPoint(),
                    writeCredentials,
                    clientConfig);
        }

    }

    private boolean isWriteClientValid() {
        return isClientValid(writeClient, writeToken);
    }

    /**
     * Emits one ValueHolder per call: the result of OssApi.putObject when preparation yields 0,
     * otherwise null, which callers must handle.
     */
    public Observable<ValueHolder> putObjectSync(final String objectKey, final String uploadFilePath){


        boolean valid = isWriteClientValid();
        Logger.debug("OSS :OSSManager--synPutOSSObject pubObjectKey=" + objectKey
                + ", isWriteOSSClientValid=" + valid);

        Observable<Integer> result;
        if (!valid) {
            result = prepareWriteClient();
        } else {
            // observeOn moves the blocking upload in map onto the io scheduler; the
            // prepareWriteClient path is already there.
            result = Observable
                    .just(0)
                    .observeOn(Schedulers.io());
        }



        return result
                .map(new Func1<Integer, ValueHolder>() {


                    @Override
                    public ValueHolder call(Integer result) {
                        ValueHolder holder = null;
                        Logger.debug("OSS :OSSManager--synPutOSSObject isWriteOSSClientValid result=" + result);
                        if (result == 0) {
                            PutObjectRequest putRequest = new PutObjectRequest(getWriteBucketName(),
                                    objectKey, uploadFilePath);
                            holder = ossApi.putObject(writeClient, putRequest);
                        }
                        return holder;
                    }
                });
    }

    /**
     * Same io move as prepareReadClient; setWriteOSSClient reads the account name and login token
     * when the placeholder item arrives.
     */
    private Observable<Integer> prepareWriteClient() {
        return Observable
                .just("setWriteOSSClient")
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Integer>>() {

                    @Override
                    public Observable<Integer> call(String name) {
                        return setWriteOSSClient(AppConfig.getAccountName(), AppConfig.getLoginToken());
                    }
                });
    }


    private String readCachedWriteToken() {
        return SecurePrefs.getString2(BaseApplication.context(), "write_OSSFederationToken");
    }

    private void saveWriteToken(String token) {
        SecurePrefs.putString(BaseApplication.context(), "write_OSSFederationToken", token);
    }


    /**
     * Forces the next upload to fetch a new token: the persisted token is emptied and the client
     * and token are nulled. writeCredentials is kept for in-place update.
     */
    public synchronized void clearWriteClient() {
        saveWriteToken("");
        writeClient = null;
        writeToken = null;
    }
}
