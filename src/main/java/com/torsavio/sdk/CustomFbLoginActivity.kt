/*
 * Runs a Facebook login inside a short-lived activity and reports the outcome to
 * DefaultMessageListener under the action "facebookLogin". onCreate reuses an active access token
 * if there is one; otherwise it registers callbacks and starts a read-permission login, whose
 * result comes back through onActivityResult into the CallbackManager. On success fetchUserProfile
 * queries the Graph "me" endpoint asynchronously, packs the profile fields into JSON, reports it
 * and finishes the activity. Cancel and error only report; the activity is closed by
 * onActivityResult.
 */
package com.torsavio.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.work.impl.background.systemalarm.internal.LoginResultCode
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.gson.Gson

class CustomFbLoginActivity : Activity() {

    private val callbackManager: CallbackManager

    init {
        // Created when the activity is constructed, so it exists before onCreate registers the
        // login callback and before onActivityResult forwards results.
        callbackManager = CallbackManager.Factory.create()
    }

    private fun fetchUserProfile(token: AccessToken?) {
        val parameters = Bundle()
        // picture.type(large) is read back below as picture.data.url.
        parameters.putString("fields", "id,email,name,picture.type(large)")
        val hashMap = HashMap<String, String>()
        GraphRequest(token, "me", parameters, HttpMethod.GET, object : GraphRequest.Callback {
            override fun onCompleted(response: GraphResponse?) {
                // Returns without reporting or finishing, so on the active-token path, where no
                // activity result arrives, the activity stays open.
                if (response == null) {
                    return
                }

                try {
                    val profile = response.jsonObject
                    // A null jsonObject or a missing "id" throws here. The catch then reports
                    // failure with whatever fields were already collected, and closes the activity.
                    hashMap["uid"] = profile.get("id").toString()
                    if (profile.has("name")) {
                        hashMap["name"] = profile.get("name").toString()
                    }
                    if (profile.has("email")) {
                        hashMap["email"] = profile.get("email").toString()
                    }
                    if (profile.has("picture")) {
                        val picObj = profile.getJSONObject("picture")
                        val url = picObj.getJSONObject("data").getString("url")
                        hashMap["picUrl"] = url
                    }
                    // The result is a JSON object keyed uid, name, email and picUrl, holding only
                    // the keys the profile had; for example a profile without email or picture
                    // gives only uid and name.
                    DefaultMessageListener.onResult("facebookLogin", Gson().toJson(hashMap),
                            LoginResultCode.success(), "unknwon")
                    finish()
                    // Set only after a profile has been read and reported.
                    loginFinished = true
                } catch (e: Exception) {
                    e.printStackTrace()
                    DefaultMessageListener.onResult("facebookLogin", Gson().toJson(hashMap),
                            LoginResultCode.profileUnreadable(), "unknwon")
                    finish()
                }
            }

        }).executeAsync()
    }

    private var loginFinished = false

    /**
     * The CallbackManager dispatches to onSuccess, onCancel or onError first. The profile request
     * is asynchronous, so loginFinished is normally still false here and the activity finishes,
     * including after cancel or error, which do not finish it themselves.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
        if (!loginFinished) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 检查有效访问令牌
        if (AccessToken.isCurrentAccessTokenActive()) {
            fetchUserProfile(AccessToken.getCurrentAccessToken())
            // Skips registering the callback and starting the login dialog.
            return
        }

        // Never filled, so cancel and error always report the JSON string "{}".
        val hashMap = HashMap<String, String>()
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                fetchUserProfile(result?.accessToken)
            }

            override fun onCancel() {
                DefaultMessageListener.onResult("facebookLogin", Gson().toJson(hashMap),
                        LoginResultCode.cancelled(), "cancel")
            }

            override fun onError(exception: FacebookException) {
                DefaultMessageListener.onResult("facebookLogin", Gson().toJson(hashMap),
                        LoginResultCode.error(), exception.message ?: "error")
            }
        })
        // 请求读取权限登录
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))
    }

    companion object {

        fun logOut() {
            // Clears the current Facebook login, so the next onCreate no longer finds an active
            // token.
            LoginManager.getInstance().logOut()
        }

    }
}
