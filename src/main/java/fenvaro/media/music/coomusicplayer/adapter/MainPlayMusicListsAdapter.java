/*
 * Shows the shared playlist in CooApplication.musicList and reads that list directly on every
 * count and bind. Each row has a favorite icon, and one row is highlighted, chosen by the index
 * stored through setSelectd. Delete, favorite and row taps report the holder position to listeners
 * held in static fields. A row tap also shows that row's line view at once, before any rebind.
 * setSelectd only stores the index and refreshes no rows itself, so the highlight moves only when
 * rows are rebound.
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

public class MainPlayMusicListsAdapter extends RecyclerView.Adapter<MainPlayMusicListsAdapter.ViewHolder> {


    /**
     * Receives the holder position of the row whose delete button was tapped.
     */
    private static OnDeleteListener onDeleteListener;
    /**
     * -1 highlights no row, because positions start at 0.
     */
    private int selectP = -1;
    /**
     * Resolved once at construction and applied to the text of every row that is not selected.
     */
    private int defaultColor;

    public MainPlayMusicListsAdapter(Context context) {
        defaultColor = context.getResources().getColor(R.color.black);
    }

    private static AllMusicAdapter.OnFavoriteListener onFavoriteListener;

    public void setOnFavoriteListener(AllMusicAdapter.OnFavoriteListener onFavorite) {
        this.onFavoriteListener = onFavorite;
    }

    private static AllMusicAdapter.OnPlayLinstener onPlayListener;

    public void setOnPlayLinstener(AllMusicAdapter.OnPlayLinstener onPlay) {
        this.onPlayListener = onPlay;
    }

    public void setOnDeleteLinstener(OnDeleteListener onDelete) {
        this.onDeleteListener = onDelete;
    }

    public void setSelectd(int p) {
        this.selectP = p;
    }

    public int getSelectd() {
        return selectP;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; otherwise the count follows the shared list's current size.
        return CooApplication.musicList == null ? 0 : CooApplication.musicList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.getSongName().setText(CooApplication.musicList.get(position).getTitle());
        viewHolder.getArtistName().setText(CooApplication.musicList.get(position).getArtist());
        viewHolder.getTotalTime().setText(getTime(CooApplication.musicList.get(position).getDuration()));
        // The icon follows each song's favorite flag on every bind, so a changed flag shows once
        // the row is rebound.
        if (CooApplication.musicList.get(position).isFavorite()) {
            viewHolder.getFavoriteBtn().setBackgroundResource(R.drawable.home_icon05_on);
        } else {
            viewHolder.getFavoriteBtn().setBackgroundResource(R.drawable.home_icon05);
        }
        // The selected row shows the line and the highlighted background. Other rows get the
        // default text color, a hidden line and the layout's white background.
        if (position == selectP) {
            viewHolder.getLineImageView().setVisibility(View.VISIBLE);
            viewHolder.getPlayListItem().setBackgroundResource(R.drawable.list_button12_bg_on);
        } else {
            viewHolder.getSongName().setTextColor(defaultColor);
            viewHolder.getArtistName().setTextColor(defaultColor);
            viewHolder.getTotalTime().setTextColor(defaultColor);
            viewHolder.getLineImageView().setVisibility(View.GONE);
            viewHolder.getPlayListItem().setBackgroundColor(Color.WHITE);
        }

    }

    /**
     * Turns milliseconds into m:ss but adds no "0:" under a minute. For example, 125000 gives
     * "2:05", 45000 gives "45" and 5000 gives "05".
     */
    private String getTime(int duration) {
        StringBuilder sb = new StringBuilder();
        int s = duration / 1000;
        if (s >= 60) {
            sb.append(s / 60).append(":");
            s = s % 60;
        }
        if (s < 10)
            sb.append("0");
        sb.append(s);
        return sb.toString();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Not attached here; RecyclerView adds the row itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.main_playlist_item, viewGroup, false);
        return new ViewHolder(v);
    }

    /**
     * Holds the row views and wires the three click targets. The getters expose the views to
     * onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView line;
        private final ImageView deleteBtn;
        private final ImageView favoriteBtn;
        private final TextView songName;
        private final TextView artistName;
        private final TextView totalTime;
        private final RelativeLayout playListItem;

        public ViewHolder(View v) {
            super(v);

            line = (ImageView) v.findViewById(R.id.line);
            deleteBtn = (ImageView) v.findViewById(R.id.musicDelete);
            favoriteBtn = (ImageView) v.findViewById(R.id.favoriteBtn);
            songName = (TextView) v.findViewById(R.id.songName);
            artistName = (TextView) v.findViewById(R.id.artistName);
            totalTime = (TextView) v.findViewById(R.id.totalTime);
            playListItem = (RelativeLayout) v.findViewById(R.id.playListItem);

            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                       if (onDeleteListener != null)
                            onDeleteListener.delete(getPosition());
                }
            });
            favoriteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFavoriteListener != null)
                        onFavoriteListener.onFavorite(getPosition(), v);
                }
            });


            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The line is shown on tap whether or not a play listener is set; the next
                    // bind then resets it according to selectP.
                    line.setVisibility(View.VISIBLE);
                    if (onPlayListener != null)
                        onPlayListener.onPlay(getPosition());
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

        public TextView getTotalTime() {
            return totalTime;
        }

        public RelativeLayout getPlayListItem() {
            return playListItem;
        }
    }


    public interface onFinishInflate {
        public void finishInflate();
    }

    /**
     * Implemented outside this class; set through setOnDeleteLinstener.
     */
    public interface OnDeleteListener {
        void delete(int position);
    }

}
