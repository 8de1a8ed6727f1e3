/*
 * Schedules the activity named by a class path to start about one second later through an
 * AlarmManager alarm. It can optionally end the current process at once, leaving the relaunch to
 * the alarm.
 */
package com.bririrel.jsx.keepaliveheart

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import kotlin.system.exitProcess

class Tools {

    companion object {
        /**
         * 重启应用
         */
        @Throws(ClassNotFoundException::class)
        fun restartAPP(context: Context, classPath: String, isExitProcess:Boolean=false) {
            Log.i("restartAPP","context:$context,classPath:$classPath")
            //延迟1s
            val mStartActivity = Intent(context, Class.forName(classPath))

            // With a fixed request code and FLAG_CANCEL_CURRENT, a new restart replaces any
            // earlier pending one from this method instead of adding another.
            val mPendingIntentId = 0
            val mPendingIntent = PendingIntent
                .getActivity(
                    context, mPendingIntentId, mStartActivity,
                    PendingIntent.FLAG_CANCEL_CURRENT
                )
            val mgr = context
                .getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // RTC uses wall-clock time and does not wake the device.
            mgr[AlarmManager.RTC, System.currentTimeMillis() + 1000] = mPendingIntent
            if (isExitProcess) {
                exitProcess(0)
            }
        }
    }
}
