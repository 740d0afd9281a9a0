/*
 * Robolectric test of the fingerprint path: FingerprintHelper starts an authentication with
 * AuthCallback, and the shadow FingerprintManager fires events into it. The callback forwards them
 * through AuthHost and AuthenticationState to a RecordingListener, so the assertions read the
 * model's LiveData. It also checks when failure and help are dropped, and how CryptoHolder is
 * turned into the result's crypto object.
 */
package app.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.util.Pair;

import androidx.biometric.AuthenticationModel;
import androidx.biometric.AuthenticationOutcome;
import androidx.biometric.AuthenticationState;
import androidx.biometric.BiometricPrompt;
import androidx.biometric.RecordingListener;

import host.AuthHost;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith( RobolectricTestRunner.class )
public class FingerprintHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Kept in a field so that the listener's weak reference stays reachable for the whole test.
	 */
	private final AuthenticationModel model = new AuthenticationModel();

	private final RecordingListener listener = new RecordingListener( this.model );

	/**
	 * The chain goes from callback to host to state to listener to model; events fired on the
	 * callback end up in model's LiveData.
	 */
	private final AuthCallback callback = new AuthCallback( new AuthHost( new AuthenticationState( this.listener ) ) );

	@Test
	public void managerOnlyWithTheFeatureAndChecksAnswerFromIt() {
		// With the fingerprint feature off, no manager is returned.
		shadowOf( this.context.getPackageManager() ).setSystemFeature( PackageManager.FEATURE_FINGERPRINT, false );
		assertNull( FingerprintHelper.getFingerprintManager( this.context ) );

		// manager() switches the feature on first, so a manager is returned; the two checks below
		// then just follow the shadow's values.
		FingerprintManager manager = manager();
		shadow( manager ).setIsHardwareDetected( true );
		// One enrolled fingerprint makes hasEnrolledFingerprints true, and 0 below makes it false.
		shadow( manager ).setDefaultFingerprints( 1 );
		assertTrue( FingerprintHelper.isHardwareDetected( manager ) );
		assertTrue( FingerprintHelper.hasEnrolledFingerprints( manager ) );
		shadow( manager ).setIsHardwareDetected( false );
		shadow( manager ).setDefaultFingerprints( 0 );
		assertFalse( FingerprintHelper.isHardwareDetected( manager ) );
		assertFalse( FingerprintHelper.hasEnrolledFingerprints( manager ) );
	}


	@Test
	public void authenticationEventsReachTheHostState() throws Exception {
		FingerprintManager manager = manager();
		Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
		// Set before the failure: the last test shows that a failure is dropped while
		// awaitingResult is false.
		this.model.awaitingResult = true;
		authenticate( manager, new CryptoHolder( cipher ) );
		shadow( manager ).authenticationFails();
		// failurePending starts null and is created by the first failure; the test runs on the
		// main looper, so updateValue sets the value at once and getValue sees it.
		assertEquals( Boolean.TRUE, this.model.failurePending.getValue() );
		this.callback.onAuthenticationHelp( 1, "Move your finger" );
		assertEquals( "Move your finger", this.model.helpMessage.getValue() );
		// The error is stored as a Pair of code and message, which is why the equality check uses
		// Pair.create.
		this.callback.onAuthenticationError( 5, "Canceled" );
		assertEquals( Pair.create( 5, "Canceled" ), this.model.error.getValue() );

		shadow( manager ).authenticationSucceeds();
		AuthenticationOutcome result = this.model.result.getValue();
		// The fingerprint path always reports the biometric result type.
		assertEquals( BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC, result.type );
		// The cipher passed in comes back as the same instance inside the result's crypto object.
		assertSame( cipher, result.crypto.getCipher() );
	}


	@Test
	public void successKeepsSignatureOrMacOrNoCrypto() throws Exception {
		FingerprintManager manager = manager();
		Signature signature = Signature.getInstance( "SHA256withRSA" );
		authenticate( manager, new CryptoHolder( signature ) );
		shadow( manager ).authenticationSucceeds();
		AuthenticationOutcome result = this.model.result.getValue();
		assertSame( signature, result.crypto.getSignature() );
		// Only the signature is set; the cipher slot is null.
		assertNull( result.crypto.getCipher() );

		Mac mac = Mac.getInstance( "HmacSHA256" );
		authenticate( manager, new CryptoHolder( mac ) );
		shadow( manager ).authenticationSucceeds();
		assertSame( mac, this.model.result.getValue().crypto.getMac() );

		// A null holder unwraps to null crypto, and the result then carries null crypto.
		authenticate( manager, null );
		shadow( manager ).authenticationSucceeds();
		assertNull( this.model.result.getValue().crypto );
		assertNull( FingerprintHelper.unwrapCrypto( null ) );
		assertNull( FingerprintHelper.wrapCrypto( null ) );
	}


	@Test
	public void failureAndHelpAreDroppedWhenNotAwaitedOrCleared() {
		this.callback.onAuthenticationFailed();
		// Not awaited, so the failure is dropped and failurePending is never even created.
		assertNull( this.model.failurePending );

		this.model.awaitingResult = true;
		// Clearing the weak reference stands for a collected model: even while a result is
		// awaited, failure and help then go nowhere.
		this.listener.model.clear();
		this.callback.onAuthenticationFailed();
		this.callback.onAuthenticationHelp( 1, "Move your finger" );
		assertNull( this.model.failurePending );
		assertNull( this.model.helpMessage );
	}


	private FingerprintManager manager() {
		// Turns the feature on each time, since each test starts from the default package manager
		// state.
		shadowOf( this.context.getPackageManager() ).setSystemFeature( PackageManager.FEATURE_FINGERPRINT, true );
		return FingerprintHelper.getFingerprintManager( this.context );
	}


	private static ShadowFingerprintManager shadow( FingerprintManager manager ) {
		return Shadow.extract( manager );
	}


	private void authenticate( FingerprintManager manager, CryptoHolder holder ) {
		// Flags 0 and a null handler; a fresh CancellationSignal for each call, and unwrapCrypto
		// turns the holder into the crypto type that authenticate takes.
		FingerprintHelper.authenticate( manager, FingerprintHelper.unwrapCrypto( holder ), new CancellationSignal(), 0, this.callback, null );
	}

}
