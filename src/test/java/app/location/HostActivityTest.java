/*
 * Starts the app from its manifest launcher intent, which must resolve to HostActivity, and takes
 * the WebView from the fragment in the content container together with the bridge it registered.
 * Each test then acts as the page on the clients and the bridge, as the system by calling
 * onRequestPermissionsResult on the activity, and as the user on dialogs and the platform
 * BiometricPrompt shadow. State shows up in started intents, requested permissions, the
 * geolocation callback's answers, the shared preferences token and the last JavaScript evaluated.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import host.HostActivity;
import ir.mapra.gpsplatform.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import util.Utils;

/**
 * What the page does, run from HostActivity launched as the manifest declares it; the test plays
 * the page (the calls on the clients and the bridge), the system and the user.
 */
@RunWith( RobolectricTestRunner.class )
public class HostActivityTest {

	/**
	 * The only permission the geolocation flow asks for.
	 */
	private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

	private Activity activity;
	private WebView webView;
	private ShadowWebView page;
	private JsBridge bridge;
	/**
	 * Every allow value the fragment hands the geolocation callback, in order, so a missing or
	 * doubled answer shows up in the list comparisons.
	 */
	private final List<Boolean> answers = new ArrayList<>();
	private final GeolocationPermissions.Callback callback = ( origin, allow, retain ) -> this.answers.add( allow );

