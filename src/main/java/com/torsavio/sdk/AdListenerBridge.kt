package com.torsavio.sdk

import com.torsavio.internal.utils.Logger
import java.util.LinkedList

/**
 * 广告事件桥接器，将广告事件分发到外部监听器，并支持在监听器未初始化时缓存事件。
 * Bridges advertisement events to an external listener with support for queueing events
 * while no listener is attached.
 */
object AdListenerBridge : AdListener {

    /**
     * FIFO queue of callbacks that arrived while listener was null. Replay keeps the order in
     * which they arrived.
     */
    private val pendingEvents = LinkedList<() -> Unit>()

    /**
     * 设置用于接收广告回调的外部监听器。
     * Registers an external listener that will receive advertisement callbacks.
     */
    var listener: AdListener? = null
        set(value) {
            // The field is assigned before draining, so each replayed event reads this new
            // listener. If null is assigned while events are queued, they are drained anyway and
            // dropped.
            field = value
            if (pendingEvents.isNotEmpty()) {
                while (!pendingEvents.isEmpty()) {
                    // poll() returns null only when the queue is empty, which the loop condition
                    // already rules out.
                    val event = pendingEvents.poll()
                    event?.invoke()
                }
            }
        }

    /**
     * 分发广告点击事件。
     * Forwards an ad clicked event to the registered listener.
     */
    override fun clicked(adType: String, adPlacement: String) {
        Logger.debug("adListener clicked: adType:$adType,adPlacement:$adPlacement")
        // With no listener, the event is queued for replay. AdsBridge tracking runs either way, so
        // it is never deferred.
        listener?.clicked(adType, adPlacement) ?: pendingEvents.offer(ClickedEvent(adType, adPlacement))
        AdsBridge.reportAdError(adPlacement, "clicked")
    }

    /**
     * 记录广告关闭事件。
     * Forwards an ad closed event to the listener.
     */
    override fun closed(adType: String, adPlacement: String) {
        Logger.debug("adListener closed: adType:$adType,adPlacement:$adPlacement")
        listener?.closed(adType, adPlacement) ?: pendingEvents.offer(ClosedEvent(adType, adPlacement))
        AdsBridge.reportAdError(adPlacement, "closed")
    }

    /**
     * 将广告错误信息传递给监听器。
     * Forwards an ad error event to the listener.
     */
    override fun error(adType: String, adPlacement: String, errorCode: Int, errorMessage: String) {
        Logger.debug("adListener error:adType: $adType,adPlacement:$adPlacement,errorCoe:$errorCode,errorMessage:$errorMessage")
        listener?.error(adType, adPlacement, errorCode, errorMessage)
            ?: pendingEvents.offer(ErrorEvent(adType, adPlacement, errorCode, errorMessage))
        // The error code and message are tracked too, not just the event name.
        AdsBridge.reportAdError(adPlacement, "error", errorCode, errorMessage)
    }

    /**
     * 通知广告 SDK 初始化成功。
     * Notifies the listener that the advertisement SDK initialized successfully.
     */
    override fun initSuccessful() {
        // Only listener delivery or queueing happens here. Unlike clicked, closed, error, ready,
        // rewarded and shown, nothing is sent to AdsBridge.reportAdError.
        listener?.initSuccessful() ?: pendingEvents.offer(InitSuccessEvent)
    }

    /**
     * 分发广告打开事件。
     * Forwards an ad opened event to the listener.
     */
    override fun opened(adType: String, adPlacement: String) {
        Logger.debug("adListener opened: adType:$adType,adPlacement:$adPlacement")
        // opened is not tracked through AdsBridge, only forwarded or queued.
        listener?.opened(adType, adPlacement) ?: pendingEvents.offer(OpenedEvent(adType, adPlacement))
    }

    /**
     * 分发广告播放结束事件。
     * Forwards a playback ended event to the listener.
     */
    override fun playended(adType: String, adPlacement: String) {
        Logger.debug("adListener playended: adType:$adType,adPlacement:$adPlacement")
        // playended is not tracked through AdsBridge, only forwarded or queued.
        listener?.playended(adType, adPlacement) ?: pendingEvents.offer(PlayEndedEvent(adType, adPlacement))
    }

    /**
     * 分发广告就绪事件。
     * Forwards an ad ready event to the listener.
     */
    override fun ready(adType: String, adPlacement: String) {
        Logger.debug("adListener ready:adType:$adType,adPlacement:$adPlacement")
        listener?.ready(adType, adPlacement) ?: pendingEvents.offer(ReadyEvent(adType, adPlacement))
        AdsBridge.reportAdError(adPlacement, "ready")
    }

    /**
     * 分发获得奖励事件。
     * Forwards a rewarded event to the listener.
     */
    override fun rewarded(adType: String, adPlacement: String) {
        Logger.debug("adListener rewarded: adType:$adType,adPlacement:$adPlacement")
        listener?.rewarded(adType, adPlacement) ?: pendingEvents.offer(RewardedEvent(adType, adPlacement))
        AdsBridge.reportAdError(adPlacement, "rewarded")
    }

    /**
     * 分发广告展示事件。
     * Forwards an ad shown event to the listener.
     */
    override fun shown(adType: String, adPlacement: String) {
        Logger.debug("adListener shown: adType:$adType,adPlacement:$adPlacement")
        listener?.shown(adType, adPlacement) ?: pendingEvents.offer(ShownEvent(adType, adPlacement))
        AdsBridge.reportAdError(adPlacement, "shown")
    }

    /**
     * 保存需要在监听器设置后重放的广告事件。
     * Stores advertisement callbacks that need to be replayed once a listener is available.
     */
    private class ClickedEvent(private val adType: String, private val adPlacement: String) :
        () -> Unit {
        /**
         * The listener is read when replayed, not when queued. Whatever listener is set at drain
         * time receives the call.
         */
        override operator fun invoke() {
            listener?.clicked(adType, adPlacement)
        }
    }

    private class ClosedEvent(private val adType: String, private val adPlacement: String) :
        () -> Unit {
        override operator fun invoke() {
            listener?.closed(adType, adPlacement)
        }
    }

    private class ErrorEvent(private val adType: String, private val adPlacement: String, private val errorCode: Int, private val errorMessage: String) :
        () -> Unit {
        override operator fun invoke() {
            listener?.error(adType, adPlacement, errorCode, errorMessage)
        }
    }

    /**
     * This event takes no arguments, so one shared instance is queued each time initSuccessful
     * arrives without a listener.
     */
    private object InitSuccessEvent : () -> Unit {
        override operator fun invoke() {
            listener?.initSuccessful()
        }
    }

    private class OpenedEvent(private val adType: String, private val adPlacement: String) :
        () -> Unit {
        override operator fun invoke() {
            listener?.opened(adType, adPlacement)
        }
    }

    private class PlayEndedEvent(private val adType: String, private val adPlacement: String) :
        () -> Unit {
        override operator fun invoke() {
            listener?.playended(adType, adPlacement)
        }
    }

    private class ReadyEvent(private val adType: String, private val adPlacement: String) :
        () -> Unit {
        override operator fun invoke() {
            listener?.ready(adType, adPlacement)
        }
    }

    private class RewardedEvent(private val adType: String, private val adPlacement: String) :
        () -> Unit {
        override operator fun invoke() {
            listener?.rewarded(adType, adPlacement)
        }
    }

    private class ShownEvent(private val adType: String, private val adPlacement: String) :
        () -> Unit {
        override operator fun invoke() {
            listener?.shown(adType, adPlacement)
        }
    }
}
