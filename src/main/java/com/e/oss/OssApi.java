/*
 * Thin singleton wrapper over OSS client calls used by the manager. It fetches a federation token
 * through the account API, performs a blocking upload and reports the outcome as a numeric code,
 * and signs a time-limited object URL. It keeps no state besides the singleton itself, so each
 * call depends only on the client and request passed in.
 */
package com.e.oss;

import rx.Observable;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.d.logger.Logger;
import com.callatro.sig.mesh.command.AccountApi;
import com.callatro.sig.mesh.base.ValueHolder;
import com.callatro.sig.mesh.bean.api.OSSFederationToken;

public class OssApi {

    private static volatile OssApi  instance;
    private OssApi() {

    }
    /**
     * Double-checked locking: the volatile field makes the instance built inside the synchronized
     * block visible to threads that skip the lock.
     */
    public static OssApi getInstance() {
        if (instance == null) {
            synchronized (OssApi.class) {
                if (instance == null) {
                    instance = new OssApi();
                }
            }
        }
        return instance;
    }


    public Observable<OSSFederationToken> fetchFederationToken(String accountName,
                                                               String accessToken,
                                                               String roleArn) {
        Logger.debug("OSS :BaseIOSS--getOSSFederationToken roleArn=" + roleArn);

        // roleArn is passed straight through; the manager passes "read" or "write" here.
        return AccountApi.getInstance().fetchAppCertificate(
                accountName, accessToken, roleArn);

    }

    /**
     * Blocks until the upload ends; the manager calls it from the io scheduler. Result codes: 0
     * for success, 1 for ClientException, and 2 for ServiceException with the service error code
     * in text. Other runtime exceptions escape to the caller.
     */
    public ValueHolder putObject(OSSClient ossClient, PutObjectRequest putRequest) {
        ValueHolder holder = new ValueHolder();
        try {
            Logger.debug("OSS :BaseIOSS--PutObject synchronous");
            PutObjectResult result = ossClient.putObject(putRequest);
            holder.code = 0;
            Logger.debug("OSS :BaseIOSS--PutObject UploadSuccess");
            Logger.debug("OSS :BaseIOSS--PutObject ETag=" + result.getETag());
            Logger.debug("OSS :BaseIOSS--PutObject RequestId=" + result.getRequestId());
        } catch (ClientException e) {
            holder.code = 1;
            Logger.error(e, "OSS :BaseIOSS--PutObject");
        } catch (ServiceException e) {
            holder.code = 2;
            holder.text = e.getErrorCode();
            Logger.error("OSS :BaseIOSS--PutObject RequestId=" + e.getRequestId());
            Logger.error("OSS :BaseIOSS--PutObject ErrorCode=" + e.getErrorCode());
            Logger.error("OSS :BaseIOSS--PutObject HostId=" + e.getHostId());
            Logger.error("OSS :BaseIOSS--PutObject RawMessage=" + e.getRawMessage());
        }
        return holder;
    }

    /**
     * 签名私有资源访问url
     *
     * @param ossClient  client used for signing
     * @param bucketName bucket of the object
     * @param objectKey  key of the object
     * @param seconds    validity of the url in seconds
     * @return the signed url
     */
    public String presignObjectUrl(OSSClient ossClient, String bucketName,
                                   String objectKey, long seconds) throws Exception {

        Logger.debug("OSS :BaseIOSS--getObjectRequestUrl expiredTimeInSeconds=" + seconds);

        // Any exception from signing propagates; the manager catches it and falls back to an
        // unsigned cached URL.
        String signedUrl = ossClient.presignConstrainedObjectURL(
                bucketName, objectKey, seconds);
        Logger.debug("OSS :BaseIOSS--getObjectRequestUrl s=" + signedUrl);
        return signedUrl;

    }
}
