package ex.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

/**
 * An ad platform: its units are named in the config slot given to init.
 */
public interface AD {

	/**
	 * units is this platform's slot of the config.
	 */
	void init(Context context, HashMap units);

	HashMap getUnit(String unitId);

	int getType(String unitId);

	boolean isAllow(String unitId);

	void load(String unitId);

	void preLoadAll();

	boolean getLoaded(String unitId);

	/** With check true it only tells whether the unit could be shown now. */
	boolean show(String unitId, boolean check, boolean force);

	/**
	 * Takes a name where the other methods take a unit id.
	 */
	boolean close(String name);

	View getViewBy(String unitId);

	RelativeLayout.LayoutParams getLayoutBy(String unitId);
}
