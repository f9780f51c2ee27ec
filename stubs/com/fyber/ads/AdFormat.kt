// Stand-in for the Fyber SDK's ad formats: not the real SDK, only the members the SDK calls.
package com.fyber.ads

enum class AdFormat { OFFER_WALL, REWARDED_VIDEO, INTERSTITIAL }
