/*
 * Shows one list of songs, either the whole library or one song list, and lets the user play,
 * queue, share, rename, favorite, delete and add songs to lists. getInstance stores the handler,
 * song list and list index before the fragment is attached. onCreateView builds the views and
 * banner, onActivityCreated wires the row adapter and the popups, and a single onClick dispatches
 * every button by view id. State is shared through CooApplication's static lists and
 * currentPosition, and the player is driven by broadcast intents. selectedP is set when a row's
 * operation popup opens, and every popup action later reads that index into musics.
 */
package fenvaro.media.music.coomusicplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import fenvaro.media.music.coomusicplayer.adapter.AllMusicAdapter;
import fenvaro.media.music.coomusicplayer.adapter.ListAddMusicAdapter;
import fenvaro.media.music.coomusicplayer.adapter.SongPlayAdapter;
import fenvaro.media.music.coomusicplayer.dao.MusicDao;
import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.media.music.coomusicplayer.util.FileUtil;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.ProDialog;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.view.AllRecyclerView;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the header, both popups built in initPopWindow and the add-songs
 * popup, so onClick switches on view ids from several layouts.
 */
public class AllMusicFragment1 extends Fragment implements View.OnClickListener {

    private RelativeLayout allMusicLayout;
    private AllRecyclerView allMusicList;
    private ImageView searchButton;
    private AllMusicAdapter allMusicAdapter;
    /**
     * Index into musics of the row whose operation popup opened last, or -1 before any row has
     * been chosen; editMusicName returns early on -1, while the other popup actions read it
     * directly.
     */
    private int selectedP = -1;
    private PopupWindow operateWindow;
    private PopupWindow songListsPop;
    private SongPlayAdapter songPlayAdapter;
    private TextView songName;
    private TextView favorite;
    /**
     * Supplied by getInstance; after a pause it gets message 11, and after play() starts a song it
     * gets message 10.
     */
    private Handler targetHandler;
    /**
     * Set by the add-to-list button just before the operation popup is dismissed, so that popup's
     * dismiss listener opens the song-list picker instead of restoring the background alpha; the
     * picker's own dismiss resets it.
     */
    private boolean isToShowSongSingle;
    /**
     * True only when musics is the very same object as CooApplication.allMusicList, because
     * getInstance compares references; a copy holding the same songs leaves it false.
     */
    private boolean isAllMusics;
    private TextView titleName;
    private String title;
    private View emptyLayout;
    private CooApplication app;
    /**
     * The songs shown. It can be the library list itself, so removing from it also changes the
     * library.
     */
    private List<Music> musics;
    private Handler mHandler = new Handler();
    /**
     * If a bitmap is still held here when the fragment is destroyed, onDestroy recycles it and
     * drops the reference.
     */
    private SoftReference<Bitmap> bitmapRef;
    boolean itemLoadAlbum = true;

    // 添加歌曲到歌单
    private PopupWindow addMusicPop;
    /**
     * Shows selectMsg with "$num" replaced by the current selection count.
     */
    private TextView selectText;
    private ImageView listAddMusic;
    /**
     * Index into CooApplication.songLists of the list being shown, or negative when the fragment
     * shows songs outside a song list; index 0 is treated as the favorites list by onFavorite,
     * musicDelete and the add button.
     */
    private int songListP;
    /**
     * Library songs not yet in musics, rebuilt each time the add-songs popup opens; positions in
     * the add-songs adapter index into this list.
     */
    private List<Music> noListMusics = null;
    /**
     * Positions in noListMusics chosen for adding, not music ids; the add button maps them back
     * through noListMusics.
     */
    private List<Integer> selectAddIDs = null;
    private ListAddMusicAdapter adapter = null;
    private CheckBox allBtn;
    /**
     * Kept equal to selectAddIDs.size() by both checkbox handlers and reset when the popup opens,
     * so the label can show it without recounting.
     */
    private int countSelect = 0;
    private String selectMsg = null;

    /**
     * Lets onResume tell the first resume, which scrolls to the top, from later ones, which
     * refresh the rows.
     */
    private boolean isFirst = true;
    private boolean isDeleteFile = false;

    /**
     * Copies the arguments straight into fields. A null list becomes an empty list so later size()
     * calls work. Passing CooApplication.allMusicList itself sets isAllMusics; passing a copy of
     * it does not.
     */
    public static AllMusicFragment1 getInstance(Handler targetHandler,
                                                List<Music> musics, String title, int songListP) {
        AllMusicFragment1 fragment = new AllMusicFragment1();
        fragment.targetHandler = targetHandler;
        if (musics == CooApplication.allMusicList) {
            fragment.isAllMusics = true;
        }
        fragment.title = title;
        fragment.songListP = songListP;
        if (musics == null) {
            fragment.musics = new ArrayList<Music>();
        } else {
            fragment.musics = musics;
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.allmusic_fragment, container, false);
        // From KitKat on, a status-bar spacer is made visible and sized to
        // SystemUtil.statusBarHeight, so the header sits below the system status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImageView statusBar = (ImageView) v.findViewById(R.id.statusBar);
            statusBar.setVisibility(View.VISIBLE);
            statusBar.getLayoutParams().height = SystemUtil.statusBarHeight;
        }
        allMusicLayout = (RelativeLayout) v.findViewById(R.id.allMusicLayout);
        allMusicList = (AllRecyclerView) v.findViewById(R.id.allMusicList);
        emptyLayout = v.findViewById(R.id.emptyLayout);
        titleName = (TextView) v.findViewById(R.id.titleName);
        titleName.setOnClickListener(this);
        v.findViewById(R.id.backBtn).setOnClickListener(this);
        searchButton = (ImageView) v.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(this);

