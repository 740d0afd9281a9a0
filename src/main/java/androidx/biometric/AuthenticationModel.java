/*
 * Shared state of one authentication, read by observers through LiveData. Listeners write into it
 * through updateValue, so a write from any thread reaches the LiveData on the main thread.
 */
package androidx.biometric;

import android.os.Looper;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

/**
 * The state of one authentication: awaitingResult while a result is awaited, the error and the
 * result, the help message and the pending failure. helpMessage and failurePending are created on
 * first use.
 */
public final class AuthenticationModel {

	public boolean awaitingResult;

	public final MutableLiveData<Pair<Integer, CharSequence>> error = new MutableLiveData<>();

	public final MutableLiveData<AuthenticationOutcome> result = new MutableLiveData<>();

	public MutableLiveData<CharSequence> helpMessage;

	public MutableLiveData<Boolean> failurePending;

	/**
	 * Sets the value at once on the main thread, and posts it to the main thread from any other.
	 */
	public static <T> void updateValue( MutableLiveData<T> liveData, T value ) {
		// setValue may only run on the main thread and takes effect before it returns; postValue
		// queues the value for the main thread, so a read right after a background write can still
		// see the old value.
		if ( Looper.myLooper() == Looper.getMainLooper() ) {
			liveData.setValue( value );
		} else {
			liveData.postValue( value );
		}
	}

}
