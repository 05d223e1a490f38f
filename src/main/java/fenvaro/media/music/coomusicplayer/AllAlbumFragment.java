/*
 * Lists the albums in the device's media store and lets the user open an album's songs or add them
 * to a playlist. onActivityCreated starts MyAsync, which reads grouped album rows off the main
 * thread and, in onPostExecute, stores them in albums and binds an adapter wired to both
 * listeners. A row click filters the shared CooApplication.allMusicList by album id and passes the
 * matches to MainActivity. The operation listener records the row in _position and opens the
 * playlist picker, whose last entry opens the naming dialog; saving a name appends to
 * CooApplication.songLists and reopens the picker for the same row.
 */
package fenvaro.media.music.coomusicplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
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
import fenvaro.media.music.coomusicplayer.adapter.MainAllAlbumAdapter;
import fenvaro.media.music.coomusicplayer.adapter.RecyclerAdapter;
import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.Album;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.util.ArrayList;
import java.util.List;

public class AllAlbumFragment extends Fragment {
    RecyclerView albumList;
    /**
     * Stays null until MyAsync finishes, and stays null if the query returns no cursor. Both
     * listeners index it by adapter position, so it must match the list the adapter was built
     * from.
     */
    List<Album> albums;
    private Dialog alertDialog;
    private View emptyLayout;

