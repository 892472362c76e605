// Stand-in for Umeng share's log switch.
package com.umeng.socialize.utils;

public class Log {

    /** debug logging of the share SDK */
    public static boolean LOG = false;
}
