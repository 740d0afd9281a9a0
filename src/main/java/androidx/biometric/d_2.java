package androidx.biometric;

/**
 * Listener for authentication events: a takes an error, b a success.
 */
public abstract class d_2 {

	public abstract void a( int errorCode, CharSequence errString );

	public abstract void b( t_2 result );

}
