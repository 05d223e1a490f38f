/*
 * Drives EqualizerActivity opened the way a user reaches it: the app starts on one WAV file, the
 * bottom bar starts playback, and the player screen's EQ button launches the equalizer. Assertions
 * compare the five band SeekBars with the android.media.audiofx.Equalizer that the activity keeps
 * in a static field, read by reflection in effect(). The preset list starts with nine rows; once a
 * band is changed by hand a save row appears at position 0 and shifts every preset down by one
 * until a preset is chosen or saved. The tests cover applying presets, saving changed bands under
 * a name, and deleting a preset with a long press.
 */
package fenvaro.media.music.coomusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.media.audiofx.Equalizer;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {
    /**
     * Band SeekBar ids in band order; index i matches the effect's band i in assertLevels.
     */
    private static final int[] BANDS = {R.id.eqBand1, R.id.eqBand2, R.id.eqBand3, R.id.eqBand4, R.id.eqBand5};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private EqualizerActivity eq;

    @Before
    public void setUp() throws Exception {
        File dir = tmp.newFolder("music");
        Host.writeWav(new File(dir, "Ann/First/Alpha.wav"), 5000);
        MainActivity main = Host.start(dir);
        app = RuntimeEnvironment.getApplication();
        // Playback is started before the equalizer opens, and the tests expect the effect to exist
        // and be enabled.
        main.findViewById(R.id.bottomPlay).performClick();
        Host.idle(100);
        eq = open(main);
    }

    /** Opens the player screen from the bottom bar, then the equalizer from its EQ button. */
    private EqualizerActivity open(MainActivity main) {
        // Earlier starts are cleared so the intent read below is the one from eqBtn, from which
        // EqualizerActivity is then built.
        shadowOf(app).clearNextStartedActivities();
        Host.openPlayer(main).findViewById(R.id.eqBtn).performClick();
        EqualizerActivity e = Robolectric.buildActivity(EqualizerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Host.idle(100);
        return e;
    }

    private static Equalizer effect() throws Exception {
        Field f = EqualizerActivity.class.getDeclaredField("equalizer");
        f.setAccessible(true);
        // The field is static, hence get(null).
        return (Equalizer) f.get(null);
    }

    /** The list row at adapter position p (scrolled into view); checks it shows name. */
    private View row(int p, String name) {
        RecyclerView list = (RecyclerView) eq.findViewById(R.id.eqList);
        // Rows off screen have no view holder, so the list is scrolled to p first; the returned
        // itemLayout is the view that takes the clicks.
        list.scrollToPosition(p);
        Host.idle(100);
        View item = list.findViewHolderForAdapterPosition(p).itemView;
        assertEquals(name, ((TextView) item.findViewById(R.id.eqText)).getText().toString());
        return item.findViewById(R.id.itemLayout);
    }

    private int rows() {
        return ((RecyclerView) eq.findViewById(R.id.eqList)).getAdapter().getItemCount();
    }

    /** The five SeekBars as preset steps (-15..15) and the effect's five band levels. */
    private void assertLevels(int... steps) throws Exception {
        for (int i = 0; i < 5; i++) {
            // A step maps to SeekBar progress 15 + step and to a band level of step × 100
            // millibels; Classical's first band of 5, for example, is progress 20 and level 500.
            assertEquals(15 + steps[i], ((SeekBar) eq.findViewById(BANDS[i])).getProgress());
            assertEquals(steps[i] * 100, effect().getBandLevel((short) i));
        }
    }

    /** The user moves band i one key step up. */
    private void nudge(int i) {
        SeekBar bar = (SeekBar) eq.findViewById(BANDS[i]);
        // One DPAD_RIGHT press is the user's single step; after Classical the test expects band 0
        // to go from 5 to 7.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        Host.idle(100);
    }

    @Test
    public void choosingPresetAppliesItsLevelsToThePlayer() throws Exception {
        Equalizer e = effect();
        assertNotNull(e);
        assertTrue(e.getEnabled());
        // Nine presets and no save row before any band is touched.
        assertEquals(9, rows());

        // With no save row shown, Classical sits at row 1 and Heavy Metal at row 4.
        row(1, "Classical").performClick();
        Host.idle(100);
        assertLevels(5, 3, -2, 4, 4);
        row(4, "Heavy Metal").performClick();
        Host.idle(100);
        assertLevels(4, 1, 9, 3, 0);
        assertEquals(9, rows());
    }

    @Test
    public void changedBandsSaveAsNamedPreset() throws Exception {
        row(1, "Classical").performClick();
        nudge(0);
        assertLevels(7, 3, -2, 4, 4);
        // The nudge added the save row, making 10 rows.
        assertEquals(10, rows());
        // With the save row on top a preset's row still applies that preset, and hides the row.
        row(8, "Pop").performClick();
        Host.idle(100);
        assertLevels(-1, 2, 5, 1, -2);
        assertEquals(9, rows());

        // Pop's last band goes from -2 to 0; these are the levels saved as Mine.
        nudge(4);
        row(0, app.getString(R.string.eq_save)).performClick();
        Host.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        // An empty name is refused with the music_name_not_null toast and the dialog stays up.
        assertEquals(app.getString(R.string.music_name_not_null), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        EditText name = (EditText) shadowOf(dialog).getView();
        name.setText("Mine");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.eq_save_success), ShadowToast.getTextOfLatestToast());
        // Saving removes the save row and adds Mine at the end, so there are again 10 rows, with
        // Normal back at 0.
        assertEquals(10, rows());

        row(0, "Normal").performClick();
        Host.idle(100);
        assertLevels(0, 0, 0, 0, 0);
        row(9, "Mine").performClick();
        Host.idle(100);
        // Choosing Mine after Normal's zeros restores exactly the saved levels.
        assertLevels(-1, 2, 5, 1, 0);
    }

    @Test
    public void longPressDeletesPreset() throws Exception {
        // Nudging band 2 puts the save row on top, so Jazz is at row 7.
        nudge(2);
        // The save row is on top: the long press still finds "Jazz".
        row(7, "Jazz").performLongClick();
        Host.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.eq_delete_tip).replace("$name", "Jazz"),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertEquals(app.getString(R.string.delete_success) + "Jazz", ShadowToast.getTextOfLatestToast());
        // Jazz is gone, leaving 8 presets plus the save row, and Pop moves up to row 7.
        assertEquals(9, rows());
        row(7, "Pop");

        // Cancel keeps the preset.
        row(1, "Normal").performLongClick();
        Host.idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(100);
        // Finishing and reopening shows the deletion persists while the save row is dropped: 8
        // rows, Normal at 0 and Pop at 6.
        eq.finish();
        eq = open(MainActivity.instance);
        assertEquals(8, rows());
        row(0, "Normal");
        row(6, "Pop");
    }
}
