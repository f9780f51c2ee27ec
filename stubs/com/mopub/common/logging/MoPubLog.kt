// Stand-in for the MoPub SDK's logger settings: not the real SDK, only the members the SDK calls.
package com.mopub.common.logging

object MoPubLog {
    enum class LogLevel { DEBUG, INFO, NONE }
}
