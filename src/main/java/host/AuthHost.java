/*
 * Wraps the AuthenticationState, through which AuthCallback reaches the listener.
 */
package host;

import androidx.biometric.AuthenticationState;

/**
 * Holds the state that AuthCallback feeds.
 */
public final class AuthHost {

	public final AuthenticationState state;

	public AuthHost( AuthenticationState state ) {
		this.state = state;
	}

}
