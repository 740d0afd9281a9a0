/*
 * Subclasses receive the end of an authentication, an error or a success; RecordingListener stores
 * both into an AuthenticationModel.
 */
package androidx.biometric;

/**
 * Listener for authentication events: onError takes an error, onSuccess a success.
 */
public abstract class AuthenticationListener {

	public abstract void onError( int errorCode, CharSequence errString );

	public abstract void onSuccess( AuthenticationOutcome result );

}
