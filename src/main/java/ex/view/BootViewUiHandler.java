package ex.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Locale;

/**
 * Shows the boot's progress from any thread: 1 download progress (0~1) and 4 load lines in the
 * prompt, 2 an error, 3 the step dots.
 */
class BootViewUiHandler extends Handler {

	private final BootView view;

	BootViewUiHandler(BootView view) {
		// Bound to the main looper, so the views are only touched on the UI thread.
		super(Looper.getMainLooper());
		this.view = view;
	}

	public void updateBy(int what, Object value) {
		// Safe to call from any thread; the update runs later on the main thread.
		obtainMessage(what, value).sendToTarget();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				// obj must be a Double fraction: 0.4567 shows as "45.67%".
				view._textPrompt.setText(String.format(Locale.US, "%.2f%%", (Double) msg.obj * 100));
				break;
			case 2:
				view._textError.setText((String) msg.obj);
				break;
			case 3:
				view._textStep.setText((String) msg.obj);
				break;
			case 4:
				view._textPrompt.setText((String) msg.obj);
				break;
		}
	}
}
