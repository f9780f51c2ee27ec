/*
 * Holds results until a real MessageListener is attached, then delivers them in the order they
 * arrived. onResult forwards directly when a listener is set and otherwise queues a closure;
 * setRealListener stores the listener and drains the queue.
 */
package com.torsavio.sdk

import androidx.annotation.Keep
import java.util.LinkedList

@Keep
object DefaultMessageListener : MessageListener {
    private val mMessage = LinkedList<() -> Unit>()

    private var realListener: MessageListener? = null

    fun getRealListener(): MessageListener? = realListener

    override fun onResult(action: String, resultJson: String, errorCode: Int, errorMessage: String) {
        if (realListener != null) {
            realListener?.onResult(action, resultJson, errorCode, errorMessage)
        } else {
            mMessage.offer {
                // Reads the listener when the closure is replayed, so draining with a null
                // listener drops the queued messages.
                getRealListener()?.onResult(action, resultJson, errorCode, errorMessage)
            }
        }
    }


    fun setRealListener(listener: MessageListener?) {
        realListener = listener
        if (!mMessage.isEmpty()) {
            while (!mMessage.isEmpty()) mMessage.poll()?.invoke()
        }
    }
}
