/*
 * Robolectric tests of the launcher screen. launch resolves the app's launch intent, asserts it
 * targets SoundRecorder and builds that activity through setup. The main test walks the whole
 * flow: the permission request, a stop click with nothing recording, a timed record and stop, then
 * the intent handed to ResultActivity, which is started and run to a shown point with
 * ResultActivityTest's helpers.
 */
package com.syvetia.polygraph;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class SoundRecorderTest
{
	private static SoundRecorder launch()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the manifest's launcher activity is not SoundRecorder.
		assertEquals(SoundRecorder.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SoundRecorder.class, intent).setup().get();
	}

	@Test
	public void launcherRecordsAndHandsRecordingToResult()
	{
		SoundRecorder a = launch();
		// The permission is not granted by default, so onCreate must ask for it.
		assertArrayEquals(new String[] { RECORD_AUDIO }, shadowOf(a).getLastRequestedPermission().requestedPermissions);
		// Drains any activity already started so the null check below sees only the stop click.
		shadowOf(a).getNextStartedActivity();
		a.findViewById(R.id.stopButton).performClick();
		// Stop before record starts nothing, because mRecorder is still null.
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.recordButton).performClick();
		// Robolectric's SystemClock.sleep advances the simulated clock, so 3400 ms truncates to a
		// length of 3.
		SystemClock.sleep(3400);
		a.findViewById(R.id.stopButton).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		Intent intent = started.intent;
		assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
		// The recording path must lie inside the app's files directory.
		assertTrue(intent.getStringExtra("file").startsWith(a.getFilesDir().getPath() + "/"));
		assertEquals(3, intent.getIntExtra("length", 0));

		// This class has no setUp, so a media info provider is set here before ResultActivity
		// plays the recording.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(1000, 0));
		ResultActivity r = ResultActivityTest.start(intent);
		ResultActivityTest.idle(30000);
		assertTrue(ResultActivityTest.result(r).startsWith("可信度为："));
	}

	@Test
	public void grantedPermissionIsNotAskedAgain()
	{
		// Granted before launch, so onCreate makes no request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
		assertNull(shadowOf(launch()).getLastRequestedPermission());
	}
}
