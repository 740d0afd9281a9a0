/*
 * Kotlin one-argument function that hands a non-null token to the page by calling handleLoginToken
 * in the WebView. A null token is ignored.
 */
package app.location;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

import kotlin.Unit;

public final class LoginTokenCallback extends Lambda implements Function1 {

	public final MainWebFragment fragment;

	public LoginTokenCallback( MainWebFragment fragment ) {
		super( 1 );
		this.fragment = fragment;
	}


	@Override
	public final Object invoke( Object obj ) {
		String managerToken = (String) obj;

		if ( managerToken != null ) {
			// The token is passed as a quoted JS string literal
			String js = "handleLoginToken && handleLoginToken(" + JSONObject.quote( managerToken ) + ")";
			// A null result callback means the script's return value is discarded.
			this.fragment.getWebView().evaluateJavascript( js, null );
		}

		return Unit.INSTANCE;
	}

}
