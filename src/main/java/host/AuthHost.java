package host;

import androidx.biometric.s_2;

/**
 * Holds the state that AuthCallback feeds.
 */
public final class AuthHost {

	public final s_2 state;

	public AuthHost( s_2 state ) {
		this.state = state;
	}

}
