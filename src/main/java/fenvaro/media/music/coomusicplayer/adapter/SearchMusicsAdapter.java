/*
 * Shows search results as rows that each hold a track title, a favorite icon and an operations
 * button. The three click handlers read listeners kept in static fields, so every instance shares
 * them and the last setter wins. A click on the whole row goes to the play listener, the icon goes
 * to the favorite listener and the button opens the operations dialog. Each handler passes the
 * row's position at click time and checks its listener for null then, so listeners may be set
 * after rows exist.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.util.List;

public class SearchMusicsAdapter extends RecyclerView.Adapter<SearchMusicsAdapter.ViewHolder> {
    /**
     * Static, so a listener set through one adapter also serves rows of any other
     * SearchMusicsAdapter.
     */
    private static AllMusicAdapter.OnOperationListener onOperation;
    private static AllMusicAdapter.OnPlayLinstener onPlay;
    private static AllMusicAdapter.OnFavoriteListener onFavorite;

    private List<Music> musics;

    public SearchMusicsAdapter(List<Music> ms) {
        this.musics = ms;
    }

    public void setOnOperationListener(AllMusicAdapter.OnOperationListener onOperation) {
        SearchMusicsAdapter.onOperation = onOperation;
    }

    public void setOnFavoriteListener(AllMusicAdapter.OnFavoriteListener onFavorite) {
        SearchMusicsAdapter.onFavorite = onFavorite;
    }

    public void setOnPlayListener(AllMusicAdapter.OnPlayLinstener onPlay) {
        SearchMusicsAdapter.onPlay = onPlay;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never asked for a position in it.
        return musics == null ? 0 : musics.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both branches set the icon because a recycled holder still shows the previous track's
        // state; with one branch missing, a plain track could show as a favorite.
        if (musics.get(position).isFavorite()) {
            holder.getFavoriteIcon().setBackgroundResource(R.drawable.home_icon05_on);
        } else {
            holder.getFavoriteIcon().setBackgroundResource(R.drawable.home_icon05);
        }
        holder.getSongName().setText(musics.get(position).getTitle());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.searchitem, viewGroup, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageButton favoriteIcon;
        private final ImageButton musicOperateBtn;
        private final TextView songName;

        public ViewHolder(View v) {
            super(v);
            favoriteIcon = (ImageButton) v.findViewById(R.id.favoriteIcon);
            musicOperateBtn = (ImageButton) v.findViewById(R.id.musicOperateBtn);
            songName = (TextView) v.findViewById(R.id.songName);
            // The favorite listener also gets the clicked icon view, so it can change the drawable
            // itself without a rebind.
            favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFavorite != null) {
                        onFavorite.onFavorite(getPosition(), v);
                    }
                }
            });
            // The click is set on the row's root view, so a tap anywhere outside the two buttons
            // plays the track at this position.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPlay != null) {
                        onPlay.onPlay(getPosition());
                    }
                }
            });

            musicOperateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onOperation != null) {
                        onOperation.showOperationDialog(v, getPosition());
                    }
                }
            });
        }

        public TextView getSongName() {
            return songName;
        }

        public ImageButton getFavoriteIcon() {
            return favoriteIcon;
        }
    }
}
