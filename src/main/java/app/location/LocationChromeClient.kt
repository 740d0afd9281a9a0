package app.location

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Message
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import ir.mapra.gpsplatform.R

/** Handles geolocation permission prompts and new-window requests. */
class LocationChromeClient(
    val fragment: MainWebFragment
) : WebChromeClient() {

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        // For a plain link the hit test carries the target URL; a window opened by script gives
        // null and takes the other branch.
        val url = view.hitTestResult.extra
        if (url != null) {
            // normal hyperlink
            view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } else {
            // The WebView passed in resultMsg is just a temporary transport object.
            // Its client opens the page that the script navigates to, as a plain link is opened.
            val newWebView = WebView(view.context)
            newWebView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(window: WebView, url: String): Boolean {
                    view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return true
                }
            }
            // The new WebView is set on the transport before sendToTarget hands it back to the
            // page.
            val transport = resultMsg.obj as WebView.WebViewTransport
            transport.webView = newWebView
            resultMsg.sendToTarget()
        }
        // True in both branches, so every new-window request counts as handled here.
        return true
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String,
        callback: GeolocationPermissions.Callback
    ) {
        // Origin and callback left from an earlier prompt are dropped, so only this prompt can be
        // answered later.
        fragment.pendingOrigin = null
        fragment.pendingCallback = null
        val access = Manifest.permission.ACCESS_FINE_LOCATION
        if (ContextCompat.checkSelfPermission(fragment.activity, access) == PackageManager.PERMISSION_GRANTED) {
            // Already allowed - execute immediately
            callback.invoke(origin, true, false)
        } else {
            // Not yet allowed - first ask Android for permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.activity, access)) {
                // No and Android suggests to explain first - show a dialog with explanation
                AlertDialog.Builder(fragment.activity).apply {
                    setMessage(R.string.permission_location_rationale)
                    setPositiveButton(android.R.string.ok, GeolocationDialogListener(fragment, origin, callback))
                }.show()
            } else {
                // No and don't need a reason: directly ask
                fragment.pendingOrigin = origin
                fragment.pendingCallback = callback
                // Origin and callback are kept on the fragment because the permission answer
                // arrives outside this call.
                ActivityCompat.requestPermissions(fragment.activity, arrayOf(access), MainWebFragment.LOCATION_PERMISSION_REQ_CODE)
            }
        }
    }
}
