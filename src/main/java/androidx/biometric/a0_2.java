package androidx.biometric;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

/**
 * The state of one authentication: n while a result is awaited, the error and the result, the
 * help text u and the pending failure v. u and v are created on first use.
 */
public final class a0_2 {

	public boolean n;

	public final MutableLiveData error = new MutableLiveData();

	public final MutableLiveData result = new MutableLiveData();

	public MutableLiveData u;

	public MutableLiveData v;

	/**
	 * Sets the value at once on the main thread, and posts it to the main thread from any other.
	 */
	public static void i( MutableLiveData liveData, Object value ) {
		if ( Looper.myLooper() == Looper.getMainLooper() ) {
			liveData.setValue( value );
		} else {
			liveData.postValue( value );
		}
	}

}
