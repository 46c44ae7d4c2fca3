/*
 * Sends work to the main-thread Handler for immediate or delayed UI work, to the queue held by
 * ThreadPoolManager for ordinary tasks, or to a small private executor for long tasks. All callers
 * share this one companion state.
 */
package com.calsavik.adlib.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ThreadPool {

    companion object {
        // 主线程handler
        private val mHandler: Handler = Handler(Looper.getMainLooper())
        // 队列
        private val mLongTaskQueue = ArrayBlockingQueue<Runnable>(10)
        // 线程池
        private val mLongExecutor = ThreadPoolExecutor(1, 2, 60, TimeUnit.SECONDS, mLongTaskQueue)
        init {
            // worker 线程需要支持退出
            mLongExecutor.allowCoreThreadTimeOut(true)
        }

        val mainHandler: Handler
            get() = mHandler
        fun runOnUi(runnable: Runnable) {
            mHandler.post(runnable)
        }
        fun postRunOnUiDelayed(runnable: Runnable, delayed: Long) {
            mHandler.postDelayed(runnable, delayed)
        }
        fun submit(runnable: Runnable): Future<*> {
            // Because the result is null, get() on the returned Future yields null once the task
            // finishes.
            val future = FutureTask<Any>(runnable, null)
            ThreadPoolManager.mTaskQueue.put(future)
            return future
        }
        fun execute(runnable: Runnable) {
            submit(runnable)
        }
        fun executeLongTimeTask(runnable: Runnable) {
            mLongExecutor.submit(runnable)
        }
    }

}
