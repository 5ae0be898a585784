// Stand-in for Umeng's socialize Config.
package com.umeng.socialize;

public class Config {
    public static boolean isFacebookRead;
}
