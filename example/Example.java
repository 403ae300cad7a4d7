import android.app.Activity;

import com.adobe.fre.FRERuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The example: does the AIR runtime's part for one call, on a Robolectric Activity. The extension
 * class is -Dextension, the call -Dcall=function,arg,... (true/false are booleans, whole numbers
 * ints, anything else a string; an argument may be empty).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FRERuntime runtime = new FRERuntime(activity, System.getProperty("extension"), "");
		String[] call = System.getProperty("call").split(",", -1);
		Object[] args = new Object[call.length - 1];
		for (int i = 1; i < call.length; i++) {
			String arg = call[i];
			args[i - 1] = arg.equals("true") || arg.equals("false") ? (Object) Boolean.valueOf(arg)
					: arg.matches("-?\\d+") ? (Object) Integer.valueOf(arg) : arg;
		}
		System.out.println("returned: " + runtime.call(call[0], args));
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		for (String[] event : runtime.statusEvents) {
			System.out.println("status event: " + event[0] + " " + event[1]);
		}
		runtime.dispose();
	}
}
