// Stand-in for the AIR runtime's Java API (the runtime supplies the real one on a device).
package com.adobe.fre;

import android.app.Activity;

import java.util.List;
import java.util.Map;

public abstract class FREContext {
	Activity activity;
	List<String[]> statusEvents;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/** Kept, in order, for the runtime that created this context. */
	public void dispatchStatusEventAsync(String code, String level) {
		statusEvents.add(new String[] {code, level});
	}
}
