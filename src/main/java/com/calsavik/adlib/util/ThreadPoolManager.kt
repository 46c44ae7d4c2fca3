/*
 * Starts its single worker thread the first time the object is used; the thread then blocks in
 * take until tasks arrive.
 */
package com.calsavik.adlib.util

import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue

/**
 * The queue ThreadPool.submit puts tasks on, and the background thread that runs them in order.
 */
object ThreadPoolManager {
    val mTaskQueue: BlockingQueue<Runnable> = LinkedBlockingQueue()

    init {
        // One thread runs the tasks in queue order, so a slow task delays every later one. As a
        // daemon thread, it never keeps the process alive.
        Thread({
            while (true) {
                try {
                    mTaskQueue.take().run()
                } catch (e: InterruptedException) {
                    return@Thread
                }
            }
        }, "ThreadPoolManager").apply { isDaemon = true }.start()
    }
}
