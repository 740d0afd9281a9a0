/*
 * JavaScript interface that the page calls as appInterface. postMessage dispatches on the message
 * prefix. "login" saves a token in preferences and "logout" removes it. "authentication" shows a
 * biometric prompt and, on success, hands the saved token back to the page through
 * LoginTokenCallback. "exit" finishes the activity. Messages with any other prefix are ignored.
 * JavascriptInterface methods run off the UI thread, so the prompt is started through
 * runOnUiThread.
 */
package app.location;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import host.HostActivity;

import ir.mapra.gpsplatform.R;

import java.util.concurrent.Executor;

import util.Utils;

public final class JsBridge {

	public final MainWebFragment fragment;

	public JsBridge( MainWebFragment fragment ) {
		this.fragment = fragment;
	}


	@JavascriptInterface
	public final void postMessage( String message ) {
		Utils.checkNotNullParameter( message, "message" );

		MainWebFragment fragment;
		Activity activity;
		LoginTokenCallback callback;
		if ( message.startsWith( "login" ) ) {
			// substring(6) skips "login" plus one separator character, so "login:abc" stores
			// "abc". A length above 6 means at least one token character, so "login:" stores
			// nothing.
			if ( message.length() > 6 ) {
				fragment = this.fragment;
				activity = fragment.getActivity();
				Utils.checkNotNullExpressionValue( activity, "getActivity(...)" );
				String managerToken = message.substring( 6 );
				Utils.checkNotNullExpressionValue( managerToken, "substring(...)" );
				SharedPreferences prefs = Utils.getPrefs( activity );
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString( "managerToken", managerToken ).apply();
			}
		} else if ( message.startsWith( "authentication" ) ) {
			fragment = this.fragment;
			activity = fragment.getActivity();
			Utils.checkNotNullExpressionValue( activity, "getActivity(...)" );
			callback = new LoginTokenCallback( fragment );
			SharedPreferences prefs = Utils.getPrefs( activity );
			String managerToken = prefs.getString( "managerToken", null );
			// With no saved token no prompt is shown.
			if ( managerToken != null ) {
				BiometricTokenCallback tokenCallback = new BiometricTokenCallback( callback, managerToken );
				Executor executor;
				// Both branches deliver prompt callbacks on the main thread: the main executor
				// from API 28, and a Handler on the main looper before that.
				if ( Build.VERSION.SDK_INT >= 28 ) {
					executor = ContextCompat.getMainExecutor( activity );
					Utils.checkNotNullExpressionValue( executor, "getMainExecutor(...)" );
				} else {
					executor = new Handler( activity.getMainLooper() )::post;
				}

				// The cast assumes the hosting activity is a HostActivity. On error the callback
				// receives false, and the page is then given no token.
				BiometricPrompt prompt = new BiometricPrompt( (HostActivity) activity, executor, new BiometricPrompt.AuthenticationCallback() {
					@Override
					public void onAuthenticationSucceeded( BiometricPrompt.AuthenticationResult result ) {
						tokenCallback.invoke( true );
					}

					@Override
					public void onAuthenticationError( int errorCode, CharSequence errString ) {
						tokenCallback.invoke( false );
					}
				} );
				String title = activity.getString( R.string.biometric_title );
				String negativeText = activity.getString( R.string.biometric_cancel );
				// These checks throw out of postMessage before any prompt is built.
				if ( TextUtils.isEmpty( title ) ) {
					throw new IllegalArgumentException( "Title must be set and non-empty." );
				}
				if ( !(Utils.isSupported( 0 )) ) {
					throw new IllegalArgumentException( "Authenticator combination is unsupported on API " + Build.VERSION.SDK_INT + ": " + String.valueOf( 0 ) );
				}
				if ( TextUtils.isEmpty( negativeText ) ) {
					throw new IllegalArgumentException( "Negative text must be set and non-empty." );
				}
				BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle( title ).setNegativeButtonText( negativeText ).build();
				// The prompt has to be started on the UI thread, not on the bridge thread.
				activity.runOnUiThread( () -> prompt.authenticate( promptInfo ) );
			}

			callback.invoke( null );

		} else if ( message.startsWith( "logout" ) ) {

			fragment = this.fragment;
			activity = fragment.getActivity();
			Utils.checkNotNullExpressionValue( activity, "getActivity(...)" );
			SharedPreferences prefs = Utils.getPrefs( activity );
			SharedPreferences.Editor editor = prefs.edit();
			// With the token removed, later "authentication" messages show no prompt.
			editor.remove( "managerToken" ).apply();

		} else if ( message.startsWith( "exit" ) ) {

			fragment = this.fragment;
			activity = fragment.getActivity();
			// getActivity is null once the fragment is detached.
			if ( activity != null ) {
				activity.finish();
			}

		}
	}

}
