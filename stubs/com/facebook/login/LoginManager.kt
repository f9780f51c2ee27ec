// Stand-in for the Facebook login (sign-in service): not the real SDK, only the members the SDK
// calls. The login screen is an activity started for a result: a result other than RESULT_OK, or
// one with no account set by a test, ends the login cancelled.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {
    private var callback: FacebookCallback<LoginResult>? = null

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        activity.startActivityForResult(
            Intent(LOGIN_ACTION).putStringArrayListExtra("permissions", ArrayList(permissions)),
            LOGIN_REQUEST_CODE
        )
    }

    fun logOut() {
        AccessToken.setCurrentAccessToken(null)
    }

    internal class LoginCallbackManager : CallbackManager {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            if (requestCode != LOGIN_REQUEST_CODE) return false
            val callback = instance.callback ?: return false
            val token = AccessToken.getCurrentAccessToken()
            if (resultCode == Activity.RESULT_OK && token != null) {
                callback.onSuccess(LoginResult(token))
            } else {
                callback.onCancel()
            }
            return true
        }
    }

    companion object {
        const val LOGIN_ACTION = "com.facebook.LOGIN"
        const val LOGIN_REQUEST_CODE = 64206
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
