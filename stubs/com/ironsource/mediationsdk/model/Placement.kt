// Stand-in for the ironSource SDK's placement model: not the real SDK, only the members the SDK calls.
package com.ironsource.mediationsdk.model

class Placement(val placementName: String)
