/*
 * Connects one android.media.audiofx.Equalizer to CooApplication.mediaPlayer and edits five band
 * levels. Levels are kept as steps from -15 to 15, and a seek bar shows step s as progress s + 15.
 * The effect, the player it is bound to and the steps are static, so they outlive this screen and
 * a reopened screen starts from them. setBand writes both the step and the effect level. User
 * moves on a bar go through setBand and show the save row, and applying a preset sets each bar and
 * hides it again. Presets are rows of the equalizer table, read by loadPresets into eqs and
 * written or deleted directly through DBOpenHelper.
 */
package fenvaro.media.music.coomusicplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import fenvaro.media.music.coomusicplayer.adapter.RecyclerAdapter;
import fenvaro.media.music.coomusicplayer.dao.DBOpenHelper;
import fenvaro.media.music.coomusicplayer.entity.EqualizerEntity;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Equalizer presets from DBOpenHelper's equalizer table. Choosing one applies its five levels to
 * the player's audio session; moving a band shows the save row, which stores the current levels as
 * a new preset; a long press deletes a preset.
 */
public class EqualizerActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Columns used: _ID, name, and data1 to data5 holding the five steps.
     */
    private static final String TABLE = "equalizer";
    /** Preset levels run from -MAX_STEP to MAX_STEP and are scaled into the effect's range. */
    private static final int MAX_STEP = 15;
    /** Band centres shown when the effect reports none, in Hz. */
    private static final int[] DEFAULT_FREQS = {60, 230, 910, 3600, 14000};
    /**
     * Parallel arrays: index i is band i for the seek bar, the frequency label, steps and
     * DEFAULT_FREQS.
     */
    private static final int[] BAND_IDS = {R.id.eqBand1, R.id.eqBand2, R.id.eqBand3, R.id.eqBand4, R.id.eqBand5};
    private static final int[] FREQ_IDS = {R.id.eqFreq1, R.id.eqFreq2, R.id.eqFreq3, R.id.eqFreq4, R.id.eqFreq5};

    /** Kept after the screen closes, so the chosen sound stays on while the music plays. */
    private static Equalizer equalizer;
    /**
     * The player and audio session the equalizer was built for. initEqualizer compares both to
     * decide whether to rebuild it.
     */
    private static MediaPlayer equalizerPlayer;
    private static int equalizerSession;
    /** The levels in use, as preset steps (the effect keeps them as millibels). */
    private static final int[] steps = new int[5];

    /**
     * Each bar runs from 0 to 30, where 15 is flat.
     */
    private final SeekBar[] bands = new SeekBar[5];
    /**
     * Presets in _ID order, refilled by loadPresets. The adapter reads this same list.
     */
    private final List<EqualizerEntity> eqs = new ArrayList<EqualizerEntity>();
    private RecyclerAdapter adapter;
    /**
     * True while the adapter shows a save row as row 0, which moves every preset row down by one.
     */
    private boolean saveShown;
    private DBOpenHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equalizer_activity);
        helper = new DBOpenHelper(this);
        // Runs before the bars are built so the effect is in place; the bars then show the kept
        // steps.
        initEqualizer();
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        for (int i = 0; i < bands.length; i++) {
            bands[i] = (SeekBar) findViewById(BAND_IDS[i]);
            // setProgress below maps step -15..15 to 0..30. A fresh process has steps of 0, so
            // every bar starts at 15.
            bands[i].setMax(2 * MAX_STEP);
            bands[i].setProgress(MAX_STEP + steps[i]);
            bands[i].setOnSeekBarChangeListener(this);
            ((TextView) findViewById(FREQ_IDS[i])).setText(freqLabel(i));
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.eqList);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerAdapter(eqs);
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // With the save row shown, row 0 saves and preset n arrives as n + 1.
                if (saveShown) {
                    if (position == 0) {
                        askName();
                        return;
                    }
                    // Example with save row shown and two presets: row 0 saves, row 1 applies
                    // eqs[0] and row 2 applies eqs[1].
                    position--;
                }
                if (position >= 0 && position < eqs.size())
                    applyPreset(eqs.get(position));
            }
        });
        adapter.setOnItemLongClickListener(new RecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                // A long press on the save row becomes -1 here, and the range check below then
                // ignores it.
                if (saveShown)
                    position--;
                if (position >= 0 && position < eqs.size())
                    askDelete(eqs.get(position));
            }
        });
        list.setAdapter(adapter);
        // Loaded last because loadPresets notifies the adapter, which must exist by then.
        loadPresets();
    }

    /**
     * Attaches the equalizer to the player's audio session, once per player and session, with the
     * levels in use.
     */
    private void initEqualizer() {
        // A different MediaPlayer object or a new session id releases the old effect and builds a
        // new one. The same pair keeps the existing effect.
        MediaPlayer player = CooApplication.mediaPlayer;
        int session = player.getAudioSessionId();
        if (equalizer != null && equalizerPlayer == player && equalizerSession == session)
            return;
        if (equalizer != null)
            equalizer.release();
        try {
            // Priority 0 on the player's session. The constructor throws when the device cannot
            // give an equalizer, which the catch below handles.
            equalizer = new Equalizer(0, session);
            equalizer.setEnabled(true);
            equalizerPlayer = player;
            equalizerSession = session;
            // The kept steps are reapplied so the new effect sounds like the old one.
            for (int i = 0; i < steps.length; i++)
                setBand(i, steps[i]);
        } catch (RuntimeException e) {
            // The device offers no equalizer for this session; the bands only move on screen.
            equalizer = null;
        }
    }

    private int[] levelRange() {
        // Gives the band level range as {min, max} in millibels.
        short[] r = equalizer.getBandLevelRange();
        // A device that reports no range gets the usual -15 dB to +15 dB, in millibels.
        return r[1] > r[0] ? new int[]{r[0], r[1]} : new int[]{-1500, 1500};
    }

    private boolean hasBand(int band) {
        // A device may report fewer than five bands. Bars beyond that count only store their step.
        return equalizer != null && band < equalizer.getNumberOfBands();
    }

    /** Sets band to the preset step, scaled into the equalizer's level range. */
    private void setBand(int band, int step) {
        steps[band] = step;
        if (!hasBand(band))
            return;
        int[] r = levelRange();
        // Maps a step into the range around its midpoint. With -1500..1500, step 5 gives 0 +
        // 5*3000/30 = 500 mB. With -1200..1200, step -15 gives -15*2400/30 = -1200. Integer
        // division rounds toward zero.
        int level = (r[0] + r[1]) / 2 + step * (r[1] - r[0]) / (2 * MAX_STEP);
        equalizer.setBandLevel((short) band, (short) level);
    }

    private String freqLabel(int band) {
        // getCenterFreq gives milliHertz, so dividing by 1000 gives Hz. With no band or a zero
        // result, the fixed table is used.
        int hz = hasBand(band) ? equalizer.getCenterFreq((short) band) / 1000 : 0;
        if (hz <= 0)
            hz = DEFAULT_FREQS[band];
        // 910 shows as "910 Hz", 3600 as "3.6 kHz", and 14000 as "14.0 kHz" because of the float
        // division.
        return hz >= 1000 ? (hz / 1000f) + " kHz" : hz + " Hz";
    }

    private void loadPresets() {
        eqs.clear();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Ordering by _ID lists presets in insertion order, so a new preset appears last.
        Cursor c = db.query(TABLE, null, null, null, null, null, "_ID");
        while (c.moveToNext()) {
            EqualizerEntity e = new EqualizerEntity();
            e.setId(c.getInt(c.getColumnIndex("_ID")));
            e.setName(c.getString(c.getColumnIndex("name")));
            int[] levels = new int[5];
            for (int i = 0; i < levels.length; i++)
                levels[i] = c.getInt(c.getColumnIndex("data" + (i + 1)));
            e.setLevels(levels);
            eqs.add(e);
        }
        c.close();
        adapter.notifyDataSetChanged();
    }

    /**
     * The adapter is redrawn only when the flag really changes.
     */
    private void showSave(boolean show) {
        if (saveShown != show) {
            saveShown = show;
            adapter.showSave(show);
            adapter.notifyDataSetChanged();
        }
    }

    private void applyPreset(EqualizerEntity e) {
        int[] levels = e.getLevels();
        for (int i = 0; i < bands.length; i++) {
            // Out-of-range stored values are clamped. A stored 20 becomes 15, which is progress
            // 30.
            int step = Math.max(-MAX_STEP, Math.min(MAX_STEP, levels[i]));
            // A programmatic setProgress reports fromUser as false, so onProgressChanged does not
            // show the save row again.
            bands[i].setProgress(MAX_STEP + step);
            setBand(i, step);
        }
        // The bands now match a stored preset, so there is nothing new to save.
        showSave(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores the changes made by onCreate and applyPreset. Only a drag or tap by the user
        // edits a band.
        if (!fromUser)
            return;
        for (int i = 0; i < bands.length; i++) {
            if (bands[i] == seekBar)
                setBand(i, progress - MAX_STEP);
        }
        // Any user move shows the save row, even one back to a preset's exact levels.
        showSave(true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** Asks a name for the current levels; an empty name is refused and the dialog stays open. */
    private void askName() {
        final EditText edit = new EditText(this);
        edit.setTextColor(Color.BLACK);
        edit.setSingleLine(true);
        // The positive button gets a null listener here and is overridden after show(). This keeps
        // the dialog open on an empty name; getButton returns the button only once the dialog is
        // shown.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.eq_preset_name)
                .setView(edit)
                .setPositiveButton(R.string.comfirm, null)
                .setNegativeButton(net.fenvaro.promotionsdk.R.string.cancel, null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edit.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(EqualizerActivity.this, R.string.music_name_not_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                savePreset(name);
                dialog.dismiss();
            }
        });
    }

    private void savePreset(String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        for (int i = 0; i < bands.length; i++)
            v.put("data" + (i + 1), bands[i].getProgress() - MAX_STEP);
        helper.getWritableDatabase().insert(TABLE, null, v);
        // The save row is hidden before reloading, so the new preset's row index is not shifted.
        showSave(false);
        loadPresets();
        Toast.makeText(this, R.string.eq_save_success, Toast.LENGTH_SHORT).show();
    }

    private void askDelete(final EqualizerEntity e) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.tip)
                .setMessage(getString(R.string.eq_delete_tip).replace("$name", e.getName()))
                .setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by _ID; the reload then drops the row from eqs and the list.
                        helper.getWritableDatabase().delete(TABLE, "_ID=?",
                                new String[]{String.valueOf(e.getId())});
                        loadPresets();
                        Toast.makeText(EqualizerActivity.this,
                                getString(R.string.delete_success) + e.getName(), Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(net.fenvaro.promotionsdk.R.string.cancel, null)
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides this screen out to the right as it closes.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database helper opened in onCreate.
        helper.close();
    }
}
