/*
 * Binds a track list into a RecyclerView under one header row that shows the track count, so
 * adapter position p shows list index p - 1. Each row shows the title and artist and marks the
 * track whose id matches CooApplication.getCurrentMusic(). When loadAlbum is set, each row also
 * shows album art, loaded once per position on ThreadExecutorUtil and cached by position as soft
 * references. Clicks go out through two static listeners, so whichever instance set them last
 * receives clicks from the rows of every instance. setData and detaching from the RecyclerView
 * both clear the art caches.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.AlbumPicUtil;
import fenvaro.media.music.coomusicplayer.util.ThreadExecutorUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.lang.ref.SoftReference;
import java.util.List;

public class AllMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Music> musics;
    private Context mContext;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    /**
     * Static, like onOperation, so these are shared by all adapters of this class and read by
     * every item and header click at the moment of the click.
     */
    private static OnPlayLinstener onPlay;
    private static OnOperationListener onOperation;
    /**
     * Keyed by adapter position with the header included, so key 1 holds the art for musics index
     * 0. The garbage collector may clear a soft reference. A cleared entry is then shown as the
     * fallback icon and is not loaded again while its isInitImage flag stays set.
     */
    private SparseArray<SoftReference<Bitmap>> bitmaps;
    /**
     * True for a position once its load has finished, whether or not a bitmap was found. A
     * position without the flag starts a load on every bind, so binding it again before a load
     * ends queues another load.
     */
    private SparseBooleanArray isInitImage;
    /**
     * When false, binding leaves both icon views as the layout or an earlier binding left them.
     */
    private boolean loadAlbum = true;
    private Handler mHandler = new Handler();

    public AllMusicAdapter(Context context, List<Music> musics, boolean itemLoadAlbum) {
        loadAlbum = itemLoadAlbum;
        this.musics = musics;
        bitmaps = new SparseArray<>();
        isInitImage = new SparseBooleanArray();
        mContext = context;
    }

    public void setOnOperationListener(OnOperationListener onOperation) {
        AllMusicAdapter.onOperation = onOperation;
    }

    public void setOnPlayListener(OnPlayLinstener play) {
        AllMusicAdapter.onPlay = play;
    }

    public void setData(List<Music> musics) {
        this.musics = musics;
        // The caches are keyed by position, so they do not hold for the new list.
        bitmaps.clear();
        isInitImage.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header: 5 tracks give 6 rows. A null or empty list gives 0 rows, so
        // no header is shown either.
        return musics != null && musics.size() > 0 ? musics.size() + 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (position > 0) {
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;
            holder.songName.setText(musics.get(position - 1).getTitle());
            holder.artistTxt.setText(musics.get(position - 1).getArtist());
            Music m = CooApplication.getCurrentMusic();
            // Compared by id rather than by reference, so a different Music object for the same
            // track still marks the row as selected.
            if (m != null && m.getId() == musics.get(position - 1).getId()) {
                holder.songName.setSelected(true);
            } else {
                holder.songName.setSelected(false);
            }

            if (loadAlbum) {
                // Positions already loaded are drawn from the cache without going to the executor.
                if (isInitImage.get(position)) {
                    if (bitmaps.get(position) == null || bitmaps.get(position).get() == null) {
                        holder.musicItemIcon.setVisibility(View.VISIBLE);
                        holder.circleMusic.setVisibility(View.GONE);
                    } else {
                        holder.musicItemIcon.setVisibility(View.GONE);
                        holder.circleMusic.setVisibility(View.VISIBLE);
                        holder.circleMusic.setImageBitmap(bitmaps.get(position).get());
                    }
                } else {
                    // The first bind loads art on the executor. The caches and the views are
                    // updated through mHandler, which posts to the looper of the thread that
                    // created the adapter. The album id is read here, as setData may change the
                    // list before the load runs.
                    final int albumId = musics.get(position - 1).getAlbumId();
                    ThreadExecutorUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            final SoftReference<Bitmap> bitmapRef = AlbumPicUtil.getAlbumBitmap(albumId);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    bitmaps.put(position, bitmapRef);
                                    isInitImage.put(position, true);
                                    // A holder reused for another row keeps that row's art.
                                    if (holder.getAdapterPosition() != position) {
                                        return;
                                    }
                                    if (bitmapRef == null || bitmapRef.get() == null) {
                                        holder.musicItemIcon.setVisibility(View.VISIBLE);
                                        holder.circleMusic.setVisibility(View.GONE);
                                    } else {
                                        holder.musicItemIcon.setVisibility(View.GONE);
                                        holder.circleMusic.setVisibility(View.VISIBLE);
                                        holder.circleMusic.setImageBitmap(bitmapRef.get());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        } else {
            HeadViewHolder headViewHolder = (HeadViewHolder) viewHolder;
            // getItemCount() - 1 equals musics.size() here, because the header is only bound when
            // the list is non-empty; 5 tracks show 5 inside full-width parentheses, followed by
            // the track string.
            headViewHolder.numTxt.setText("（" + (getItemCount() -1) + " " + mContext.getString(R.string.track) + "）");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.head_allmusic, viewGroup, false);
            holder = new HeadViewHolder(v);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.allmusicitem, viewGroup, false);
            holder = new ItemViewHolder(v);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, and every other position is a track row.
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Drops the cached bitmap references and the loaded flags once the list is no longer
        // attached, so a list that attaches the adapter again loads the art again.
        bitmaps.clear();
        isInitImage.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Static nested class, so its click handlers can reach only the static listeners, never a
     * particular adapter instance.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView songName;
        public final TextView artistTxt;
        public final ImageView musicOperateBtn;
        public final ImageView musicItemIcon;
        public final ImageView circleMusic;

        public ItemViewHolder(View v) {
            super(v);
            musicItemIcon = (ImageView) v.findViewById(R.id.musicItemIcon);
            circleMusic = (ImageView) v.findViewById(R.id.circleMusic);
            musicOperateBtn = (ImageView) v.findViewById(R.id.moreBtn);
            songName = (TextView) v.findViewById(R.id.titleTxt);
            artistTxt = (TextView) v.findViewById(R.id.artistTxt);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onPlay != null) {
                        // Subtracting 1 turns the adapter position into the list index: row 3
                        // reports index 2.
                        onPlay.onPlay(getPosition() - 1);
                    }
                }
            });

            musicOperateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onOperation != null) {
                        onOperation.showOperationDialog(v, getPosition() - 1);
                    }
                }
            });

        }
    }


    public class HeadViewHolder extends RecyclerView.ViewHolder {

        private final TextView numTxt;

        public HeadViewHolder(View v) {
            super(v);
            numTxt = (TextView) v.findViewById(R.id.numTxt);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onPlay != null) {
                        // -2 is below every list index, so the listener gets a value that names no
                        // track when the header is clicked.
                        onPlay.onPlay(-2);
                    }
                }
            });
        }
    }


    /**
     * Receives a list index for a track click, or -2 for a header click.
     */
    public interface OnPlayLinstener {
        public void onPlay(int position);
    }

    public interface OnFavoriteListener {
        public void onFavorite(int position, View view);
    }

    /**
     * Receives the pressed button view and the list index of its row.
     */
    public interface OnOperationListener {
        public void showOperationDialog(View view, int position);
    }
}
