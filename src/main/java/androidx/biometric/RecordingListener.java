/*
 * Adapts listener events into the model's LiveData, so observers see them as value changes.
 */
package androidx.biometric;

import android.util.Pair;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Records the events on the AuthenticationModel that model refers to, while that is still alive.
 */
public final class RecordingListener extends AuthenticationListener {

	public final Reference<AuthenticationModel> model;

	public RecordingListener( AuthenticationModel model ) {
		// Held weakly so that the listener does not keep the model alive; tests clear this
		// reference to stand for a collected model.
		this.model = new WeakReference<>( model );
	}


	@Override
	public void onError( int errorCode, CharSequence errString ) {
		AuthenticationModel model = this.model.get();
		// Once the model is gone, events are dropped without notice.
		if ( model != null ) {
			AuthenticationModel.updateValue( model.error, Pair.create( errorCode, errString ) );
		}
	}


	@Override
	public void onSuccess( AuthenticationOutcome result ) {
		AuthenticationModel model = this.model.get();
		if ( model != null ) {
			AuthenticationModel.updateValue( model.result, result );
		}
	}

}
