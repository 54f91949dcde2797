package ex.view;

import android.os.Handler;
import android.os.Looper;

/**
 * The game view's handler on the main thread.
 */
public class MainViewUiHandler extends Handler {

	final MainViewCocos view;

	MainViewUiHandler(MainViewCocos view) {
		// Messages run on the UI thread whatever thread sends them.
		super(Looper.getMainLooper());
		this.view = view;
	}
}
