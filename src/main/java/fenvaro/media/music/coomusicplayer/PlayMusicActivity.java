/*
 * Runs the now-playing screen. Playback state lives in static fields of CooApplication
 * (mediaPlayer, musicList, currentPosition, playMode), and this screen drives it by sending action
 * broadcasts such as PLAY, PAUSE, NEXT, PREVIOUS, SEEK, STOP and NO_MUSIC. PlayReceiver listens
 * for progress, title, pause and completion broadcasts and updates the seek bar, times, lyrics,
 * play button and the spinning-disc and needle animations. Lyric lookup and album-art loading run
 * on ThreadExecutorUtil's pool, and their results reach the UI thread through mHandler or
 * runOnUiThread. The first lyric run also builds the playlist popup's view and adapter, so the
 * playlist button has content only after that run.
 */
package fenvaro.media.music.coomusicplayer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.view.ViewHelper;

import fenvaro.media.music.coomusicplayer.adapter.AllMusicAdapter;
import fenvaro.media.music.coomusicplayer.adapter.PlayMusicListsAdapter;
import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.Lyric;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.AlbumPicUtil;
import fenvaro.media.music.coomusicplayer.util.LrcFileUtil;
import fenvaro.media.music.coomusicplayer.util.LrcRead;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.util.ThreadExecutorUtil;
import fenvaro.media.music.coomusicplayer.view.LyricView;
import fenvaro.media.music.coomusicplayer.view.MyImageView;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Locale;

import net.fenvaro.tool.visualizer.VisualizerActivity;

/**播放音乐界面
 *
 * */
public class PlayMusicActivity extends FragmentActivity implements View.OnClickListener {
    public static final String TAG = PlayMusicActivity.class.getSimpleName();
    /** 音乐播放界面主布局 */
    private View mainLayout = null;
    /** 音乐名称 */
    private TextView songName = null;
    /** 歌曲播放进度条 */
    private SeekBar mSeekbar = null;
    /** 唱针 */
    private ImageView playZhen = null;
    /** 上一曲 */
    private ImageView previousBtn = null;

    /** 播放按钮 */
    private ImageView playBtn = null;

    /** 下一曲 */
    private ImageView nextBtn = null;

    /** 专辑图片 */
    private ImageView albumPic = null;

    /** 暗层图片 */
    private ImageView blackPic = null;

    /** 黑胶盘 */
    private MyImageView disc = null;

    /** 专辑图片与暗层图片滑动控件 */
    private RelativeLayout albumPicPager = null;
    /** 播放时间 */
    private TextView playTime = null;

    /** 音乐总时间 */
    private TextView playTotalTime = null;

    /** 播放顺序 */
    private ImageView playMode = null;

    /**
     * Lyric display. toShowLyric and toHideLyric switch it between normal and full-screen height,
     * and the lyric click handler reads isFullScreen() to decide which of the two to call.
     */
    private LyricView mLyricView = null;

    /** 播放列表视图 */
    private View view;

    /** 当前播放列表 */
    private TextView popPlayTitle;
    /** 播放列表 */
    private RecyclerView playMusics;
    /** 弹出后选中的position */
    private int popLastP = -1;
    /** 播放列表的adapter */
    private PlayMusicListsAdapter playAdapter;

    /** 当前播放列表PopupWindow */
    private PopupWindow playListPop;

    /**
     * Anchor view for the playlist popup: onClick shows the popup with showAsDropDown directly
     * under this layout.
     */
    private RelativeLayout playLayout;

    /** 歌词控件原始高度 */
    private int LyricViewHeight = 0;

    /** 唱针控件x值 */
    private float playZhenX = 0;

    /** 播放专辑串片动画 */
    private ObjectAnimator rotateLeft = null;

    /**
     * Turns albumPic. It starts from blackPic's angle, like rotateLeft, so the two images begin
     * each run at the same rotation. stopRotate cancels it and sets it to null.
     */
    private ObjectAnimator rotateRight = null;

    /** 当前播放列表是否需要更新 */
    private boolean isCurNeedUpdate = false;

    /** 初始化是否旋转 */
    private boolean isInitRotate;

    /** 当前播放列表Pop是否需要更新 */
    private boolean isPopNeedUpdate;

    /** 是否由播放按钮触发开始播放 */
    private boolean isPauseStart = false;

