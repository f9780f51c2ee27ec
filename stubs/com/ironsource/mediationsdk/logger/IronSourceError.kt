// Stand-in for the ironSource SDK's error type: not the real SDK, only the members the SDK calls.
package com.ironsource.mediationsdk.logger

class IronSourceError(val errorCode: Int, val errorMessage: String) {
    override fun toString() = "errorCode:$errorCode, errorMessage:$errorMessage"
}
