/*
 * Bridges framework fingerprint callbacks to the host's listener. Errors and successes go straight
 * to host.state.listener. Failures and help text are written into LiveData fields of the
 * AuthenticationModel that the listener holds through a Reference. On success, the framework
 * result's crypto object is rebuilt as a BiometricPrompt.CryptoObject, trying cipher, then
 * signature, then mac, and left null when none is present.
 */
package app.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

import androidx.biometric.AuthenticationModel;
import androidx.biometric.AuthenticationOutcome;
import androidx.biometric.BiometricPrompt;
import androidx.biometric.RecordingListener;
import androidx.lifecycle.MutableLiveData;

import host.AuthHost;

import java.lang.ref.Reference;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public final class AuthCallback extends FingerprintManager.AuthenticationCallback {

	/**
	 * Set once in the constructor; every callback reaches the listener through host.state.
	 */
	public final AuthHost host;

	public AuthCallback( AuthHost host ) {
		super();
		this.host = host;
	}


	@Override
	public final void onAuthenticationError( int errMsgId, CharSequence errString ) {
		// The error id and message are forwarded unchanged.
		this.host.state.listener.onError( errMsgId, errString );
	}


	/**
	 * Does nothing once the referenced model is cleared or its awaitingResult flag is false. The
	 * failurePending field is created on first use.
	 */
	@Override
	public final void onAuthenticationFailed() {
		// The cast assumes the listener is a RecordingListener; any other listener type throws
		// ClassCastException here.
		Reference<AuthenticationModel> ref = ((RecordingListener)this.host.state.listener).model;
		if ( ref.get() != null && ref.get().awaitingResult ) {
			AuthenticationModel model = ref.get();
			if ( model.failurePending == null ) {
				model.failurePending = new MutableLiveData<>();
			}

			// TRUE is posted on each failure, so repeated failures keep setting the same value.
			AuthenticationModel.updateValue( model.failurePending, Boolean.TRUE );
		}

	}


	/**
	 * Help text is dropped if the referenced model has been cleared. The helpMessage field is
	 * created on first use.
	 */
	@Override
	public final void onAuthenticationHelp( int helpMsgId, CharSequence helpString ) {
		// Same cast as in onAuthenticationFailed, but unlike that method no awaitingResult check
		// is made.
		Reference<AuthenticationModel> ref = ((RecordingListener)this.host.state.listener).model;
		if ( ref.get() != null ) {
			AuthenticationModel model = ref.get();
			if ( model.helpMessage == null ) {
				model.helpMessage = new MutableLiveData<>();
			}

			// Only helpString is stored; helpMsgId is not passed on.
			AuthenticationModel.updateValue( model.helpMessage, helpString );
		}
	}


	@Override
	public final void onAuthenticationSucceeded( FingerprintManager.AuthenticationResult result ) {

		// wrapCrypto returns null when the result carries no crypto object, so crypto then stays
		// null.
		CryptoHolder holder = FingerprintHelper.wrapCrypto( FingerprintHelper.getCryptoObject( result ) );
		BiometricPrompt.CryptoObject crypto = null;
		// The cipher, signature, mac order matches wrapCrypto, so the holder's single set field is
		// the one carried over.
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

		// crypto may be null here, for example when authentication ran without a crypto object.
		AuthenticationOutcome authResult = new AuthenticationOutcome( crypto, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC );
		this.host.state.listener.onSuccess( authResult );

	}

}
