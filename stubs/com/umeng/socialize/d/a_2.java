// Stand-in for Umeng share's debug switch (obfuscated name as the callers use it).
package com.umeng.socialize.d;

public class a_2 {

    /** debug logging of the share SDK */
    public static boolean a = false;
}
