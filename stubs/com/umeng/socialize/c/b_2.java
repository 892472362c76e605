// Stand-in for Umeng share's platform enum (obfuscated name as the callers use it).
package com.umeng.socialize.c;

public enum b_2 {
    QQ,
    WEIXIN
}
