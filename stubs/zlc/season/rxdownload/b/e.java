// Stand-in for RxDownload's download status (obfuscated name as the callers use it).
package zlc.season.rxdownload.b;

/**
 * One progress step of a download (one per chunk written). The callers read nothing from it, so it
 * carries nothing.
 */
public class e {
}