    /**
     * Builds the album's song list at click time from the shared music list, so it reflects that
     * list as it is now, not as it was when the albums loaded.
     */
    RecyclerAdapter.OnItemClickListener clickListener = new RecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            List<Music> musics = new ArrayList<>();
            int albumId = albums.get(position).getId();
            // If no music list has been loaded, the album still opens, with an empty song list.
            if (CooApplication.allMusicList != null) {
                for (Music m : CooApplication.allMusicList) {
                    if (albumId == m.getAlbumId()) {
                        musics.add(m);
                    }
                }
            }
            MainActivity main = (MainActivity) getActivity();
            main.addAllMusicFragment("album", albums.get(position).getName(), musics, -1);
        }
    };
    /**
     * Set by the operation listener before showPopMenu runs and read when a playlist is picked. A
     * reopened picker, after the naming dialog, still targets the same album.
     */
    int _position = 0;
    AllMusicAdapter.OnOperationListener onOperationListener = new AllMusicAdapter.OnOperationListener() {
        @Override
        public void showOperationDialog(View view, int position) {
            _position = position;
            showPopMenu();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allalbum, container, false);
        view.getDrawingCache();
        albumList = (RecyclerView) view.findViewById(R.id.albumList);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        albumList.setHasFixedSize(true);
        albumList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Started here, after onCreateView, because onPostExecute writes to albumList and
        // emptyLayout and needs both views to be looked up already.
        new MyAsync().execute();
    }

    private void showPopMenu() {
        int i = 0;
        String[] titles;
        if (CooApplication.songLists != null && CooApplication.songLists.size() > 0) {
            // One slot per playlist plus a final slot for the new-playlist entry. For example, two
            // playlists give titles of length 3: indices 0 and 1 are playlists and index 2 is the
            // new entry.
            titles = new String[CooApplication.songLists.size() + 1];
            for (SongList s : CooApplication.songLists) {
                titles[i++] = s.getTitle() == null ? "" : s.getTitle();
            }
        } else {
            // With no playlists, the picker shows only the new-playlist entry.
            titles = new String[1];
        }
        // i now points one past the last playlist, which is always the last index of titles.
        titles[i] = getString(R.string.new_playlist);
        final int length = titles.length;
        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_to)
                .setCancelable(true)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The last index is always the new-playlist entry. Any lower index maps
                        // straight onto the same index in CooApplication.songLists.
                        if (which == length - 1) {
                            alertDialog.dismiss();
                            createNewPlayList();
                        } else {
                            addMusicToPlay(_position, which);
                            Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
                            alertDialog.dismiss();
                        }
                    }
                })
                .create();
        alertDialog.show();
    }

    private void addMusicToPlay(int position, int which) {
        // If the shared music list is null or empty, nothing is written and no count changes.
        if (CooApplication.allMusicList != null && CooApplication.allMusicList.size() > 0) {
            int albumID = albums.get(position).getId();
            // which can be used as an index into songLists because the picker lists playlists in
            // that list's order, starting at 0.
            int playID = CooApplication.songLists.get(which).getId();
            List<Integer> musicIds = new ArrayList<>();
            for (Music music : CooApplication.allMusicList) {
                if (music.getAlbumId() == albumID) {
                    musicIds.add(music.getId());
                }
            }
            for (Music music : CooApplication.allMusicList) {
                if (music.getAlbumId() == albumID) {
                    musicIds.add(music.getId());
                }
            }
            SongListDao dao = new SongListDao(getActivity());
            // The stored song count grows by the number the DAO reports as added, so the in-memory
            // playlist stays in step without a reload.
            int addCount = dao.addMusicsToPlay(playID, musicIds);
            int count = CooApplication.songLists.get(which).getSongCounts();
            CooApplication.songLists.get(which).setSongCounts(count + addCount);
        }
    }

    private void createNewPlayList() {
        final EditText editText = new EditText(getActivity());
        // The filter stops input beyond 200 characters. The check below therefore rejects only a
        // trimmed name of exactly 200: 200 characters show name_limit, and 199 are accepted.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        editText.setTextColor(getResources().getColor(R.color.black));
        AlertDialog.Builder editBuilder = new AlertDialog.Builder(getActivity());
        editBuilder.setTitle(R.string.new_songlist_name);
        editBuilder.setView(editText);
        editBuilder.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimming means a name made only of spaces counts as empty and takes the
                // list_no_null branch.
                String playName = editText.getText().toString().trim();
                if (playName != null && !playName.isEmpty()) {
                    if (playName.length() >= 200) {
                        Toast.makeText(getActivity(), R.string.name_limit, Toast.LENGTH_SHORT).show();
                        SystemUtil.reflectField(dialog, false);
                    } else {
                        SongList s = new SongList();
                        s.setTitle(playName);
                        s.setSongCounts(0);
                        addSongPlay(s);
                        Toast.makeText(getActivity(), getString(R.string.add_success) + " " + playName, Toast.LENGTH_SHORT).show();
                        SystemUtil.reflectField(dialog, true);
                        dialog.dismiss();
                        // The picker is rebuilt from songLists, so the new playlist appears just
                        // above the new-playlist entry.
                        showPopMenu();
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
                // Cancelling returns the user to the picker instead of closing the whole flow.
                showPopMenu();
            }
        });
        editBuilder.create().show();

    }

    /**
     * Stores the title through the DAO, copies the id it returns onto the entity, and then appends
     * it to the shared list. The picker relies on this order so each entry carries its database
     * id.
     */
    public void addSongPlay(SongList s) {
        SongListDao dao = new SongListDao(getActivity());
        int id = dao.insert(s.getTitle());
        s.setId(id);
        CooApplication.songLists.add(s);
    }

    private class MyAsync extends AsyncTask<Void, Integer, List<Album>> {
        @Override
        protected List<Album> doInBackground(Void... params) {
            ArrayList<Album> result = null;
            // The selection closes the provider's WHERE parenthesis to append a GROUP BY clause
            Cursor c = getActivity().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            "album_id", "album", "count(*)"}, " duration > 0"
                            + " ) group by ( " + "album_id", null, "album asc");
            // With no cursor the result stays null, and onPostExecute shows the empty layout.
            if (c != null) {
                result = new ArrayList<>();
                while (c.moveToNext()) {
                    Album album = new Album();
                    album.setId(c.getInt(c.getColumnIndex("album_id")));
                    album.setName(c.getString(c.getColumnIndex("album")));
                    // count(*) counts the media rows in each album group, limited to rows with a
                    // positive duration.
                    album.setNum(c.getInt(c.getColumnIndex("count(*)")));
                    result.add(album);
                }
                c.close();
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Album> result) {
            super.onPostExecute(result);
            // Assigned even when the result is null or empty; in that case no adapter is set, so
            // neither listener can fire.
            albums = result;
            if (result != null && result.size() > 0) {
                MainAllAlbumAdapter adapter = new MainAllAlbumAdapter(getActivity(), result);
                adapter.setOnItemClickListener(clickListener);
                adapter.setOnOperationListener(onOperationListener);
                albumList.setAdapter(adapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
