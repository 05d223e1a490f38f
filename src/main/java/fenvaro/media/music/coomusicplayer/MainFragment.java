/*
 * Home screen fragment of the music player: it shows counts of playlists, all songs, recently
 * played songs and folders, a horizontal list of the user's playlists, and a rotating promotion
 * icon. getInstance injects a Handler and the shared playlist list from CooApplication.
 * onCreateView binds views and routes every button to click, and onActivityCreated builds the
 * adapter and fills the counts. Navigation either calls MainActivity's fragment methods or sends
 * numbered messages to the injected handler. Between onResume and onPause a runnable refreshes the
 * promotion icon every ten seconds.
 */
package fenvaro.media.music.coomusicplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fenvaro.media.music.coomusicplayer.adapter.PlayListHorAdapter;
import fenvaro.media.music.coomusicplayer.adapter.RecyclerAdapter;
import fenvaro.media.music.coomusicplayer.dao.RecentPlayDao;
import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.PromotionSDK;

public class MainFragment extends Fragment {

    private static final String TAG = "MainFragment";

    private View mainLayout;

    private ImageView statusBar;
    private RelativeLayout titleBar;

    private RecyclerView playLists;
    private PlayListHorAdapter adapter;
    private TextView numTxt;
    private TextView allNumTxt;
    private TextView recentNumTxt;
    private TextView folderNumTxt;

    /**
     * Same list object as CooApplication.songLists, so adding a playlist here also changes the
     * application-wide list.
     */
    private List<SongList> songs;

    private CooApplication app;

    private View playIconLayout;
    private ImageView icon_img;
    private TextView app_info;
    /**
     * Read by updatePromotionIconRunnable to decide whether to schedule its next run.
     */
    private boolean isStartUpdatePromotionRunnable = false;
    private Handler handler = new Handler();

    /**
     * Receives message codes 2, 8 and 9 from click. It may be null, so every send is guarded.
     */
    private Handler targetHandler;

    /**
     * Must be used instead of the constructor; otherwise targetHandler and songs stay null.
     */
    public static MainFragment getInstance(Handler targetHandler) {
        MainFragment fragment = new MainFragment();
        fragment.targetHandler = targetHandler;
        fragment.songs = CooApplication.songLists;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.main_fragment, container, false);

        mainLayout = view.findViewById(R.id.mainLayout);

