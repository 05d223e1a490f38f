package fenvaro.media.music.coomusicplayer.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.media.music.coomusicplayer.MainActivity;
import fenvaro.media.music.coomusicplayer.ScreenLockActivity;
import fenvaro.media.music.coomusicplayer.dao.RecentPlayDao;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * The player. Plays CooApplication.musicList.get(CooApplication.currentPosition) through
 * CooApplication.mediaPlayer and is driven by the "fenvaro.mediaPlayer.vinyl.action." broadcasts
 * that the screens and widgets send. It answers with UPDATE_TITLE (new song), PAUSE_START
 * (playback started by PLAY), PLAY_CHANGED (about every second while playing) and
 * play_complete_next (a song ended and the next one started by the play mode).
 */
public class MusicPlayService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private static final String ACTION = "fenvaro.mediaPlayer.vinyl.action.";
    public static final String PLAY = ACTION + "PLAY";
    public static final String PAUSE = ACTION + "PAUSE";
    public static final String STOP = ACTION + "STOP";
    public static final String NEXT = ACTION + "NEXT";
    public static final String PREVIOUS = ACTION + "PREVIOUS";
    public static final String SEEK = ACTION + "SEEK";
    public static final String NO_MUSIC = ACTION + "NO_MUSIC";
    public static final String UPDATE_TITLE = ACTION + "UPDATE_TITLE";
    public static final String PAUSE_START = ACTION + "PAUSE_START";
    public static final String PLAY_CHANGED = ACTION + "PLAY_CHANGED";
    public static final String PLAY_COMPLETE_NEXT = ACTION + "play_complete_next";
    /** Sent by the sleep timer's alarm (SleepModeActivity). */
    public static final String SLEEP_EXIT = "fenvaro.music.vinyl.wakeup.exit";

    /** Set while the service runs; the widgets start it when this is null. */
    public static MusicPlayService instance;

    private MediaPlayer player;
    private MusicPreference preference;
    private final Handler handler = new Handler();
    private final Random random = new Random();
    /** Id of the song prepared in the player, -1 when none is. */
    private int loadedId = -1;
    /** The prepared song is paused and PLAY resumes it. */
    private boolean paused;
    /** The loaded song was prepared by restore() and is not yet in the recent plays. */
    private boolean unrecorded;
    private int ticks;

    /** Sends PLAY_CHANGED once a second while playing, and saves the progress every 10 s. */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (player.isPlaying()) {
                sendBroadcast(new Intent(PLAY_CHANGED));
                if (++ticks % 10 == 0)
                    preference.saveProgress(player.getCurrentPosition());
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (PLAY.equals(action)) {
                play();
            } else if (PAUSE.equals(action)) {
                pause();
            } else if (STOP.equals(action)) {
                if (loadedId >= 0) {
                    stop();
                    preference.saveProgress(0);
                }
            } else if (NEXT.equals(action)) {
                next();
            } else if (PREVIOUS.equals(action)) {
                previous();
            } else if (SEEK.equals(action)) {
                if (loadedId >= 0) {
                    player.seekTo(intent.getIntExtra("seek", 0));
                    preference.saveProgress(intent.getIntExtra("seek", 0));
                }
            } else if (NO_MUSIC.equals(action)) {
                // The queue is empty: stop and save the empty queue.
                stop();
                saveState();
            } else if (SLEEP_EXIT.equals(action)) {
                exit();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // ScreenLockActivity sets LockActFinished to false while it is shown.
                if (player.isPlaying() && SystemUtil.LockActFinished) {
                    Intent lock = new Intent(MusicPlayService.this, ScreenLockActivity.class);
                    lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(lock);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        player = CooApplication.mediaPlayer;
        preference = new MusicPreference(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{PLAY, PAUSE, STOP, NEXT, PREVIOUS, SEEK, NO_MUSIC,
                SLEEP_EXIT, Intent.ACTION_SCREEN_OFF}) {
            filter.addAction(action);
        }
        registerReceiver(receiver, filter);
        restore();
    }

    /**
     * Prepares the current song (CooApplication restored the queue position at start) paused at
     * the saved progress, so PLAY resumes where the last session stopped.
     */
    private void restore() {
        Music m = CooApplication.getCurrentMusic();
        if (player.isPlaying() || m == null || !load(m, false))
            return;
        int progress = preference.getProgress();
        if (progress > 0 && progress < player.getDuration())
            player.seekTo(progress);
        paused = true;
        unrecorded = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("withPlay", false))
            play();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Resumes the paused song when it is still the current one; otherwise starts the current song
     * (the screens set currentPosition before they send PLAY).
     */
    private void play() {
        List<Music> list = CooApplication.musicList;
        if (list == null || list.isEmpty())
            return;
        if (CooApplication.currentPosition < 0 || CooApplication.currentPosition >= list.size())
            CooApplication.currentPosition = 0;
        Music m = CooApplication.getCurrentMusic();
        if (m.getId() == loadedId && (paused || player.isPlaying())) {
            // The current song is already loaded: a paused one resumes, a playing one goes on.
            if (paused) {
                player.start();
                paused = false;
                if (unrecorded)
                    RecentPlayDao.get(this).addRecentPlay(loadedId);
                unrecorded = false;
                startTick();
            }
        } else if (!start(m)) {
            return;
        }
        sendBroadcast(new Intent(PAUSE_START));
    }

    private void pause() {
        if (player.isPlaying()) {
            player.pause();
            paused = true;
            handler.removeCallbacks(progressTick);
            saveState();
        }
    }

    /** Stops playback; the next PLAY starts the current song from its beginning. */
    private void stop() {
        handler.removeCallbacks(progressTick);
        if (loadedId >= 0) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                player.reset();
            }
        }
        loadedId = -1;
        paused = false;
    }

    private void next() {
        List<Music> list = CooApplication.musicList;
        if (list == null || list.isEmpty()) {
            Toast.makeText(this, R.string.no_musics, Toast.LENGTH_SHORT).show();
            return;
        }
        CooApplication.currentPosition = CooApplication.playMode == 4
                ? randomPosition() : (CooApplication.currentPosition + 1) % list.size();
        start(CooApplication.getCurrentMusic());
    }

    private void previous() {
        List<Music> list = CooApplication.musicList;
        if (list == null || list.isEmpty()) {
            Toast.makeText(this, R.string.no_musics, Toast.LENGTH_SHORT).show();
        } else if (CooApplication.currentPosition <= 0) {
            Toast.makeText(this, R.string.first_music, Toast.LENGTH_SHORT).show();
        } else {
            if (CooApplication.currentPosition > list.size())
                CooApplication.currentPosition = list.size();
            CooApplication.currentPosition--;
            start(CooApplication.getCurrentMusic());
        }
    }

    /** A random queue index, other than the current one when the queue has more than one song. */
    private int randomPosition() {
        int size = CooApplication.musicList.size();
        if (size <= 1)
            return 0;
        int p = random.nextInt(size - 1);
        return p >= CooApplication.currentPosition ? p + 1 : p;
    }

    /**
     * A song ended: the next one starts by the play mode (1 list once, 2 list loop, 3 single loop,
     * 4 random), or playback stops at the end of the list in mode 1.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTick);
        List<Music> list = CooApplication.musicList;
        if (list == null || list.isEmpty() || loadedId < 0)
            return;
        int pos = CooApplication.currentPosition;
        switch (CooApplication.playMode) {
            case 1:
                if (pos + 1 >= list.size()) {
                    stop();
                    preference.saveProgress(0);
                    sendBroadcast(new Intent(STOP));
                    return;
                }
                pos++;
                break;
            case 3:
                if (pos >= list.size())
                    pos = 0;
                break;
            case 4:
                pos = randomPosition();
                break;
            default:
                pos = (pos + 1) % list.size();
                break;
        }
        CooApplication.currentPosition = pos;
        if (start(CooApplication.getCurrentMusic()))
            sendBroadcast(new Intent(PLAY_COMPLETE_NEXT));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The player is in its error state; reset it and report the stop.
        handler.removeCallbacks(progressTick);
        player.reset();
        loadedId = -1;
        paused = false;
        sendBroadcast(new Intent(STOP));
        return true;
    }

    /** Loads m into the player and prepares it; a file that cannot be read gives a toast. */
    private boolean load(Music m, boolean showError) {
        handler.removeCallbacks(progressTick);
        loadedId = -1;
        paused = false;
        unrecorded = false;
        try {
            player.reset();
            player.setDataSource(m.getData());
            player.prepare();
            loadedId = m.getId();
            return true;
        } catch (IOException | RuntimeException e) {
            player.reset();
            if (showError)
                Toast.makeText(this, getString(R.string.file_no_found) + " " + m.getTitle(),
                        Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /** Starts m from the beginning, records it as recently played and announces the new title. */
    private boolean start(Music m) {
        if (m == null)
            return false;
        boolean ok = load(m, true);
        if (ok) {
            player.start();
            RecentPlayDao.get(this).addRecentPlay(m.getId());
            startTick();
        }
        saveState();
        sendBroadcast(new Intent(UPDATE_TITLE));
        if (!ok)
            sendBroadcast(new Intent(STOP));
        return ok;
    }

    private void startTick() {
        handler.removeCallbacks(progressTick);
        ticks = 0;
        handler.post(progressTick);
    }

    /** Saves the queue ids, position, progress and play mode for the next start. */
    private void saveState() {
        StringBuilder ids = new StringBuilder();
        if (CooApplication.musicList != null) {
            for (Music m : CooApplication.musicList) {
                if (ids.length() > 0)
                    ids.append(",");
                ids.append(m.getId());
            }
        }
        preference.saveMusicLists(ids.toString());
        preference.savePosition(CooApplication.currentPosition);
        preference.saveProgress(loadedId >= 0 ? player.getCurrentPosition() : 0);
        preference.savePlayMode(CooApplication.playMode);
    }

    /**
     * The sleep timer ended: playback stops, the repeating alarm and the stored timer are cleared
     * (as SleepModeActivity's close button does), and the app's screens close.
     */
    private void exit() {
        if (loadedId >= 0) {
            saveState();
            stop();
        }
        sendBroadcast(new Intent(STOP));
        preference.saveSleepTime(0L);
        preference.saveSleepMin(0);
        preference.saveSTIsDiy(false);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.cancel(PendingIntent.getBroadcast(this, 0, new Intent(SLEEP_EXIT),
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.AppTask task : manager.getAppTasks())
                task.finishAndRemoveTask();
        }
        if (MainActivity.instance != null)
            MainActivity.instance.finish();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        handler.removeCallbacks(progressTick);
        // Without the service nothing can control the player, so playback ends with it.
        if (loadedId >= 0) {
            saveState();
            stop();
            sendBroadcast(new Intent(STOP));
        }
        player.setOnCompletionListener(null);
        player.setOnErrorListener(null);
        if (instance == this)
            instance = null;
    }
}
