// Stand-in for Tencent Bugly's crash reporter (com.tencent.bugly.crashreport.CrashReport, served only as
// an AAR with native libs; the real one reports to Tencent's servers). MainActivity calls only
// initCrashReport. The stand-in contacts nothing and does nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
