// Stand-in for RxDownload's download status (obfuscated name as the callers use it).
package zlc.season.rxdownload.b;

/**
 * Progress of one download: bytes written so far and the total (-1 when the server sends no
 * length).
 */
public class e {

    public final long downloadSize;
    public final long totalSize;

    public e(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    @Override
    public String toString() {
        return downloadSize + "/" + totalSize;
    }
}