        // Only a song-list view gets the add-songs button, inflated from its stub; search is
        // hidden and disabled there.
        if (songListP >= 0) {
            ViewStub listAddStub = (ViewStub) v.findViewById(R.id.listAddStub);
            listAddStub.inflate();
            listAddMusic = (ImageView) v.findViewById(R.id.listAddMusic);
            listAddMusic.setOnClickListener(this);
            searchButton.setVisibility(View.GONE);
            searchButton.setEnabled(false);
        }
        // The banner's container becomes visible only when an ad has loaded, so a failed request
        // leaves no empty strip.
        final LinearLayout adlayout = (LinearLayout) v.findViewById(R.id.adLayout);
        AdView banner = new AdView(getActivity());
        banner.setAdSize(AdSize.SMART_BANNER);
        banner.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest request = new AdRequest.Builder().build();
        banner.loadAd(request);
        adlayout.addView(banner);
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adlayout.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application object supplies the shared background, which is applied to the root
        // layout before the list is set up.
        app = (CooApplication) getActivity().getApplication();
        app.setBackgroundDrawable(allMusicLayout);
        titleName.setText(title);
        allMusicList.setHasFixedSize(true);
        allMusicList.setLayoutManager(new LinearLayoutManager(getActivity()));
        allMusicList.setItemAnimator(new DefaultItemAnimator());

