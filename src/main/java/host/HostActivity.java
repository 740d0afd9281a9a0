/*
 * Launcher activity that adds the web fragment once and passes permission results on to it,
 * because those results arrive at the activity and not at the fragment.
 */
package host;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.location.MainWebFragment;

/**
 * The launcher activity: shows MainWebFragment and hands it the permission answers, which
 * ActivityCompat.requestPermissions brings to the activity.
 */
public final class HostActivity extends AppCompatActivity {

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Only on a fresh start: after recreation the fragment manager restores the fragment, so
		// adding it again would stack a second one.
		if ( savedInstanceState == null ) {
			this.getFragmentManager().beginTransaction().add( android.R.id.content, new MainWebFragment() ).commit();
		}
	}


	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );
		// The cast relies on onCreate, or a restore, having put MainWebFragment in the content
		// container; anything else there throws here.
		MainWebFragment fragment = (MainWebFragment) this.getFragmentManager().findFragmentById( android.R.id.content );
		fragment.onRequestPermissionsResult( requestCode, permissions, grantResults );
	}

}
