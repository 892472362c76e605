/*
 * Assembles the TLS setup used by ApiClient. createSslConfig loads a trust store and a client key
 * store from two PKCS12 raw resources. It wraps the trust store in a trust manager that consults
 * the platform's default trust first, and initialises a TLS SSLContext with the client keys so the
 * app can present a client certificate. The socket factory and trust manager are returned together
 * in SslConfig, because OkHttp's builder takes both.
 */
package com.callatro.sig.mesh.http;

import android.content.Context;

import com.d.logger.Logger;
import com.callatro.sig.mesh.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslHelper {

    /**
     * Pair handed to OkHttpClient.Builder.sslSocketFactory; both fields stay null if
     * createSslConfig fails.
     */
    public static class SslConfig {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * Checks a server chain against the platform trust store first, and only if that rejects it,
     * against the trust manager built from the bundled trust store. The chain passes if either
     * accepts it; when both reject, the exception from the second check is what the caller sees.
     */
    private static class FallbackTrustManager implements X509TrustManager {

        private X509TrustManager systemTrustManager;

        private X509TrustManager customTrustManager;

        /**
         * Initialising the factory with a null KeyStore makes it use the platform's default
         * trusted certificates.
         */
        private FallbackTrustManager(X509TrustManager customTrustManager)
                throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            systemTrustManager = findX509TrustManager(factory.getTrustManagers());
            this.customTrustManager = customTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // do nothing
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                systemTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException ignored) {
                customTrustManager.checkServerTrusted(chain, authType);
            }
        }

        /**
         * Advertises no acceptable issuers; the result does not affect the server checks above.
         */
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Used when the factory returns no trust managers. Every server chain is rejected, so
     * handshakes through it fail.
     */
    private static class RejectAllTrustManager implements X509TrustManager{
        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] x509Certificates, String s) throws java.security.cert.CertificateException {
            // do nothing
        }

        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] x509Certificates, String s) throws java.security.cert.CertificateException {
            throw new CertificateException("No trust manager available");
        }

        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Accepts every hostname without inspecting the session.
     */
    public static class AllowAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return true;
        }
    }

    /**
     * Returns the first X509TrustManager in the array, or null when there is none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for(TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    /**
     * Opens both raw resources, loads them as PKCS12 key stores, and derives trust managers from
     * the server store and key managers from the client store. Any IO, key store, certificate or
     * key failure is logged, and the partly filled SslConfig is still returned, so callers can
     * receive null fields.
     */
    public static SslConfig createSslConfig(Context context) {
        SslConfig sslConfig = new SslConfig();
        InputStream serverInputStream = context.getResources().openRawResource(R.raw.server_pwd);
        InputStream clientInputStream = context.getResources().openRawResource(R.raw.client_pwd);

        try {
            // 创建基于TLS协议的SslContext对象;
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // 创建存放客户端证书的KeyStore对象;
            KeyStore trustKeyStore = KeyStore.getInstance("PKCS12");
            KeyStore clientKeyStore = KeyStore.getInstance("PKCS12");
            // 使用客户端证书文件加载KeyStore对象;
            trustKeyStore.load(serverInputStream, "KEYSTORE_PASSWORD".toCharArray());
            // Both stores are opened with the same password, and that password also unlocks the
            // client private key at kmf.init.
            clientKeyStore.load(clientInputStream, "KEYSTORE_PASSWORD".toCharArray());
            // 关闭流;
            serverInputStream.close();
            clientInputStream.close();
            // 创建管理信任证书的TrustManagerFactory工厂对象;
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // 通过【服务器端证书文件】创建的KeyStore初始化;
            tmf.init(trustKeyStore);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            // 创建管理证书的KeyManager工厂对象;
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // 通过【客户端证书文件】创建的KeyStore和密码初始化;
            kmf.init(clientKeyStore, "KEYSTORE_PASSWORD".toCharArray());
            KeyManager[] keyManagers = kmf.getKeyManagers();

            // The fallback wrapper is used whenever the factory returned a non-null array, and the
            // reject-all manager otherwise.
            X509TrustManager trustManager;
            if (trustManagers != null) {
                trustManager = new FallbackTrustManager(findX509TrustManager(trustManagers));
            } else {
                trustManager = new RejectAllTrustManager();
            }

            // 初始化SSLContext对象;
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, new SecureRandom());

            // The trust manager stored here is the same instance given to the context, so OkHttp
            // validates chains with the same rules the socket factory uses.
            sslConfig.socketFactory = sslContext.getSocketFactory();
            sslConfig.trustManager = trustManager;
        } catch (IOException | NoSuchAlgorithmException | KeyStoreException | CertificateException |
                UnrecoverableKeyException | KeyManagementException e) {
            e.printStackTrace();
            Logger.error(e.toString());
        }

        return sslConfig;
    }

}
