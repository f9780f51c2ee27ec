// Stand-in for the Fyber SDK's virtual currency responses: not the real SDK, only the members the SDK
// calls.
package com.fyber.currency

class VirtualCurrencyResponse(val deltaOfCoins: Double, val currencyName: String)

class VirtualCurrencyErrorResponse(val error: String?, val errorMessage: String?)
