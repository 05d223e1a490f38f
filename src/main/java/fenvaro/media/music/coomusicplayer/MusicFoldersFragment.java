/*
 * Groups every song in the shared music list into one entry per folder path, lists those folders,
 * and on a tap opens the folder's songs in the all-music screen. onCreateView inflates and binds
 * the views, wires title and back to the activity's onBack, and attaches a banner ad.
 * onActivityCreated then builds musicFolders and the adapter, so it depends on the views bound
 * earlier. A row's operate button records the row in selectP and opens a playlist chooser.
 * Choosing a playlist bulk-adds the folder's song ids, and the last entry goes through a name
 * dialog that creates a playlist in the shared CooApplication.songLists and reopens the chooser.
 */
package fenvaro.media.music.coomusicplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import fenvaro.media.music.coomusicplayer.adapter.MusicFolderAdapter;
import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.entity.MusicFolder;
import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.media.music.coomusicplayer.util.ProDialog;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicFoldersFragment extends BaseFragment {
    private RecyclerView musicFoldersList;
    private View emptyLayout;
    private MusicFolderAdapter musicFolderAdapter;
    private CooApplication app;
    private RelativeLayout mainLayout;
    /**
     * One entry per distinct folder path, in order of first appearance in allMusicList; list
     * positions match adapter rows and selectP.
     */
    private List<MusicFolder> musicFolders;//目录
    private PopupWindow operateWindow;//弹窗
    private TextView songName;
    /**
     * Row whose operate button was pressed last; addMusicToPlay and the activity's showOperation
     * callback both read it.
     */
    private int selectP;
    private Dialog alertDialog;
    private Handler targetHandler;
    /**
     * Builds the fragment and keeps the caller's handler on the new instance.
     */
    public static MusicFoldersFragment getInstance(Handler targetHandler){
        MusicFoldersFragment folder = new MusicFoldersFragment();
        folder.targetHandler = targetHandler;
        return folder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // BaseFragment may already supply a view; the layout is inflated only when it returns
        // null.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v == null) {
            v = inflater.inflate(R.layout.musicfolders_fragment, container, false);
        }
        //  如果安卓版本大于4.4 则透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImageView statusBar = (ImageView) v.findViewById(R.id.statusBar);
            statusBar.setVisibility(View.VISIBLE);
            // Sizes the placeholder to the status bar height so the title row starts below the
            // system bar.
            statusBar.getLayoutParams().height = SystemUtil.statusBarHeight;
        }

        // The title and the back button both call MainActivity.onBack, so the host must be
        // MainActivity or the cast throws ClassCastException.
        TextView textView = (TextView) v.findViewById(R.id.titleName);
        textView.setText(R.string.all_folder);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity main = (MainActivity) getActivity();
                main.onBack();
            }
        });

        v.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity main = (MainActivity) getActivity();
                main.onBack();
            }
        });

        // The banner is added to adLayout at once, but the listener below makes adLayout visible
        // only after an ad has loaded.
        LinearLayout adlayout = (LinearLayout)v.findViewById(R.id.adLayout);
        AdView banner = new AdView(getActivity());
        banner.setAdSize(AdSize.SMART_BANNER);
        banner.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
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
        // Kept in fields because onActivityCreated fills and styles these views after this method
        // returns.
        mainLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);
        emptyLayout = v.findViewById(R.id.emptyLayout);
        musicFoldersList = (RecyclerView) v.findViewById(R.id.musicFoldersList);

        return v;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (CooApplication) getActivity().getApplication();
        //显示进度条
        ProDialog.show(getActivity());
        //扫描出所有的目录
        List<String> folders = new ArrayList<>();
        musicFolders = new ArrayList<>();
        if (CooApplication.allMusicList != null) {
            for (Music m : CooApplication.allMusicList) {
                // contains and indexOf scan the list linearly, so grouping cost grows with songs
                // times folders.
                if (!folders.contains(m.getFolderPath())) {
                    List<Integer> musicIds = new ArrayList<>();
                    MusicFolder musicFolder = new MusicFolder();
                    File file = new File(m.getFolderPath());
                    // The display name is the last path segment, e.g. /sdcard/Music gives Music;
                    // the album id comes from the first song met in that folder.
                    musicFolder.setName(file.getName());
                    musicFolder.setNum(1);
                    musicFolder.setPath(m.getFolderPath());
                    musicIds.add(m.getId());
                    musicFolder.setMusicIds(musicIds);
                    musicFolder.setFirstAlbumID(m.getAlbumId());
                    musicFolders.add(musicFolder);
                    folders.add(m.getFolderPath());
                } else {
                    int index = folders.indexOf(m.getFolderPath());
                    int count = musicFolders.get(index).getNum();
                    musicFolders.get(index).setNum(count + 1);
                    musicFolders.get(index).getMusicIds().add(m.getId());
                }
            }
            // The path list is only needed while grouping, so it is emptied once every song is
            // placed.
            folders.clear();
        }
        //设置背影
        app.setBackgroundDrawable(mainLayout);

        musicFoldersList.setHasFixedSize(true);
        musicFoldersList.setLayoutManager(new LinearLayoutManager(getActivity()));
        //如果没有歌曲文件夹，显示空白布局
        if (musicFolders.size() <= 0) {
            ProDialog.dismiss();
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            musicFolderAdapter = new MusicFolderAdapter(getActivity(), musicFolders);
            musicFoldersList.setAdapter(musicFolderAdapter);
            musicFolderAdapter.setOnOperateClickListener(new MusicFolderAdapter.OnOperateClickListener() {
                @Override
                public void showOperate(View view, int position) {
                    // Stores the row before opening the chooser, because the dialog's click
                    // handler uses selectP, not a position argument.
                    selectP = position;
                    showPopMenu();//显示操作菜单
                }
            });
            musicFolderAdapter.setOnItemClickListener(new MusicFolderAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    ProDialog.show(getActivity());
                    //跳转到所有音乐，并显示列表
                    String folderPath = musicFolders.get(position).getPath();
                    List<Music> musics = new ArrayList<>();
                    if(CooApplication.allMusicList != null){
                        for(Music music : CooApplication.allMusicList){
                            if(folderPath.equals(music.getFolderPath())){
                                musics.add(music);
                            }
                        }
                    }
                    ProDialog.dismiss();
                    MainActivity main = (MainActivity) getActivity();
                    // Passes the folder name as the screen title together with the matched songs.
                    main.addAllMusicFragment("allmusic",musicFolders.get(position).getName(),musics,-1);
                }
            });
            initOperateWindow();
            MainActivity mainActivity = (MainActivity) getActivity();
            // The activity's showOperation callback puts the selected folder's name into songName,
            // shows operateWindow at the bottom of mainLayout and dims the window to half alpha.
            mainActivity.setOnShowDialog(new MainActivity.OnShowDialog() {
                @Override
                public void showOperation() {
                    songName.setText(musicFolders.get(selectP).getName());
                    operateWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
                    SystemUtil.setBgAlpha(getActivity(), 0.5f);
                }
            });
            ProDialog.dismiss();
        }
    }

    private void initOperateWindow() {

    }

    /**
     * Registers the same showOperation callback again; the null check covers the fragment being
     * detached, when getActivity returns null.
     */
    public void initListener(){
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity != null) {
            mainActivity.setOnShowDialog(new MainActivity.OnShowDialog() {
                @Override
                public void showOperation() {
                    songName.setText(musicFolders.get(selectP).getName());
                    operateWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
                    SystemUtil.setBgAlpha(getActivity(), 0.5f);
                }
            });
        }

    }


    /**
     * Items are each playlist title in songLists order (null titles become empty) followed by the
     * new-playlist entry. Example: two playlists give three items, indexes 0 and 1 the titles and
     * 2 the new entry; with no playlists i stays 0 and the only item is the new entry.
     */
    private void showPopMenu() {
        String[] items;
        int i = 0;
        if (CooApplication.songLists != null && CooApplication.songLists.size() > 0) {
            items = new String[CooApplication.songLists.size() + 1];
            for (SongList s : CooApplication.songLists) {
                items[i] = s.getTitle() == null ? "" : s.getTitle();
                i++;
            }
        } else {
            items = new String[1];
        }
        items[i] = getString(R.string.new_playlist);
        final int length = items.length;
        alertDialog =
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.add_to)
                        .setCancelable(true)
                        .setItems(items, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The last index is always the new-playlist entry; every other
                                // index equals the playlist's position in songLists, because items
                                // were filled in that order.
                                if (which == length - 1) {
                                    alertDialog.dismiss();
                                    createNewPlayList();
                                } else {
                                    addMusicToPlay(selectP, which);
                                    Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
                                    alertDialog.dismiss();
                                }
                            }
                        }).create();
        alertDialog.show();
    }

    /**
     * which indexes CooApplication.songLists, and position indexes musicFolders.
     */
    private void addMusicToPlay(int position, int which) {
        if (CooApplication.allMusicList != null && CooApplication.allMusicList.size() > 0) {
            //获取选中的播放列表Id
            int playID = CooApplication.songLists.get(which).getId();
            List<Integer> musicIds = musicFolders.get(position).getMusicIds();
            if (musicIds != null && musicIds.size() > 0) {
                SongListDao dao = new SongListDao(getActivity());
                // Only the shared in-memory count is raised, by the number the DAO reports.
                // Example: a playlist at 10 songs with 3 reported added becomes 13.
                int addCount = dao.addMusicsToPlay(playID, musicIds); //实际数量
                //设置播放列表的的歌曲数量
                int count = CooApplication.songLists.get(which).getSongCounts();
                CooApplication.songLists.get(which).setSongCounts(count + addCount);
            }
        }
    }

    /**
     * 创建播放列表
     */
    private void createNewPlayList() {
        final EditText editText = new EditText(getActivity());
        // The filter stops input at 40 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        editText.setTextColor(getResources().getColor(R.color.black));
        AlertDialog.Builder editBuilder = new AlertDialog.Builder(getActivity());
        editBuilder.setTitle(R.string.new_songlist_name);
        editBuilder.setView(editText);
        editBuilder.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Surrounding spaces are trimmed, so a name of only spaces counts as empty.
                String playName = editText.getText().toString().trim();
                if (playName == null || playName.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.list_no_null, Toast.LENGTH_SHORT).show();
                    // reflectField is called with false on rejected input and with true before
                    // each dismiss.
                    SystemUtil.reflectField(dialog, false);
                } else if (playName.length() >= 200) {
                    Toast.makeText(getActivity(), R.string.name_limit, Toast.LENGTH_SHORT).show();
                    SystemUtil.reflectField(dialog, false);
                } else {
                    SongList s = new SongList();
                    s.setTitle(playName);
                    s.setSongCounts(0);
                    // addSongPlay stores and appends the playlist, so the chooser rebuilt below
                    // lists it just before the new-playlist entry.
                    addSongPlay(s);
                    Toast.makeText(getActivity(), getString(R.string.add_success) + " " + playName, Toast.LENGTH_SHORT).show();
                    SystemUtil.reflectField(dialog, true);
                    dialog.dismiss();
                    showPopMenu();//显示操作菜单
                }
            }
        });
        editBuilder.setNegativeButton(net.fenvaro.promotionsdk.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling also reopens the chooser, so the user returns to the playlist list.
                SystemUtil.reflectField(dialog, true);
                dialog.dismiss();
                showPopMenu();//显示操作菜单
            }
        });
        editBuilder.create().show();
    }

    /**
     * 新建播放列表并保存
     */
    public void addSongPlay(SongList s) {
        // The id returned by insert is set on the SongList before it joins the shared list, so
        // addMusicToPlay can later add songs to it; songLists must be non-null here.
        SongListDao dao = new SongListDao(getActivity());
        int id = dao.insert(s.getTitle());
        s.setId(id);
        CooApplication.songLists.add(s);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the folder entries built in onActivityCreated.
        musicFolders.clear();
        musicFolders = null;
    }

}
