// Stand-in for Google Play services' Task: not the real library, only the members the SDK calls.
// A task completes on the main thread with the result it was given.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

class Task<T>(private val outcome: () -> T) {
    var isSuccessful = false
        private set
    var result: T? = null
        private set

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        Handler(Looper.getMainLooper()).post {
            result = outcome()
            isSuccessful = true
            listener.onComplete(this)
        }
        return this
    }
}