        // The status bar spacer is shown only on KitKat and later, with its height set to
        // SystemUtil.statusBarHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar = (ImageView) view.findViewById(R.id.statusBar);
            statusBar.setVisibility(View.VISIBLE);
            statusBar.getLayoutParams().height = SystemUtil.statusBarHeight;
        }

        titleBar = (RelativeLayout) view.findViewById(R.id.titleBar);

        playLists = (RecyclerView) view.findViewById(R.id.playLists);

        numTxt = (TextView) view.findViewById(R.id.numTxt);
        allNumTxt = (TextView) view.findViewById(R.id.allNumTxt);
        recentNumTxt = (TextView) view.findViewById(R.id.recentNumTxt);
        folderNumTxt = (TextView) view.findViewById(R.id.folderNumTxt);

        // Every button listener delegates to click, which switches on the view id, so a new button
        // also needs a case there.
        view.findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(v);
            }
        });

        view.findViewById(R.id.playListBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(v);
            }
        });
        view.findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(v);
            }
        });
        view.findViewById(R.id.allMusicBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(v);
            }
        });
        view.findViewById(R.id.recentPlayBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(v);
            }
        });
        view.findViewById(R.id.folderBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(v);
            }
        });

        view.findViewById(R.id.recommendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(v);
            }
        });

        // The icon container and image use the promotion SDK's resource ids, while the caption
        // TextView comes from this app's layout.
        playIconLayout = view.findViewById(net.fenvaro.promotionsdk.R.id.promotion_play_icon_layout);
        icon_img = (ImageView) view.findViewById(net.fenvaro.promotionsdk.R.id.promotion_play_icon_layout_icon);
        app_info = (TextView) view.findViewById(R.id.adTxt);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // app must be set here before changeBg can be called, since changeBg uses it too.
        app = (CooApplication) getActivity().getApplication();

        app.setBackgroundDrawable(mainLayout);

        playLists.setHasFixedSize(true);

        playLists.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // The adapter holds the same songs list, so addSongPlay only needs to append and notify.
        adapter = new PlayListHorAdapter(songs);
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // The list keeps the DAO's id order, and ids with no matching song are skipped.
                // For example, ids [5, 9] with only song 9 present gives a one-item list.
                List<Music> list = new ArrayList<>();

                SongListDao songListDao = new SongListDao(getActivity());
                int[] ids = songListDao.getPlayListMusicIDs(songs.get(position).getId());
                if (ids != null) {
                    for (int i : ids) {
                        for (Music m : CooApplication.allMusicList) {
                            if (m.getId() == i) {
                                list.add(m);
                                break;
                            }
                        }
                    }
                }

                MainActivity main = (MainActivity) getActivity();
                // The playlist position is passed along with its title; the recent list passes -1
                // instead.
                main.addAllMusicFragment("allmusic", songs.get(position).getTitle(), list, position);

            }
        });

        adapter.setOnAddPlayListListener(new PlayListHorAdapter.OnAddPlayListListener() {
            @Override
            public void onAddPlayList() {

                showAddPlayDialog();

            }
        });

        playLists.setAdapter(adapter);

        // This sets numTxt from the shared songs list; onFragmentSelected then sets it again from
        // CooApplication.songLists.
        numTxt.setText(songs == null ? "0" : "" + songs.size());

        // Fills the song, recent and folder counts and refreshes the adapter.
        onFragmentSelected();
    }

    /**
     * Replaces the shared play queue with the playlist's songs, resets the position to the start
     * and broadcasts the play action. If the playlist yields no songs, a toast is shown and the
     * queue is left untouched.
     */
    public void play(int position) {
        SongListDao songListDao = new SongListDao(getActivity());
        int[] ids = songListDao.getPlayListMusicIDs(songs.get(position).getId());
        if (ids != null && ids.length > 0) {

            boolean isFirst = true;

            // The queue is cleared only when the first id that matches a known song is found. If
            // no id matches, musicList keeps its old contents and no music is reported instead.
            for (int i : ids) {
                for (Music m : CooApplication.allMusicList) {
                    if (m.getId() == i) {
                        if (isFirst) {
                            CooApplication.musicList.clear();
                            isFirst = false;
                        }
                        CooApplication.musicList.add(m);
                        break;
                    }
                }
            }
            // isFirst still being true means no id matched any known song.
            if (isFirst) {
                Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
                return;
            }

            // Playback always starts from the first song of the newly loaded queue.
            CooApplication.currentPosition = 0;
            getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PLAY"));

        } else {
            Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
        }
    }

    public void changeFavorite(int position) {

    }

    /**
     * Reapplies the application's background to the root layout.
     */
    public void changeBg() {
        app.setBackgroundDrawable(mainLayout);
    }

    /**
     * Recomputes every counter from current data and refreshes the playlist strip each time it is
     * called.
     */
    public void onFragmentSelected() {
        allNumTxt.setText(CooApplication.allMusicList == null ? "0" : String.valueOf(CooApplication.allMusicList.size()));
        int[] ids = RecentPlayDao.get(getActivity()).getRecentPlay();
        recentNumTxt.setText(ids == null ? "0" : String.valueOf(ids.length));

        List<String> folders = new ArrayList<>();
        // The folder count is the number of distinct folder paths; for example, paths /a, /a, /b
        // give 2.
        if (CooApplication.allMusicList != null) {
            for (Music m : CooApplication.allMusicList) {
                if (!folders.contains(m.getFolderPath())) {
                    folders.add(m.getFolderPath());
                }
            }
            folderNumTxt.setText(String.valueOf(folders.size()));
            folders.clear();
        } else {
            folderNumTxt.setText("0");
        }

        numTxt.setText(CooApplication.songLists == null ? "0" : String.valueOf(CooApplication.songLists.size()));

        // A full refresh, because playlists may have changed anywhere in the list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a dialog with a text field capped at 100 characters. On confirm the name is trimmed
     * and validated, and a valid name is added as a new playlist.
     */
    private void showAddPlayDialog() {
        final EditText editText = new EditText(getActivity());
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        editText.setTextColor(getResources().getColor(R.color.black));
        AlertDialog.Builder editBuilder = new AlertDialog.Builder(getActivity());
        editBuilder.setTitle(R.string.new_songlist_name);
        editBuilder.setCancelable(true);
        editBuilder.setView(editText);
        editBuilder.setPositiveButton(R.string.comfirm,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String playName = editText.getText().toString().trim();
                // A name made only of spaces trims to empty and is rejected with a toast.
                if (playName != null && !playName.isEmpty()) {
                    if (playName.length() >= 200) {
                        Toast.makeText(getActivity(), R.string.name_limit, Toast.LENGTH_SHORT).show();
                        // On invalid input, reflectField gets false and the dialog is not
                        // dismissed here. The success and cancel paths pass true and then dismiss.
                        SystemUtil.reflectField(dialog, false);
                    } else {

                        // A new playlist starts with zero songs; its id is set later by
                        // addSongPlay.
                        SongList s = new SongList();
                        s.setTitle(playName);
                        s.setSongCounts(0);
                        addSongPlay(s);

                        Toast.makeText(getActivity(), getString(R.string.add_success) + playName, Toast.LENGTH_SHORT).show();

                        SystemUtil.reflectField(dialog, true);
                        dialog.dismiss();
                    }

                } else {
                    Toast.makeText(getActivity(), R.string.list_no_null, Toast.LENGTH_SHORT).show();
                    SystemUtil.reflectField(dialog, false);
                }
            }
        });
        editBuilder.setNegativeButton(net.fenvaro.promotionsdk.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SystemUtil.reflectField(dialog, true);
                dialog.dismiss();
            }
        });
        editBuilder.create().show();
    }

    /**
     * Stores the title through the DAO, copies the returned id onto the entry, then appends it and
     * animates only the new row. For example, with 3 playlists the item is inserted at index 3 and
     * numTxt shows 4.
     */
    public void addSongPlay(SongList s) {
        SongListDao dao = new SongListDao(getActivity());
        int id = dao.insert(s.getTitle());
        s.setId(id);
        songs.add(s);
        adapter.notifyItemInserted(songs.size() - 1);
        numTxt.setText(String.valueOf(songs.size()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before posting so the first run schedules the next one.
        isStartUpdatePromotionRunnable = true;
        handler.post(updatePromotionIconRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        isStartUpdatePromotionRunnable = false;
        // Clearing the flag stops a run that is already executing from reposting, and
        // removeCallbacks drops any run still queued.
        handler.removeCallbacks(updatePromotionIconRunnable);
    }

    /**
     * Each run refreshes the promotion icon, then schedules itself 10000 ms later while the flag
     * is true.
     */
    private Runnable updatePromotionIconRunnable = new Runnable() {
        @Override
        public void run() {
            PromotionSDK.startPlayIconInfoWithOverTurn(playIconLayout, icon_img, app_info);
            if (isStartUpdatePromotionRunnable) {
                handler.postDelayed(updatePromotionIconRunnable, 10000L);
            }
        }
    };

    /**
     * Dispatches on the clicked view's id: opens a fragment through MainActivity, sends a code to
     * targetHandler, or opens the promotion.
     */
    public void click (View v) {

        switch (v.getId()) {

            // No listener in onCreateView targets albumLayout, so this case only runs if click is
            // called from elsewhere.
            case R.id.albumLayout:
                if (targetHandler != null) {
                    targetHandler.sendEmptyMessage(8);
                }
                break;

            case R.id.backLayout:
                if (targetHandler != null) {
                    targetHandler.sendEmptyMessage(2);//2 back
                }
                break;

            case R.id.playListBtn:
                MainActivity main = (MainActivity) getActivity();
                main.addSecFragment("allplay", new AllPlayListFragment());

                break;

            case R.id.searchBtn:
                ((MainActivity) getActivity()).addSecFragment("search", new SearchLocalFragment());

                break;

            case R.id.allMusicBtn:
                ((MainActivity) getActivity()).addSecFragment("allsong", AllSongFragment.getInstance(targetHandler));
                break;

            case R.id.recentPlayBtn:
                // Builds the recent list the same way as a playlist, matching stored ids against
                // all songs in order.
                List<Music> list = new ArrayList<>();

                int[] ids = RecentPlayDao.get(getActivity()).getRecentPlay();
                if (ids != null) {
                    for (int i : ids) {
                        for (Music m : CooApplication.allMusicList) {
                            if (m.getId() == i) {
                                list.add(m);
                                break;
                            }
                        }
                    }
                }

                ((MainActivity) getActivity()).addAllMusicFragment("recent", getString(R.string.recent_add), list, -1);

                break;
            case R.id.folderBtn:
                if (targetHandler != null) {
                    targetHandler.sendEmptyMessage(9);
                }
                break;

            case R.id.recommendBtn:
                // Opens the promotion SDK's app recommendation screen.
                PromotionSDK.showPromoationApp();
                break;
        }
    }
}