	@Before
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Taking the activity from the manifest rather than naming it also checks that the
		// launcher entry points at HostActivity.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
		Class<? extends Activity> type = Class.forName( launcher.getComponent().getClassName() ).asSubclass( Activity.class );
		// setup() runs create, start and resume, so onCreate has added the fragment, which has
		// loaded the page, before any test begins.
		this.activity = Robolectric.buildActivity( type, launcher ).setup().get();
		// The fragment sits in android.R.id.content because HostActivity adds it there.
		this.webView = ((MainWebFragment) this.activity.getFragmentManager().findFragmentById( android.R.id.content )).getWebView();
		this.page = shadowOf( this.webView );
		// Fetched by the name the fragment registers it under; a different name gives null, and a
		// different type fails the cast.
		this.bridge = (JsBridge) this.page.getJavascriptInterface( "appInterface" );
	}


	@Test
	public void startLoadsThePageWithClientsAndBridge() {
		assertTrue( this.activity instanceof HostActivity );
		assertTrue( this.page.getWebViewClient() instanceof AppWebViewClient );
		assertTrue( this.page.getWebChromeClient() instanceof LocationChromeClient );
		assertNotNull( this.bridge );
		assertTrue( this.webView.getSettings().getJavaScriptEnabled() );
		assertTrue( this.webView.getSettings().getDomStorageEnabled() );
		assertTrue( this.webView.getSettings().supportMultipleWindows() );
		// The start page the fragment loads at startup.
		assertEquals( "https://webapp.example", this.page.getLastLoadedUrl() );
		System.out.println( this.activity.getClass().getName() + " loaded " + this.page.getLastLoadedUrl() );
	}


	@Test
	public void telLinksOpenTheDialerOtherLinksLoad() {
		AppWebViewClient client = (AppWebViewClient) this.page.getWebViewClient();
		// The string overload: a tel: link is consumed and opens the dialer with the same URI.
		assertTrue( client.shouldOverrideUrlLoading( this.webView, "tel:+98123" ) );
		assertStarted( Intent.ACTION_DIAL, "tel:+98123" );
		assertTrue( client.shouldOverrideUrlLoading( this.webView, request( "tel:021" ) ) );
		assertStarted( Intent.ACTION_DIAL, "tel:021" );

		// Ordinary links are not consumed, so the WebView loads them itself, and the same holds
		// for a null request.
		assertFalse( client.shouldOverrideUrlLoading( this.webView, "https://webapp.example/map" ) );
		assertFalse( client.shouldOverrideUrlLoading( this.webView, request( "https://webapp.example/map" ) ) );
		assertFalse( client.shouldOverrideUrlLoading( this.webView, (WebResourceRequest) null ) );
		// getNextStartedActivity removes each intent it returns, so null here means nothing was
		// started beyond the two dialer intents.
		assertNull( shadowOf( this.activity ).getNextStartedActivity() );
	}


	@Test
	public void newWindowsOpenLinksOrGetAWebView() {
		LocationChromeClient chrome = (LocationChromeClient) this.page.getWebChromeClient();
		// When the touched element is a link, its URL opens in an outside app and no new WebView
		// is made.
		this.page.setHitTestResult( ShadowWebView.createHitTestResult( WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://other.example/" ) );
		assertTrue( chrome.onCreateWindow( this.webView, false, true, Message.obtain() ) );
		assertStarted( Intent.ACTION_VIEW, "https://other.example/" );

		// With no link under the touch, the client creates a new WebView, puts it into the
		// transport, and sends the message back.
		this.page.setHitTestResult( ShadowWebView.createHitTestResult( WebView.HitTestResult.UNKNOWN_TYPE, null ) );
		List<Message> sent = new ArrayList<>();
		// Catches that message so the test can count it.
		Handler page = new Handler( Looper.getMainLooper(), message -> sent.add( message ) );
		WebView.WebViewTransport transport = this.webView.new WebViewTransport();
		assertTrue( chrome.onCreateWindow( this.webView, false, false, page.obtainMessage( 0, transport ) ) );
		// The message reaches the handler only when the main looper runs.
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( 1, sent.size() );
		assertNull( shadowOf( this.activity ).getNextStartedActivity() );
		WebView window = transport.getWebView();
		// The popup WebView's client sends every URL to an outside app and consumes the load.
		assertTrue( shadowOf( window ).getWebViewClient().shouldOverrideUrlLoading( window, "https://popup.example/" ) );
		assertStarted( Intent.ACTION_VIEW, "https://popup.example/" );
	}


	@Test
	public void locationAlreadyGrantedIsAllowedAtOnce() {
		shadowOf( this.activity.getApplication() ).grantPermissions( LOCATION );
		this.page.getWebChromeClient().onGeolocationPermissionsShowPrompt( "https://webapp.example", this.callback );
		// Already granted: allowed at once, with exactly one answer and no permission request.
		assertEquals( List.of( true ), this.answers );
		assertNull( shadowOf( this.activity ).getLastRequestedPermission() );
	}


	@Test
	public void locationRationaleDialogAsksOnOkAndTheAnswerArrivesOnce() {
		shadowOf( this.activity.getPackageManager() ).setShouldShowRequestPermissionRationale( LOCATION, true );
		this.page.getWebChromeClient().onGeolocationPermissionsShowPrompt( "https://webapp.example", this.callback );
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// With a rationale wanted, a dialog shows the rationale string first, and nothing is
		// requested until the user agrees.
		assertEquals( this.activity.getString( R.string.permission_location_rationale ), ((TextView) dialog.findViewById( android.R.id.message )).getText().toString() );
		assertNull( shadowOf( this.activity ).getLastRequestedPermission() );

		dialog.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		// The dialog's button handling goes through the main looper, so idle lets it finish before
		// the request is checked.
		shadowOf( Looper.getMainLooper() ).idle();
		assertLocationAsked();
		answer( PackageManager.PERMISSION_GRANTED );
		// A second answer must not call the callback again, so the answers list still holds one
		// true.
		answer( PackageManager.PERMISSION_GRANTED );
		assertEquals( List.of( true ), this.answers );
	}


	@Test
	public void locationAskedAtOnceDeniedOrEmptyIsADenial() {
		this.page.getWebChromeClient().onGeolocationPermissionsShowPrompt( "https://webapp.example", this.callback );
		// With no rationale wanted, there is no dialog and the request goes out at once.
		assertNull( ShadowDialog.getLatestDialog() );
		assertLocationAsked();
		answer( PackageManager.PERMISSION_DENIED );

		this.page.getWebChromeClient().onGeolocationPermissionsShowPrompt( "https://webapp.example", this.callback );
		// Empty arrays, as for a request that was cancelled, also count as a denial.
		answer();
		assertEquals( List.of( false, false ), this.answers );
	}


	@Test
	public void loginSavesTheTokenAndLogoutRemovesIt() {
		this.bridge.postMessage( "login" );
		// "login" without a colon and token saves nothing.
		assertNull( token() );
		this.bridge.postMessage( "login:abc" );
		assertEquals( "abc", token() );

		this.bridge.postMessage( "logout" );
		assertNull( token() );
		// With no token saved, "authentication" shows no prompt.
		this.bridge.postMessage( "authentication" );
		// Runs whatever the bridge posted to the main looper before the prompt is checked.
		shadowOf( Looper.getMainLooper() ).idle();
		assertNull( ShadowBiometricPrompt.getCurrentPrompt() );
	}


	@Test
	public void biometricSuccessHandsTheTokenToThePageAndErrorsNothing() {
		this.bridge.postMessage( "authentication" );
		shadowOf( Looper.getMainLooper() ).idle();
		// No token has been saved yet, so no prompt appears.
		assertNull( ShadowBiometricPrompt.getCurrentPrompt() );

		// The token holds a double quote, to check how it is escaped in the script.
		this.bridge.postMessage( "login:a\"b" );
		this.bridge.postMessage( "authentication" );
		shadowOf( Looper.getMainLooper() ).idle();
		BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
		assertEquals( this.activity.getString( R.string.biometric_title ), prompt.getTitle() );
		assertEquals( this.activity.getString( R.string.biometric_cancel ), prompt.getNegativeButtonText() );
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		shadowOf( Looper.getMainLooper() ).idle();
		// The token goes to the page as an escaped JavaScript string, a"b becoming "a\"b", behind
		// a check that handleLoginToken exists.
		assertEquals( "handleLoginToken && handleLoginToken(\"a\\\"b\")", this.page.getLastEvaluatedJavascript() );

		// Resets the last evaluated script to an empty one, so the error case can show that no new
		// script ran.
		this.webView.evaluateJavascript( "", null );
		this.bridge.postMessage( "authentication" );
		shadowOf( Looper.getMainLooper() ).idle();
		ShadowBiometricPrompt.authenticateCurrentSessionWithError( BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Canceled" );
		shadowOf( Looper.getMainLooper() ).idle();
		// A cancelled prompt runs no script on the page.
		assertEquals( "", this.page.getLastEvaluatedJavascript() );
	}


	@Test
	public void exitFinishesTheActivity() {
		this.bridge.postMessage( "exit" );
		// "exit" finishes the hosting activity.
		assertTrue( this.activity.isFinishing() );
	}


	private String token() {
		// null when no token is saved under the key the bridge uses.
		return Utils.getPrefs( this.activity ).getString( "managerToken", null );
	}


	private void assertStarted( String action, String uri ) {
		// Removes the intent from the queue, so a later call checks the next one.
		Intent intent = shadowOf( this.activity ).getNextStartedActivity();
		assertEquals( action, intent.getAction() );
		assertEquals( Uri.parse( uri ), intent.getData() );
	}


	private void assertLocationAsked() {
		ShadowActivity.PermissionsRequest request = shadowOf( this.activity ).getLastRequestedPermission();
		assertEquals( MainWebFragment.LOCATION_PERMISSION_REQ_CODE, request.requestCode );
		// Exactly one permission, location, under the fragment's request code.
		assertEquals( List.of( LOCATION ), List.of( request.requestedPermissions ) );
	}


	/** The system's answer to the permission request, as it reaches the activity. */
	private void answer( int... results ) {
		// An empty results array gets an empty permissions array, as for a cancelled request;
		// otherwise only location is answered.
		String[] permissions = results.length == 0 ? new String[0] : new String[]{LOCATION};
		// Goes through the activity, so HostActivity's forwarding to the fragment is exercised
		// too.
		this.activity.onRequestPermissionsResult( MainWebFragment.LOCATION_PERMISSION_REQ_CODE, permissions, results );
	}


	private static WebResourceRequest request( String url ) {
		// A fixed main-frame GET with a gesture and no headers; only the URL varies between calls.
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse( url ); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Map.of(); }
		};
	}

}
