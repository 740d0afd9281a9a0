/*
 * Keeps tel: links out of the WebView. It opens the dialer with the link and reports the URL as
 * handled, while every other URL loads normally. After each page finishes on API 21 and later,
 * cookies are flushed to storage. The framework calls the WebResourceRequest overload on newer
 * releases and the String overload on older ones, and both apply the same rule.
 */
package app.location;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class AppWebViewClient extends WebViewClient {

	@Override
	public final void onPageFinished( WebView view, String url ) {
		super.onPageFinished( view, url );
		if ( Build.VERSION.SDK_INT >= 21 ) {
			// flush writes cookies held in memory to persistent storage, so a session set by the
			// page survives the process ending.
			CookieManager.getInstance().flush();
		}
	}


	@Override
	public final boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request ) {
		// String.valueOf turns a missing request into "null", which does not start with "tel:" and
		// so falls through to false.
		String url = String.valueOf( request != null ? request.getUrl() : null );
		if ( url.startsWith( "tel:" ) ) {
			if ( view != null ) {
				Context context = view.getContext();
				if ( context != null ) {
					// ACTION_DIAL only fills in the dialer and does not place the call.
					Intent intent = new Intent( Intent.ACTION_DIAL, Uri.parse( url ));
					context.startActivity( intent );
				}
			}

			// Returns true even when no context was available, so the WebView itself never tries
			// to load a tel: URL.
			return true;
		} else {
			return false;
		}
	}


    @Override
	public final boolean shouldOverrideUrlLoading( WebView view, String url ) {
		// Here the null check is explicit, because no String.valueOf guards the raw string.
		if ( url != null && url.startsWith( "tel:" ) ) {
			if ( view != null ) {
				Context context = view.getContext();
				if ( context != null ) {
					Intent intent = new Intent( Intent.ACTION_DIAL, Uri.parse( url ));
					context.startActivity( intent );
				}
			}

			return true;
		} else {
			return false;
		}
	}

}
