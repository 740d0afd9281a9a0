package androidx.biometric;

/**
 * Authentication state: holds the listener c that fingerprint events are reported to.
 */
public final class s_2 {

	public final d_2 c;

	public s_2( d_2 c ) {
		this.c = c;
	}

}
