/*
 * Lists the playlists held in CooApplication.songLists and sends each row action to MainActivity.
 * onCreateView finds the views and wires back, and onActivityCreated adds the skin and a layout
 * manager before the first refresh. refresh builds a fresh adapter over the shared list. It runs
 * again when this screen is shown after being hidden, and when MainActivity.changeSongList finds
 * it under the tag "allplay". Rename and delete write through SongListDao first, then change the
 * in-memory SongList or list, then ask MainActivity to redraw every screen that shows playlists.
 */
package fenvaro.media.music.coomusicplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import fenvaro.media.music.coomusicplayer.adapter.AllMusicAdapter;
import fenvaro.media.music.coomusicplayer.adapter.AllPlayListAdapter;
import fenvaro.media.music.coomusicplayer.adapter.RecyclerAdapter;
import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Every playlist of CooApplication.songLists. A row opens its songs; the row's more button plays,
 * renames or deletes it (Favorites, at index 0, can only be played).
 */
public class AllPlayListFragment extends Fragment {

    /**
     * Root view that receives the skin bitmap in onActivityCreated.
     */
    private View allPlayLayout;
    private RecyclerView allPlayList;
    /**
     * Shown instead of the list when there are no playlists, including when songLists is null.
     */
    private View emptyLayout;
    private AllPlayListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.allplaylist_fragment, container, false);
        // From KitKat the spacer becomes visible and takes the status bar height that
        // CooApplication.initScreen stored, so the title sits below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBar = v.findViewById(R.id.statusBar);
            statusBar.setVisibility(View.VISIBLE);
            statusBar.getLayoutParams().height = SystemUtil.statusBarHeight;
        }
        allPlayLayout = v.findViewById(R.id.allPlayLayout);
        allPlayList = (RecyclerView) v.findViewById(R.id.allPlayList);
        emptyLayout = v.findViewById(R.id.emptyLayout);
        // The back button and the title share one listener, which calls MainActivity.onBack to pop
        // this screen. The cast assumes the host is always MainActivity.
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).onBack();
            }
        };
        v.findViewById(R.id.backBtn).setOnClickListener(back);
        v.findViewById(R.id.titleName).setOnClickListener(back);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The skin comes from the application's bitmap, or from its skin resource when no bitmap
        // is loaded.
        CooApplication app = (CooApplication) getActivity().getApplication();
        app.setBackgroundDrawable(allPlayLayout);
        allPlayList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The first fill happens only after the layout manager is set, because a RecyclerView
        // cannot lay out rows without one.
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Songs may have been added to or removed from a playlist on the screen above.
        if (!hidden) {
            refresh();
        }
    }

    /**
     * Redraws the rows from CooApplication.songLists. A new adapter is set because the adapter
     * keeps each row's art by position, which a removed playlist would shift.
     */
    public void refresh() {
        // MainActivity.changeSongList can reach this before the view exists or after the fragment
        // is detached, so both cases return without doing anything.
        if (allPlayList == null || getActivity() == null) {
            return;
        }
        adapter = new AllPlayListAdapter(getActivity(), CooApplication.songLists);
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openPlayList(position);
            }
        });
        // The listener type comes from AllMusicAdapter; only the position is used, and the anchor
        // view is ignored.
        adapter.setOnOperationListener(new AllMusicAdapter.OnOperationListener() {
            @Override
            public void showOperationDialog(View view, int position) {
                showOperation(position);
            }
        });
        allPlayList.setAdapter(adapter);
        // The empty state is judged from the shared list at refresh time, so it updates together
        // with the adapter.
        boolean empty = CooApplication.songLists == null || CooApplication.songLists.isEmpty();
        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /** Opens the playlist's songs, in the order of its stored ids; unknown ids are skipped. */
    private void openPlayList(int position) {
        // The position is checked against the current size because the list can shrink between
        // binding a row and tapping it.
        if (position < 0 || position >= CooApplication.songLists.size()) {
            return;
        }
        SongList songList = CooApplication.songLists.get(position);
        List<Music> list = new ArrayList<>();
        // Stored ids are matched against the whole library one by one. For ids {7, 3}, the result
        // is song 7 then song 3, whatever their library order. An id with no library song adds
        // nothing, and a repeated id adds the song twice.
        int[] ids = new SongListDao(getActivity()).getPlayListMusicIDs(songList.getId());
        if (ids != null) {
            for (int id : ids) {
                for (Music m : CooApplication.allMusicList) {
                    if (m.getId() == id) {
                        list.add(m);
                        break;
                    }
                }
            }
        }
        ((MainActivity) getActivity()).addAllMusicFragment("allmusic", songList.getTitle(), list, position);
    }

    /**
     * Builds the row menu. Its item indexes are used directly as the choice below.
     */
    private void showOperation(final int position) {
        if (position < 0 || position >= CooApplication.songLists.size()) {
            return;
        }
        // Favorites must stay first and keep its name, so it is only played.
        String[] items = position == 0
                ? new String[]{getString(R.string.playlist_play)}
                : new String[]{getString(R.string.playlist_play), getString(R.string.playlist_rename),
                getString(R.string.playlist_delete)};
        // The dialog title is the playlist's current name, read when the menu opens.
        new AlertDialog.Builder(getActivity())
                .setTitle(CooApplication.songLists.get(position).getTitle())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // For Favorites only item 0 exists, so which is always 0 there. For other
                        // playlists, 1 renames and anything else deletes.
                        if (which == 0) {
                            ((MainActivity) getActivity()).playSongList(position);
                        } else if (which == 1) {
                            showRename(position);
                        } else {
                            showDelete(position);
                        }
                    }
                }).create().show();
    }

    /** Renames a playlist; an empty name and one of 200 characters or more are refused. */
    private void showRename(final int position) {
        // The SongList object is captured now, so confirming the dialog renames this object even
        // if its index changes meanwhile.
        final SongList songList = CooApplication.songLists.get(position);
        final EditText editText = new EditText(getActivity());
        // Input is capped at 100 characters. The filter applies to the preset title as well as to
        // typed text.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        editText.setTextColor(getResources().getColor(R.color.black));
        editText.setText(songList.getTitle());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.new_songlist_name);
        builder.setView(editText);
        builder.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = editText.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.list_no_null, Toast.LENGTH_SHORT).show();
                    // SystemUtil.reflectField is passed false each time a name is refused, and
                    // true before each dismiss on the save and cancel paths.
                    SystemUtil.reflectField(dialog, false);
                } else if (name.length() >= 200) {
                    Toast.makeText(getActivity(), R.string.name_limit, Toast.LENGTH_SHORT).show();
                    SystemUtil.reflectField(dialog, false);
                } else {
                    // The database is updated first, then the in-memory title, and then
                    // changeSongList redraws MainFragment and this list under the new name.
                    new SongListDao(getActivity()).updateTitle(songList.getId(), name);
                    songList.setTitle(name);
                    ((MainActivity) getActivity()).changeSongList(position);
                    Toast.makeText(getActivity(), getString(R.string.success_update_name) + name, Toast.LENGTH_SHORT).show();
                    SystemUtil.reflectField(dialog, true);
                    dialog.dismiss();
                }
            }
        });
        // The cancel label comes from the promotion SDK's resources, not the app's own R.
        builder.setNegativeButton(net.fenvaro.promotionsdk.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SystemUtil.reflectField(dialog, true);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void showDelete(final int position) {
        // The object is captured so the confirm handler acts on this playlist even if the list
        // shifts before the tap.
        final SongList songList = CooApplication.songLists.get(position);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.tip)
                .setMessage(getString(R.string.playlist_delete_tip) + " " + songList.getTitle())
                .setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is deleted by its stored id, and the list entry is removed by
                        // object, not by index. changeSongList(-1) follows because every later
                        // playlist moves up one index, and the refresh that follows builds a new
                        // adapter.
                        new SongListDao(getActivity()).deletePlayList(songList.getId());
                        CooApplication.songLists.remove(songList);
                        ((MainActivity) getActivity()).changeSongList(-1);
                        Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(net.fenvaro.promotionsdk.R.string.cancel, null)
                .create().show();
    }
}
