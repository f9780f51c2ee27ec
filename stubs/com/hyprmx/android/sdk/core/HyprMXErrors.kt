// Stand-in for HyprMX (ad SDK): the errors it reports to placement listeners.
package com.hyprmx.android.sdk.core

enum class HyprMXErrors { DISPLAY_ERROR }
