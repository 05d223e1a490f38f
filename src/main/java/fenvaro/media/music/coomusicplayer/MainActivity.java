/*
 * Hosts the main screen stack and the bottom now-playing bar. onCreate publishes the static
 * instance, blurs the skin, wires the bar and adds MainFragment as the base screen, then starts
 * MusicPlayService. Other screens are pushed over it by addSecFragment onto the back stack. A back
 * stack listener shows the home-only tools and refreshes the home counts when the stack empties.
 * Playback commands go out as broadcasts (PLAY, PAUSE, NEXT, STOP, NO_MUSIC), and player events
 * come back through PlayReceiver and through Handler messages from the screens. The queue, the
 * current index and the playlists are the shared static lists of CooApplication, which this class
 * reads and changes in place.
 */
package fenvaro.media.music.coomusicplayer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import fenvaro.media.music.coomusicplayer.adapter.AllMusicAdapter;
import fenvaro.media.music.coomusicplayer.adapter.MainPlayMusicListsAdapter;
import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.media.music.coomusicplayer.service.MusicPlayService;
import fenvaro.media.music.coomusicplayer.util.Blur;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.util.List;

/**
 * The main screen: MainFragment at the bottom of a stack of screens, the skin and sleep controls
 * (home only) and a bottom bar for the current song with its queue popup.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Matched in onActivityResult to reload the skin after SkinActivity closes.
     */
    private static final int REQUEST_SKIN = 1;

    /** The running main screen, null when there is none (the widgets then open WelcomeActivity). */
    public static MainActivity instance;
    /** The skin blurred, for popups, SkinActivity and the white widget. */
    public static Bitmap mBlurBitmap;
    /**
     * The activity's Resources, kept in a static field for code that has no Context.
     */
    public static Resources rs;
    /** The blurred skin and the skin drawable, for the screens of the older version. */
    public static Bitmap blurBg;
    public static int bgBitmap;

    /**
     * Read in onCreate and used for skin reloads and blurring.
     */
    private CooApplication app;
    private MainFragment mainFragment;
    private View mainTools;
    private TextView bottomTitle;
    private TextView bottomArtist;
    private ImageView bottomPlay;
    /**
     * Built on first use by showQueue. Until then queueTitle and queueAdapter are null as well,
     * which changMusic checks.
     */
    private PopupWindow queuePop;
    private TextView queueTitle;
    private MainPlayMusicListsAdapter queueAdapter;
    private OnShowDialog onShowDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private PlayReceiver playReceiver;

    /** What a screen wants shown when MainActivity asks for its operation dialog. */
    public interface OnShowDialog {
        void showOperation();
    }

    /** Messages from the screens: 2 back, 9 folders, 10 playing, 11 paused. */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Any message number other than 2, 9, 10 and 11 is ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    onBack();
                    break;
                case 9:
                    // The folder screen gets this same handler, so its own messages, such as 2 for
                    // back, return here.
                    addSecFragment("folder", MusicFoldersFragment.getInstance(MainActivity.this.handler));
                    break;
                case 10:
                    setPlaying(true);
                    break;
                case 11:
                    setPlaying(false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens hold handlers and lists that a saved state cannot carry, so they are never
        // restored: the stack starts again from MainFragment.
        super.onCreate(null);
        // Set first so the widgets find a running main screen as soon as possible. onDestroy
        // clears it only if it still points here.
        instance = this;
        rs = getResources();
        app = (CooApplication) getApplication();
        SystemUtil.initSystemBar(this);
        // The blur is computed once per process because mBlurBitmap is static. After that only a
        // changed skin in onActivityResult replaces it.
        if (mBlurBitmap == null) {
            mBlurBitmap = createBlurredImageFromBitmap(app.bitmap, this);
        }
        blurBg = mBlurBitmap;
        // Built-in skin drawable, which is skin 0 while a photo is the skin.
        bgBitmap = CooApplication.getSkinResource();
        setContentView(R.layout.main_activity);

        mainTools = findViewById(R.id.mainTools);
        bottomTitle = (TextView) findViewById(R.id.bottomTitle);
        bottomArtist = (TextView) findViewById(R.id.bottomArtist);
        bottomPlay = (ImageView) findViewById(R.id.bottomPlay);
        findViewById(R.id.skinBtn).setOnClickListener(this);
        findViewById(R.id.sleepBtn).setOnClickListener(this);
        findViewById(R.id.bottomInfo).setOnClickListener(this);
        findViewById(R.id.bottomNext).setOnClickListener(this);
        findViewById(R.id.bottomQueue).setOnClickListener(this);
        bottomPlay.setOnClickListener(this);

        mainFragment = MainFragment.getInstance(handler);
        FragmentManager fm = getSupportFragmentManager();
        // MainFragment is added without addToBackStack, so it is the base of the stack and a back
        // stack count of 0 means home.
        fm.beginTransaction().add(R.id.mainContainer, mainFragment, "main").commit();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The skin and sleep tools are shown only on the home screen.
                boolean home = getSupportFragmentManager().getBackStackEntryCount() == 0;
                mainTools.setVisibility(home ? View.VISIBLE : View.GONE);
                // Back on the home screen its counts are read again.
                if (home && mainFragment.getView() != null) {
                    mainFragment.onFragmentSelected();
                }
            }
        });

        // Player events this screen follows; PlayReceiver maps each one to the bottom bar.
        IntentFilter filter = new IntentFilter();
        filter.addAction("fenvaro.mediaPlayer.vinyl.action.UPDATE_TITLE");
        filter.addAction("fenvaro.mediaPlayer.vinyl.action.PAUSE_START");
        filter.addAction("fenvaro.mediaPlayer.vinyl.action.PAUSE");
        filter.addAction("fenvaro.mediaPlayer.vinyl.action.STOP");
        filter.addAction("fenvaro.mediaPlayer.vinyl.action.play_complete_next");
        filter.addAction("fenvaro.mediaPlayer.vinyl.action.NO_MUSIC");
        playReceiver = new PlayReceiver();
        registerReceiver(playReceiver, filter);

        // The service is started on every creation; the bottom bar then shows whatever song
        // currentPosition points at.
        startService(new Intent(this, MusicPlayService.class));
        changMusic(CooApplication.getCurrentMusic());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback may have moved on in PlayMusicActivity or from a widget meanwhile.
        changMusic(CooApplication.getCurrentMusic());
        // The play icon follows the shared MediaPlayer directly rather than any stored flag.
        setPlaying(CooApplication.mediaPlayer.isPlaying());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // reloadSkin returns false when the saved skin has not changed, which skips the blur and
        // the broadcast.
        if (requestCode == REQUEST_SKIN && app.reloadSkin()) {
            mBlurBitmap = createBlurredImageFromBitmap(app.bitmap, this);
            blurBg = mBlurBitmap;
            bgBitmap = CooApplication.getSkinResource();
            if (mainFragment.getView() != null) {
                mainFragment.changeBg();
            }
            // Tells any receiver of the skin action that the blurred skin has changed.
            sendBroadcast(new Intent("fenvaro.music.vinyl.action.skin"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(playReceiver);
        // Dismissing the popup before the window goes away keeps Android from reporting a leaked
        // window.
        if (queuePop != null && queuePop.isShowing()) {
            queuePop.dismiss();
        }
        // Another MainActivity may already have taken over instance, so it is cleared only if it
        // still points here.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the screen stack first and closes only on the home screen.
        onBack();
    }

    /** Pops the top screen; on the home screen it closes. */
    public void onBack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // The pop is applied asynchronously; the back stack listener then updates the tools
            // and counts.
            fm.popBackStack();
        } else {
            finish();
        }
    }

    /** Pushes a screen over the current one, which is hidden and kept until back. */
    public void addSecFragment(String tag, Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment shown in the container, which is the most recently added one. It is hidden,
        // not removed, so its views and state survive, and a pop reverses both the hide and the
        // add.
        Fragment current = fm.findFragmentById(R.id.mainContainer);
        if (current != null) {
            ft.hide(current);
        }
        ft.add(R.id.mainContainer, fragment, tag);
        // The tag also names the back stack entry. The overload below passes null for it.
        ft.addToBackStack(tag);
        ft.commit();
    }

    /** Pushes a song list; songListP is the playlist's index in CooApplication.songLists, or -1. */
    public void addAllMusicFragment(String tag, String title, List<Music> songs, int songListP) {
        // The song list screen gets the handler, so its message 2 pops it through onBack.
        addSecFragment(tag, AllMusicFragment1.getInstance(handler, songs, title, songListP));
    }

    public void addAllMusicFragment(String title, List<Music> songs, int songListP) {
        addAllMusicFragment(null, title, songs, songListP);
    }

    /** Opens the player screen; the tap position is not used by it. */
    public void addPlayMusicActivity(float clickX, float clickY) {
        startActivity(new Intent(this, PlayMusicActivity.class));
        // Only an enter animation; the main screen stays still beneath.
        overridePendingTransition(R.anim.play_fragment_enter, 0);
    }

    /** Shows a song in the bottom bar (null: no song) and marks it in the queue popup. */
    public void changMusic(Music m) {
        if (m == null) {
            bottomTitle.setText(R.string.no_musics);
            bottomArtist.setText("");
        } else {
            bottomTitle.setText(m.getTitle());
            bottomArtist.setText(m.getArtist());
        }
        if (queueAdapter != null) {
            // Marks the queue row at currentPosition, once the popup has been built.
            queueAdapter.setSelectd(CooApplication.currentPosition);
            queueAdapter.notifyDataSetChanged();
        }
        if (queueTitle != null) {
            queueTitle.setText(m == null ? getString(R.string.no_musics) : getString(R.string.current_play) + m.getTitle());
        }
    }

    /** After a rename: the bottom bar follows when the renamed song is the current one. */
    public void changBottomTitleName(Music m) {
        Music current = CooApplication.getCurrentMusic();
        // Compared by id, so a renamed song matches the current one even when the caller holds a
        // different Music object.
        if (m != null && current != null && current.getId() == m.getId()) {
            changMusic(current);
        }
    }

    /** A playlist's songs or count changed (-1: any playlist): the screens showing them redraw. */
    public void changeSongList(int position) {
        if (mainFragment.getView() != null) {
            mainFragment.onFragmentSelected();
        }
        // Only a fragment added under the tag "allplay" is refreshed. The instanceof check also
        // handles the case where no such fragment exists.
        Fragment f = getSupportFragmentManager().findFragmentByTag("allplay");
        if (f instanceof AllPlayListFragment) {
            ((AllPlayListFragment) f).refresh();
        }
    }

    /** The library changed: the home screen counts again. */
    public void updateMusicCount() {
        if (mainFragment.getView() != null) {
            mainFragment.onFragmentSelected();
        }
    }

    /** Saves a new playlist and adds it to the end of CooApplication.songLists. */
    public void addSongPlay(SongList s) {
        // MainFragment does the database write and the list update.
        mainFragment.addSongPlay(s);
    }

    /** Plays the playlist at this index of CooApplication.songLists. */
    public void playSongList(int position) {
        mainFragment.play(position);
    }

    public void setOnShowDialog(OnShowDialog onShowDialog) {
        this.onShowDialog = onShowDialog;
    }

    /** Blurs a small copy of the bitmap; null for a null bitmap. */
    public static Bitmap createBlurredImageFromBitmap(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        // Scales to a quarter of each side, at least 1 px, so 1080x1920 becomes 270x480 before a
        // blur of radius 8.
        int w = Math.max(1, bitmap.getWidth() / 4);
        int h = Math.max(1, bitmap.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        // createScaledBitmap can return the source itself when the size stays the same (for
        // example a 1x1 skin). A mutable ARGB_8888 copy then goes to the blur instead of the skin
        // bitmap.
        if (small == bitmap) {
            small = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        return Blur.doBlur(context, small, 8, true);
    }

    private void setPlaying(boolean playing) {
        // Only the icon changes; the player itself is not touched here.
        bottomPlay.setBackgroundResource(playing ? R.drawable.play_button05_on : R.drawable.play_button05);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skinBtn:
                // Started for a result so onActivityResult can reload the skin when SkinActivity
                // returns.
                startActivityForResult(new Intent(this, SkinActivity.class), REQUEST_SKIN);
                overridePendingTransition(R.anim.slide_right_in, 0);
                break;
            case R.id.sleepBtn:
                startActivity(new Intent(this, SleepModeActivity.class));
                overridePendingTransition(R.anim.slide_right_in, 0);
                break;
            case R.id.bottomInfo:
                addPlayMusicActivity(0, 0);
                break;
            case R.id.bottomPlay:
                // An empty queue only shows a toast, with no broadcast.
                if (CooApplication.musicList.size() <= 0) {
                    Toast.makeText(this, R.string.no_musics, Toast.LENGTH_SHORT).show();
                } else if (CooApplication.mediaPlayer.isPlaying()) {
                    // The icon is set at once, without waiting for the service's PAUSE event.
                    sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PAUSE"));
                    setPlaying(false);
                } else {
                    // A stale index is reset before playing. A queue that shrank from 10 songs to
                    // 4 while currentPosition was 7 restarts at 0.
                    if (CooApplication.currentPosition >= CooApplication.musicList.size()) {
                        CooApplication.currentPosition = 0;
                    }
                    sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PLAY"));
                    setPlaying(true);
                }
                break;
            case R.id.bottomNext:
                if (CooApplication.musicList.size() <= 0) {
                    Toast.makeText(this, R.string.no_musics, Toast.LENGTH_SHORT).show();
                } else {
                    if (CooApplication.currentPosition >= CooApplication.musicList.size()) {
                        CooApplication.currentPosition = 0;
                    }
                    // The same reset applies before NEXT, for the same reason.
                    sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.NEXT"));
                }
                break;
            case R.id.bottomQueue:
                showQueue();
                break;
        }
    }

    /** The play queue: a tap plays a row (the playing one pauses), favourite and delete as in PlayMusicActivity. */
    private void showQueue() {
        // The popup is built once and reused on later opens.
        if (queuePop == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.main_queue_pop, null);
            queueTitle = (TextView) view.findViewById(R.id.queueTitle);
            RecyclerView list = (RecyclerView) view.findViewById(R.id.queueList);
            list.setLayoutManager(new LinearLayoutManager(this));
            queueAdapter = new MainPlayMusicListsAdapter(this);
            queueAdapter.setOnPlayLinstener(new AllMusicAdapter.OnPlayLinstener() {
                @Override
                public void onPlay(int position) {
                    // A tap on the row that is playing pauses it. Any other row, or the current
                    // row while paused, becomes currentPosition and is played.
                    if (position == CooApplication.currentPosition && CooApplication.mediaPlayer.isPlaying()) {
                        sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PAUSE"));
                        setPlaying(false);
                    } else {
                        CooApplication.currentPosition = position;
                        sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PLAY"));
                        setPlaying(true);
                    }
                    // The popup closes after either choice.
                    queuePop.dismiss();
                }
            });
            queueAdapter.setOnFavoriteListener(new AllMusicAdapter.OnFavoriteListener() {
                @Override
                public void onFavorite(int position, View v) {
                    queueFavorite(position, v);
                }
            });
            queueAdapter.setOnDeleteLinstener(new MainPlayMusicListsAdapter.OnDeleteListener() {
                @Override
                public void delete(int position) {
                    queueDelete(position);
                }
            });
            list.setAdapter(queueAdapter);
            // 360 dp converted to pixels, so a density of 2.0 gives a height of 720 px.
            queuePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (360 * SystemUtil.SCREEN_DENSITY));
            queuePop.setAnimationStyle(R.style.popAnimation);
            // Focusable, outside touch and a background drawable together let a touch outside or
            // the back key dismiss the popup.
            queuePop.setFocusable(true);
            queuePop.setOutsideTouchable(true);
            queuePop.setBackgroundDrawable(new ColorDrawable());
        }
        // The title and the selected row are refreshed each time the popup opens.
        changMusic(CooApplication.getCurrentMusic());
        // The popup is shown at the bottom of the window that holds the bottom bar.
        queuePop.showAtLocation((View) findViewById(R.id.playBottomLayout), Gravity.BOTTOM, 0, 0);
    }

    /** Toggles a queued song in Favorites (playlist 0), as PlayMusicActivity's queue does. */
    private void queueFavorite(int position, View v) {
        // Favorites is playlist 0, so nothing can be toggled without at least one playlist.
        if (CooApplication.songLists == null || CooApplication.songLists.isEmpty()) {
            return;
        }
        SongListDao songListDao = new SongListDao(this);
        Music m = CooApplication.musicList.get(position);
        SongList favorites = CooApplication.songLists.get(0);
        String msg;
        int icon;
        // The database, the song's flag and the Favorites count change together. For example,
        // removing a song drops a count of 5 to 4.
        if (m.isFavorite()) {
            icon = R.drawable.home_icon05;
            songListDao.removeMusicFromPlay(m.getId(), favorites.getId());
            m.setFavorite(false);
            favorites.setSongCounts(favorites.getSongCounts() - 1);
            msg = getString(R.string.remove_favorite_suc);
        } else {
            icon = R.drawable.home_icon05_on;
            songListDao.addMusicToPlay(m.getId(), favorites.getId());
            m.setFavorite(true);
            favorites.setSongCounts(favorites.getSongCounts() + 1);
            msg = getString(R.string.add_favorite_suc);
        }
        // The "$title" placeholder in the message becomes the song's title.
        Toast.makeText(this, msg.replace("$title", m.getTitle()), Toast.LENGTH_SHORT).show();
        // The tapped row's button is changed directly, without redrawing the list.
        v.findViewById(R.id.favoriteBtn).setBackgroundResource(icon);
        // Redraws the home counts and any open playlist list for Favorites.
        changeSongList(0);
    }

    /** Removes a song from the queue, keeping currentPosition on the same song where it can. */
    private void queueDelete(int position) {
        // Read before removal, because the removal shifts every later index.
        boolean wasCurrent = position == CooApplication.currentPosition;
        if (wasCurrent) {
            // STOP goes out before the removal so the service stops the song while it is still in
            // the queue.
            sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.STOP"));
        }
        Music m = CooApplication.musicList.remove(position);
        queueAdapter.notifyItemRemoved(position);
        // In a queue of 5 with current 3, deleting 1 moves current to 2, the same song. Deleting 3
        // keeps 3, which is now the next song. Deleting 4 while current is 4 leaves 4 past the end
        // of the 4 remaining songs, so current resets to 0.
        if (position < CooApplication.currentPosition) {
            CooApplication.currentPosition--;
        } else if (CooApplication.currentPosition >= CooApplication.musicList.size()) {
            CooApplication.currentPosition = 0;
        }
        // An emptied queue keeps index 0 and tells the player with NO_MUSIC.
        if (CooApplication.musicList.size() <= 0) {
            CooApplication.currentPosition = 0;
            sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.NO_MUSIC"));
        }
        // Updates both the bottom bar and the popup title and selection.
        changMusic(CooApplication.getCurrentMusic());
        Toast.makeText(this, getString(R.string.delete_success) + m.getTitle(), Toast.LENGTH_SHORT).show();
    }

    /** Follows the player: new song, paused, resumed, stopped, next track, empty queue. */
    private class PlayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The actions are checked in order; any action not listed is ignored.
            String action = intent.getAction();
            if ("fenvaro.mediaPlayer.vinyl.action.UPDATE_TITLE".equals(action)
                    || "fenvaro.mediaPlayer.vinyl.action.play_complete_next".equals(action)) {
                changMusic(CooApplication.getCurrentMusic());
                // After a new song or an automatic next, the play icon is read from the player
                // itself.
                setPlaying(CooApplication.mediaPlayer.isPlaying());
            } else if ("fenvaro.mediaPlayer.vinyl.action.PAUSE_START".equals(action)) {
                setPlaying(true);
            } else if ("fenvaro.mediaPlayer.vinyl.action.PAUSE".equals(action)
                    || "fenvaro.mediaPlayer.vinyl.action.STOP".equals(action)) {
                setPlaying(false);
            } else if ("fenvaro.mediaPlayer.vinyl.action.NO_MUSIC".equals(action)) {
                // With an empty queue, the bar shows the no-songs text and a stopped icon.
                changMusic(null);
                setPlaying(false);
            }
        }
    }
}
