/*
 * Tests the three home-screen widgets against the running player. HomeScreen shadows
 * AppWidgetManager in two ways: an update sent to a provider reaches every widget id made for that
 * provider, and a partial update edits a widget's current view. setUp starts the app with two
 * 5-second songs and creates one widget of each provider, keeping its id and its view at the same
 * index. The tests press player or widget buttons and let queued work run with Host.idle. They
 * then read titles, progress and the play icon's drawable resource from the widget views.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import fenvaro.media.music.coomusicplayer.service.MusicPlayService;
import fenvaro.media.music.coomusicplayer.widget.Widget2x2Transparent;
import fenvaro.media.music.coomusicplayer.widget.Widget4x1Transparent;
import fenvaro.media.music.coomusicplayer.widget.Widget4x1White;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The three widgets, placed on the home screen, follow the real player's broadcasts (their
 * manifest receivers get them) and their buttons drive it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.HomeScreen.class)
public class WidgetTest {
    /** The home screen: a push to a provider reaches each of its placed widgets, as on a device. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Spreads a provider-wide push over getAppWidgetIds(provider), so each placed widget
            // of that provider gets the views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        /** A partial update edits the widget's views in place, keeping the rest. */
        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            for (int id : ids) {
                // reapply runs the pushed actions on the existing view, so fields the partial
                // update does not touch keep their old values.
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private MainActivity main;
    /**
     * Index 0 is the 2x2 transparent widget, 1 the 4x1 transparent and 2 the 4x1 white. ids holds
     * their widget ids in the same order.
     */
    private final View[] widgets = new View[3];
    private final int[] ids = new int[3];

    @Before
    public void setUp() throws Exception {
        main = Host.start(Host.writeWavs(tmp.newFolder("music"), 5000, "Ann/First/Alpha.wav", "Ann/First/Beta.wav"));
        app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget returns the new widget id, which is stored in ids in the same expression.
        widgets[0] = awm.getViewFor(ids[0] = awm.createWidget(Widget2x2Transparent.class, R.layout.widget_2x2));
        widgets[1] = awm.getViewFor(ids[1] = awm.createWidget(Widget4x1Transparent.class, R.layout.widget_four_transparent));
        widgets[2] = awm.getViewFor(ids[2] = awm.createWidget(Widget4x1White.class, R.layout.widget_four_white));
    }

    private static String title(View w) {
        return Host.text(w, R.id.widget_tv_small_music_title);
    }

    private static int playIcon(View w) {
        // Gives the resource the icon was made from: widget_button01_selector while not playing
        // and widget_button02_selector while playing, as the tests assert.
        return shadowOf(((ImageView) w.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId();
    }

    private static void click(View w, int id) {
        w.findViewById(id).performClick();
        // Gives the click's broadcast and the widgets' update time to run before any assertion.
        Host.idle(100);
    }

    @Test
    public void widgetsShowTitleProgressAndSwitchPlayPause() {
        for (View w : widgets) {
            assertEquals(R.drawable.widget_button01_selector, playIcon(w));
        }
        main.findViewById(R.id.bottomPlay).performClick();
        Host.idle(2500);
        for (View w : widgets) {
            assertEquals("Alpha - Ann", title(w));
            int progress = ((ProgressBar) w.findViewById(R.id.widget_musicProgress_small)).getProgress();
            // After 2500 ms of a 5000 ms song the bar must lie between 300 and 600. The message
            // shows the value read if the check fails.
            assertTrue("progress " + progress, progress >= 300 && progress <= 600);
            assertEquals(R.drawable.widget_button02_selector, playIcon(w));
        }
        // Each widget's play button pauses while playing and plays while paused, for all of them.
        for (View w : widgets) {
            // A press on any one widget must switch the icon on all three, so each widget follows
            // the player, not its own clicks.
            click(w, R.id.btnPlay);
            assertFalse(CooApplication.mediaPlayer.isPlaying());
            for (View other : widgets) {
                assertEquals(R.drawable.widget_button01_selector, playIcon(other));
            }
            click(w, R.id.btnPlay);
            assertTrue(CooApplication.mediaPlayer.isPlaying());
            assertEquals(R.drawable.widget_button02_selector, playIcon(w));
        }
        for (View w : widgets) {
            click(w, R.id.btnNext);
            assertEquals("Beta - Ann", title(w));
            click(w, R.id.btnPrevious);
            assertEquals("Alpha - Ann", title(w));
        }
        // Back on the first song, previous does not wrap and shows the first_music toast.
        click(widgets[0], R.id.btnPrevious);
        assertEquals(app.getString(R.string.first_music), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressKeepsTitleAndButtons() {
        // As on a device, a full update replaces a widget's views with the pushed ones alone.
        ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(app));
        // Each full update now inflates a fresh view holding only what was pushed. getViewFor is
        // therefore called again each time, and a push that left out the title or buttons would
        // fail here.
        awm.setAlwaysRecreateViewsDuringUpdate(true);
        main.findViewById(R.id.bottomPlay).performClick();
        Host.idle(1500);
        for (int id : ids) {
            assertEquals("Alpha - Ann", title(awm.getViewFor(id)));
            click(awm.getViewFor(id), R.id.btnNext);
            assertEquals("Beta - Ann", title(awm.getViewFor(id)));
            click(awm.getViewFor(id), R.id.btnPrevious);
        }
    }

    @Test
    public void widgetPlayStartsTheClosedPlayerAndNoMusicResets() {
        main.findViewById(R.id.bottomPlay).performClick();
        Host.idle(100);
        // The sleep timer closed the app: the player service is gone and the widgets offer PLAY.
        app.sendBroadcast(new Intent(MusicPlayService.SLEEP_EXIT));
        Host.idle(100);
        // The static instance being null shows the service has stopped, not just paused.
        assertNull(MusicPlayService.instance);
        assertEquals(R.drawable.widget_button01_selector, playIcon(widgets[1]));

        // A widget press must bring the service back and start playback on its own.
        click(widgets[1], R.id.btnPlay);
        assertNotNull(Host.service(MusicPlayService.class));
        assertTrue(CooApplication.mediaPlayer.isPlaying());
        assertEquals(R.drawable.widget_button02_selector, playIcon(widgets[1]));

        // With NO_MUSIC, playback stops and every widget's title reads the no_musics string.
        app.sendBroadcast(new Intent(MusicPlayService.NO_MUSIC));
        Host.idle(100);
        assertFalse(CooApplication.mediaPlayer.isPlaying());
        for (View w : widgets) {
            assertEquals(app.getString(R.string.no_musics), title(w));
        }
    }
}
