/*
 * Immutable value that a successful authentication hands to onSuccess, and that RecordingListener
 * stores in AuthenticationModel.result.
 */
package androidx.biometric;

/**
 * An authentication result: its crypto object, which may be null, and its type.
 */
public final class AuthenticationOutcome {

	public final BiometricPrompt.CryptoObject crypto;

	public final int type;

	public AuthenticationOutcome( BiometricPrompt.CryptoObject crypto, int type ) {
		this.crypto = crypto;
		this.type = type;
	}

}
