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

import androidx.biometric.a0_2;
import androidx.biometric.s_2;
import androidx.biometric.t_2;
import androidx.biometric.y_2;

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

	private final a0_2 state = new a0_2();

	private final y_2 listener = new y_2( this.state );

	private final AuthCallback callback = new AuthCallback( new AuthHost( new s_2( this.listener ) ) );

	@Test
	public void managerOnlyWithTheFeatureAndChecksAnswerFromIt() {
		shadowOf( this.context.getPackageManager() ).setSystemFeature( PackageManager.FEATURE_FINGERPRINT, false );
		assertNull( FingerprintHelper.getFingerprintManager( this.context ) );

		FingerprintManager manager = manager();
		shadow( manager ).setIsHardwareDetected( true );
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
		this.state.n = true;
		authenticate( manager, new CryptoHolder( cipher ) );
		shadow( manager ).authenticationFails();
		assertEquals( Boolean.TRUE, this.state.v.getValue() );
		this.callback.onAuthenticationHelp( 1, "Move your finger" );
		assertEquals( "Move your finger", this.state.u.getValue() );
		this.callback.onAuthenticationError( 5, "Canceled" );
		assertEquals( Pair.create( 5, "Canceled" ), this.state.error.getValue() );

		shadow( manager ).authenticationSucceeds();
		t_2 result = (t_2) this.state.result.getValue();
		assertEquals( 2, result.type );
		assertSame( cipher, result.crypto.getCipher() );
	}


	@Test
	public void successKeepsSignatureOrMacOrNoCrypto() throws Exception {
		FingerprintManager manager = manager();
		Signature signature = Signature.getInstance( "SHA256withRSA" );
		authenticate( manager, new CryptoHolder( signature ) );
		shadow( manager ).authenticationSucceeds();
		t_2 result = (t_2) this.state.result.getValue();
		assertSame( signature, result.crypto.getSignature() );
		assertNull( result.crypto.getCipher() );

		Mac mac = Mac.getInstance( "HmacSHA256" );
		authenticate( manager, new CryptoHolder( mac ) );
		shadow( manager ).authenticationSucceeds();
		assertSame( mac, ((t_2) this.state.result.getValue()).crypto.getMac() );

		authenticate( manager, null );
		shadow( manager ).authenticationSucceeds();
		assertNull( ((t_2) this.state.result.getValue()).crypto );
		assertNull( FingerprintHelper.unwrapCrypto( null ) );
		assertNull( FingerprintHelper.wrapCrypto( null ) );
	}


	@Test
	public void failureAndHelpAreDroppedWhenNotAwaitedOrCleared() {
		this.callback.onAuthenticationFailed();
		assertNull( this.state.v );

		this.state.n = true;
		this.listener.a.clear();
		this.callback.onAuthenticationFailed();
		this.callback.onAuthenticationHelp( 1, "Move your finger" );
		assertNull( this.state.v );
		assertNull( this.state.u );
	}


	private FingerprintManager manager() {
		shadowOf( this.context.getPackageManager() ).setSystemFeature( PackageManager.FEATURE_FINGERPRINT, true );
		return FingerprintHelper.getFingerprintManager( this.context );
	}


	private static ShadowFingerprintManager shadow( FingerprintManager manager ) {
		return Shadow.extract( manager );
	}


	private void authenticate( FingerprintManager manager, CryptoHolder holder ) {
		FingerprintHelper.authenticate( manager, FingerprintHelper.unwrapCrypto( holder ), new CancellationSignal(), 0, this.callback, null );
	}

}
