// Stand-in for RxDownload's download status.
package zlc.season.rxdownload.entity;

/**
 * One progress step of a download (one per chunk written). The callers read nothing from it, so it
 * carries nothing.
 */
public class DownloadStatus {
}
