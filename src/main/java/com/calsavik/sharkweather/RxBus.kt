/*
 * Process-wide event bus built on a PublishProcessor. It delivers each posted object only to
 * subscribers present at that moment, and ofType narrows the stream to one class.
 */
package com.calsavik.sharkweather

import io.reactivex.Flowable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor

object RxBus {
    /**
     * toSerialized allows post to be called from several threads at once.
     */
    private val bus: FlowableProcessor<Any> = PublishProcessor.create<Any>().toSerialized()

    /**
     * 发送一个新的事件
     */
    fun post(obj: Any) {
        bus.onNext(obj)
    }

    /**
     * 返回全部事件的 Flowable
     */
    fun asFlowable(): Flowable<Any>{
       return bus
    }

    fun <T> ofType(tClass: Class<T>): Flowable<T> {
        return bus.ofType(tClass)
    }

    /**
     * 是否已有观察者订阅
     */
    fun hasSubscribers() : Boolean {
        return bus.hasSubscribers()
    }

}
