// Stand-in for RxDownload's downloader; downloads with OkHttp.
package zlc.season.rxdownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.Subscriber;
import zlc.season.rxdownload.entity.DownloadStatus;

/**
 * Downloads a URL into a file and reports the progress through an Observable: onNext at the start
 * and per chunk written, onCompleted once the file is whole, onError when it fails after the
 * allowed retries. The transfer runs on the subscribing thread.
 */
public class RxDownload {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private int maxRetryCount = 0;

    public static RxDownload getInstance() {
        return new RxDownload();
    }

    /**
     * Largest number of threads for one download; the transfer here uses one.
     */
    public RxDownload maxThread(int maxThread) {
        // This ignores its argument, unlike RxDownload, which splits one download over up to that
        // many threads.
        return this;
    }

    /**
     * How often a failed download is tried again.
     */
    public RxDownload maxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
        return this;
    }

    public Observable<DownloadStatus> download(final String url, final String saveName, final String savePath) {
        return Observable.create(new Observable.OnSubscribe<DownloadStatus>() {
            @Override
            public void call(Subscriber<? super DownloadStatus> subscriber) {
                try {
                    download(url, new File(savePath, saveName), subscriber);
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                } catch (Exception ex) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(ex);
                    }
                }
            }
        }).retry(maxRetryCount);
    }

    private void download(String url, File target, Subscriber<? super DownloadStatus> subscriber) throws IOException {
        Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            ResponseBody body = response.body();
            long total = body.contentLength();
            File dir = target.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File part = new File(target.getPath() + ".part");
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(part);
            long done = 0;
            try {
                byte[] buffer = new byte[8192];
                int len;
                subscriber.onNext(new DownloadStatus());
                while ((len = in.read(buffer)) != -1) {
                    if (subscriber.isUnsubscribed()) {
                        return;
                    }
                    out.write(buffer, 0, len);
                    done += len;
                    subscriber.onNext(new DownloadStatus());
                }
            } finally {
                out.close();
            }
            if (total >= 0 && done != total) {
                throw new IOException("download incomplete: " + done + "/" + total);
            }
            if ((target.exists() && !target.delete()) || !part.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
        } finally {
            response.close();
        }
    }
}
