/*
 * Dialog click handler for a geolocation request. It stores the requesting origin and the WebView
 * callback on the fragment, then asks for fine location permission.
 * MainWebFragment.onRequestPermissionsResult later answers the stored callback with the outcome.
 */
package app.location;

import android.Manifest;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

import androidx.core.app.ActivityCompat;

import util.Utils;

public final class GeolocationDialogListener implements DialogInterface.OnClickListener {

	public final MainWebFragment fragment;

	public final String origin;

	public final GeolocationPermissions.Callback callback;

	public GeolocationDialogListener(MainWebFragment fragment, String origin, GeolocationPermissions.Callback callback) {
		this.fragment = fragment;
		this.origin = origin;
		this.callback = callback;
	}


	@Override
	public final void onClick( DialogInterface dialog, int which ) {
		MainWebFragment fragment = this.fragment;
		Utils.checkNotNullParameter( fragment, "this$0" );
		String origin = this.origin;
		Utils.checkNotNullParameter( origin, "$origin" );
		GeolocationPermissions.Callback callback = this.callback;
		Utils.checkNotNullParameter( callback, "$callback" );
		// Stored before the request so that the result handler can find the origin and callback to
		// answer.
		fragment.pendingOrigin = origin;
		fragment.pendingCallback = callback;
		ActivityCompat.requestPermissions( fragment.getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MainWebFragment.LOCATION_PERMISSION_REQ_CODE );
	}

}
