/*
 * Lists playlists, each row showing the title and its track count as "N Musics". A row click
 * reports the position to one listener kept in a static field, so all instances share it. The list
 * can be swapped with setData, which redraws every row, and isDataNull tells whether any list is
 * set yet.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.util.List;

public class SongPlayAdapter extends RecyclerView.Adapter<SongPlayAdapter.ViewHodler> {

    /**
     * Static, so setListener on any instance replaces the listener for every SongPlayAdapter.
     */
    private static OnItemClickListener onItemListener = null;
    private List<SongList> songLists = null;

    public static interface OnItemClickListener {
        public void onItemClick(int position);
    }

    public SongPlayAdapter(List<SongList> songLists) {
        this.songLists = songLists;
    }

    public void setListener(OnItemClickListener listener) {
        onItemListener = listener;
    }

    /**
     * True when the adapter was built with, or later given, a null list; getItemCount then reports
     * 0.
     */
    public boolean isDataNull() {
        return songLists == null;
    }

    public void setData(List<SongList> songLists) {
        this.songLists = songLists;
        // Redraws every row, as the new list may differ in size and order from the old one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return songLists == null ? 0 : songLists.size();
    }

    @Override
    public void onBindViewHolder(ViewHodler viewHolder, int position) {
        viewHolder.getSongPlayName().setText(songLists.get(position).getTitle());
        // A count of 12 shows as "12 Musics"; the word is plural for every count, including 1.
        viewHolder.getMusicCount().setText(songLists.get(position).getSongCounts()+" Musics");

    }

    @Override
    public ViewHodler onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.songplay_item, viewGroup, false);
        return new ViewHodler(v);
    }

    public static class ViewHodler extends RecyclerView.ViewHolder {
        private final TextView songPlayName;
        private final TextView musicCounts;

        public ViewHodler(View v) {
            super(v);
            songPlayName = (TextView) v.findViewById(R.id.songPlayName);
            musicCounts = (TextView) v.findViewById(R.id.num);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemListener!=null) {
                        // Passes the row's position at click time, read as an index into the list
                        // the adapter holds.
                        onItemListener.onItemClick(getPosition());
                    }
                }
            });
        }

        public TextView getSongPlayName() {
            return songPlayName;
        }

        public TextView getMusicCount() {
            return musicCounts;
        }
    }
}
