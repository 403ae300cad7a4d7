// Stand-in for the AIR runtime's own part: it loads an extension on an Activity and calls its
// functions by name, as the runtime does for the ActionScript side.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class FRERuntime {
	private final FREExtension extension;
	private final FREContext context;
	/** Each status event dispatched on the context, in order: {code, level}. */
	public final List<String[]> statusEvents = new ArrayList<String[]>();

	/** extensionClass is the initializer class named in the extension's descriptor. */
	public FRERuntime(Activity activity, String extensionClass, String contextType) throws Exception {
		extension = (FREExtension) Class.forName(extensionClass).getDeclaredConstructor().newInstance();
		extension.initialize();
		context = extension.createContext(contextType);
		context.activity = activity;
		context.statusEvents = statusEvents;
	}

	/** Calls a function by name with String, Integer or Boolean arguments; returns its value or null. */
	public Object call(String function, Object... args) {
		FREObject[] wrapped = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			wrapped[i] = new FREObject(args[i]);
		}
		FREObject result = context.getFunctions().get(function).call(context, wrapped);
		return result == null ? null : result.value;
	}

	public void dispose() {
		context.dispose();
		extension.dispose();
	}
}
