// Stand-in for HyprMX (ad SDK): the user's consent status.
package com.hyprmx.android.sdk.consent

enum class ConsentStatus { CONSENT_STATUS_UNKNOWN }
