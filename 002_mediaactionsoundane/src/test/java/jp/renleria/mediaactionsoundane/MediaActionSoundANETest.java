/*
 * Drives MediaActionSoundANE through FRERuntime, which loads the extension on a Robolectric
 * Activity and calls its "playSound" function by mode name. Each test gets a fresh runtime from
 * start, and stop disposes it. Play counts come from Robolectric's MediaActionSound shadow, and
 * the tests see sounds only after the UI looper has run delayed tasks.
 */
package jp.renleria.mediaactionsoundane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.media.MediaActionSound;

import com.adobe.fre.FRERuntime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaActionSound;

@RunWith(RobolectricTestRunner.class)
public class MediaActionSoundANETest {
	/**
	 * The first test calls every name here and expects every constant in SOUNDS played once, so
	 * the two arrays must list the same sounds.
	 */
	private static final String[] MODES = {
			"FOCUS_COMPLETE", "SHUTTER_CLICK", "START_VIDEO_RECORDING", "STOP_VIDEO_RECORDING"};
	private static final int[] SOUNDS = {
			MediaActionSound.FOCUS_COMPLETE, MediaActionSound.SHUTTER_CLICK,
			MediaActionSound.START_VIDEO_RECORDING, MediaActionSound.STOP_VIDEO_RECORDING};

	private FRERuntime runtime;

	@Before
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		runtime = new FRERuntime(activity, MediaActionSoundANE.class.getName(), "");
	}

	@After
	public void stop() {
		runtime.dispose();
	}

	@Test
	public void playSoundPlaysEachModeAfterTheDelay() {
		for (String mode : MODES) {
			assertEquals("playSound", runtime.call("playSound", mode));
		}
		// Still zero when call returns: the sound only plays once the delayed UI tasks below have
		// run.
		assertEquals(0, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		for (int sound : SOUNDS) {
			assertEquals(1, ShadowMediaActionSound.getPlayCount(sound));
		}
	}

	@Test
	@Config(shadows = CountingMediaActionSound.class)
	public void playSoundKeepsOnePlayerForEveryCall() {
		// Read after start has loaded the extension, so any player made during loading is already
		// counted and the four calls must add none.
		int made = CountingMediaActionSound.made;
		for (String mode : MODES) {
			runtime.call("playSound", mode);
		}
		assertEquals(made, CountingMediaActionSound.made);
	}

	/** Counts the players made; each is still made for real. */
	@Implements(MediaActionSound.class)
	public static class CountingMediaActionSound extends ShadowMediaActionSound {
		static int made;
		@RealObject
		MediaActionSound player;

		@Implementation
		protected void __constructor__() {
			made++;
			// Still builds the real player, so the inherited shadow keeps working.
			Shadow.invokeConstructor(MediaActionSound.class, player);
		}
	}

	@Test
	public void unknownModePlaysNothingAndMissingArgumentReturnsNull() {
		assertEquals("playSound", runtime.call("playSound", "NO_SUCH_SOUND"));
		// With no argument the function returns null instead of its name.
		assertNull(runtime.call("playSound"));
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		for (int sound : SOUNDS) {
			assertEquals(0, ShadowMediaActionSound.getPlayCount(sound));
		}
	}
}
