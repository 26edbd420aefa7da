/* Stand-in for the old WeChat SDK's log helper (com.tencent.mm.sdk.platformtools.Log): writes to android.util.Log. */
package com.tencent.mm.sdk.platformtools;

public class Log {
    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }
}
