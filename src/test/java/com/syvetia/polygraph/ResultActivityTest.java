/*
 * Robolectric tests of ResultActivity, fed an intent that names a recording path and a length in
 * seconds. setUp turns ad mode off and installs a MediaPlayer info provider that records every
 * data source played into played, so tests can count playbacks of the recording and the bonus
 * sound. Most tests start the activity, then advance the paused main looper by 30 seconds so the
 * timed analysis completes before the tips, state text, shown point and ad behaviour are checked.
 * The static helpers start, idle, text and result are also used by SoundRecorderTest.
 */
package com.syvetia.polygraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.syvetia.download.AppConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest
{
	/**
	 * JUnit creates a fresh test instance per test, so each test starts with an empty list.
	 */
	private final List<DataSource> played = new ArrayList<DataSource>();

	@Before
	public void setUp()
	{
		AppConnect.setConfig("white", "false");
		// The provider is static, so it is replaced in each setUp to capture this instance's list;
		// each source reports a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds ->
		{
			played.add(ds);
			return new MediaInfo(1000, 0);
		});
	}

	static ResultActivity start(Intent intent)
	{
		return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
	}

	private static Intent recording(int length)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
		// The file need not exist; unreadableRecordingStillRunsAnalysis uses this same path as the
		// key that makes the player throw.
		return intent.putExtra("file", "/data/rec.3gp").putExtra("length", length);
	}

	private ResultActivity analyse(int length)
	{
		ResultActivity a = start(recording(length));
		// Thirty seconds of looper time is taken to be enough for every analysis step to run.
		idle(30000);
		return a;
	}

	static void idle(long ms)
	{
		// idleFor moves the main looper's clock forward and runs each delayed task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String text(ResultActivity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// The shown child of txtResult alternates, but Robolectric's TextSwitcher writes child 1.
	static String result(ResultActivity a)
	{
		return ((TextView) ((TextSwitcher) a.findViewById(R.id.txtResult)).getChildAt(1)).getText().toString();
	}

	private int shownPoint(ResultActivity a)
	{
		// matches requires the whole text to fit, and assertTrue shows the actual text if it does
		// not.
		Matcher m = Pattern.compile("可信度为：(\\d+) %").matcher(result(a));
		assertTrue(result(a), m.matches());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void analysisAddsTipsOneTickAtATimeThenShowsPoint()
	{
		ResultActivity a = start(recording(4));
		assertEquals(1, played.size());
		// Runs queued tasks one by one so the first tip can be checked before later ticks add
		// more.
		while (text(a, R.id.txtTips).isEmpty())
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals("计算中", text(a, R.id.stateText));
		assertEquals("\n正在分析音频...20%", text(a, R.id.txtTips));
		assertNotNull(a.findViewById(R.id.stateImg1).getAnimation());
		assertNotNull(a.findViewById(R.id.stateImg2).getAnimation());
		idle(30000);
		assertEquals("\n正在分析音频...20%\n正在连接FBI测谎分析库...50%\n正在计算，请稍候...90%"
				+ "\n正在合成分析结果...95%\n完成，请查看下方分析结果...100%", text(a, R.id.txtTips));
		assertEquals("已完成", text(a, R.id.stateText));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.stateImg1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.stateImg3).getVisibility());
		int n = shownPoint(a);
		assertTrue(n >= 0 && n <= 99);
		// the recording, then the bonus sound
		assertEquals(2, played.size());
	}

	@Test
	public void unreadableRecordingStillRunsAnalysis()
	{
		// Setting the data source for this path now throws IOException, yet the analysis is still
		// expected to finish and show a point.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/data/rec.3gp"), new IOException());
		ResultActivity a = analyse(4);
		assertEquals("已完成", text(a, R.id.stateText));
		shownPoint(a);
	}

	@Test
	public void shortRecordingFailsWithoutBonusSound()
	{
		ResultActivity a = analyse(1);
		// A one-second recording gets the failure text, and played stays at one, so no bonus sound
		// is played.
		assertEquals("太短，分析失败！", result(a));
		assertEquals(1, played.size());
	}

	@Test
	public void returnClosesScreenWithResultOne()
	{
		ResultActivity a = analyse(4);
		a.findViewById(R.id.btnReturn).performClick();
		assertTrue(a.isFinishing());
		// Return finishes the screen with result code 1.
		assertEquals(1, shadowOf(a).getResultCode());
	}

	@Test
	public void shareSendsShownPoint()
	{
		ResultActivity a = analyse(4);
		a.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("FBI语音测谎仪", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text carries the same point the screen shows.
		assertEquals("分析结果：可信度为" + shownPoint(a) + "%", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void adModeButtonsOpenAdServiceAndPopAdFollowsEvenLength()
	{
		AppConnect.setConfig("white", "true");
		// With ad mode on, an even length of 6 shows the pop ad, while
		// adModeShowsNoPopAdForOddLength uses 5 and expects no toast at all.
		ResultActivity a = analyse(6);
		assertEquals("插屏广告", ShadowToast.getTextOfLatestToast());
		Button ret = a.findViewById(R.id.btnReturn);
		Button share = a.findViewById(R.id.btnShare);
		assertEquals("最近流行App", ret.getText().toString());
		assertEquals("更多精彩好玩", share.getText().toString());
		ret.performClick();
		assertEquals("推荐应用", ShadowToast.getTextOfLatestToast());
		share.performClick();
		assertEquals("更多应用", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// In ad mode neither button finishes the screen or starts an activity; each shows an ad
		// instead.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void adModeShowsNoPopAdForOddLength()
	{
		AppConnect.setConfig("white", "true");
		ResultActivity a = analyse(5);
		shownPoint(a);
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
