/*
 * Gates android.util.Log behind one process-wide level kept in the companion object: each function
 * compares level with its own threshold and writes only when level is at least that. Each kind has
 * a form that uses the shared tag and a form that takes the caller's tag, and both are gated the
 * same way. log is a shorthand for debug, and setLevel is the only way to change the level.
 */
package com.calsavik.sharkweather.ad

import android.util.Log

/**
 * Static logging helper. The private constructor leaves only the companion functions usable.
 */
class AppLog private constructor() {

    /**
     * The level and tag live here, so one setLevel call affects every caller in the process.
     */
    companion object {

        /** The app's general log line: debug level. */
        fun log(msg: String) = debug(msg)

        /**
         * Forwards to debug(tag, msg), so it is written only when level is 2 or more.
         */
        fun log(tag: String, msg: String) = debug(tag, msg)

        /**
         * 设置Log级别
         * @param _level
         */
        fun setLevel(_level: Int) {
            // Any Int is accepted without checks. Values above 5 act like 5, and values below 1
            // act like LEVEL_OFF.
            level = _level
        }

        /***************************** Log Functions  */ /*****************************/
        /**
         * Debug信息
         * @param msg 日志信息
         */
        fun debug(msg: String) {
            // A message is written only when level is at least its threshold. So level 1 allows
            // verbose only, 3 allows verbose, debug and info, and 5 allows all five.
            if (level >= debugLevel) {
                Log.d(tag, msg)
            }
        }

        /**
         * Error信息
         * @param msg 日志信息
         */
        fun error(msg: String) {
            // Needs level 5 or more, so at level 4 warnings are written but errors are dropped.
            if (level >= errorLevel) {
                Log.e(tag, msg)
            }
        }

        /**
         * Info信息
         * @param msg 日志信息
         */
        fun info(msg: String) {
            // Written from level 3 up, for example at level 3 but not at level 2.
            if (level >= infoLevel) {
                Log.i(tag, msg)
            }
        }

        /**
         * Verbose信息
         * @param msg 日志信息
         */
        fun verbose(msg: String) {
            // The lowest threshold, so any level from 1 writes verbose lines.
            if (level >= verboseLevel) {
                Log.v(tag, msg)
            }
        }

        /**
         * Warn信息
         * @param msg 日志信息
         */
        fun warn(msg: String) {
            // Written at level 4 or 5.
            if (level >= warnLevel) {
                Log.w(tag, msg)
            }
        }

        /**
         * Debug信息
         * @param msg 日志信息
         */
        fun debug(tag: String, msg: String) {
            // Writes under the caller's tag instead of the shared one, with the same level gating.
            if (level >= debugLevel) {
                Log.d(tag, msg)
            }
        }

        /**
         * Error信息
         * @param msg 日志信息
         */
        fun error(tag: String, msg: String) {
            if (level >= errorLevel) {
                Log.e(tag, msg)
            }
        }

        /**
         * Info信息
         * @param msg 日志信息
         */
        fun info(tag: String, msg: String) {
            if (level >= infoLevel) {
                Log.i(tag, msg)
            }
        }

        /**
         * Verbose信息
         * @param msg 日志信息
         */
        fun verbose(tag: String, msg: String) {
            if (level >= verboseLevel) {
                Log.v(tag, msg)
            }
        }

        /**
         * Warn信息
         * @param msg 日志信息
         */
        fun warn(tag: String, msg: String) {
            if (level >= warnLevel) {
                Log.w(tag, msg)
            }
        }

        // 日志级别
        private const val LEVEL_OFF = 0
        /**
         * Thresholds climb from verbose to error, so raising the level turns on one more kind per
         * step.
         */
        private const val verboseLevel = 1
        private const val debugLevel = 2
        private const val infoLevel = 3
        private const val warnLevel = 4
        private const val errorLevel = 5
        private var tag = "AcmeCalendar"
        /**
         * Starts at LEVEL_OFF, so nothing is logged until setLevel is called with 1 or more.
         */
        private var level = LEVEL_OFF
    }

}
