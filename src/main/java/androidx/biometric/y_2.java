package androidx.biometric;

import android.util.Pair;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Records the events on the a0_2 that a refers to, while that is still alive.
 */
public final class y_2 extends d_2 {

	public final Reference a;

	public y_2( a0_2 vm ) {
		this.a = new WeakReference<>( vm );
	}


	@Override
	public void a( int errorCode, CharSequence errString ) {
		a0_2 vm = (a0_2)this.a.get();
		if ( vm != null ) {
			a0_2.i( vm.error, Pair.create( errorCode, errString ) );
		}
	}


	@Override
	public void b( t_2 result ) {
		a0_2 vm = (a0_2)this.a.get();
		if ( vm != null ) {
			a0_2.i( vm.result, result );
		}
	}

}
