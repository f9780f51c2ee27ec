// Stand-in for HyprMX (ad SDK): the activities its presentation controller starts.
package com.hyprmx.android.sdk.activity

import android.app.Activity

class HyprMXOfferViewerActivity : Activity()
class HyprMXNoOffersActivity : Activity()
class HyprMXRequiredInformationActivity : Activity()
