/*
 * Each constructor sets exactly one of the three fields and leaves the others null, so a reader
 * can tell the kind of crypto by which field is non-null.
 */
package app.fingerprint;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Holds one of a cipher, a signature or a mac.
 */
public final class CryptoHolder {

	public final Cipher cipher;

	public final Signature signature;

	public final Mac mac;

	public CryptoHolder( Cipher cipher ) {
		this.cipher = cipher;
		this.signature = null;
		this.mac = null;
	}


	public CryptoHolder( Signature signature ) {
		this.cipher = null;
		this.signature = signature;
		this.mac = null;
	}


	public CryptoHolder( Mac mac ) {
		this.cipher = null;
		this.signature = null;
		this.mac = mac;
	}

}
