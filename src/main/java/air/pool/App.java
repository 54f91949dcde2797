package air.pool;

import android.app.Activity;
import android.app.Application;

import app.AppState;

import java.util.ArrayList;

/**
 * The application: holds the state of the current boot and the activities that exit closes.
 */
public class App extends Application {

	/**
	 * Set in onCreate; ins() returns null before the Application has been created.
	 */
	private static App ins;

	public AppState g;
	public Activity currentActivity;
	public int wantExitCount = 0;
	public String LinkViewCall2Param;

	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	public static App ins() {
		return ins;
	}

	public static void setIns(App app) {
		ins = app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setIns(this);
	}

	/** Each boot starts from a fresh state. */
	public void init() {
		// Replaces the whole state, so nothing from an earlier boot carries over.
		g = new AppState();
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Finishes every activity the app opened. */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Activities leave the list only here, so a finished one stays listed until exit.
		activities.clear();
	}
}
