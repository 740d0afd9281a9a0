package androidx.biometric;

/**
 * An authentication result: its crypto object, which may be null, and its type.
 */
public final class t_2 {

	public final BiometricPrompt.CryptoObject crypto;

	public final int type;

	public t_2( BiometricPrompt.CryptoObject crypto, int type ) {
		this.crypto = crypto;
		this.type = type;
	}

}
