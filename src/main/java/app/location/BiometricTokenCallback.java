/*
 * A one-argument Kotlin function that takes the Boolean outcome of a biometric prompt. It passes
 * the stored token to the wrapped callback on true, and null otherwise.
 */
package app.location;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class BiometricTokenCallback extends Lambda implements Function1 {

	public final Function1 callback;

	public final String token;

	public BiometricTokenCallback( LoginTokenCallback callback, String token ) {
		// Arity 1 for the Kotlin Lambda base class.
		super( 1 );
		this.callback = callback;
		this.token = token;
	}


	@Override
	public final Object invoke( Object success ) {
		// The cast and unboxing assume a non-null Boolean; a null argument throws
		// NullPointerException.
		Boolean succeeded = (Boolean) success;
		String token = succeeded.booleanValue() ? this.token : null;
		this.callback.invoke( token );
		return Unit.INSTANCE;
	}

}