        if (songListP >= 0) {
            // The add-songs popup exists only for song lists (songListP >= 0) and is built here on
            // the main thread, so the add button always finds it. Its label updates go through
            // runOnUiThread.
            new Runnable() {
                @Override
                public void run() {
                    // These lists exist only for song-list views; onDestroy checks them for null
                    // because plain views never create them.
                    selectAddIDs = new ArrayList<Integer>();
                    noListMusics = new ArrayList<Music>();
                    selectMsg = getString(R.string.select_songs);
                    View v = LayoutInflater.from(getActivity()).inflate(R.layout.listaddmusic, null);
                    ImageView popBg = (ImageView) v.findViewById(R.id.popBg);
                    // The popup background reuses the blurred bitmap that MainActivity keeps in a
                    // static field.
                    popBg.setImageDrawable(new BitmapDrawable(getResources(), MainActivity.mBlurBitmap));
                    v.findViewById(R.id.popTitleName).setOnClickListener(AllMusicFragment1.this);
                    v.findViewById(R.id.addBtn).setOnClickListener(AllMusicFragment1.this);
                    allBtn = (CheckBox) v.findViewById(R.id.allBtn);
                    allBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Unchecking clears the whole selection. Checking rebuilds
                            // noListMusics from the library, leaving out songs already in musics,
                            // and selects every position. With library ids 1, 2 and 3 and a list
                            // holding 2, noListMusics becomes the songs 1 and 3, selectAddIDs
                            // becomes 0 and 1, and the count is 2.
                            if (!isChecked) {
                                selectAddIDs.clear();
                            } else {
                                // With an empty library the handler returns before touching the
                                // selection or the label.
                                if (CooApplication.allMusicList == null
                                        || CooApplication.allMusicList.size() <= 0) {
                                    return;
                                }
                                selectAddIDs.clear();
                                noListMusics.clear();
                                boolean isExit;
                                int musicID;
                                for (int i = 0; i < CooApplication.allMusicList
                                        .size(); i++) {
                                    isExit = false;
                                    musicID = CooApplication.allMusicList.get(i)
                                            .getId();
                                    // Each library song is compared by id against every song in
                                    // the list, so the cost grows with both sizes.
                                    for (Music music : musics) {
                                        if (music.getId() == musicID) {
                                            isExit = true;
                                            break;
                                        }
                                    }
                                    if (!isExit) {
                                        selectAddIDs.add(noListMusics.size());
                                        noListMusics.add(CooApplication.allMusicList
                                                .get(i));
                                    }
                                }
                            }
                            // The count is taken from the rebuilt selection rather than adjusted,
                            // because checking replaces the whole selection at once.
                            countSelect = selectAddIDs.size();
                            final String msg = selectMsg.replace("$num", String
                                    .valueOf(countSelect));
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    selectText.setText(msg);
                                    // The adapter gets the new selection and redraws, so each
                                    // row's box matches it.
                                    adapter.setSelectIDs(selectAddIDs);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                    selectText = (TextView) v.findViewById(R.id.selectText);
                    // The label starts at a count of zero, matching the empty selection.
                    final String msg = selectMsg.replace("$num", "0");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            selectText.setText(msg);
                        }
                    });
                    RecyclerView addMusicList = (RecyclerView) v
                            .findViewById(R.id.addMusicList);
                    addMusicList.setHasFixedSize(true);
                    addMusicList.setItemAnimator(new DefaultItemAnimator());
                    addMusicList.setLayoutManager(new LinearLayoutManager(
                            getActivity()));
                    adapter = new ListAddMusicAdapter(getActivity());
                    // A row's box reports its position in noListMusics. The index checks ignore a
                    // second check of an already chosen row and an uncheck of an unchosen row,
                    // which keeps countSelect equal to the selection size. indexOf looks up the
                    // boxed value, and remove then takes the int index it found, removing that
                    // entry.
                    adapter.setOnBoxCheckListener(new ListAddMusicAdapter.OnBoxCheckListener() {
                        @Override
                        public void onBoxCheckListener(int position,
                                                       boolean chekced) {
                            int index = selectAddIDs.indexOf(position);
                            if (chekced) {
                                if (index < 0) {
                                    selectAddIDs.add(position);
                                    countSelect++;
                                    final String msg = selectMsg.replace("$num",
                                            String.valueOf(countSelect));
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            selectText.setText(msg);
                                        }
                                    });
                                }
                            } else {
                                if (index >= 0) {
                                    selectAddIDs.remove(index);
                                    countSelect--;
                                    final String msg = selectMsg.replace("$num",
                                            String.valueOf(countSelect));
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            selectText.setText(msg);
                                        }
                                    });
                                }
                            }
                            // The same selection list is handed back after every change, so the
                            // adapter always draws the current choice.
                            adapter.setSelectIDs(selectAddIDs);
                        }
                    });
                    addMusicList.setAdapter(adapter);
                    // The popup fills the screen and takes focus. Giving it a background drawable
                    // lets a touch outside it dismiss it on older platforms.
                    addMusicPop = new PopupWindow(v,
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    addMusicPop.setOutsideTouchable(true);
                    addMusicPop.setFocusable(true);
                    addMusicPop.setAnimationStyle(R.style.right_leftAnimation);
                    // 设置 PopupWindow 背景
                    addMusicPop.setBackgroundDrawable(new ColorDrawable());
                }
            }.run();
        }
        // The adapter puts one header row before the songs, so the row of musics item i sits at
        // adapter position i + 1; notifyItemChanged calls in this class add 1 for that reason.
        allMusicAdapter = new AllMusicAdapter(getActivity(), musics, itemLoadAlbum);
        allMusicList.setAdapter(allMusicAdapter);
        allMusicAdapter.setOnOperationListener(new AllMusicAdapter.OnOperationListener() {
            @Override
            public void showOperationDialog(View view, int position) {
                isToShowSongSingle = false;
                selectedP = position;
                if (selectedP < 0 || selectedP >= CooApplication.allMusicList.size()) {
                    selectedP = 0;
                }
                Music music = musics.get(selectedP);
                if (music != null) {
                    songName.setText(music.getTitle());
                }
                Drawable topDrawable;
                if (music.isFavorite()) {
                    topDrawable = getResources().getDrawable(
                            R.drawable.home_icon05_on);
                } else {
                    topDrawable = getResources()
                            .getDrawable(R.drawable.home_icon05);
                }
                // A compound drawable is drawn only once it has bounds, so the icon is sized to
                // its minimum width and height before it is set as the top drawable.
                topDrawable.setBounds(0, 0,
                        topDrawable.getMinimumWidth(),
                        topDrawable.getMinimumHeight());
                favorite.setCompoundDrawables(null, topDrawable, null, null);
                operateWindow.showAtLocation(allMusicLayout, Gravity.BOTTOM, 0, 0);
                SystemUtil.setBgAlpha(getActivity(), 0.5F);
            }
        });
        allMusicAdapter.setOnPlayListener(new AllMusicAdapter.OnPlayLinstener() {
            @Override
            public void onPlay(int position) {
                // Position -2 or lower replaces the queue with every song shown, stores play mode
                // 4 in CooApplication and in preferences, and broadcasts NEXT. An empty list does
                // nothing here.
                if (position <= -2) {
                    if (musics != null && musics.size() > 0) {
                        CooApplication.musicList.clear();
                        CooApplication.musicList.addAll(musics);
                        if (CooApplication.musicList != null && CooApplication.musicList.size() > 0) {
                            CooApplication.playMode = 4;
                            MusicPreference musicPref = new MusicPreference(getActivity());
                            musicPref.savePlayMode(CooApplication.playMode);
                            getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.NEXT"));
                        } else {
                            Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Position -1 starts from the first song; with an empty list it only shows a
                    // toast and returns.
                    if (position <= -1) {
                        if (musics != null && musics.size() > 0) {
                            selectedP = 0;
                        } else {
                            Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        selectedP = position;
                    }
                    // If the tapped song is the current one and is playing, the tap pauses it and
                    // tells the target handler with message 11. Otherwise the queue becomes this
                    // list, starting at the tapped song.
                    Music m = CooApplication.getCurrentMusic();
                    if (m != null
                            && m.getId() == musics.get(selectedP).getId()
                            && CooApplication.mediaPlayer.isPlaying()) {
                        getActivity().sendBroadcast(
                                new Intent(
                                        "fenvaro.mediaPlayer.vinyl.action.PAUSE"));
                        targetHandler.sendEmptyMessage(11);
                    } else {
                        // currentPosition is set before the queue is replaced and PLAY is
                        // broadcast, so the receiver starts the song at that index.
                        CooApplication.currentPosition = selectedP;
                        CooApplication.musicList.clear();
                        CooApplication.musicList.addAll(musics);
                        getActivity().sendBroadcast(
                                new Intent(
                                        "fenvaro.mediaPlayer.vinyl.action.PLAY"));
                        SharedPreferences preferences = getActivity().getSharedPreferences(
                                "preferences_settings", Context.MODE_PRIVATE);
                        // The player screen opens automatically only when the "auto_enter_play"
                        // setting is true; it defaults to false.
                        if (preferences.getBoolean("auto_enter_play", false)) {
                            Intent intent = new Intent(getActivity(),
                                    PlayMusicActivity.class);
                            intent.putExtra("toAnim", false);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(
                                    R.anim.play_fragment_enter, 0);
                        }
                    }
                }
            }
        });
        // An empty list shows the empty-state layout instead of bare rows.
        if (musics == null || musics.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // Built after the adapters are in place; the operation popup's title and favorite views
        // must exist before any row's popup opens.
        initPopWindow();
    }

    /**
     * Builds two bottom popups: the operation popup for a chosen song and the song-list picker.
     * The add-to-list action dismisses the first with isToShowSongSingle set, and its dismiss
     * listener then opens the second while the window stays dimmed. Dismissing the picker restores
     * full alpha and clears the flag.
     */
    private void initPopWindow() {
        View popView = LayoutInflater.from(getActivity()).inflate(
                R.layout.music_operation_pop, null);
        ImageView popBg = (ImageView) popView.findViewById(R.id.popBg);
        popBg.setImageDrawable(new BitmapDrawable(getResources(),
                MainActivity.mBlurBitmap));
        popView.findViewById(R.id.addSongSingle).setOnClickListener(this);
        popView.findViewById(R.id.musicShare).setOnClickListener(this);
        TextView deleteText = (TextView) popView.findViewById(R.id.musicDelete);
        // Here the delete entry is labelled "remove", because in a song list it only unlinks the
        // song.
        deleteText.setText(R.string.remove);
        deleteText.setOnClickListener(this);
        popView.findViewById(R.id.musicEQ).setOnClickListener(this);
        popView.findViewById(R.id.addToPlay).setOnClickListener(this);
        popView.findViewById(R.id.editMusic).setOnClickListener(this);
        songName = (TextView) popView.findViewById(R.id.songName);
        favorite = (TextView) popView.findViewById(R.id.musicFavorite);
        favorite.setOnClickListener(this);
        // Heights are given in dp and scaled to pixels; at a density of 2.0, 250 dp becomes 500
        // px.
        operateWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
                (int) (250 * SystemUtil.SCREEN_DENSITY));
        operateWindow.setAnimationStyle(R.style.popAnimation);
        operateWindow.setFocusable(true);
        operateWindow.setOutsideTouchable(true);
        // 设置 PopupWindow 背景
        operateWindow.setBackgroundDrawable(new ColorDrawable());
        operateWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Switching to the picker keeps the dimmed background and refreshes the song lists
                // first, so a list added since the last opening appears.
                if (isToShowSongSingle) {
                    songPlayAdapter.notifyDataSetChanged();
                    songListsPop.showAtLocation(allMusicLayout, Gravity.BOTTOM,
                            0, 0);
                } else {
                    SystemUtil.setBgAlpha(getActivity(), 1.0F);
                }
            }
        });
        popView = LayoutInflater.from(getActivity()).inflate(
                R.layout.music_songsingle_pop, null);
        ImageView popBg1 = (ImageView) popView.findViewById(R.id.popBg);
        popBg1.setImageDrawable(new BitmapDrawable(getResources(),
                MainActivity.mBlurBitmap));
        popView.findViewById(R.id.addSongPlay).setOnClickListener(this);
        RecyclerView songPlays = (RecyclerView) popView
                .findViewById(R.id.allMusicPlay);
        songPlayAdapter = new SongPlayAdapter(CooApplication.songLists);
        songPlays.setAdapter(songPlayAdapter);
        songPlays.setLayoutManager(new LinearLayoutManager(getActivity()));
        songPlays.setHasFixedSize(true);
        // The tapped position indexes CooApplication.songLists. A song already in that list closes
        // the picker with the same success toast and adds nothing. Otherwise the link is stored,
        // the cached count grows by one, and for list 0 the song is also marked as favorite and
        // its row is redrawn one past its index.
        songPlayAdapter.setListener(new SongPlayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Music m = musics.get(selectedP);
                // 将音乐加入歌单
                int songListID = CooApplication.songLists.get(position)
                        .getId();
                SongListDao songListDao = new SongListDao(getActivity());
                boolean isExist = songListDao.checkPlayMusicExits(m.getId(), songListID);
                if (isExist) {
                    Toast.makeText(getActivity(), R.string.add_success, Toast.LENGTH_SHORT).show();
                    songListsPop.dismiss();
                    return;
                }
                songListDao.addMusicToPlay(m.getId(), songListID);
                int songCounts = CooApplication.songLists.get(position)
                        .getSongCounts();
                CooApplication.songLists.get(position).setSongCounts(
                        songCounts + 1);
                if (position == 0) {
                    musics.get(selectedP).setFavorite(true);
                    allMusicAdapter.notifyItemChanged(selectedP + 1);
                }
                MainActivity main = (MainActivity) getActivity();
                // MainActivity is told which list changed so it can refresh its copy; this holds
                // only while the host is a MainActivity.
                main.changeSongList(position);
                Toast.makeText(getActivity(), R.string.add_success,
                        Toast.LENGTH_SHORT).show();
                songListsPop.dismiss();
            }
        });
        songListsPop = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
                (int) (300 * SystemUtil.SCREEN_DENSITY));
        songListsPop.setAnimationStyle(R.style.popAnimation);
        songListsPop.setFocusable(true);
        songListsPop.setOutsideTouchable(true);
        // 设置背景
        songListsPop.setBackgroundDrawable(new ColorDrawable());
        songListsPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                SystemUtil.setBgAlpha(getActivity(), 1.0F);
                isToShowSongSingle = false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On later resumes the rows are redrawn, since other screens may have changed titles or
        // favorites in the shared lists.
        if (isFirst) {
            allMusicList.scrollToPosition(0);
            isFirst = false;
        } else {
            allMusicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 音乐分享
     */
    private void musicShare() {
        // Sends the share text with "$music" replaced by the chosen song's title, through a
        // chooser so the user picks the target app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        String content = getString(R.string.share_content);
        content = content.replace("$music", musics.get(selectedP).getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getString(R.string.share_music)));
    }

    /**
     * In a song list, the chosen song is only unlinked from that list and disappears from this
     * view. Elsewhere a confirmation dialog deletes the song's database record and, if its
     * checkbox is ticked, the audio file, then repairs the shared library, the queue and
     * currentPosition.
     */
    private void musicDelete() {
        if (songListP >= 0) {
            Music selectedMusic = musics.get(selectedP);
            SongListDao songDao = new SongListDao(getActivity());
            int playID = CooApplication.songLists.get(songListP).getId();
            boolean result = songDao.deleteMusicPlayOne(
                    selectedMusic.getId(), playID);
            if (result) {
                // For the favorites list, the library's entry for the same song, found with
                // indexOf, loses its favorite flag.
                if (songListP == 0) {
                    int index = CooApplication.allMusicList
                            .indexOf(selectedMusic);
                    CooApplication.allMusicList.get(index)
                            .setFavorite(false);
                }
                // The cached song count of the list drops by one to match the removed link.
                int count = CooApplication.songLists.get(songListP)
                        .getSongCounts();
                CooApplication.songLists.get(songListP).setSongCounts(
                        count - 1);
                musics.remove(selectedP);
                allMusicAdapter.notifyDataSetChanged();
                if (musics.size() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                MainActivity main = (MainActivity) getActivity();
                main.changeSongList(songListP);
                Toast.makeText(getActivity(), R.string.remove_success,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.remove_fail,
                        Toast.LENGTH_SHORT).show();
            }
            // The song-list branch closes the operation popup itself and returns before the
            // file-delete dialog is built.
            operateWindow.dismiss();
            return;
        }
        // The checkbox decides, through isDeleteFile, whether the audio file is deleted along with
        // the database entry. It starts unchecked, so the flag must match it.
        isDeleteFile = false;
        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setChecked(false);
        checkBox.setText(R.string.delete_music_file);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                isDeleteFile = isChecked;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.comfirm_delete_music);
        builder.setTitle(R.string.tip);
        builder.setView(checkBox);
        builder.setPositiveButton(R.string.comfirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog covers the whole deletion and is dismissed on both
                        // the failure and the success path.
                        ProDialog.show(getActivity());
                        Music selectMusic = musics.get(selectedP);
                        // A song that is the current one and is playing is stopped before its
                        // record and file are removed.
                        if (CooApplication.getCurrentMusic() != null &&
                                CooApplication.getCurrentMusic().getId() == selectMusic.getId() &&
                                CooApplication.mediaPlayer.isPlaying()) {
                            getActivity().sendBroadcast(new Intent(
                                    "fenvaro.mediaPlayer.vinyl.action.STOP"));
                        }
                        MusicDao musicDao = new MusicDao(getActivity());
                        int result = musicDao.deleteMusicByID(selectMusic
                                .getId());
                        // A result of zero or less counts as failure; nothing in memory changes
                        // then.
                        if (result <= 0) {
                            Toast.makeText(getActivity(), R.string.delete_fail,
                                    Toast.LENGTH_SHORT).show();
                            ProDialog.dismiss();
                        } else {
                            SongListDao s = new SongListDao(getActivity());
                            s.getAllSongList();
                            MainActivity mainAct = (MainActivity) getActivity();
                            if (isDeleteFile) {
                                FileUtil fileUtil = new FileUtil();
                                fileUtil.deleteFile(selectMusic.getData());
                            }
                            // The song leaves the shown list first; when that list is not the
                            // library, it is also removed from the library, otherwise this single
                            // removal already did both.
                            musics.remove(selectedP);
                            if (!isAllMusics) {
                                CooApplication.allMusicList
                                        .remove(selectMusic);
                            }
                            // Checked before the queue and currentPosition change below, so it
                            // still reflects the song current when deletion began.
                            boolean isPlayBottomNeedChange = false;
                            if (CooApplication.getCurrentMusic() != null &&
                                    (CooApplication.getCurrentMusic().getId() == selectMusic.getId())) {
                                isPlayBottomNeedChange = true;
                            }
                            // The queue index is taken before removal so the position adjustment
                            // below knows where the song was.
                            int queueP = CooApplication.musicList.indexOf(selectMusic);
                            CooApplication.musicList
                                    .remove(selectMusic);
                            // A song removed before the current one moves the position back with
                            // it, so the same song stays current.
                            if (queueP >= 0 && queueP < CooApplication.currentPosition) {
                                CooApplication.currentPosition--;
                            }
                            // Removing a song can leave currentPosition past the end. With a queue
                            // of 3 at position 2, removing that last song leaves size 2 and the
                            // position wraps to 0.
                            if (CooApplication.currentPosition >= CooApplication.musicList
                                    .size()) {
                                CooApplication.currentPosition = 0;
                            }
                            // An empty queue is reported with NO_MUSIC.
                            if (CooApplication.musicList.size() <= 0) {
                                getActivity().sendBroadcast(
                                        new Intent(
                                                "fenvaro.mediaPlayer.vinyl.action.NO_MUSIC"));
                            }
                            allMusicAdapter.notifyDataSetChanged();
                            if (musics.size() <= 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            // MainActivity refreshes its song lists and the library count after
                            // the removal.
                            mainAct.changeSongList(-1);
                            mainAct.updateMusicCount();
                            // The chosen index is pulled back to 0 when it now points past the end
                            // of the shorter list.
                            if (selectedP >= musics.size()) {
                                selectedP = 0;
                            }
                            // The bottom player bar shows the new current song only when the
                            // deleted song was the current one.
                            if (isPlayBottomNeedChange) {
                                mainAct.changMusic(CooApplication.getCurrentMusic());
                            }
                            Toast.makeText(getActivity(),
                                    R.string.delete_success,
                                    Toast.LENGTH_SHORT).show();
                            ProDialog.dismiss();
                            operateWindow.dismiss();
                        }
                    }
                });
        builder.setNegativeButton(net.fenvaro.promotionsdk.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Renames the chosen song after three checks on the trimmed input: it must not be empty, must
     * differ from the old title, and must be under 100 characters, so 99 passes and 100 is
     * rejected. Each rejection shows a toast and calls SystemUtil.reflectField with false; an
     * accepted name calls it with true just before dismiss.
     */
    public void editMusicName() {
        if (selectedP < 0) {
            return;
        }
        final String oldMusicName = musics.get(selectedP).getTitle();
        final EditText ediText = new EditText(getActivity());
        ediText.setText(oldMusicName);
        ediText.selectAll();
        // setSelection after selectAll leaves the cursor at the end of the old title.
        ediText.setSelection(oldMusicName.length());
        AlertDialog.Builder editBuilder = new AlertDialog.Builder(getActivity());
        editBuilder.setTitle(R.string.new_music_name);
        editBuilder.setMessage("");
        editBuilder.setView(ediText);
        editBuilder.setPositiveButton(R.string.comfirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String newMusicName = ediText.getText()
                                .toString().trim();
                        if (newMusicName.isEmpty()) {
                            SystemUtil.reflectField(dialog, false);
                            Toast.makeText(getActivity(),
                                    R.string.music_name_not_null,
                                    Toast.LENGTH_SHORT).show();
                        } else if (newMusicName.equals(oldMusicName)) {
                            SystemUtil.reflectField(dialog, false);
                            Toast.makeText(getActivity(),
                                    R.string.music_name_not_repeat,
                                    Toast.LENGTH_SHORT).show();
                        } else if (newMusicName.length() >= 100) {
                            SystemUtil.reflectField(dialog, false);
                            Toast.makeText(getActivity(),
                                    R.string.name_limit, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // The new title is written to the database, then to the song in this
                            // list, the library entry found by indexOf, the bottom bar, the popup
                            // title and the row one past selectedP.
                            Music m = musics.get(selectedP);
                            MusicDao musicDao = new MusicDao(getActivity());
                            musicDao.updateMusicTitle(m.getId(), newMusicName);
                            musics.get(selectedP).setTitle(newMusicName);
                            int p = CooApplication.allMusicList.indexOf(m);
                            CooApplication.allMusicList.get(p).setTitle(
                                    newMusicName);
                            MainActivity main = (MainActivity) getActivity();
                            main.changBottomTitleName(m);
                            songName.setText(newMusicName);
                            allMusicAdapter.notifyItemChanged(selectedP + 1);
                            Toast.makeText(
                                    getActivity(),
                                    getString(R.string.success_update_name)
                                            + newMusicName, Toast.LENGTH_SHORT)
                                    .show();
                            SystemUtil.reflectField(dialog, true);
                            dialog.dismiss();
                        }
                    }
                });
        editBuilder.setNegativeButton(net.fenvaro.promotionsdk.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SystemUtil.reflectField(dialog, true);
                        dialog.dismiss();
                    }
                });
        editBuilder.show();
    }

    /**
     * 播放音乐
     */
    public void play() {
        Music m = CooApplication.getCurrentMusic();
        if (m != null && m.getId() == musics.get(selectedP).getId()
                && CooApplication.mediaPlayer.isPlaying()) {
            getActivity().sendBroadcast(
                    new Intent("fenvaro.mediaPlayer.vinyl.action.PAUSE"));
            targetHandler.sendEmptyMessage(11);
        } else {
            CooApplication.currentPosition = selectedP;
            CooApplication.musicList.clear();
            CooApplication.musicList.addAll(musics);
            getActivity().sendBroadcast(
                    new Intent("fenvaro.mediaPlayer.vinyl.action.PLAY"));
            targetHandler.sendEmptyMessage(10);
        }
    }

    /**
     * Asks for a new song-list name that is non-empty and under 30 characters after trimming, so
     * 29 passes and 30 is rejected. MainActivity.addSongPlay stores the new list, and the picker
     * is told a row was inserted at the last index of CooApplication.songLists.
     */
    private void addSongPlay() {
        final EditText ediText = new EditText(getActivity());
        AlertDialog.Builder editBuilder = new AlertDialog.Builder(getActivity());
        editBuilder.setTitle(R.string.new_songlist_name);
        editBuilder.setView(ediText);
        editBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SystemUtil.reflectField(dialog, true);
                dialog.dismiss();
            }
        });
        editBuilder.setPositiveButton(R.string.comfirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = ediText.getText().toString().trim();
                        if (name.isEmpty()) {
                            Toast.makeText(getActivity(),
                                    R.string.list_no_null, Toast.LENGTH_SHORT)
                                    .show();
                            SystemUtil.reflectField(dialog, false);
                        } else if (name.length() >= 30) {
                            Toast.makeText(getActivity(), R.string.name_limit,
                                    Toast.LENGTH_SHORT).show();
                            SystemUtil.reflectField(dialog, false);
                        } else {
                            SongList s = new SongList();
                            s.setTitle(name);
                            s.setSongCounts(0);
                            MainActivity main = (MainActivity) getActivity();
                            main.addSongPlay(s);
                            songPlayAdapter
                                    .notifyItemInserted(CooApplication.songLists
                                            .size() - 1);
                            SystemUtil.reflectField(dialog, true);
                            Toast.makeText(getActivity(),
                                    getString(R.string.add_success) + name,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        editBuilder.setNegativeButton(net.fenvaro.promotionsdk.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SystemUtil.reflectField(dialog, true);
                        dialog.dismiss();
                    }
                });
        editBuilder.show();
    }

    /**
     * Toggles the chosen song's membership in list 0, the favorites list. The database link, the
     * song's flag and the cached count move together, by one each way, and the toast text has
     * "$title" replaced by the song's title. The popup icon is swapped to match and MainActivity
     * refreshes list 0.
     */
    private void onFavorite() {
        SongListDao songListDao = new SongListDao(getActivity());
        Music m = musics.get(selectedP);
        int playListID = CooApplication.songLists.get(0).getId();//收藏歌单
        Drawable topDrawable;
        String msg;
        if (m.isFavorite()) {
            topDrawable = getResources().getDrawable(R.drawable.home_icon05);
            songListDao.removeMusicFromPlay(m.getId(), playListID);
            musics.get(selectedP).setFavorite(false);
            int songCount = CooApplication.songLists.get(0).getSongCounts();
            CooApplication.songLists.get(0).setSongCounts(songCount - 1);
            msg = getString(R.string.remove_favorite_suc);
            msg = msg.replace("$title", musics.get(selectedP).getTitle());
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        } else {
            topDrawable = getResources().getDrawable(R.drawable.home_icon05_on);
            songListDao.addMusicToPlay(m.getId(), playListID);
            musics.get(selectedP).setFavorite(true);
            int songCount = CooApplication.songLists.get(0).getSongCounts();
            CooApplication.songLists.get(0).setSongCounts(songCount + 1);
            msg = getString(R.string.add_favorite_suc);
            msg = msg.replace("$title", musics.get(selectedP).getTitle());
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
                topDrawable.getMinimumHeight());
        favorite.setCompoundDrawables(null, topDrawable, null, null);
        MainActivity main = (MainActivity) getActivity();
        main.changeSongList(0);
    }

    /**
     * The first onSelect only sets this flag; each later call redraws the rows, since the data may
     * have changed while another list was selected.
     */
    boolean hasSelect = false;

    public void onSelect() {
        if (hasSelect) {
            if (allMusicAdapter != null) {
                allMusicAdapter.notifyDataSetChanged();
            }
        }
        hasSelect = true;
    }

    /**
     * Handles clicks from the header, the operation popup, the song-list picker and the add-songs
     * popup; the popup actions act on musics at selectedP.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button and the title both call MainActivity.onBack.
            case R.id.backBtn:
                MainActivity main = (MainActivity) getActivity();
                main.onBack();
                break;
            case R.id.titleName:
                main = (MainActivity) getActivity();
                main.onBack();
                break;
            // Adds the chosen songs to the shown list in selection order, first hiding the empty
            // view. pStart keeps the old size for the insert range: with 5 songs and 2 chosen,
            // adapter rows 6 and 7 are inserted. For the favorites list, the library entry and any
            // queue entry of each song are also marked favorite. The list's cached count is then
            // set to the new size.
            case R.id.addBtn:
                if (emptyLayout.getVisibility() == View.VISIBLE) {
                    emptyLayout.setVisibility(View.GONE);
                }
                SongListDao songDao = new SongListDao(getActivity());
                int playID = CooApplication.songLists.get(songListP).getId();
                Music tempM;
                int pStart = musics.size(), allP, listP;
                for (int i = 0; i < selectAddIDs.size(); i++) {
                    tempM = noListMusics.get(selectAddIDs.get(i));
                    songDao.addMusicToPlay(noListMusics
                            .get(selectAddIDs.get(i)).getId(), playID);
                    if (songListP == 0) {
                        tempM.setFavorite(true);
                        //所有列表
                        allP = CooApplication.allMusicList.indexOf(tempM);
                        CooApplication.allMusicList.get(allP).setFavorite(true);
                        //正在播放列表
                        listP = CooApplication.musicList.indexOf(tempM);
                        if (listP >= 0) {
                            CooApplication.musicList.get(listP).setFavorite(true);
                        }
                    }
                    musics.add(tempM);
                }
                allMusicAdapter.setData(musics);
                // Rows sit one past their index in musics, after the header row.
                allMusicAdapter.notifyItemRangeInserted(pStart + 1,
                        musics.size() - pStart);
                CooApplication.songLists.get(songListP).setSongCounts(
                        musics.size());
                main = (MainActivity) getActivity();
                main.changeSongList(songListP);
                addMusicPop.dismiss();
                break;
            // Search opens only when the library has songs; SearchLocalFragment is added through
            // MainActivity under the tag "search".
            case R.id.searchButton:
                if (CooApplication.allMusicList != null && CooApplication.allMusicList.size() > 0) {
                    main = (MainActivity) getActivity();
                    main.addSecFragment("search", new SearchLocalFragment());
                } else {
                    Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.popTitleName:
                addMusicPop.dismiss();
                break;
            case R.id.musicDelete:
                musicDelete();
                break;
            case R.id.editMusic:
                editMusicName();
                break;
            case R.id.musicFavorite:
                onFavorite();
                break;
            // Only sets the flag and closes the popup; the operation popup's dismiss listener then
            // opens the song-list picker.
            case R.id.addSongSingle:
                isToShowSongSingle = true;
                operateWindow.dismiss();
                break;
            // Appends the chosen song to the end of the play queue, creating the queue first if it
            // is null, without changing the current song.
            case R.id.addToPlay:
                if (CooApplication.musicList == null) {
                    CooApplication.musicList = new ArrayList<Music>();
                }
                String msg = getString(R.string.success_add_play);
                Music m = musics.get(selectedP);
                msg = msg.replace("$music", m.getTitle());
                CooApplication.musicList.add(m);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                operateWindow.dismiss();
                break;
            // The popup is dismissed before the equalizer screen starts, so it does not remain
            // open when the user returns.
            case R.id.musicEQ:
                operateWindow.dismiss();
                Intent intent = new Intent();
                intent.setClass(getActivity(), EqualizerActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, 0);
                break;
            case R.id.musicShare:
                musicShare();
                break;
            case R.id.addSongPlay:
                addSongPlay();
                break;
            // Replaces the queue with every song shown and plays from index 0; an empty list only
            // shows a toast.
            case R.id.allMusicPlay:
                if (musics != null && musics.size() > 0) {
                    CooApplication.musicList.clear();
                    CooApplication.musicList.addAll(musics);
                    CooApplication.currentPosition = 0;
                    getActivity().sendBroadcast(
                            new Intent("fenvaro.mediaPlayer.vinyl.action.PLAY"));
                } else {
                    Toast.makeText(getActivity(), R.string.no_musics,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.listAddMusic:
                // Unchecking the select-all box first fires its listener when it was checked,
                // clearing any earlier selection.
                allBtn.setChecked(false);
                // 用分隔符拼接已在歌单中的歌曲 ID
                StringBuilder sb = new StringBuilder();
                for (Music mu : musics) {
                    sb.append(',').append(mu.getId()).append(',');
                }
                String ids = sb.toString();
                noListMusics.clear();
                for (Music music : CooApplication.allMusicList) {
                    if (!ids.contains("," + music.getId() + ",")) {
                        noListMusics.add(music);
                    }
                }
                // The adapter, label, count and selection are reset to the freshly built candidate
                // list before the popup appears.
                adapter.setData(noListMusics);
                selectText.setText(selectMsg.replace("$num", "0"));
                countSelect = 0;
                selectAddIDs.clear();
                adapter.notifyDataSetChanged();
                addMusicPop.showAtLocation(allMusicLayout, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * Clears the add-song lists and clears musics only when it is not the shared library list,
     * then drops the reference, so the library is never emptied by closing this view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (selectAddIDs != null) {
            selectAddIDs.clear();
            selectAddIDs = null;
        }
        if (noListMusics != null) {
            noListMusics.clear();
            noListMusics = null;
        }
        if (musics != null && !isAllMusics) {
            musics.clear();
        }
        musics = null;
        if (bitmapRef != null && bitmapRef.get() != null) {
            bitmapRef.get().recycle();
            bitmapRef = null;
        }
    }

}
