// Stand-in for Tencent Bugly's crash reporter (com.tencent.bugly.crashreport.CrashReport, served only as
// an AAR with native libs; the real one reports to Tencent's servers). MainActivity calls only
// initCrashReport. The stand-in contacts nothing; it counts the calls and keeps the last app id.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    /** Number of initCrashReport calls so far. */
    public static volatile int initCount;
    /** App id given to the last initCrashReport call. */
    public static volatile String lastAppId;

    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug) {
        initCount++;
        lastAppId = appId;
    }
}
