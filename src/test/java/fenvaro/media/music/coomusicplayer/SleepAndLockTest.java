/*
 * Tests, under Robolectric, the sleep timer, the lock screen that a screen-off opens, the lock
 * screen's buttons and its clock. Every test starts from setUp: three 5-second WAV songs by one
 * artist on one album, the app started through Host, the record of started activities emptied, and
 * the bottom play button pressed so that the first song is playing. The static
 * SystemUtil.LockActFinished flag is set to true before the start. The tests check that it goes
 * false while a lock screen is up and back to true once that activity is destroyed. Player state
 * is read straight from CooApplication's static fields.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.service.MusicPlayService;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.view.RoundProgressBar;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SleepAndLockTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        File dir = Host.writeWavs(tmp.newFolder("music"), 5000,
                "Ann/First/Alpha.wav", "Ann/First/Beta.wav", "Ann/First/Gamma.wav");
        // The flag is static and outlives a test, so it is set before the app starts so that each
        // test begins with no lock screen counted as shown.
        SystemUtil.LockActFinished = true;
        main = Host.start(dir);
        app = RuntimeEnvironment.getApplication();
        // Emptied so that getNextStartedActivity below returns only activities started after
        // setUp, not those the app's own start opened.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.bottomPlay).performClick();
        Host.idle(500);
        // Every test relies on this: song 0, Alpha, is playing.
        assertTrue(CooApplication.mediaPlayer.isPlaying());
    }

    @Test
    public void sleepTimerEndStopsPlaybackAndClosesApp() {
        main.findViewById(R.id.sleepBtn).performClick();
        // Under Robolectric the sleep button only records its intent, so the activity is built
        // from that intent to get whatever extras it carries.
        ActivityController<SleepModeActivity> sleep = Robolectric.buildActivity(SleepModeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        sleep.get().findViewById(R.id.sleep10min).performClick();
        Host.idle(100);
        MusicPreference pref = new MusicPreference(app);
        // Choosing ten minutes is stored in the preferences before any alarm fires.
        assertEquals(10, pref.getSleepMin());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The timer waits in AlarmManager, so firing its alarm stands in for the ten minutes
        // passing.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        alarms.fireAlarm(alarm);
        Host.idle(100);

        assertFalse(CooApplication.mediaPlayer.isPlaying());
        // Host.service returns null once the player service is gone.
        assertNull(Host.service(MusicPlayService.class));
        assertTrue(main.isFinishing());
        // The sleep settings are set back to zero and no alarm is left, so a later start does not
        // inherit the timer.
        assertEquals(0, pref.getSleepMin());
        assertEquals(0L, pref.getSleepTime());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The queue survives for the next start.
        assertFalse(pref.getMusicLists().isEmpty());
    }

    @Test
    public void screenOffOpensLockScreenOnlyWhilePlaying() {
        // Playing since setUp, so this screen-off must open the lock screen.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle(100);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertNotNull(lock);
        assertEquals(ScreenLockActivity.class.getName(), lock.getComponent().getClassName());
        ActivityController<ScreenLockActivity> c = Robolectric.buildActivity(ScreenLockActivity.class, lock).setup();
        // Creating the lock activity marks it as shown, and the next screen-off reads that mark.
        assertFalse(SystemUtil.LockActFinished);
        assertEquals("Alpha", ((TextView) c.get().findViewById(R.id.songName)).getText().toString());
        assertEquals("Ann", ((TextView) c.get().findViewById(R.id.artistName)).getText().toString());

        // Already shown: a second screen-off opens no other one.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle(100);
        // Null means no activity was started by this second broadcast.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Home closes it, and then a paused player opens none.
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        // The "homekey" reason in this system broadcast is what the lock screen reacts to here.
        app.sendBroadcast(home);
        Host.idle(100);
        assertTrue(c.get().isFinishing());
        // LockActFinished turns true only once the lifecycle reaches destroy. Finishing alone is
        // not enough.
        c.pause().stop().destroy();
        assertTrue(SystemUtil.LockActFinished);
        // The same button toggles, and the song is playing, so this click pauses it.
        main.findViewById(R.id.bottomPlay).performClick();
        Host.idle(100);
        assertFalse(CooApplication.mediaPlayer.isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lockScreenButtonsDriveThePlayer() {
        // Built without an intent. The lock screen reads the current song from the running player.
        ActivityController<ScreenLockActivity> c = Robolectric.buildActivity(ScreenLockActivity.class).setup();
        ScreenLockActivity lock = c.get();
        TextView song = (TextView) lock.findViewById(R.id.songName);
        View play = lock.findViewById(R.id.playBtn);

        Host.idle(2000);
        RoundProgressBar progress = (RoundProgressBar) lock.findViewById(R.id.playProgress);
        // The ring's max is the song length in milliseconds, 5000. After 2000 ms idle the progress
        // must be at least 1500, which leaves room for timer steps.
        assertEquals(5000, progress.getMax());
        assertTrue(progress.getProgress() >= 1500);

        play.performClick();
        Host.idle(100);
        assertFalse(CooApplication.mediaPlayer.isPlaying());
        // The background tells the two states apart: home_button11_bg while paused,
        // home_button11_2 while playing.
        assertEquals(R.drawable.home_button11_bg, shadowOf(play.getBackground()).getCreatedFromResId());
        play.performClick();
        Host.idle(100);
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        assertEquals(R.drawable.home_button11_2, shadowOf(play.getBackground()).getCreatedFromResId());

        lock.findViewById(R.id.nextBtn).performClick();
        Host.idle(100);
        assertEquals(1, CooApplication.currentPosition);
        assertEquals("Beta", song.getText().toString());
        lock.findViewById(R.id.previousBtn).performClick();
        Host.idle(100);
        assertEquals("Alpha", song.getText().toString());
        // At position 0 a previous press does not wrap to the last song. It shows the first_music
        // toast and stays at 0.
        lock.findViewById(R.id.previousBtn).performClick();
        Host.idle(100);
        assertEquals(app.getString(R.string.first_music), ShadowToast.getTextOfLatestToast());
        assertEquals(0, CooApplication.currentPosition);
        c.pause().stop().destroy();
        assertTrue(SystemUtil.LockActFinished);
    }

    /** Native graphics, as on a device: there the clock font file is missing. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lockClockTicksAtEachNewMinute() {
        // The clock Time reads stands at second 59 of a minute.
        SystemClock.setCurrentTimeMillis(659000);
        // before starts at 659000 ms. The clock then reads 10 min 59 s, one second before a new
        // minute.
        long before = System.currentTimeMillis();
        ActivityController<ScreenLockActivity> c = Robolectric.buildActivity(ScreenLockActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Two rounds check that firing an alarm leaves a fresh one set for the next minute.
        for (int tick = 0; tick < 2; tick++) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            // The next minute starts one second after the alarm is set; the alarm waits for it.
            long at = alarm.getTriggerAtMs() - 1000;
            // The trigger less 1000 ms must fall between the last recorded time and now. On the
            // first round, 659000 + 1000 = 660000 is the trigger, and 659000 lies in that window.
            assertTrue(at >= before && at <= System.currentTimeMillis());
            before = System.currentTimeMillis();
            alarms.fireAlarm(alarm);
            Host.idle(100);
        }
        c.pause().stop().destroy();
    }
}
