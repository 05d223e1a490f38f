/*
 * Shows every song in CooApplication.allMusicList as a list and lets the user play, queue,
 * favourite, rename, share, delete or file a song into a song list. Row taps rewrite the shared
 * play queue CooApplication.musicList and currentPosition, then send broadcast intents that tell
 * the player to play, pause, skip or stop. A row's operation button stores that row in selectedP
 * and opens a bottom popup, so showOperationDialog must run before the song actions in the popups
 * and dialogs, which read the song at selectedP. Each change is written to the database through
 * MusicDao or SongListDao and also applied to the in-memory lists, after which MainActivity is
 * asked to refresh its song lists, counts or bottom bar.
 */
package fenvaro.media.music.coomusicplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import fenvaro.media.music.coomusicplayer.adapter.AllMusicAdapter;
import fenvaro.media.music.coomusicplayer.adapter.MainAllMusicaAdapter;
import fenvaro.media.music.coomusicplayer.adapter.RecyclerAdapter;
import fenvaro.media.music.coomusicplayer.adapter.SongPlayAdapter;
import fenvaro.media.music.coomusicplayer.dao.MusicDao;
import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.media.music.coomusicplayer.util.FileUtil;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.ProDialog;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener so that one onClick switch handles the buttons of both popups.
 */
public class AllMusicFragment extends Fragment implements View.OnClickListener {
    /**
     * Row changes are reported to this adapter at selectedP + 1, one past the allMusicList index
     * of the song.
     */
    MainAllMusicaAdapter adapter;
    private View emptyLayout;
    private TextView songName;
    private TextView favorite;
    private RecyclerView musicList;
    private PopupWindow operateWindow;
    private PopupWindow songListsPop;
    private SongPlayAdapter songPlayAdapter;
    /**
     * Set by the addSongSingle button just before operateWindow is dismissed; operateWindow's
     * dismiss listener reads it to open songListsPop next, and songListsPop's dismiss listener
     * clears it again.
     */
    private boolean isToShowSongSingle;
    Handler targetHandler;

