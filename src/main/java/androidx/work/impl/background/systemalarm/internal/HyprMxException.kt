/*
 * An unchecked exception that can be created with no message or with an optional message.
 */
package androidx.work.impl.background.systemalarm.internal

class HyprMxException : RuntimeException {
    constructor() : super()
    constructor(message: String?) : super(message)
}
