/*
 * Static helpers: Kotlin-style null checks that delegate to Intrinsics, the app's shared
 * preferences, and a table of which authenticator combinations this API level accepts.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.biometric.BiometricManager;

import kotlin.jvm.internal.Intrinsics;

public final class Utils {

	/**
	 * Every caller reads and writes the same file; renaming it would leave stored values, such as
	 * the saved token, behind in the old file.
	 */
	private static final String PREFS = "app";

	private Utils() {
	}


	/**
	 * Throws NullPointerException naming the parameter when value is null.
	 */
	public static void checkNotNullParameter( Object value, String name ) {
		Intrinsics.checkNotNullParameter( value, name );
	}


	/**
	 * Throws NullPointerException naming the expression when value is null.
	 */
	public static void checkNotNullExpressionValue( Object value, String expression ) {
		Intrinsics.checkNotNullExpressionValue( value, expression );
	}


	/**
	 * The app's own private preferences, one file for all of it.
	 */
	public static SharedPreferences getPrefs( Context context ) {
		return context.getSharedPreferences( PREFS, Context.MODE_PRIVATE );
	}


	/**
	 * Whether a combination of BiometricManager.Authenticators flags can be asked for on this API
	 * level. 0 is the prompt's default and always can.
	 */
	public static boolean isSupported( int authenticators ) {
		int strong = BiometricManager.Authenticators.BIOMETRIC_STRONG;
		int weak = BiometricManager.Authenticators.BIOMETRIC_WEAK;
		int credential = BiometricManager.Authenticators.DEVICE_CREDENTIAL;
		// These four values are accepted on every API level.
		if ( authenticators == 0 || authenticators == strong || authenticators == weak || authenticators == (weak | credential) ) {
			return true;
		} else if ( authenticators == credential ) {
			// Device credential alone needs API 30 or later, so SDK 29 gives false.
			return Build.VERSION.SDK_INT >= 30;
		} else if ( authenticators == (strong | credential) ) {
			// Strong biometric plus credential is rejected only on API 28 and 29: SDK 27 and SDK
			// 30 give true, SDK 28 and SDK 29 give false.
			return Build.VERSION.SDK_INT < 28 || Build.VERSION.SDK_INT > 29;
		}
		// Any other mix, for example strong | weak, is rejected.
		return false;
	}

}
