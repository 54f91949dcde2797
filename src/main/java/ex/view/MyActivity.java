package ex.view;

import android.app.Activity;

import app.AppState;

/**
 * An activity of the app, with the state of the current boot.
 */
public class MyActivity extends Activity {

	/**
	 * LinkView sets it from App.ins().g in onCreate.
	 */
	public AppState _g;
}
