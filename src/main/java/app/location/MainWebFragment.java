/*
 * WebViewFragment that sets up the WebView when its view is created: clients, the appInterface
 * bridge and settings. It then loads a fixed URL. It also keeps a pending geolocation origin and
 * callback between a permission request and its result.
 */
package app.location;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewFragment;

import util.Utils;

public final class MainWebFragment extends WebViewFragment {
	private static final String URL = "https://webapp.example";

	public final AppWebViewClient webClient = new AppWebViewClient();
	public final LocationChromeClient chromeClient = new LocationChromeClient(this);

	/**
	 * onRequestPermissionsResult checks for this code; GeolocationDialogListener and
	 * LocationChromeClient send it.
	 */
	static final int LOCATION_PERMISSION_REQ_CODE = 1;
	/**
	 * Set by GeolocationDialogListener and cleared once answered; null when no request is pending.
	 */
	public String pendingOrigin;
	public GeolocationPermissions.Callback pendingCallback;

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Utils.checkNotNullParameter(permissions, "permissions");
		Utils.checkNotNullParameter(grantResults, "grantResults");
		if (requestCode == LOCATION_PERMISSION_REQ_CODE) {
			boolean granted;
			// An empty grantResults, as when the request is cancelled, counts as denied.
			if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				granted = true;
			} else {
				granted = false;
			}

			GeolocationPermissions.Callback callback = this.pendingCallback;
			if (callback != null) {
				// Passing false for retain means the WebView does not remember the answer, so the
				// page's next request asks again.
				callback.invoke(this.pendingOrigin, granted, false);

				// Cleared so that a later result with no pending request cannot answer this
				// callback again.
				this.pendingOrigin = null;
				this.pendingCallback = null;
			}
		}

	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		Utils.checkNotNullParameter(view, "view");
		super.onViewCreated(view, savedInstanceState);
		// Remote debugging is turned on only for debuggable builds.
		if ((this.getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		this.getWebView().setWebViewClient(this.webClient);
		this.getWebView().setWebChromeClient(this.chromeClient);
		// Registered before loadUrl, because an added interface only becomes visible to pages
		// loaded afterwards.
		this.getWebView().addJavascriptInterface(new JsBridge(this), "appInterface");
		WebSettings settings = this.getWebView().getSettings();
		Utils.checkNotNullExpressionValue(settings, "getSettings(...)");
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setMediaPlaybackRequiresUserGesture(false);
		settings.setSupportMultipleWindows(true);
		// Loaded last, so the clients, bridge and settings are already in place for the first
		// page.
		this.getWebView().loadUrl(URL);
	}
}
