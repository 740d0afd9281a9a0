/*
 * Carries the listener from AuthHost down to the callbacks; it is fixed at construction and never
 * replaced.
 */
package androidx.biometric;

/**
 * Authentication state: holds the listener that fingerprint events are reported to.
 */
public final class AuthenticationState {

	public final AuthenticationListener listener;

	public AuthenticationState( AuthenticationListener listener ) {
		this.listener = listener;
	}

}
