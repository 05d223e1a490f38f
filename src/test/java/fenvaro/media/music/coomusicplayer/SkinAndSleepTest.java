/*
 * Robolectric tests for the skin picker, the sleep timer, the lyric scan and the recorder, each
 * started from a MainActivity whose library holds one WAV file. The skin tests open SkinActivity
 * from main's button through openFromMain, build it from the returned intent, hand a result back
 * to main, and then compare pixels of app.bitmap. They also build a fresh CooApplication with
 * restartedApp to show that the choice survives a restart. The scan and record tests point
 * SystemUtil's static folders at temporary ones and restore them in finally, because those statics
 * outlive a test. The sleep test reads alarms from Robolectric's ShadowAlarmManager.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * SkinActivity and SleepModeActivity, each opened from MainActivity's own control; RecordActivity
 * and ScanMusicFragment, which nothing opens, built directly.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinAndSleepTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity main;
    private CooApplication app;

    @Before
    public void setUp() throws Exception {
        File dir = tmp.newFolder("music");
        Host.writeWav(new File(dir, "Alpha/First/A1.wav"), 1000);
        main = Host.start(dir);
        app = (CooApplication) main.getApplication();
    }

    @Test
    public void aBuiltInSkinIsAppliedAndKeptAfterARestart() throws Exception {
        Intent open = openFromMain(R.id.skinBtn, SkinActivity.class);
        Activity skin = Robolectric.buildActivity(SkinActivity.class, open).setup().get();
        // Row 0 picks a photo; row 3 is built-in skin 2.
        Host.row((RecyclerView) skin.findViewById(R.id.skinImageLayout), 3).performClick();
        Host.idle(100);
        assertTrue(skin.isFinishing());
        // Main gets the activity result only when the test delivers it; the skin is checked after
        // that.
        shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
        Host.idle(100);

        // The expected colour is decoded from the same SKINS entry, index 2, that row 3 stands
        // for, and is compared at pixel (1, 1).
        int colour = BitmapFactory.decodeResource(main.getResources(), CooApplication.SKINS[2]).getPixel(1, 1);
        assertEquals(colour, app.bitmap.getPixel(1, 1));
        assertTrue(sent("fenvaro.music.vinyl.action.skin"));
        // The restarted app rebuilds the same bitmap, and defaultSkin reads back as 2 even though
        // restartedApp first set it to 0.
        assertEquals(colour, restartedApp().bitmap.getPixel(1, 1));
        assertEquals(2, CooApplication.defaultSkin);
    }

    /** Native graphics, so a file that is no picture decodes to nothing, as on a device. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoSkinIsAppliedAndKeptAfterARestart() throws Exception {
        // The picture is registered with the media provider and its file is then deleted, so its
        // Uri points at a missing file.
        File missing = photo("gone.png", 0xff0000);
        Uri gone = Host.addImage(app, missing);
        missing.delete();
        Uri picked = Host.addImage(app, photo("mine.png", 0x00ff00));

        Intent open = openFromMain(R.id.skinBtn, SkinActivity.class);
        Activity skin = Robolectric.buildActivity(SkinActivity.class, open).setup().get();
        RecyclerView grid = (RecyclerView) skin.findViewById(R.id.skinImageLayout);
        // Only the photo tile carries its word.
        assertEquals(View.VISIBLE, Host.row(grid, 0).findViewById(R.id.skinPhoto).getVisibility());
        assertEquals(View.GONE, Host.row(grid, 1).findViewById(R.id.skinPhoto).getVisibility());
        // The photo tile's view reused for a skin keeps no picture over that skin.
        RecyclerView.ViewHolder tile = grid.getChildViewHolder(Host.row(grid, 0));
        // Position 1 is bound into the photo tile's holder to check that no drawable stays on it,
        // and then position 0 is bound again so that pick taps a real photo tile.
        grid.getAdapter().bindViewHolder(tile, 1);
        assertNull(((ImageView) tile.itemView.findViewById(R.id.skinImage)).getDrawable());
        grid.getAdapter().bindViewHolder(tile, 0);
        // A picture whose file is gone is refused.
        assertEquals(Intent.ACTION_PICK, pick(skin, grid, gone).getAction());
        assertEquals(main.getString(R.string.file_no_found), ShadowToast.getTextOfLatestToast());
        // After this pick the green 40 by 30 photo becomes the skin, and the later refused picks
        // must leave it in place.
        pick(skin, grid, picked);
        // Later a picture without a thumbnail row, then one that is no image: both refused, the
        // photo stays.
        File bad = tmp.newFile("bad.png");
        // The first Uri was never registered by the test, and the second points at an empty file
        // that decodes to no image.
        Uri[] refused = {Uri.parse("content://media/external/images/media/999"), Host.addImage(app, bad)};
        for (Uri uri : refused) {
            // The toast is cleared each time so that each check sees the toast from this pick
            // only.
            ShadowToast.reset();
            pick(skin, grid, uri);
            assertEquals(main.getString(R.string.file_no_found), ShadowToast.getTextOfLatestToast());
        }
        skin.onBackPressed();
        shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
        Host.idle(100);

        // The width is 40, the same as the photo's, and the pixel is opaque green, so the picked
        // photo, not a refused one, is in use.
        assertEquals(40, app.bitmap.getWidth());
        assertEquals(0xff00ff00, app.bitmap.getPixel(1, 1));
        CooApplication restarted = restartedApp();
        // The photo skin is stored as -1, and restartedApp had set the value to 0, so -1 was read
        // from stored data.
        assertEquals(-1, CooApplication.defaultSkin);
        assertEquals(40, restarted.bitmap.getWidth());
        assertEquals(0xff00ff00, restarted.bitmap.getPixel(1, 1));
    }

    @Test
    public void sleepPresetsCustomTimeAndCancelSetTheAlarm() {
        Intent open = openFromMain(R.id.sleepBtn, SleepModeActivity.class);
        Activity sleep = Robolectric.buildActivity(SleepModeActivity.class, open).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));

        // The time is taken before the click, so the trigger time must fall from 30 to under 31
        // minutes after it.
        long before = System.currentTimeMillis();
        sleep.findViewById(R.id.sleep30min).performClick();
        Host.idle(1000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(30 * 60000L, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() - before >= 30 * 60000L && alarm.getTriggerAtMs() - before < 31 * 60000L);
        // The countdown template has $min and $sec placeholders, and only the text before $sec is
        // compared because the seconds shown vary. Since a second passed after the click, it shows
        // 29.
        String countdown = main.getString(R.string.exit_min).replace("$min", "29");
        assertTrue(((TextView) sleep.findViewById(R.id.updateTimeTxt)).getText().toString()
                .startsWith(countdown.substring(0, countdown.indexOf("$sec"))));

        // A custom time over 120 minutes is refused and the dialog stays for another try.
        sleep.findViewById(R.id.sinceSet).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("121");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertEquals(main.getString(R.string.sleep_lt_120), ShadowToast.getTextOfLatestToast());
        // The refused value leaves the 30-minute alarm in place.
        assertEquals(30 * 60000L, alarms.peekNextScheduledAlarm().getIntervalMs());
        ((EditText) shadowOf(dialog).getView()).setText("45");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        // The 45-minute alarm replaces the earlier one instead of adding a second.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(45 * 60000L, alarms.peekNextScheduledAlarm().getIntervalMs());
        assertEquals("45" + main.getString(R.string.minute), ((TextView) sleep.findViewById(R.id.diyTime)).getText().toString());

        // Opened again, the screen shows the custom time chosen.
        Activity again = Robolectric.buildActivity(SleepModeActivity.class, open).setup().get();
        assertEquals("45" + main.getString(R.string.minute), ((TextView) again.findViewById(R.id.diyTime)).getText().toString());
        // Visibility 0 is View.VISIBLE, so the custom-time row's first child shows when the screen
        // reopens.
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.sinceSet)).getChildAt(0).getVisibility());

        again.findViewById(R.id.close).performClick();
        Host.idle(100);
        // Close cancels the alarm, blanks the countdown and stores 0 as the sleep time.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("", ((TextView) again.findViewById(R.id.updateTimeTxt)).getText().toString());
        assertEquals(0, new MusicPreference(main).getSleepMin());
    }

    /** ScanMusicFragment (no route to it) hosted by the main screen. */
    @Test
    public void scanSearchesLyricsAndReportsOnOddListsAndWhenLeft() throws Exception {
        String lyricPath = SystemUtil.BASE_LYRIC_PATH;
        // The lyric folder is moved to a temporary one so that the scan reads and writes nothing
        // outside the test.
        SystemUtil.BASE_LYRIC_PATH = tmp.newFolder("Lyric").getAbsolutePath() + "/";
        Music song = CooApplication.allMusicList.get(0);
        // The lyric file is named from the lowercased title and artist, joined by an underscore,
        // and is placed in the song's own folder, so the scan finds one lyric.
        String name = (song.getTitle() + "_" + song.getArtist()).toLowerCase(Locale.US);
        new FileOutputStream(new File(song.getFolderPath(), name + ".lrc")).close();
        // This song has an id but no folder path, and scanning it finds no lyric.
        Music noFolder = new Music();
        noFolder.setId(1000);
        List<Music> noFolderList = new ArrayList<Music>();
        noFolderList.add(noFolder);
        // The success template has $num and $lrc placeholders, and $num is 0 because no new music
        // is added.
        String done = main.getString(R.string.scan_success).replace("$num", "0");
        try {
            assertEquals(done.replace("$lrc", "1"), scan(true));
            CooApplication.allMusicList = noFolderList;
            assertEquals(done.replace("$lrc", "0"), scan(true));
            // No list and no new music on the device.
            main.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
            CooApplication.allMusicList = null;
            assertEquals(done.replace("$lrc", "0"), scan(true));
            // Left before the result comes.
            assertNull(scan(false));
        } finally {
            SystemUtil.BASE_LYRIC_PATH = lyricPath;
        }
    }

    /** Starts a scan in a new ScanMusicFragment, leaves it at once unless stay; returns the toast. */
    private String scan(boolean stay) {
        ShadowToast.reset();
        ScanMusicFragment scan = new ScanMusicFragment();
        // commitNow adds the fragment at once, so its view exists for the click that follows.
        main.getSupportFragmentManager().beginTransaction().add(scan, "scan").commitNow();
        scan.getView().findViewById(R.id.scanLayout).performClick();
        if (!stay) {
            main.getSupportFragmentManager().beginTransaction().remove(scan).commitNow();
        }
        // The scan's result comes back asynchronously, so the looper is settled up to ten times
        // until a toast shows.
        for (int i = 0; i < 10 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Host.settle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** RecordActivity (no route to it), built directly. */
    @Test
    public void aSwipeAsksBeforeClosingARecordingAndAFailedSaveSaysSo() throws Exception {
        String recordDir = SystemUtil.RECORD_FILEDIR;
        File dir = tmp.newFolder("Record");
        SystemUtil.RECORD_FILEDIR = dir.getAbsolutePath() + "/";
        try {
            RecordActivity rec = Robolectric.buildActivity(RecordActivity.class).setup().get();
            View start = rec.findViewById(R.id.recordStartBtn);
            // Two start clicks with a wait between them leave two segment files in the folder, as
            // the later checks count.
            start.performClick();
            Host.idle(300);
            start.performClick();
            rec.findViewById(R.id.standByLayout).performClick();
            Host.idle(300);
            // Swiped over half the screen away: asked, not closed.
            float half = SystemUtil.SCREEN_WIDTH / 2;
            rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
            rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, half, 100, 0));
            rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, half, 100, 0));
            assertFalse(rec.isFinishing());
            // Saved when the folder is gone: failure is shown and both segments stay.
            SystemUtil.RECORD_FILEDIR = dir.getAbsolutePath() + "/gone/";
            // The positive button of the close question tries to save the recording.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.idle(100);
            assertEquals(main.getString(R.string.record_fail), ShadowToast.getTextOfLatestToast());
            assertEquals(2, dir.list().length);
            // Saved through Save, the folder still gone: the segments stay, and a try with the
            // folder back joins them into one saved file.
            View save = rec.findViewById(R.id.saveBtn);
            save.performClick();
            assertEquals(main.getString(R.string.record_fail), ShadowToast.getTextOfLatestToast());
            assertEquals(2, dir.list().length);
            // With the folder back, Save joins the two segments into one file.
            SystemUtil.RECORD_FILEDIR = dir.getAbsolutePath() + "/";
            save.performClick();
            assertEquals(main.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
            assertEquals(1, dir.list().length);
        } finally {
            SystemUtil.RECORD_FILEDIR = recordDir;
        }
    }

    /** Clicks a control of the main screen and returns the intent it opened cls with. */
    private Intent openFromMain(int id, Class<? extends Activity> cls) {
        shadowOf(main.getApplication()).clearNextStartedActivities();
        main.findViewById(id).performClick();
        Host.idle(100);
        // The click must start an activity whose class is cls; otherwise the assertion fails
        // before the intent is returned.
        Intent intent = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the photo tile and answers the gallery with uri; returns the gallery request. */
    private Intent pick(Activity skin, RecyclerView grid, Uri uri) {
        Host.row(grid, 0).performClick();
        Host.idle(100);
        Intent request = shadowOf(skin).getNextStartedActivityForResult().intent;
        // The gallery request is answered with RESULT_OK and the Uri as its data, as a picker
        // would.
        shadowOf(skin).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        Host.settle();
        return request;
    }

    private File photo(String name, int rgb) throws Exception {
        // A 40 by 30 picture filled with one RGB colour, so any pixel can be checked against it.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        File f = tmp.newFile(name);
        ImageIO.write(image, "png", f);
        return f;
    }

    private boolean sent(String action) {
        // The broadcasts the application has sent are searched for one whose action matches.
        for (Intent i : shadowOf(main.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** A new CooApplication on the same data, as the next process start makes it. */
    private CooApplication restartedApp() throws Exception {
        CooApplication fresh = new CooApplication();
        // attachBaseContext is protected in ContextWrapper, so reflection gives the new instance
        // app's base context and, through it, the same stored data.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(fresh, app.getBaseContext());
        // The static is reset before onCreate so that the value afterwards shows what onCreate
        // restored.
        CooApplication.defaultSkin = 0;
        fresh.onCreate();
        return fresh;
    }
}
