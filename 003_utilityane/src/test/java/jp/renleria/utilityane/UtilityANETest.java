/*
 * Tests UtilityANE's functions through FRERuntime, which loads the extension on a fresh
 * Robolectric Activity built in start and disposed in stop. Each function is called by name with
 * String, Integer or Boolean arguments. Most return their own name on success, and all return null
 * when an argument is missing or of the wrong type. Effects are read back from Robolectric shadows
 * and from runtime.statusEvents. The helpers writeImage, addSendActivity and save prepare an image
 * file, share targets and one complete save through the chooser dialog.
 */
package jp.renleria.utilityane;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.adobe.fre.FRERuntime;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class UtilityANETest {
	private Activity activity;
	private FRERuntime runtime;

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		runtime = new FRERuntime(activity, UtilityANE.class.getName(), "");
	}

	@After
	public void stop() {
		runtime.dispose();
	}

	@Test
	public void sayHello() {
		assertEquals("Hello ANE.", runtime.call("sayHello"));
	}

	@Test
	public void toneForcesTheRingerNormalAndSetsItBack() {
		AudioManager audio = activity.getSystemService(AudioManager.class);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// With the ringer silent, the call switches it to normal at once, and a delayed UI task
		// puts it back to silent.
		assertEquals("tone", runtime.call("tone", "TONE_PROP_BEEP", true));
		assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

		// An unknown tone name still returns "tone" but plays nothing, so the played list keeps
		// only the beep.
		assertEquals("tone", runtime.call("tone", "NO_SUCH_TONE", false));
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
	}

	@Test
	public void vibrate() {
		assertEquals("vibrate", runtime.call("vibrate", 300));
		// The int argument is the vibration length in milliseconds.
		assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void showToastReplacesTheToastBefore() {
		assertEquals("showToast", runtime.call("showToast", "first", "LENGTH_LONG"));
		Toast first = ShadowToast.getLatestToast();
		assertEquals(Toast.LENGTH_LONG, first.getDuration());
		// Any duration name other than LENGTH_LONG gives LENGTH_SHORT, and showing a new toast
		// cancels the one before.
		runtime.call("showToast", "second", "OTHER");
		assertTrue(shadowOf(first).isCancelled());
		assertEquals("second", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void packageQueries() {
		PackageInfo info = new PackageInfo();
		info.packageName = "jp.example.installed";
		info.versionCode = 7;
		info.versionName = "1.2";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// Installed in the shadow package manager so the three queries below find it by package
		// name.
		shadowOf(activity.getPackageManager()).installPackage(info);

		assertEquals(true, runtime.call("checkApplication", "jp.example.installed"));
		assertEquals(7, runtime.call("getVersionCode", "jp.example.installed"));
		assertEquals("1.2", runtime.call("getVersionName", "jp.example.installed"));
		// For an unknown package the queries give false, 0 and an empty string, not null.
		assertEquals(false, runtime.call("checkApplication", "jp.example.missing"));
		assertEquals(0, runtime.call("getVersionCode", "jp.example.missing"));
		assertEquals("", runtime.call("getVersionName", "jp.example.missing"));
	}

	@Test
	public void throwIntentSendsTheImage() {
		assertEquals("throwIntent", runtime.call("throwIntent", "/sdcard/a.jpg"));
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/*", sent.getType());
		// The path argument is sent as a file Uri in EXTRA_STREAM.
		assertEquals(Uri.fromFile(new File("/sdcard/a.jpg")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void throwIntentExSavesTheImage() throws Exception {
		String image = writeImage();
		addSendActivity("jp.example.beta", "Beta");
		addSendActivity("jp.example.alpha", "Alpha");
		// Arguments are the image path, dialog title, share text, save path under external storage
		// and the label of the save entry.
		assertEquals("throwIntentEx", runtime.call("throwIntentEx", image, "Share", "text", "/saved.jpg", "Save"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Share", shadowOf(dialog).getTitle());
		// The save entry comes first, then the share targets; Alpha is listed before Beta even
		// though Beta was added first.
		assertArrayEquals(new String[] {"Save", "Alpha", "Beta"}, labels(dialog.getListView().getAdapter()));

		// Item 0 is the save entry; idling the main looper lets the click's work finish before the
		// file is checked.
		shadowOf(dialog).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		String saved = Environment.getExternalStorageDirectory().getPath() + "/saved.jpg";
		assertTrue(new File(saved).length() > 0);
		// The saved file is also recorded in MediaStore's external images table with its absolute
		// path in the DATA column.
		ShadowContentResolver.InsertStatement insert =
				shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		assertEquals(saved, insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
		// A successful save dispatches one status event with code "save" and level "result".
		assertEvents(new String[] {"save", "result"});
	}

	@Test
	public void throwIntentExSavesIntoNewFoldersOverTheOldFile() throws Exception {
		String image = writeImage();
		File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/app/saved.jpg");
		// The Pictures/app folders don't exist yet, so the first save must create them.
		save(image, "/Pictures/app/saved.jpg");
		long length = saved.length();
		assertTrue(length > 0);
		save(image, "/Pictures/app/saved.jpg");
		// Saving the same image to the same path again gives the same length, and each save
		// reports its own event.
		assertEquals(length, saved.length());
		assertEvents(new String[] {"save", "result"}, new String[] {"save", "result"});
	}

	@Test
	public void throwIntentExSendsNoSaveEventWhenTheWriteFails() throws Exception {
		// A plain file named "taken" stops a folder of that name from being created, so the write
		// fails.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "taken").createNewFile());
		save(writeImage(), "/taken/saved.jpg");
		// A failed save dispatches no status event at all.
		assertEvents();
	}

	@Test
	public void throwIntentExSendsToThePickedApp() throws Exception {
		String image = writeImage();
		addSendActivity("jp.example.alpha", "Alpha");
		// An empty save path leaves no save entry, so the list holds only the share targets.
		assertEquals("throwIntentEx", runtime.call("throwIntentEx", image, "Share", "text", "", "Save"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new String[] {"Alpha"}, labels(dialog.getListView().getAdapter()));

		shadowOf(dialog).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		// The intent targets the picked activity's package and class, and the share text fills the
		// title, subject and text extras.
		assertEquals(new ComponentName("jp.example.alpha", "jp.example.alpha.Send"), sent.getComponent());
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(Uri.fromFile(new File(image)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("text", sent.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("text", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("text", sent.getStringExtra(Intent.EXTRA_TEXT));
		// Here the event code is the package name of the picked app.
		assertEvents(new String[] {"jp.example.alpha", "result"});
	}

	@Test
	public void throwIntentToSendsToTheComponent() {
		// Arguments are the package, activity class, image path and the name of a boolean extra
		// set to true.
		assertEquals("throwIntentTo", runtime.call("throwIntentTo", "jp.example.alpha", "jp.example.alpha.Send", "/sdcard/a.jpg", "fromApp"));
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName("jp.example.alpha", "jp.example.alpha.Send"), sent.getComponent());
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/a.jpg")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(sent.getBooleanExtra("fromApp", false));

		runtime.call("throwIntentTo", "jp.example.alpha", "jp.example.alpha.Send", "", "");
		// With an empty path and an empty extra name the intent carries no extras.
		assertNull(shadowOf(activity).getNextStartedActivity().getExtras());
	}

	@Test
	public void changeModeGrantsToEveryone() throws Exception {
		File file = File.createTempFile("mode", ".txt");
		// Each call adds one permission for owner, group and others without clearing earlier ones,
		// so r, w and x together give rwxrwxrwx.
		Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("---------"));
		assertEquals("changeMode", runtime.call("changeMode", file.getPath(), "r"));
		runtime.call("changeMode", file.getPath(), "w");
		runtime.call("changeMode", file.getPath(), "x");
		Set<PosixFilePermission> granted = Files.getPosixFilePermissions(file.toPath());
		assertEquals(PosixFilePermissions.fromString("rwxrwxrwx"), granted);
		// A path that doesn't exist makes the call return null.
		assertNull(runtime.call("changeMode", file.getPath() + ".missing", "r"));
	}

	@Test
	public void missingOrWrongArgumentsReturnNull() {
		// Each call is one argument short or passes one of the wrong type; the last check shows
		// none of them showed a toast.
		assertNull(runtime.call("tone", "TONE_PROP_BEEP"));
		assertNull(runtime.call("vibrate", "300"));
		assertNull(runtime.call("showToast", "message"));
		assertNull(runtime.call("checkApplication", 1));
		assertNull(runtime.call("getVersionCode"));
		assertNull(runtime.call("getVersionName", true));
		assertNull(runtime.call("throwIntent"));
		assertNull(runtime.call("throwIntentEx", "/sdcard/a.jpg", "Share", "text", "/saved.jpg"));
		assertNull(runtime.call("throwIntentTo", "jp.example.alpha", "jp.example.alpha.Send", "/sdcard/a.jpg"));
		assertNull(runtime.call("changeMode", "/sdcard/a.jpg"));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	private String writeImage() throws Exception {
		File file = new File(activity.getFilesDir(), "image.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A real 4x4 PNG, so a save has image data to write and the saved file is not empty.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/**
	 * Runs one full save; item 0 is the save entry because the path is not empty.
	 */
	private void save(String image, String path) {
		runtime.call("throwIntentEx", image, "Share", "text", path, "Save");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
	}

	private void addSendActivity(String packageName, String label) {
		ResolveInfo info = new ResolveInfo();
		info.nonLocalizedLabel = label;
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Send";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		shadowOf(activity.getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), info);
	}

	private static String[] labels(ListAdapter adapter) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Reads each entry's text through toString for comparison with the expected labels.
			labels.add(adapter.getItem(i).toString());
		}
		return labels.toArray(new String[0]);
	}

	private void assertEvents(String[]... events) {
		// The count must match exactly, so any extra event fails the test, such as one sent after
		// a failed write.
		assertEquals(events.length, runtime.statusEvents.size());
		for (int i = 0; i < events.length; i++) {
			assertArrayEquals(events[i], runtime.statusEvents.get(i));
		}
	}
}