    /**
     * Holds the album bitmap on display. initAlbumPic replaces it for each song and recycles the
     * bitmap it held before, once the view has switched to the new one.
     */
    SoftReference<Bitmap> albumBit;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Setting lyricLists to null here is what later lyric checks (getIndex,
                // PLAY_CHANGED, the lyric click) use to tell that the current song has no lyrics.
                case 1:
                    lyricLists = null;
                    mLyricView.clearText();
                    mLyricView.setText(R.string.no_lyric_found);
                    break;
                case 3:

                    //设置总共播放时间
                    updateTotalTime();
                    break;
                // Posted 50 or 100 ms after a track change. It restarts the disc and the needle,
                // and re-enables the next and previous buttons that next() and previous() disabled
                // to block repeated taps.
                case 4:
                    startRotate();
                    showPlayZhen();
                    nextBtn.setEnabled(true);
                    previousBtn.setEnabled(true);
                    break;
                // Takes the list the lyric runnable parsed. It is assigned here on the UI thread,
                // the only thread that reads lyricLists, and the view text is blanked so the lyric
                // lines show instead.
                case 5:
                    lyricLists = (List<Lyric>) msg.obj;
                    mLyricView.setText("");
                    break;
            }
        }
    };

    /** 歌词是否已初始化加载 */
    private boolean isInit;

    /** 当前音乐歌词List */
    private List<Lyric> lyricLists;

    /** 当前音乐当前时间 */
    private int lyricCurrentTime;

    /** 当前音乐总所需时常 */
    private int lyricTotalTime;

    /** 是否正在拖动 */
    boolean isSeekTouched = false;

    /**
     * Finger x from the previous touch event. dispatchTouchEvent uses it to turn each move into a
     * horizontal delta.
     */
    private float mLastX;

    /**
     * Rightward drag in pixels summed over the current gesture, kept at 0 or above, and reset to 0
     * on ACTION_UP.
     */
    private float dragDistance;

    /**
     * dragDistance as a fraction of screen width. Multiplied by 30 it gives the page tilt in
     * degrees, so a half-screen drag tilts 15 degrees.
     */
    float scale;

    /**
     * Lowers the needle by animating playZhen's rotation to 5 degrees. showPlayZhen reuses it only
     * while it is still running.
     */
    ObjectAnimator showZhen;

    /**
     * Lifts the needle by animating playZhen's rotation to -15 degrees. It pairs with showZhen
     * each time playback pauses, stops or changes track.
     */
    ObjectAnimator backZhen;

    /**
     * 查找歌曲歌词
     */
    private Runnable runnable = new Runnable() {
        // Runs on the thread pool after every track change, after a playlist tap and when the
        // popup closes after the current song was deleted. Each run reads the current song, so it
        // follows whatever currentPosition holds at that moment.
        @Override
        public void run() {
            Music m = CooApplication.getCurrentMusic();
            if (m != null) {
                LrcRead lrcRead = new LrcRead();
                // Searches by song title first. A null path means nothing was found, and then the
                // song's own folder is tried.
                String path = lrcRead.findLyric(m.getTitle());
                //加載系統歌詞文件優化
                if (path == null) {
                    //首先判断是否已经操作过一次了
                    MusicPreference p = new MusicPreference(PlayMusicActivity.this);
                    // Holds ids of songs whose folder was already searched, as a comma-separated
                    // string saved in MusicPreference.
                    String initLyricMusicIDs = p.getInitLyricMusicID();
                    //没有操作过
                    // Ids are stored as "id,"; the leading comma keeps 2 from matching 12.
                    if(initLyricMusicIDs==null || !("," + initLyricMusicIDs).contains("," + m.getId() + ",")){
                        // The song's folder path must exist. The search then looks in the parent
                        // directory for a lyric file named after the lowercased "title_artist",
                        // e.g. "Song_Band" becomes "song_band". The result is read back from
                        // LrcFileUtil rather than returned by getLrcFile.
                        File f = new File(m.getFolderPath());
                        if (f.exists()) {
                            String title = m.getTitle()+"_"+m.getArtist();
                            LrcFileUtil.getLrcFile(f.getParentFile(), title.toLowerCase(Locale.US));
                            path = LrcFileUtil.getLyricPath();
                            LrcFileUtil.setLyricPath();
                        }
                        // The id is appended whether or not a file was found, so the list also
                        // records songs that were searched without success.
                        initLyricMusicIDs = initLyricMusicIDs+m.getId()+",";
                        p.saveInitLyricMusicID(initLyricMusicIDs);
                    }

                }
                // The list is built here and handed to lyricLists on the UI thread, which reads it:
                // message 5 with the new list, message 1 with none, which makes getIndex(), the
                // PLAY_CHANGED handler and the lyric click all treat this song as having no lyrics.
                if (path == null) {
                    mHandler.sendEmptyMessage(1);
                }else {
                    List<Lyric> list = null;
                    try {
                        // Parsing errors are only printed. They leave list null, and that falls
                        // through to the no-lyrics message below.
                        list = lrcRead.Read(path);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (list != null && list.size() > 0) {
                        mHandler.obtainMessage(5, list).sendToTarget();
                        // The parsed list goes to mLyricView here, directly from the pool thread.
                        // lyricLists only receives it through message 5.
                        mLyricView.setLyricList(list);
                        // Only the first run moves the highlight at once. Later runs leave
                        // positioning to the next PLAY_CHANGED broadcast, which calls getIndex
                        // itself.
                        if (!isInit) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLyricView.setIndex(getIndex());
                                    mLyricView.invalidate();
                                    updateTotalTime();
                                }
                            });
                        }
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }
            // Set even when no song or no lyrics were found, so the immediate positioning above
            // happens at most on the first run.
            isInit = true;
            // The popup content is built once and kept for the activity's life. The playlist
            // button, the adapter callbacks and clearPlayList all depend on view, playAdapter and
            // popPlayTitle being set here.
            if (view == null) {
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.play_playlists_layout, null);
                popPlayTitle = (TextView) view.findViewById(R.id.popPlayTitle);
                playMusics = (RecyclerView) view.findViewById(R.id.playMusicLists);
                playMusics.setHasFixedSize(true);
                playMusics.setLayoutManager(new LinearLayoutManager(PlayMusicActivity.this));
                playMusics.setItemAnimator(new DefaultItemAnimator());
                playAdapter = new PlayMusicListsAdapter(PlayMusicActivity.this);
                // The adapter starts with the playing row selected, and popLastP tracks that row
                // afterwards.
                playAdapter.setSelectd(CooApplication.currentPosition);
                popLastP = CooApplication.currentPosition;
                view.findViewById(R.id.allClear).setOnClickListener(PlayMusicActivity.this);
                // Removing a row shifts currentPosition so it still points at the same song. With
                // 5 songs and current 3, deleting 1 moves current to 2. Deleting the current last
                // song, index 4 of 5, leaves current 4 with size 4, so it wraps to 0. Deleting the
                // current song first broadcasts STOP and sets isCurNeedUpdate, so the popup's
                // dismiss listener reloads lyrics for the new current song.
                playAdapter.setOnDeleteLinstener(new PlayMusicListsAdapter.OnDeleteListener() {
                    @Override
                    public void delete(int position) {
                        if(position == CooApplication.currentPosition){
                            sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.STOP"));
                            isCurNeedUpdate = true;
                        }
                        Music m = CooApplication.musicList.remove(position);
                        playAdapter.notifyItemRemoved(position);
                        if (position >= CooApplication.currentPosition) {
                            if (CooApplication.currentPosition >= CooApplication.musicList.size()) {
                                CooApplication.currentPosition = 0;
                            }
                        }else if (position < CooApplication.currentPosition) {
                            --CooApplication.currentPosition;
                            if(CooApplication.currentPosition < 0)
                                CooApplication.currentPosition = 0;
                        }
                        // An empty list resets every label, the lyrics and currentPosition, and
                        // broadcasts NO_MUSIC.
                        if (CooApplication.musicList.size() <= 0) {
                            popPlayTitle.setText(R.string.no_musics);
                            songName.setText(getResources().getString(R.string.no_musics));
                            playTime.setText("00:00");
                            playTotalTime.setText("00:00");
                            mLyricView.clearText();
                            mLyricView.setText("");
                            CooApplication.currentPosition = 0;
                            sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.NO_MUSIC"));
                            Toast.makeText(PlayMusicActivity.this,
                                    getString(R.string.delete_success) + m.getTitle(), Toast.LENGTH_SHORT).show();
                        }else {
                            // The selection moves to the adjusted currentPosition. Both
                            // notifyItemChanged calls then refresh that same row.
                            popLastP = CooApplication.currentPosition;
                            playAdapter.setSelectd(CooApplication.currentPosition);
                            playAdapter.notifyItemChanged(popLastP);
                            playAdapter.notifyItemChanged(CooApplication.currentPosition);
                            // The title changes at once only when the playing song itself was
                            // deleted. Its lyrics reload when the popup is dismissed.
                            if (isCurNeedUpdate) {
                                Music cur = CooApplication.getCurrentMusic();
                                if (cur != null) {
                                    songName.setText(cur.getTitle());
                                }
                            }
                            Toast.makeText(PlayMusicActivity.this,
                                    getString(R.string.delete_success) + m.getTitle(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The favourite toggle writes through SongListDao to the playlist at index 0 of
                // CooApplication.songLists, and adjusts that list's in-memory song count by one in
                // the same direction. The count therefore matches without reloading from the
                // database.
                playAdapter.setOnFavoriteListener(new AllMusicAdapter.OnFavoriteListener() {
                    @Override
                    public void onFavorite(int p, View v) {
                        SongListDao songListDao = new SongListDao(PlayMusicActivity.this);
                        Music m = CooApplication.musicList.get(p);
                        int icon;
                        int playListID = CooApplication.songLists.get(0).getId();
                        String msg;
                        if (m.isFavorite()) {
                            icon = R.drawable.home_icon05;
                            songListDao.removeMusicFromPlay(m.getId(), playListID);
                            CooApplication.musicList.get(p).setFavorite(false);
                            int songCount = CooApplication.songLists.get(0).getSongCounts();
                            CooApplication.songLists.get(0).setSongCounts(songCount - 1);
                            msg = getString(R.string.remove_favorite_suc);
                            msg = msg.replace("$title", CooApplication.musicList.get(p).getTitle());
                            Toast.makeText(PlayMusicActivity.this,
                                    msg, Toast.LENGTH_SHORT).show();
                        } else {
                            icon = R.drawable.home_icon05_on;
                            songListDao.addMusicToPlay(m.getId(), playListID);
                            CooApplication.musicList.get(p).setFavorite(true);
                            int songCount = CooApplication.songLists.get(0).getSongCounts();
                            CooApplication.songLists.get(0).setSongCounts(songCount + 1);
                            msg = getString(R.string.add_favorite_suc);
                            msg = msg.replace("$title", CooApplication.musicList.get(p).getTitle());
                            Toast.makeText(PlayMusicActivity.this,
                                    msg, Toast.LENGTH_SHORT).show();
                        }
                        // Only the tapped row's button changes icon. The adapter is not notified,
                        // so the row updates without a rebind.
                        v.findViewById(R.id.favoriteBtn).setBackgroundResource(icon);
                    }
                });
                // Tapping the row that is already selected (popLastP) sends PAUSE and closes the
                // popup. Tapping any other row makes it current, broadcasts PLAY, starts a lyric
                // search and restarts the disc and needle that were stopped first.
                playAdapter.setOnPlayLinstener(new AllMusicAdapter.OnPlayLinstener() {
                    @Override
                    public void onPlay(int position) {
                        stopRotate();
                        backPlayZhen();
                        if (position == popLastP) {
                            sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PAUSE"));
                            playListPop.dismiss();
                        } else {
                            CooApplication.currentPosition = position;
                            popLastP = position;
                            sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PLAY"));
                            ThreadExecutorUtil.getInstance().execute(runnable);
                            playListPop.dismiss();
                            startRotate();
                            showPlayZhen();

                        }
                    }
                });
                playMusics.setAdapter(playAdapter);
            }
        }
    };


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the seek bar or the disc is pressed, the swipe-to-close gesture is skipped, so
        // scrubbing or scratching never tilts the page.
        if (isSeekTouched) {
            return super.dispatchTouchEvent(ev);
        } else {
            float x = ev.getX();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // dragDistance adds up rightward drag and is clamped at 0, so dragging left
                    // never moves the page.
                    dragDistance += x - mLastX;
                    if (dragDistance >= 0) {
                        // Rotation pivots at the bottom centre of the page and the page moves by
                        // half the drag. On a 1080 px screen a 540 px drag gives scale 0.5, a 15
                        // degree tilt and a 270 px shift.
                        scale = dragDistance / SystemUtil.SCREEN_WIDTH;
                        ViewHelper.setPivotX(mainLayout, mainLayout.getWidth() / 2);
                        ViewHelper.setPivotY(mainLayout, mainLayout.getHeight());
                        ViewHelper.setRotation(mainLayout, 30 * scale);
                        ViewHelper.setTranslationX(mainLayout, dragDistance / 2);
                    }else {
                        dragDistance = 0;
                    }
                    mLastX = x;
                    break;
                case MotionEvent.ACTION_UP:
                    // Letting go before a third of the screen width springs the page back from its
                    // current shift (dragDistance / 2) with an overshoot. A longer drag closes the
                    // screen.
                    if (dragDistance < SystemUtil.SCREEN_WIDTH / 3) {
                        // Each frame recomputes tilt from the animated shift v and sets the shift
                        // to v. The overshoot interpolator makes the page swing slightly past 0
                        // before settling within 400 ms.
                        ValueAnimator va = ValueAnimator.ofFloat(dragDistance / 2, 0);
                        va.setInterpolator(new OvershootInterpolator(2.5f));
                        va.setDuration(400);
                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float v = (float) animation.getAnimatedValue();
                                float scale = v / SystemUtil.SCREEN_WIDTH;
                                ViewHelper.setPivotX(mainLayout, mainLayout.getWidth() / 2);
                                ViewHelper.setPivotY(mainLayout, mainLayout.getHeight());
                                ViewHelper.setRotation(mainLayout, 30 * scale);
                                ViewHelper.setTranslationX(mainLayout, v);
                            }
                        });
                        va.start();

                    } else {
                        onBackPressed();
                    }
                    // Reset for both outcomes, so the next gesture starts from an upright page.
                    dragDistance = 0;
                    break;
            }
            // Events always reach the children as well, so buttons and the lyric view still get
            // clicks while drags are tracked.
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playmusic_fragment);
        // On KitKat and later, SystemUtil.initSystemBar is applied, and a placeholder image sized
        // to SystemUtil.statusBarHeight is shown at the top of the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemUtil.initSystemBar(this);
            ImageView statusBar = (ImageView) findViewById(R.id.statusBar);
            statusBar.setVisibility(View.VISIBLE);
            statusBar.getLayoutParams().height = SystemUtil.statusBarHeight;
        }
        // initView must run first: initData and the lyric runnable write to the views it binds.
        initView();
        initData();

        //初始化Admob插屏广告
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        mInterstitial.loadAd(new AdRequest.Builder().build());

    }


    /**
     * Binds views and listeners. The seek bar gets SeekBarOnTouchListener and the disc gets
     * MyOnTouchListener; both set isSeekTouched for dispatchTouchEvent. Tapping the song name
     * closes the screen like the back button does.
     */
    private void initView() {
        mainLayout = findViewById(R.id.mainLayout);
        CooApplication app = (CooApplication) getApplication();
        app.setBackgroundDrawable(mainLayout);
        songName = (TextView) findViewById(R.id.songName);
        mSeekbar = (SeekBar) findViewById(R.id.playSeekBar);
        mSeekbar.setOnTouchListener(new SeekBarOnTouchListener());
        mSeekbar.setOnSeekBarChangeListener(onSeekBarListener);
        playZhen = (ImageView) findViewById(R.id.playZhen);
        playBtn = (ImageView) findViewById(R.id.playBtn);
        playMode = (ImageView) findViewById(R.id.playMode);
        mLyricView = (LyricView) findViewById(R.id.playLyricView);
        playTime = (TextView) findViewById(R.id.playTime);
        playTotalTime = (TextView) findViewById(R.id.playTotalTime);
        nextBtn = (ImageView) findViewById(R.id.nextBtn);
        previousBtn = (ImageView) findViewById(R.id.previousBtn);
        albumPicPager = (RelativeLayout) findViewById(R.id.albumPicPager);
        albumPic = (ImageView) findViewById(R.id.albumPic);
        blackPic = (ImageView) findViewById(R.id.blackPic);
        disc = (MyImageView) findViewById(R.id.disc);
        disc.setOnTouchListener(new MyOnTouchListener());
        mLyricView.setOnClickListener(this);
        findViewById(R.id.songName).setOnClickListener(this);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.eqBtn).setOnClickListener(this);
        findViewById(R.id.playMode).setOnClickListener(this);
        findViewById(R.id.visualizerBtn).setOnClickListener(this);
        previousBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        findViewById(R.id.playListBtn).setOnClickListener(this);
        playLayout = (RelativeLayout) findViewById(R.id.playLayout);
    }

    /**
     * Registers PlayReceiver, which onDestroy unregisters, places the needle from dimension
     * resources and primes the seek bar and times from the player. It then starts the lyric
     * search, which also builds the playlist popup view, and the album-art load.
     */
    private void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("fenvaro.mediaPlayer.vinyl.action.PLAY_CHANGED");
        filter.addAction("fenvaro.mediaPlayer.vinyl.action.UPDATE_TITLE");
        filter.addAction("fenvaro.mediaPlayer.vinyl.action.STOP");
        filter.addAction("fenvaro.mediaPlayer.vinyl.action.PAUSE");
        filter.addAction("fenvaro.mediaPlayer.vinyl.action.PAUSE_START");
        filter.addAction("fenvaro.mediaPlayer.vinyl.action.play_complete_next");
        playReceiver = new PlayReceiver();
        registerReceiver(playReceiver, filter);
        ViewHelper.setTranslationX(playZhen, getResources().getDimension(R.dimen.playZhenX));
        ViewHelper.setTranslationY(playZhen, getResources().getDimension(R.dimen.playZhenY));
        // 设置歌曲完整进度
        mSeekbar.setMax(CooApplication.mediaPlayer.getDuration());
        mSeekbar.setProgress(CooApplication.mediaPlayer.getCurrentPosition());
        Music m = CooApplication.getCurrentMusic();
        if (m != null)
            songName.setText(m.getTitle());
        // Sent as a message rather than called directly, so the total time is set on a later pass
        // of the UI thread's queue.
        mHandler.sendEmptyMessage(3);
        //开启查找歌词线程
        ThreadExecutorUtil.getInstance().execute(runnable);
        if (CooApplication.mediaPlayer != null) {
            // A position above 3600000 ms, one hour, is shown as "0:00" rather than as a minutes
            // count.
            if (CooApplication.mediaPlayer.getCurrentPosition() > 3600000) {
                updatePlayTime(0);
            } else {
                updatePlayTime(1);
            }
        }


        initPlayMode();

        // With a current song the art loads on the pool; without one a default picture is set at
        // once.
        Music cur = CooApplication.getCurrentMusic();
        if (cur != null)
            ThreadExecutorUtil.getInstance().execute(initAlbumPic);
        else
            albumPic.setBackgroundResource(R.drawable.broadcast_picture);
    }

    /**
     * ofFloat with a single value animates from the needle's current rotation, so it starts from
     * wherever the needle stopped. A run already in progress is left to finish rather than
     * restarted.
     */
    private void showPlayZhen() {
        if (showZhen == null || !showZhen.isRunning()) {
            showZhen = ObjectAnimator.ofFloat(playZhen, "rotation", 5)
                    .setDuration(500);
            showZhen.setInterpolator(new AnticipateOvershootInterpolator());
            showZhen.start();
        }
    }

    /**
     * Lifts the needle from its current angle to -15 degrees. Like showPlayZhen, it does not
     * restart an animation that is still running.
     */
    private void backPlayZhen() {
        if (backZhen == null || !backZhen.isRunning()) {
            backZhen = ObjectAnimator.ofFloat(playZhen, "rotation", -15)
                    .setDuration(500);
            backZhen.setInterpolator(new AnticipateOvershootInterpolator());
            backZhen.start();
        }
    }

    /** 开始专辑旋转动画 */
    public void  startRotate() {
        // Each start resumes from blackPic's current angle, so a disc stopped at 90 degrees
        // continues 90 to 450 instead of snapping back to 0. One turn takes 7200 ms, and 1000
        // repeats give 1001 turns, about two hours. albumPic takes blackPic's angle too, so the
        // two images keep the same rotation.
        if (blackPic != null) {
            if (rotateLeft == null) {
                rotateLeft = ObjectAnimator.ofFloat(blackPic, "rotation", blackPic.getRotation(), blackPic.getRotation() + 360.0F);
                rotateLeft.setDuration(7200);
                rotateLeft.setInterpolator(new LinearInterpolator());
                rotateLeft.setRepeatCount(1000);
            } else {
                rotateLeft.setFloatValues(blackPic.getRotation(), blackPic.getRotation() + 360.0F);
            }
            rotateLeft.start();
        }
        if (albumPic != null) {
            if (rotateRight == null) {
                rotateRight = ObjectAnimator.ofFloat(albumPic, "rotation", blackPic.getRotation(), blackPic.getRotation() + 360.0F);
                rotateRight.setDuration(7200);
                rotateRight.setInterpolator(new LinearInterpolator());
                rotateRight.setRepeatCount(1000);
            } else {
                rotateRight.setFloatValues(blackPic.getRotation(), blackPic.getRotation() + 360.0F);
            }
            rotateRight.start();
        }
    }

    /** 结束专辑旋转动画 */
    public void stopRotate() {
        // cancel() leaves both images at their current angle, which startRotate reads back.
        // Nulling the animators makes the next start build fresh ones.
        if (rotateLeft != null) {
            rotateLeft.cancel();
            rotateLeft = null;
        }
        if (rotateRight != null) {
            rotateRight.cancel();
            rotateRight = null;
        }

    }

    /** 初始化播放顺序 */
    private void initPlayMode() {
        // Modes 1 to 4 get the same icons, in the same order, as the array in changPlayMode. Any
        // other value shows a separate default icon.
        int icon;
        switch (CooApplication.playMode) {
            case 1:
                icon = R.drawable.broadcast_button_03_1_selector;
                break;
            case 2:
                icon = R.drawable.broadcast_button_03_2_selector;
                break;
            case 3:
                icon = R.drawable.broadcast_button_03_3_selector;
                break;
            case 4:
                icon = R.drawable.broadcast_button_03_4_selector;
                break;
            default:
                icon = R.drawable.home_icon13_1_selector;
        }
        playMode.setBackgroundResource(icon);
    }

    /**
     * 设置歌曲播放时间
     */
    private void updatePlayTime(int showPosition) {
        // Formats the player position as m:ss. For example 125000 ms gives 125 s, "2:", then 5 s
        // padded to "05", so "2:05". Zero or less shows "0:00" without reading the player.
        StringBuilder s = new StringBuilder();
        if (showPosition > 0) {
            int seconds = CooApplication.mediaPlayer.getCurrentPosition() / 1000;
            s.append(seconds / 60).append(":");
            seconds %= 60;
            if (seconds < 10)
                s.append("0");
            s.append(seconds);
        } else {
            s.append("0:00");
        }
        playTime.setText(s.toString());
    }

    /** 歌曲总时间 */
    private void updateTotalTime() {
        // 设置总共播放时间
        Music music = CooApplication.getCurrentMusic();
        // Uses the song's stored duration rather than the player's, in the same m:ss form: 61000
        // ms gives "1:01". Nothing changes when there is no current song.
        if (music != null) {
            StringBuilder s = new StringBuilder();
            int totalTime = music.getDuration();
            int seconds = totalTime / 1000;
            s.append(seconds / 60).append(":");
            seconds %= 60;
            if (seconds < 10)
                s.append("0");
            s.append(seconds);
            playTotalTime.setText(s.toString());
        }

    }

    public int getIndex(){
        lyricCurrentTime = CooApplication.mediaPlayer.getCurrentPosition();
        lyricTotalTime = CooApplication.mediaPlayer.getDuration();
        if(lyricCurrentTime < lyricTotalTime && lyricLists!=null){
            for(int i = 0;i < lyricLists.size();i++){
                if (i < lyricLists.size() - 1) {
                    if (lyricCurrentTime < lyricLists.get(i).getLyricTime()
                            && i == 0) {
                        return i;
                    } else if (lyricCurrentTime > lyricLists.get(i).getLyricTime()
                            && lyricCurrentTime < lyricLists.get(i + 1)
                            .getLyricTime()) {
                        return i;
                    }
                } else if (i == lyricLists.size() - 1
                        && lyricCurrentTime > lyricLists.get(i).getLyricTime()) {
                    return i;
                }
            }
        }
        return 0;
    }

    SeekBar.OnSeekBarChangeListener onSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Seeking is sent only when the finger lifts, as a SEEK broadcast carrying the progress in
        // milliseconds, so dragging does not seek on every move.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            Intent intent = new Intent("fenvaro.mediaPlayer.vinyl.action.SEEK");
            intent.putExtra("seek", progress);
            sendBroadcast(intent);
            updatePlayTime(1);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar,
                                      int progress, boolean fromUser) {

        }
    };

    /**
     * Runs on the UI thread for the six actions registered in initData. Each branch updates views
     * and animations only; playback itself is left to whoever sent the broadcast.
     */
    private class PlayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("fenvaro.mediaPlayer.vinyl.action.PLAY_CHANGED".equals(intent.getAction())) {
                if (CooApplication.mediaPlayer != null) {
                    // The max is set again on each update, so a new track's duration applies
                    // before its progress is set.
                    mSeekbar.setMax(CooApplication.mediaPlayer.getDuration());
                    mSeekbar.setProgress(CooApplication.mediaPlayer.getCurrentPosition());
                    updatePlayTime(1);
                    // The lyric highlight moves only when the current song has parsed lyrics.
                    if(lyricLists!=null && lyricLists.size()>0){
                        mLyricView.setIndex(getIndex());
                        mLyricView.invalidate();//调用此方法重新绘制
                    }
                }
            } else if ("fenvaro.mediaPlayer.vinyl.action.UPDATE_TITLE".equals(action)) {
                Music music = CooApplication.getCurrentMusic();
                if (music != null) {
                    songName.setText(music.getTitle());
                    ThreadExecutorUtil.getInstance().execute(initAlbumPic);
                }else {
                    songName.setText(getString(R.string.no_musics));
                    albumPic.setBackgroundResource(R.drawable.broadcast_picture);
                }
                if(CooApplication.mediaPlayer!=null && CooApplication.mediaPlayer.isPlaying()){
                    playBtn.setBackgroundResource(R.drawable.play_button05_on);
                }else{
                    playBtn.setBackgroundResource(R.drawable.play_button05);
                }
                if (playAdapter != null)
                    playAdapter.setSelectd(CooApplication.currentPosition);
                if (playListPop != null && playListPop.isShowing()) {
                    isPopNeedUpdate = false;
                    playAdapter.notifyItemChanged(popLastP);
                    playAdapter.notifyItemChanged(CooApplication.currentPosition);
                }else {
                    isPopNeedUpdate = true;
                }
                popLastP = CooApplication.currentPosition;
                updatePlayTime(1);
                mHandler.sendEmptyMessage(3);
            } else if ("fenvaro.mediaPlayer.vinyl.action.STOP".equals(action)) {
                stopRotate();
                backPlayZhen();
                mSeekbar.setProgress(0);
                updatePlayTime(0);
                playBtn.setBackgroundResource(R.drawable.play_button05);
            }else if ("fenvaro.mediaPlayer.vinyl.action.PAUSE".equals(action)) {
                stopRotate();
                backPlayZhen();
                playBtn.setBackgroundResource(R.drawable.play_button05);
            } else if ("fenvaro.mediaPlayer.vinyl.action.PAUSE_START".equals(action)) {
                if (!isPauseStart) {
                    startRotate();
                    showPlayZhen();
                    playBtn.setBackgroundResource(R.drawable.play_button05_on);
                }
                isPauseStart = false;
            } else if ("fenvaro.mediaPlayer.vinyl.action.play_complete_next".equals(action)) {
                stopRotate();
                backPlayZhen();
                mLyricView.clearText();
                ThreadExecutorUtil.getInstance().execute(runnable);
                mHandler.sendEmptyMessageDelayed(4, 50);
                updatePlayTime(0);
            }
        }
    }

    private PlayReceiver playReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        // isInitRotate is false until the first window focus. Until then onWindowFocusChanged
        // decides the animation state, and onResume skips it.
        if (isInitRotate && CooApplication.mediaPlayer.isPlaying()) {
            startRotate();
            showPlayZhen();
            playBtn.setBackgroundResource(R.drawable.play_button05_on);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Animations stop only if music is still playing when the screen is covered. onResume
        // restarts them with the same check.
        if (CooApplication.mediaPlayer.isPlaying()) {
            stopRotate();
            backPlayZhen();
            playBtn.setBackgroundResource(R.drawable.play_button05);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first focus gain, setting the disc, needle and play button to match
        // whether the player is playing at that moment.
        if (hasFocus && !isInitRotate) {
            isInitRotate = true;
            if (CooApplication.mediaPlayer.isPlaying()) {
                startRotate();
                showPlayZhen();
                playBtn.setBackgroundResource(R.drawable.play_button05_on);
            } else {
                stopRotate();
                backPlayZhen();
                playBtn.setBackgroundResource(R.drawable.play_button05);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 101 goes to the caller. The exit animation is set right after finish() so it
        // applies to this close.
        setResult(101);
        finish();
        overridePendingTransition(0, R.anim.play_fragment_exit);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.songName:
                onBackPressed();
                break;
            case R.id.previousBtn:
                // Previous, play and next all refuse an empty list. They first pull a
                // currentPosition left out of range back to 0, e.g. 5 in a 5-song list.
                if(CooApplication.musicList.size()<=0)
                    Toast.makeText(this, R.string.no_musics, Toast.LENGTH_SHORT).show();
                else {
                    if (CooApplication.currentPosition >= CooApplication.musicList.size()) {
                        CooApplication.currentPosition = 0;
                    }
                    previous();
                }
                break;
            case R.id.playBtn:
                if(CooApplication.musicList.size()<=0)
                    Toast.makeText(this, R.string.no_musics, Toast.LENGTH_SHORT).show();
                else {
                    if (CooApplication.currentPosition >= CooApplication.musicList.size()) {
                        CooApplication.currentPosition = 0;
                    }
                    if (CooApplication.mediaPlayer != null) {
                        if (CooApplication.mediaPlayer.isPlaying()) {
                            sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PAUSE"));
                            playBtn.setBackgroundResource(R.drawable.play_button05);
                            stopRotate();
                            backPlayZhen();
                        } else {
                            // Set before PLAY is sent, so the PAUSE_START branch of PlayReceiver
                            // skips the animations started just below.
                            isPauseStart = true;
                            sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PLAY"));
                            playBtn.setBackgroundResource(R.drawable.play_button05_on);
                            startRotate();
                            showPlayZhen();
                            // If the popup selection differs from currentPosition, it becomes
                            // current and its lyrics are loaded. Until the first lyric search has
                            // built the popup there is no selection (-1).
                            if (popLastP >= 0 && popLastP != CooApplication.currentPosition) {
                                CooApplication.currentPosition = popLastP;
                                ThreadExecutorUtil.getInstance().execute(runnable);
                            }
                        }
                    }
                }
                break;
            case R.id.nextBtn:
                if(CooApplication.musicList.size()<=0)
                    Toast.makeText(this, R.string.no_musics, Toast.LENGTH_SHORT).show();
                else {
                    if (CooApplication.currentPosition >= CooApplication.musicList.size()) {
                        CooApplication.currentPosition = 0;
                    }
                    next();
                }
                break;
            // Opens the equalizer with a slide-in, then shows the interstitial if one is ready.
            case R.id.eqBtn:
                Intent intent = new Intent(this,EqualizerActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, 0);
                //插屏廣告
                if (mInterstitial.isLoaded()) {
                    mInterstitial.show();
                }
                break;
            case R.id.playListBtn:
                Music music = CooApplication.getCurrentMusic();
                if (music != null && popPlayTitle != null) {
                    popPlayTitle.setText(getString(R.string.current_play) + music.getTitle());
                }
                // The popup is created once, with the list view that the first lyric search
                // builds; one made before that has no content and is made again. The transparent
                // background lets an outside touch dismiss it on older platform versions.
                if (playListPop == null || playListPop.getContentView() == null) {
                    playListPop = new PopupWindow(view,
                            getResources().getDimensionPixelSize(R.dimen.play_pop_width),
                            getResources().getDimensionPixelSize(R.dimen.play_pop_height));
                    playListPop.setAnimationStyle(R.style.playPopUp);
                    playListPop.setFocusable(true);
                    playListPop.setOutsideTouchable(true);
                    playListPop.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
                    playListPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (isCurNeedUpdate) {
                                isCurNeedUpdate = false;
                                ThreadExecutorUtil.getInstance().execute(runnable);
                            }
                        }
                    });
                } else {
                    if (isPopNeedUpdate) {
                        playAdapter.notifyDataSetChanged();
                    }
                }
                // The popup is centred horizontally under playLayout: a 1080 px screen and a 900
                // px popup give an x offset of 90.
                int popWidth = getResources().getDimensionPixelSize(R.dimen.play_pop_width);
                playListPop.showAsDropDown(playLayout, (int) ((SystemUtil.SCREEN_WIDTH - popWidth) / 2f), 0);
                break;
            // The clear-all button lives in the popup view. A confirm dialog guards clearPlayList,
            // and an empty list only shows a message.
            case R.id.allClear:
                if(CooApplication.musicList!=null && CooApplication.musicList.size()>0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.remove_list_tip));
                    builder.setTitle(getString(R.string.tip));
                    builder.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearPlayList();
                        }
                    });

                    builder.setNegativeButton(net.fenvaro.promotionsdk.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }else{
                    Toast.makeText(getApplicationContext(), R.string.playlist_null,Toast.LENGTH_SHORT).show();
                }
                break;
            // The visualizer is given the player's audio session id, or 0 when there is no player.
            case R.id.visualizerBtn:
                Intent mIntent = new Intent(this,VisualizerActivity.class);
                if (CooApplication.mediaPlayer != null) {
                    mIntent.putExtra("AUDIOSESSION_ID", CooApplication.mediaPlayer.getAudioSessionId());
                }else{
                    mIntent.putExtra("AUDIOSESSION_ID", 0);
                }
                startActivity(mIntent);
                //插屏廣告
                if (mInterstitial.isLoaded()) {
                    mInterstitial.show();
                }
                break;
            // Tapping the lyrics leaves full screen if it is on. Otherwise it enters full screen
            // only when lyrics exist, or shows a message naming SystemUtil.BASE_LYRIC_PATH in
            // place of "$dir".
            case R.id.playLyricView:
                if(mLyricView.isFullScreen()) {
                    toHideLyric();
                }else if(lyricLists!=null && lyricLists.size()>0) {
                    toShowLyric();
                }else{
                    String msg = getString(R.string.move_lyric);
                    msg = msg.replace("$dir",SystemUtil.BASE_LYRIC_PATH);
                    Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.playMode:
                changPlayMode();
                break;
        }
    }

    /**
     * If music is playing, STOP is broadcast and PlayReceiver resets the seek bar and time;
     * otherwise they are reset here. The list size is read before clear() so the adapter can be
     * told how many rows went. playListPop exists here because this is reached only from the
     * popup's button.
     */
    private void clearPlayList(){
        if(CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
            sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.STOP"));
        }else{
            mSeekbar.setProgress(0);
            playTime.setText("00:00");
            playTotalTime.setText("00:00");
        }
        popPlayTitle.setText(getString(R.string.no_musics));
        songName.setText(getString(R.string.no_musics));
        mLyricView.clearText();
        mLyricView.setText("");
        int size = CooApplication.musicList.size();
        CooApplication.musicList.clear();
        CooApplication.currentPosition = 0;
        playAdapter.notifyItemRangeRemoved(0,size);
        sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.NO_MUSIC"));
        Toast.makeText(getApplicationContext(), R.string.remove_success, Toast.LENGTH_SHORT).show();
        if(playListPop.isShowing())
            playListPop.dismiss();
    }
    /** 切换播放模式 */
    private void changPlayMode() {
        // Cycles the mode 1, 2, 3, 4 and back to 1, and the array index is mode minus 1. A stored
        // 0 becomes 1, and any value that reaches 5 or more wraps to 1.
        int[] mode = { R.drawable.broadcast_button_03_1_selector,
                R.drawable.broadcast_button_03_2_selector,
                R.drawable.broadcast_button_03_3_selector,
                R.drawable.broadcast_button_03_4_selector, };
        CooApplication.playMode++;
        if (CooApplication.playMode > 4)
            CooApplication.playMode = 1;
        playMode.setBackgroundResource(mode[CooApplication.playMode - 1]);
        switch (CooApplication.playMode) {
            case 1:
                Toast.makeText(this, R.string.list_once_suc, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, R.string.list_cycle_suc, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this, R.string.single_cycle_suc, Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(this, R.string.list_rand_suc, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /** 滑出专辑图片并全屏显示歌词 */
    private void toShowLyric(){
        // The needle's resting x is captured on the first call only, so every later toggle returns
        // it to that same spot.
        if (playZhenX == 0)
            playZhenX = playZhen.getX();
        // The album pager and the needle slide a full screen width to the left together over 400
        // ms.
        ObjectAnimator.ofFloat(albumPicPager, "x", 0, -SystemUtil.SCREEN_WIDTH)
                .setDuration(400).start();

        ObjectAnimator ob = ObjectAnimator.ofFloat(playZhen, "x", playZhenX, -SystemUtil.SCREEN_WIDTH + playZhenX)
                .setDuration(400);
        ob.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the slide the pager is hidden, and the lyric view grows by the pager's
                // height plus 40 px. With a 300 px lyric view and an 800 px pager the new height
                // is 1140. The first call records the original lyric height.
                if (LyricViewHeight == 0) {
                    LyricViewHeight = mLyricView.getHeight();
                }
                albumPicPager.setVisibility(View.GONE);
                mLyricView.getLayoutParams().height = albumPicPager.getHeight() + LyricViewHeight + 40;
                mLyricView.setHeight(albumPicPager.getHeight() + LyricViewHeight + 40);
                mLyricView.setIsFullScreen(true);
                mLyricView.invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ob.start();
    }

    /**
     * The lyric view shrinks at once by albumPicPager's height. The pager and needle then slide
     * back in from one screen width to the left, returning to x 0 and playZhenX.
     */
    private void toHideLyric(){
        mLyricView.getLayoutParams().height = mLyricView.getHeight() - albumPicPager.getHeight();
        mLyricView.setHeight(mLyricView.getHeight() - albumPicPager.getHeight());
        mLyricView.setIsFullScreen(false);
        mLyricView.invalidate();
        albumPicPager.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(albumPicPager, "x", -SystemUtil.SCREEN_WIDTH,0)
                .setDuration(400).start();
        ObjectAnimator.ofFloat(playZhen, "x", -SystemUtil.SCREEN_WIDTH+playZhenX, playZhenX)
                .setDuration(400).start();
    }

    /** 播放上一曲 */
    private void previous() {
        // There is no wrap to the end: at position 0 the user only gets a first-song message.
        // Otherwise the button stays disabled until message 4 re-enables it 100 ms later.
        if(CooApplication.currentPosition<=0){
            Toast.makeText(this, R.string.first_music, Toast.LENGTH_SHORT).show();
        }else{
            previousBtn.setEnabled(false);
            stopRotate();
            backPlayZhen();
            mLyricView.clearText();
            mLyricView.setText(getString(R.string.load_lyric));
            sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PREVIOUS"));
            // The lyric search is queued 20 ms after the PREVIOUS broadcast rather than at once.
            // It reads currentPosition when it runs.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ThreadExecutorUtil.getInstance().execute(runnable);
                }
            }, 20);
            playBtn.setBackgroundResource(R.drawable.play_button05_on);
            mHandler.sendEmptyMessageDelayed(4, 100);
        }
    }

    /** 播放下一曲 */
    private void next() {
        // Unlike previous(), there is no boundary check: what follows the last song is left to
        // whoever handles the NEXT broadcast. The button stays disabled until message 4 arrives
        // 100 ms later.
        nextBtn.setEnabled(false);
        stopRotate();
        backPlayZhen();
        mLyricView.clearText();
        mLyricView.setText(getString(R.string.load_lyric));
        sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.NEXT"));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadExecutorUtil.getInstance().execute(runnable);
            }
        }, 20);
        playBtn.setBackgroundResource(R.drawable.play_button05_on);
        mHandler.sendEmptyMessageDelayed(4,100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData.
        unregisterReceiver(playReceiver);
        if (lyricLists != null) {
            lyricLists.clear();
            lyricLists = null;
        }
    }

    /**
     * Runs on the pool. It loads the current song's album bitmap by album id and switches the view
     * on the UI thread, showing the default picture when no bitmap came back.
     */
    Runnable initAlbumPic = new Runnable() {
        @Override
        public void run() {
            Music m = CooApplication.getCurrentMusic();
            if (m != null) {
                // The old album bitmap is recycled on the UI thread once the view no longer shows
                // it. The SoftReference may be cleared at any time, so both uses check get().
                final Bitmap old = albumBit != null ? albumBit.get() : null;
                albumBit =  AlbumPicUtil.getPlayAlbumBitmap(m.getAlbumId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(albumBit!=null && albumBit.get()!=null)
                            albumPic.setBackgroundDrawable(new BitmapDrawable(albumBit.get()));
                        else
                            albumPic.setBackgroundResource(R.drawable.broadcast_picture);
                        if (old != null)
                            old.recycle();
                    }
                });
            }

        }
    };

    /**
     * Returns false so the seek bar still gets the touch. The flag only tells dispatchTouchEvent
     * to skip the swipe gesture while scrubbing.
     */
    class SeekBarOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isSeekTouched = true;
                    break;
                case MotionEvent.ACTION_UP:
                    isSeekTouched = false;
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Pressing the disc pauses playback and releasing it plays again. Returning true consumes the
     * events, and the flag stops the page from tilting during the press.
     */
    class MyOnTouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isSeekTouched = true;
                    sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PAUSE"));
                    break;
                case MotionEvent.ACTION_UP:
                    isSeekTouched = false;
                    sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PLAY"));
                    break;
            }
            return true;
        }
    }

    /**
     * Interstitial ad created and loaded in onCreate. The equalizer and visualizer buttons show it
     * only when isLoaded() is true.
     */
    InterstitialAd mInterstitial;
}
