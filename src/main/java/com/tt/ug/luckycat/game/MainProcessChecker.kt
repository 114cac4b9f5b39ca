/*
 * Decides whether the current process is the app's main one by comparing its process name with the
 * package name. The name is looked up once and cached for later calls.
 */
package com.tt.ug.luckycat.game

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

/**
 * Tells whether the SDK runs in the host's main process, where pages are pre-rendered and the
 * task page's HTML is preloaded. Other processes of the host (push, web, ...) skip that work.
 */
object MainProcessChecker {

    fun check(context: Context): Boolean {
        return ProcessChecker.isMainProcess(context)
    }

    object ProcessChecker {
        /**
         * Cache of the looked-up name. Only a found name is kept, so a failed lookup (null) is
         * retried on the next call.
         */
        private var processName: String? = null

        /**
         * The main process is the one named after the package. When the name can't be read the
         * process is taken as the main one.
         */
        fun isMainProcess(context: Context): Boolean {
            val name = currentProcessName(context) ?: return true
            // For example, a process named after the package plus ":push" differs from the package
            // name, so it counts as not main.
            return name == context.packageName
        }

        private fun currentProcessName(context: Context): String? {
            processName?.let { return it }
            val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Application.getProcessName()
            } else {
                val pid = Process.myPid()
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                manager?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
            }
            processName = name
            return name
        }
    }
}
