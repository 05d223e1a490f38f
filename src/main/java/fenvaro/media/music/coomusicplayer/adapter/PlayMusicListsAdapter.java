/*
 * Lists the songs of the shared CooApplication.musicList in a RecyclerView, with a title, artist,
 * favorite toggle and delete button on each row. The row chosen with setSelectd is drawn as
 * selected, with green title text, a visible line and the "on" background. Clicks on a row, its
 * favorite button or its delete button are forwarded with the row position to listeners held in
 * static fields. Every instance therefore shares those listeners, and the last one set wins. The
 * setters only store values, so callers refresh the list themselves.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

public class PlayMusicListsAdapter extends RecyclerView.Adapter<PlayMusicListsAdapter.ViewHolder> {

    /**
     * Selected row; -1 matches no position.
     */
    private int selectP = -1;
    /**
     * White from resources, used as the title color of rows that are not selected.
     */
    private int defaultColor;
    private static AllMusicAdapter.OnFavoriteListener onFavoriteListener;
    private static AllMusicAdapter.OnPlayLinstener onPlayListener;
    private static OnDeleteListener onDeleteListener;

    public PlayMusicListsAdapter(Context context) {
        defaultColor = context.getResources().getColor(R.color.white);
    }

    public void setOnFavoriteListener(AllMusicAdapter.OnFavoriteListener onFavorite) {
        onFavoriteListener = onFavorite;
    }

    public void setOnPlayLinstener(AllMusicAdapter.OnPlayLinstener onPlay) {
        onPlayListener = onPlay;
    }

    public void setOnDeleteLinstener(OnDeleteListener onDelete) {
        onDeleteListener = onDelete;
    }

    public void setSelectd(int p) {
        selectP = p;
    }

    public int getSelectd() {
        return selectP;
    }

    @Override
    public int getItemCount() {
        // A null shared list counts as empty, so no rows are bound.
        return CooApplication.musicList == null ? 0 : CooApplication.musicList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Reads the shared list at bind time, so changes to it show only after the adapter is
        // notified.
        viewHolder.getSongName().setText(CooApplication.musicList.get(position).getTitle());
        viewHolder.getArtistName().setText(CooApplication.musicList.get(position).getArtist());


        // The favorite icon is set in both branches, so a recycled holder does not keep the
        // previous song's state.
        if (CooApplication.musicList.get(position).isFavorite()) {
            viewHolder.getFavoriteBtn().setBackgroundResource(R.drawable.home_icon05_on);
        } else {
            viewHolder.getFavoriteBtn().setBackgroundResource(R.drawable.home_icon05);
        }
        // The selected row gets highlighted text, a visible line and the "on" background; the
        // others get the plain layout, which has no background.
        if (position == selectP) {
            viewHolder.getSongName().setTextColor(Color.parseColor("#96ff00"));
            viewHolder.getLineImageView().setVisibility(View.VISIBLE);
            viewHolder.getPlayListItem().setBackgroundResource(R.drawable.list_button13_bg_on);
        } else {
            viewHolder.getSongName().setTextColor(defaultColor);
            viewHolder.getLineImageView().setVisibility(View.GONE);
            // Resource id 0 removes the background.
            viewHolder.getPlayListItem().setBackgroundResource(0);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.play_playlist_item, viewGroup, false);

        return new ViewHolder(view);
    }



    /**
     * Looks up the row views once and attaches the three click handlers; onBindViewHolder reaches
     * the views through the getters.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout playListItem;
        private final ImageView line;
        private final ImageView deleteBtn;
        private final ImageView favoriteBtn;
        private final TextView songName;
        private final TextView artistName;

        public ViewHolder(View view) {
            super(view);
            playListItem = (RelativeLayout) view.findViewById(R.id.playListItem);
            line = (ImageView) view.findViewById(R.id.line);
            deleteBtn = (ImageView) view.findViewById(R.id.musicDelete);
            favoriteBtn = (ImageView) view.findViewById(R.id.favoriteBtn);
            songName = (TextView) view.findViewById(R.id.songName);
            artistName = (TextView) view.findViewById(R.id.artistName);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder when the click happens.
                    if (onDeleteListener != null) onDeleteListener.delete(getPosition());
                }
            });

            favoriteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFavoriteListener != null) {
                        // Passes the clicked button view along with the position.
                        onFavoriteListener.onFavorite(getPosition(), v);
                    }
                }
            });


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The line appears at once, before the listener runs. The next bind resets it
                    // from selectP, so it stays only if the selection is updated to this row.
                    line.setVisibility(View.VISIBLE);
                    if (onPlayListener != null) onPlayListener.onPlay(getPosition());
                }
            });
        }

        public TextView getSongName() {
            return songName;
        }

        public TextView getArtistName() {
            return artistName;
        }

        public ImageView getFavoriteBtn() {
            return favoriteBtn;
        }

        public ImageView getLineImageView() {
            return line;
        }

        public RelativeLayout getPlayListItem() {
            return playListItem;
        }
    }

    /**
     * Receives the position whose delete button was clicked.
     */
    public interface OnDeleteListener{
        void delete(int postion);
    }
}
