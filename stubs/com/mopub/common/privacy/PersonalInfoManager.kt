// Stand-in for the MoPub SDK's consent handling: not the real SDK, only the members the SDK calls.
// It answers as for a user outside GDPR: no consent dialog is ever due.
package com.mopub.common.privacy

import com.mopub.mobileads.MoPubErrorCode

enum class ConsentStatus { UNKNOWN, EXPLICIT_YES, EXPLICIT_NO }

interface ConsentStatusChangeListener {
    fun onConsentStateChange(oldConsentStatus: ConsentStatus, newConsentStatus: ConsentStatus, canCollectPersonalInformation: Boolean)
}

interface ConsentDialogListener {
    fun onConsentDialogLoaded()
    fun onConsentDialogLoadFailed(moPubErrorCode: MoPubErrorCode)
}

class PersonalInfoManager {
    val listeners = mutableListOf<ConsentStatusChangeListener>()

    fun subscribeConsentStatusChangeListener(listener: ConsentStatusChangeListener) {
        listeners.add(listener)
    }

    fun shouldShowConsentDialog() = false

    fun loadConsentDialog(listener: ConsentDialogListener) {
        listener.onConsentDialogLoadFailed(MoPubErrorCode.INTERNAL_ERROR)
    }

    fun showConsentDialog() = false
}