    /**
     * Creates the fragment with the no-argument constructor and sets targetHandler directly on the
     * field rather than through an arguments Bundle.
     */
    public static AllMusicFragment getInstance(Handler _targetHandler) {
        AllMusicFragment fragment = new AllMusicFragment();
        fragment.targetHandler = _targetHandler;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the list and the empty-state view are kept here; the adapter and both popups are
        // set up in onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_allmusic, container, false);
        musicList = (RecyclerView) view.findViewById(R.id.musicList);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        musicList.setHasFixedSize(true);
        musicList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is given the shared CooApplication.allMusicList itself, so later edits to
        // that list reach the screen through notify calls rather than a new adapter.
        adapter = new MainAllMusicaAdapter(getActivity(), CooApplication.allMusicList);
        adapter.setOnItemClickListener(onItemClickListener);
        adapter.setOnOperationListener(onOperation);
        musicList.setAdapter(adapter);
        // Must run before any operation button is tapped, because showOperationDialog uses the
        // songName, favorite and operateWindow fields that it creates.
        initPopWindow();
        // The empty-state view is only ever made visible here, for a null or zero-size library.
        if (CooApplication.allMusicList == null || CooApplication.allMusicList.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds two bottom popups that share one dimmed-background session: operateWindow holds the
     * song actions, and songListsPop holds the song lists the selected song can be added to.
     */
    private void initPopWindow() {
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.music_operation_pop, null);
        /**
         * 加入一个模糊的背景
         */
        ImageView popBg = (ImageView) popView.findViewById(R.id.popBg);
        // MainActivity.mBlurBitmap is read once here, so the popup keeps the bitmap that field
        // referred to at this moment.
        popBg.setImageDrawable(new BitmapDrawable(getResources(), MainActivity.mBlurBitmap));
        popView.findViewById(R.id.addSongSingle).setOnClickListener(this);
        popView.findViewById(R.id.musicShare).setOnClickListener(this);
        TextView deleteText = (TextView) popView.findViewById(R.id.musicDelete);
        deleteText.setText(R.string.remove);
        deleteText.setOnClickListener(this);
        popView.findViewById(R.id.musicEQ).setOnClickListener(this);
        popView.findViewById(R.id.addToPlay).setOnClickListener(this);
        popView.findViewById(R.id.editMusic).setOnClickListener(this);
        songName = (TextView) popView.findViewById(R.id.songName);
        favorite = (TextView) popView.findViewById(R.id.musicFavorite);
        favorite.setOnClickListener(this);
        // The height is 250 dp converted to pixels; at a density of 2.0 that is 500 px, and the
        // int cast drops any fraction.
        operateWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (250 * SystemUtil.SCREEN_DENSITY));
        operateWindow.setAnimationStyle(R.style.popAnimation);
        operateWindow.setFocusable(true);
        operateWindow.setOutsideTouchable(true);
        // A background drawable is set so that, together with focusable and outside-touchable, a
        // touch outside the popup or the back key dismisses it.
        operateWindow.setBackgroundDrawable(new ColorDrawable());
        operateWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // When the addSongSingle button caused the dismiss, the dim is kept and the
                // song-list popup opens in its place; its adapter is refreshed first so that song
                // counts changed since its last showing are drawn.
                if (isToShowSongSingle) {
                    songPlayAdapter.notifyDataSetChanged();
                    songListsPop.showAtLocation(musicList, Gravity.BOTTOM, 0, 0);
                } else {
                    // Otherwise the session ends here and the window goes back to full opacity.
                    SystemUtil.setBgAlpha(getActivity(), 1.0f);
                }
            }
        });
        popView = LayoutInflater.from(getActivity()).inflate(R.layout.music_songsingle_pop, null);
        /**
         * 加入一个模糊的背景
         */
        ImageView popBg1 = (ImageView) popView.findViewById(R.id.popBg);
        popBg1.setImageDrawable(new BitmapDrawable(getResources(), MainActivity.mBlurBitmap));
        popView.findViewById(R.id.addSongPlay).setOnClickListener(this);
        RecyclerView songPlays = (RecyclerView) popView.findViewById(R.id.allMusicPlay);
        /**
         * 添加播放列表的适配器事件
         */
        songPlayAdapter = new SongPlayAdapter(CooApplication.songLists);
        songPlays.setAdapter(songPlayAdapter);
        songPlays.setLayoutManager(new LinearLayoutManager(getActivity()));
        songPlays.setHasFixedSize(true);
        songPlayAdapter.setListener(new SongPlayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // selectedP still holds the song chosen in operateWindow, since this popup is only
                // opened from that one.
                Music m = CooApplication.allMusicList.get(selectedP);
                int songListID = CooApplication.songLists.get(position).getId();
                SongListDao songListDao = new SongListDao(getActivity());
                // A song already in the chosen list is not added again and the count is left
                // alone, but the same success toast is shown.
                if(songListDao.checkPlayMusicExits(m.getId(), songListID)){
                    Toast.makeText(getActivity(), R.string.add_success, Toast.LENGTH_SHORT).show();
                    songListsPop.dismiss();
                    return;
                }
                songListDao.addMusicToPlay(m.getId(), songListID);
                // The in-memory count is raised by one to match the row just written to the
                // database.
                int songCounts = CooApplication.songLists.get(position).getSongCounts();
                CooApplication.songLists.get(position).setSongCounts(songCounts + 1);
                // Index 0 of songLists is the list onFavorite also toggles, so adding there also
                // sets the song's favourite flag and redraws its row.
                if (position == 0) {
                    CooApplication.allMusicList.get(selectedP).setFavorite(true);
                    adapter.notifyItemChanged(selectedP + 1);
                }
                MainActivity main = ((MainActivity) getActivity());
                main.changeSongList(position);
                Toast.makeText(getActivity(), R.string.add_success, Toast.LENGTH_SHORT).show();
                songListsPop.dismiss();
            }
        });
        // 300 dp tall, for example 900 px at a density of 3.0.
        songListsPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (300 * SystemUtil.SCREEN_DENSITY));
        songListsPop.setAnimationStyle(R.style.popAnimation);
        songListsPop.setFocusable(true);
        songListsPop.setOutsideTouchable(true);
        songListsPop.setBackgroundDrawable(new ColorDrawable());
        // Dismissing this popup ends the session started in showOperationDialog: the 0.5 dim is
        // undone and the flag is cleared for the next showing.
        songListsPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                SystemUtil.setBgAlpha(getActivity(), 1f);
                isToShowSongSingle = false;
            }
        });
    }

    /**
     * 列表项点击处理
     */
    RecyclerAdapter.OnItemClickListener onItemClickListener = new RecyclerAdapter.OnItemClickListener() {
        // A negative position replaces the queue with the whole library and skips forward under
        // play mode 4; a zero or positive position is used directly as an allMusicList index.
        @Override
        public void onItemClick(int position) {
            if (position < 0) {
                CooApplication.musicList.clear();
                CooApplication.musicList.addAll(CooApplication.allMusicList);
                if (CooApplication.musicList != null && CooApplication.musicList.size() > 0) {
                    // Play mode 4 is set in CooApplication and also saved through MusicPreference.
                    CooApplication.playMode = 4;
                    MusicPreference musicPref = new MusicPreference(getActivity());
                    musicPref.savePlayMode(CooApplication.playMode);
                    // The NEXT broadcast leaves the choice of the starting song to the player;
                    // this fragment does not set currentPosition on this path.
                    getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.NEXT"));
                } else
                    Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
            } else {
                Music m = CooApplication.getCurrentMusic();
                // Tapping the song that is current and playing pauses it; a current but paused
                // song goes to the else branch and is played from the rebuilt queue.
                if (m != null && m.getId() == CooApplication.allMusicList.get(position).getId() && CooApplication.mediaPlayer.isPlaying())
                    getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PAUSE"));
                else {
                    // The queue becomes a copy of the whole library, so the tapped index in
                    // allMusicList is also its index in the queue, which is what currentPosition
                    // needs.
                    CooApplication.musicList.clear();
                    CooApplication.musicList.addAll(CooApplication.allMusicList);
                    CooApplication.currentPosition = position;
                    getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PLAY"));
                    SharedPreferences preferences = getActivity().getSharedPreferences("preferences_settings", Context.MODE_PRIVATE);
                    // Opening the player screen is opt-in: with no stored auto_enter_play value it
                    // reads as false.
                    boolean autoEnterPlay = preferences.getBoolean("auto_enter_play", false);
                    if (autoEnterPlay) {
                        Intent intent = new Intent(getActivity(), PlayMusicActivity.class);
                        intent.putExtra("toAnim", false);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.play_fragment_enter, 0);
                    }
                }
            }
        }
    };
    /**
     * 操作按钮的点击处理
     */
    private int selectedP = -1;
    /**
     * Called with the row whose operation button was tapped; it records that row in selectedP
     * (which is -1 before any tap), fills the popup header and opens operateWindow with the
     * background dimmed to half.
     */
    AllMusicAdapter.OnOperationListener onOperation = new AllMusicAdapter.OnOperationListener() {
        @Override
        public void showOperationDialog(View view, int position) {
            selectedP = position;
            // An out-of-range position falls back to the first song: with 5 songs, position 7 or
            // -1 becomes 0.
            if (selectedP < 0 || selectedP >= CooApplication.allMusicList.size())
                selectedP = 0;
            Music music = CooApplication.allMusicList.get(selectedP);
            Drawable topDrawable;
            if (music != null)
                songName.setText(music.getTitle());
            // The favourite flag picks between the filled and the plain icon drawn above the
            // favourite label.
            if (music.isFavorite())
                topDrawable = getResources().getDrawable(R.drawable.eject_button02_on);
            else
                topDrawable = getResources().getDrawable(R.drawable.eject_button02);
            // setCompoundDrawables draws a drawable within its own bounds, so they are set to its
            // minimum size first; with empty bounds the icon would not show.
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            favorite.setCompoundDrawables(null, topDrawable, null, null);
            operateWindow.showAtLocation(musicList, Gravity.BOTTOM, 0, 0);
            SystemUtil.setBgAlpha(getActivity(), 0.5f);
        }
    };
    /**
     * Asks for a new song-list name and creates an empty list through MainActivity; the dialog
     * stays open while the name is refused.
     */
    private void addSongPlay() {
        final EditText ediText = new EditText(getActivity());
        AlertDialog.Builder editBuilder = new AlertDialog.Builder(getActivity());
        editBuilder.setTitle(R.string.new_songlist_name);
        editBuilder.setView(ediText);
        editBuilder.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = ediText.getText().toString().trim();
                // The name is trimmed before the checks, so input of only spaces counts as empty;
                // 200 or more characters is refused and 199 is accepted.
                if (name.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.list_no_null, Toast.LENGTH_SHORT).show();
                    // Refused input passes false to SystemUtil.reflectField and skips dismiss,
                    // while accepted input and Cancel pass true and then dismiss.
                    SystemUtil.reflectField(dialog, false);
                } else if (name.length() >= 200) {
                    Toast.makeText(getActivity(), R.string.name_limit, Toast.LENGTH_SHORT).show();
                    SystemUtil.reflectField(dialog, false);
                } else {
                    SongList s = new SongList();
                    s.setTitle(name);
                    s.setSongCounts(0);
                    MainActivity main = ((MainActivity) getActivity());
                    main.addSongPlay(s);
                    // The new list is taken to be the last entry of CooApplication.songLists, the
                    // list the song-list adapter works on.
                    songPlayAdapter.notifyItemInserted(CooApplication.songLists.size() - 1);
                    Toast.makeText(getActivity(), getString(R.string.add_success) + name, Toast.LENGTH_SHORT).show();
                    SystemUtil.reflectField(dialog, true);
                    dialog.dismiss();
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
        editBuilder.show();
    }
    /**
     * PopWindow点击处理
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id; an id that matches no case does nothing.
        switch (v.getId()) {
            case R.id.titleName:
                MainActivity main = ((MainActivity) getActivity());
                main.onBack();
                break;
            case R.id.searchButton:
                // Search opens only when the library has at least one song; otherwise a toast
                // reports that there is no music.
                if (CooApplication.allMusicList != null && CooApplication.allMusicList.size() > 0) {
                    main = ((MainActivity) getActivity());
                    main.addSecFragment("search", new SearchLocalFragment());
                } else
                    Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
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
            case R.id.addSongSingle:
                // The song-list popup is not opened here: the flag makes operateWindow's dismiss
                // listener open it, so the dim carries over between the two popups.
                isToShowSongSingle = true;
                operateWindow.dismiss();
                break;
            case R.id.addToPlay:
                // The queue is created if missing, and the song is appended at its end even when
                // it is already queued, so a song can appear twice.
                if (CooApplication.musicList == null)
                    CooApplication.musicList = new ArrayList<Music>();
                String msg = getString(R.string.success_add_play);
                Music m = CooApplication.allMusicList.get(selectedP);
                // The song title replaces the $music placeholder in the localized message.
                msg = msg.replace("$music", m.getTitle());
                CooApplication.musicList.add(m);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                operateWindow.dismiss();
                break;
            case R.id.musicEQ:
                // operateWindow is closed before the equalizer opens, so its dismiss listener
                // restores full opacity.
                operateWindow.dismiss();
                Intent intent = new Intent(getActivity(), EqualizerActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, 0);
                break;
            case R.id.musicShare:
                musicShare();
                break;
            case R.id.addSongPlay:
                addSongPlay();
                break;
            case R.id.allMusicPlay:
                // Plays the whole library from its first song by rebuilding the queue and
                // resetting currentPosition to 0.
                if (CooApplication.allMusicList != null && CooApplication.allMusicList.size() > 0) {
                    CooApplication.musicList.clear();
                    CooApplication.musicList.addAll(CooApplication.allMusicList);
                    CooApplication.currentPosition = 0;
                    getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PLAY"));
                } else
                    Toast.makeText(getActivity(), R.string.no_musics, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Lets the user rename the song at selectedP; does nothing while selectedP is negative, that
     * is, before any operation button was tapped.
     */
    public void editMusicName() {
        if (selectedP >= 0) {
            final String oldMusicName = CooApplication.allMusicList.get(selectedP).getTitle().toString();
            EditText ediText = new EditText(getActivity());
            ediText.setText(oldMusicName);
            ediText.selectAll();
            // setSelection after selectAll leaves the cursor after the old title with no text
            // selected.
            ediText.setSelection(oldMusicName.length());
            AlertDialog.Builder editBuilder = new AlertDialog.Builder(getActivity());
            editBuilder.setTitle(R.string.new_music_name);
            editBuilder.setMessage("");
            editBuilder.setView(ediText);
            // Cancelling by back key or outside touch passes true to reflectField before
            // dismissing, as the Cancel button does.
            editBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SystemUtil.reflectField(dialog, true);
                    dialog.dismiss();
                }
            });
            editBuilder.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String newMusicName = ediText.getText().toString().trim();
                    // Each refusal keeps the dialog open: an empty trimmed name, a name equal to
                    // the old title, or one of 60 or more characters; 59 characters is accepted.
                    if (newMusicName.isEmpty()) {
                        SystemUtil.reflectField(dialog, false);
                        Toast.makeText(getActivity(), R.string.music_name_not_null, Toast.LENGTH_SHORT).show();
                    } else if (newMusicName.equals(oldMusicName)) {
                        SystemUtil.reflectField(dialog, false);
                        Toast.makeText(getActivity(), R.string.music_name_not_repeat, Toast.LENGTH_SHORT).show();
                    } else if (newMusicName.length() >= 60) {
                        SystemUtil.reflectField(dialog, false);
                        Toast.makeText(getActivity(), R.string.name_limit, Toast.LENGTH_SHORT).show();
                    } else {
                        SystemUtil.reflectField(dialog, false);
                        Music m = CooApplication.allMusicList.get(selectedP);
                        MusicDao musicDao = new MusicDao(getActivity());
                        // The database row is updated by song id first, then the in-memory Music
                        // object that allMusicList holds.
                        musicDao.updateMusicTitle(m.getId(), newMusicName);
                        CooApplication.allMusicList.get(selectedP).setTitle(newMusicName);
                        int p = CooApplication.allMusicList.indexOf(m);
                        CooApplication.allMusicList.get(p).setTitle(newMusicName);
                        MainActivity main = ((MainActivity) getActivity());
                        // MainActivity updates its bottom bar for this song, and the header of the
                        // popup behind the dialog is updated too.
                        main.changBottomTitleName(m);
                        songName.setText(newMusicName);
                        // The row index is one past selectedP, as in the other row updates.
                        adapter.notifyItemChanged(selectedP + 1);
                        Toast.makeText(getActivity(), getString(R.string.success_update_name) + newMusicName, Toast.LENGTH_SHORT).show();
                        SystemUtil.reflectField(dialog, true);
                        dialog.dismiss();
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
            editBuilder.show();
        }
    }
    /**
     * Toggles the selected song's membership in song list 0, the favourites list, updating the
     * database, the song's flag, that list's count and the popup icon, then asks MainActivity to
     * refresh list 0.
     */
    private void onFavorite() {
        SongListDao songListDao = new SongListDao(getActivity());
        Music m = CooApplication.allMusicList.get(selectedP);
        Drawable topDrawable;
        int playListID = CooApplication.songLists.get(0).getId();
        String msg;
        // The current flag decides the direction: a favourite is removed and the count drops by
        // one; otherwise the song is added and the count grows by one.
        if (m.isFavorite()) {
            topDrawable = getResources().getDrawable(R.drawable.eject_button02);
            songListDao.removeMusicFromPlay(m.getId(), playListID);
            CooApplication.allMusicList.get(selectedP).setFavorite(false);
            int songCount = CooApplication.songLists.get(0).getSongCounts();
            CooApplication.songLists.get(0).setSongCounts(songCount-1);
            msg = getString(R.string.remove_favorite_suc);
            // $title in the message is replaced with the song title.
            msg = msg.replace("$title", CooApplication.allMusicList.get(selectedP).getTitle());
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        } else {
            topDrawable = getResources().getDrawable(R.drawable.eject_button02_on);
            songListDao.addMusicToPlay(m.getId(), playListID);
            CooApplication.allMusicList.get(selectedP).setFavorite(true);
            int songCount = CooApplication.songLists.get(0).getSongCounts();
            CooApplication.songLists.get(0).setSongCounts(songCount+1);
            msg = getString(R.string.add_favorite_suc);
            msg = msg.replace("$title", CooApplication.allMusicList.get(selectedP).getTitle());
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),topDrawable.getMinimumHeight());
        favorite.setCompoundDrawables(null, topDrawable, null, null);
        MainActivity main = ((MainActivity) getActivity());
        main.changeSongList(0);
    }
    /**
     * Shares text only: the share_content string with $music replaced by the selected title, sent
     * through the system chooser.
     */
    private void musicShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        String content = getString(R.string.share_content);
        content = content.replace("$music", CooApplication.allMusicList.get(selectedP).getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getString(R.string.share_music)));
    }
    /**
     * Follows the dialog's checkbox and is read when the deletion is confirmed, to decide whether
     * the audio file itself is deleted too.
     */
    private boolean isDeleteFile = false;
    /**
     * Confirms, then removes the selected song from the database, the library and the queue,
     * optionally deleting its file, then adjusts currentPosition and refreshes the views.
     */
    private void musicDelete() {
        // The checkbox starts unchecked, so the flag must match it
        isDeleteFile = false;
        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setChecked(false);
        checkBox.setText(R.string.delete_music_file);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isDeleteFile = isChecked;
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.comfirm_delete_music);
        builder.setTitle(R.string.tip);
        builder.setView(checkBox);
        builder.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A progress dialog covers the work and is dismissed on both the failure path and
                // the success path.
                ProDialog.show(getActivity());
                Music selectMusic = CooApplication.allMusicList.get(selectedP);
                // A song that is current and playing is stopped before its row is deleted.
                if (CooApplication.getCurrentMusic() != null &&
                        CooApplication.getCurrentMusic().getId() == selectMusic.getId() &&
                        CooApplication.mediaPlayer.isPlaying())
                    getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.STOP"));
                MusicDao musicDao = new MusicDao(getActivity());
                int result = musicDao.deleteMusicByID(selectMusic.getId());
                // A result of zero or less counts as failure, and no in-memory list is changed.
                if (result <= 0) {
                    Toast.makeText(getActivity(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
                    ProDialog.dismiss();
                } else {
                    SongListDao songListDao = new SongListDao(getActivity());
                    songListDao.getAllSongList();
                    MainActivity mainAct = (MainActivity) getActivity();
                    // The file at the path from getData is deleted only when the checkbox was
                    // ticked.
                    if (isDeleteFile)
                    {
                        FileUtil fileUtil = new FileUtil();
                        fileUtil.deleteFile(selectMusic.getData());
                    }
                    // Removal is by object rather than by the selectedP index.
                    CooApplication.allMusicList.remove(selectMusic);
                    boolean isPlayBottomNeedChange = false;
                    // Whether the deleted song was current is checked before the queue changes,
                    // because getCurrentMusic is read again afterwards for the bottom bar.
                    if (CooApplication.getCurrentMusic() != null &&
                            CooApplication.getCurrentMusic().getId() == selectMusic.getId())
                        isPlayBottomNeedChange = true;
                    // The index is taken before remove, since it decides below whether
                    // currentPosition moves; -1 means the song was not queued.
                    int queueP = CooApplication.musicList.indexOf(selectMusic);
                    CooApplication.musicList.remove(selectMusic);
                    // A song removed before the current one moves the position back with it, so
                    // the same song stays current.
                    if (queueP >= 0 && queueP < CooApplication.currentPosition)
                        CooApplication.currentPosition--;
                    // The position is reset once it runs past the end of the queue. With 3 songs
                    // at position 2, deleting that last song leaves 2, so the position becomes 0.
                    if (CooApplication.currentPosition >= CooApplication.musicList.size())
                        CooApplication.currentPosition = 0;
                    // An empty queue is announced to the player with NO_MUSIC.
                    if (CooApplication.musicList.size() <= 0)
                        getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.NO_MUSIC"));
                    adapter.notifyDataSetChanged();
                    // MainActivity then refreshes its song lists and the library count.
                    mainAct.changeSongList(-1);
                    mainAct.updateMusicCount();
                    // Keeps selectedP inside the shorter library: deleting the last of 4 songs, at
                    // index 3, leaves 3 songs, so it becomes 0.
                    if (selectedP >= CooApplication.allMusicList.size())
                        selectedP = 0;
                    // The bottom bar switches to the new current song only if the deleted song was
                    // the current one.
                    if (isPlayBottomNeedChange)
                        mainAct.changMusic(CooApplication.getCurrentMusic());
                    Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                    ProDialog.dismiss();
                    // operateWindow closes last, and its dismiss listener restores full opacity.
                    operateWindow.dismiss();
                }
            }
        });
        builder.setNegativeButton(net.fenvaro.promotionsdk.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
