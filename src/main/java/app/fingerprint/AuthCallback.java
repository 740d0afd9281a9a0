package app.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

import androidx.biometric.BiometricPrompt;
import androidx.biometric.a0_2;
import androidx.biometric.d_2;
import androidx.biometric.s_2;
import androidx.biometric.t_2;
import androidx.biometric.y_2;
import androidx.lifecycle.MutableLiveData;

import host.AuthHost;

import java.lang.ref.Reference;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Forwards FingerprintManager events to the state held by host.
 */
public final class AuthCallback extends FingerprintManager.AuthenticationCallback {

	public final AuthHost host;

	public AuthCallback( AuthHost host ) {
		super();
		this.host = host;
	}


	@Override
	public final void onAuthenticationError( int errMsgId, CharSequence errString ) {
		((d_2)((s_2)this.host.state).c).a( errMsgId, errString );
	}


	/**
	 * Does nothing once the referenced object is cleared or its n flag is false. The v field is
	 * created on first use.
	 */
	@Override
	public final void onAuthenticationFailed() {
		Reference ref = ((y_2)((s_2)this.host.state).c).a;
		if ( ref.get() != null && ((a0_2)ref.get()).n ) {
			a0_2 vm = (a0_2)ref.get();
			if ( vm.v == null ) {
				vm.v = new MutableLiveData();
			}

			a0_2.i( vm.v, Boolean.TRUE );
		}

	}


	/**
	 * Help text is dropped if the referenced object has been cleared. The u field is created on
	 * first use.
	 */
	@Override
	public final void onAuthenticationHelp( int helpMsgId, CharSequence helpString ) {
		Reference ref = ((y_2)((s_2)this.host.state).c).a;
		if ( ref.get() != null ) {
			a0_2 vm = (a0_2)ref.get();
			if ( vm.u == null ) {
				vm.u = new MutableLiveData();
			}

			a0_2.i( vm.u, helpString );
		}
	}


	/**
	 * The crypto object is checked in order: cipher, then signature, then mac. Only the first one
	 * that is present is kept, and crypto stays null if none is.
	 */
	@Override
	public final void onAuthenticationSucceeded( FingerprintManager.AuthenticationResult result ) {

		AuthHost host = this.host;

		CryptoHolder holder = FingerprintHelper.wrapCrypto( FingerprintHelper.getCryptoObject( result ) );
		// Throws NullPointerException here if host is null, before any result is built.
		host.getClass();
		BiometricPrompt.CryptoObject crypto = null;
		if ( holder != null ) {
			Cipher cipher = holder.cipher;
			if ( cipher != null ) {
				crypto = new BiometricPrompt.CryptoObject( cipher );
			} else {
				Signature signature = holder.signature;
				if ( signature != null ) {
					crypto = new BiometricPrompt.CryptoObject( signature );
				} else {
					Mac mac = holder.mac;
					if ( mac != null ) {
						crypto = new BiometricPrompt.CryptoObject( mac );
					}
				}
			}
		}

		t_2 authResult = new t_2( crypto, 2 );
		((d_2)((s_2)host.state).c).b( authResult );

	}

}
