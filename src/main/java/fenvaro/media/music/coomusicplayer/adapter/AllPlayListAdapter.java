/*
 * Binds a list of SongList playlists into a RecyclerView with one row per playlist and no header,
 * so adapter position equals list index. Each row shows the title and the song count. It also
 * shows album art for the playlist's first album id, loaded once per position on
 * ThreadExecutorUtil and cached by position as soft references. Row clicks and more-button clicks
 * go to listeners held by this instance, typed by RecyclerAdapter and AllMusicAdapter. Detaching
 * from the RecyclerView clears the art caches.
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

import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.media.music.coomusicplayer.util.AlbumPicUtil;
import fenvaro.media.music.coomusicplayer.util.ThreadExecutorUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.lang.ref.SoftReference;
import java.util.List;

public class AllPlayListAdapter extends RecyclerView.Adapter<AllPlayListAdapter.ItemHolder> {

    private Context mContext;
    private List<SongList> songs;
    /**
     * Soft references keyed by position. A reference cleared by the garbage collector shows the
     * fallback icon and is not loaded again while isInitImage holds that position.
     */
    private SparseArray<SoftReference<Bitmap>> bitmaps;
    /**
     * Set once a load for a position finishes, found or not; until then every bind of that
     * position starts a new load.
     */
    private SparseBooleanArray isInitImage;
    /**
     * Instance fields, unlike the static listeners of AllMusicAdapter, and ItemHolder reads them
     * at click time, so listeners set after the rows exist still receive the clicks.
     */
    private RecyclerAdapter.OnItemClickListener onItemClickListener;
    private AllMusicAdapter.OnOperationListener onOperationListener;
    private Handler mHandler = new Handler();

    public AllPlayListAdapter(Context mContext, List<SongList> songs) {
        this.mContext = mContext;
        this.songs = songs;
        this.bitmaps = new SparseArray<>();
        this.isInitImage = new SparseBooleanArray();
    }

    public void setOnItemClickListener(RecyclerAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnOperationListener(AllMusicAdapter.OnOperationListener onOperationListener) {
        this.onOperationListener = onOperationListener;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return songs == null ? 0 : songs.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_allplay, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        holder.titleTxt.setText(songs.get(position).getTitle());
        // The count is followed directly by the track string, with no separator added here.
        holder.numTxt.setText(songs.get(position).getSongCounts() + mContext.getString(R.string.track));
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
            // Art loads on the executor, and the caches and the views are updated back through
            // mHandler on the looper of the thread that created the adapter. The album id is read
            // here, as the shared list may change before the load runs.
            final int albumId = songs.get(position).getFirstAlbumID();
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

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Drops the cached bitmap references and the loaded flags once the list is no longer
        // attached, so a list that attaches the adapter again loads the art again.
        bitmaps.clear();
        isInitImage.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Inner rather than static, so its click handlers read the adapter's current listener fields.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        public TextView titleTxt;
        public TextView numTxt;
        public ImageView musicItemIcon;
        public ImageView circleMusic;

        public ItemHolder(View view) {
            super(view);
            musicItemIcon = (ImageView) view.findViewById(R.id.musicItemIcon);
            circleMusic = (ImageView) view.findViewById(R.id.circleMusic);
            titleTxt = (TextView) view.findViewById(R.id.titleTxt);
            numTxt = (TextView) view.findViewById(R.id.numTxt);
            view.findViewById(R.id.moreBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onOperationListener != null) {
                        // getAdapterPosition() is RecyclerView.NO_POSITION, which is -1, while the
                        // row's position is not known, such as during removal, and that value is
                        // passed on as it is.
                        onOperationListener.showOperationDialog(view, getAdapterPosition());
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // Reports the list index directly, as there is no header row to subtract.
                        onItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
