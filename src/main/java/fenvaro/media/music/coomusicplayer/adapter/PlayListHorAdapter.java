/*
 * Shows playlists in a RecyclerView as cards, followed by one footer card that fires the
 * add-playlist listener. Each card shows the song count and title over album art. The art is
 * decoded on the ThreadExecutorUtil pool and applied on the handler's thread, and the results are
 * cached per position as soft references plus a loaded flag. A position without art falls back to
 * the button05 style if it is the first card and to the button06 style otherwise. Detaching from
 * the RecyclerView clears both caches.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

public class PlayListHorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SongList> songs;
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int ITEM_TYPE = 1;
    private final int FOOT_TYPE = 2;
    private OnAddPlayListListener addPlayListListener;
    /**
     * Reuses RecyclerAdapter's click interface. It receives the card's position, which equals the
     * index into songs because the footer comes last.
     */
    private RecyclerAdapter.OnItemClickListener onItemClickListener;
    private SparseArray<SoftReference<Bitmap>> bitmaps;
    private SparseBooleanArray isInitImage;
    /**
     * Bound to the Looper of the thread that constructs the adapter, where the art results are
     * applied.
     */
    private Handler mHandler = new Handler();

    public PlayListHorAdapter(List<SongList> songList) {
        this.songs = songList;
        bitmaps = new SparseArray<>();
        isInitImage = new SparseBooleanArray();
    }

    public void setOnAddPlayListListener(OnAddPlayListListener listListener) {
        this.addPlayListListener = listListener;
    }

    public void setOnItemClickListener(RecyclerAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Holds the card's text views, the layout whose background shows the art, and the icon drawn
     * when there is no art.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView playNumTxt;
        private TextView playNameTxt;
        public View itemLayout;
        public ImageView icon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            playNumTxt = (TextView) itemView.findViewById(R.id.playNumTxt);
            playNameTxt = (TextView) itemView.findViewById(R.id.playNameTxt);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(getPosition());
                }
            });
        }
    }

    /**
     * The footer binds no data; it only forwards clicks to the add-playlist listener.
     */
    class FootHolder extends RecyclerView.ViewHolder {
        public FootHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addPlayListListener.onAddPlayList();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One slot past the playlists is the footer. For example, 3 playlists give 4 items: rows 0
        // to 2 are cards and row 3 is the footer. A null list gives only the footer.
        return songs==null ? 1 : songs.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, which keeps songs.get in onBindViewHolder within
        // range.
        return position==getItemCount()-1 ? FOOT_TYPE : ITEM_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        if (viewType == ITEM_TYPE) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.playlisthor_item, viewGroup, false);
            viewHolder = new ItemViewHolder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.playlisthor_foot, viewGroup, false);
            viewHolder = new FootHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Footer holders have nothing to bind; their click handler is set when they are created.
        if (getItemViewType(position)==ITEM_TYPE) {
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;
            holder.playNumTxt.setText(String.valueOf(songs.get(position).getSongCounts()));
            holder.playNameTxt.setText(songs.get(position).getTitle());
            // Once a position is marked loaded, a null result or a cleared soft reference shows
            // the fallback style instead of loading again.
            if (isInitImage.get(position)) {
                if (bitmaps.get(position)==null || bitmaps.get(position).get()==null) {
                    // Position 0 gets its own fallback style, whichever playlist is there.
                    if (position == 0) {
                        holder.itemLayout.setBackgroundResource(R.drawable.home_button05_bg_selector);
                        holder.icon.setBackgroundResource(R.drawable.home_button05_icon);
                    } else {
                        holder.itemLayout.setBackgroundResource(R.drawable.home_button06_bg_selector);
                        holder.icon.setBackgroundResource(R.drawable.home_button06_icon);
                    }
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    // The art becomes the card's background, and the icon is hidden but still
                    // takes up its space.
                    holder.itemLayout.setBackgroundDrawable(new BitmapDrawable(bitmaps.get(position).get()));
                    holder.icon.setVisibility(View.INVISIBLE);
                }
            } else {
                // The album id is read here, as a deleted playlist may shrink the list before the
                // load runs.
                final int albumId = songs.get(position).getFirstAlbumID();
                // Until a result is posted, each bind of this position queues another decode.
                ThreadExecutorUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final SoftReference<Bitmap> bitmapRef = AlbumPicUtil.getAlbumBitmap(albumId);
                        // Taking the bitmap here gives the posted task a strong reference, so the
                        // collector cannot clear it between the two threads.
                        final Bitmap bitmap = bitmapRef==null ? null : bitmapRef.get();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Cached before the position check, so the next bind of this
                                // position reuses the result.
                                bitmaps.put(position, bitmapRef);
                                isInitImage.put(position, true);
                                // A card reused for another playlist meanwhile keeps that one's art.
                                if (holder.getAdapterPosition() != position) {
                                    return;
                                }
                                if (bitmap != null) {
                                    holder.itemLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                                    holder.icon.setVisibility(View.INVISIBLE);
                                } else {
                                    if (position == 0) {
                                        holder.itemLayout.setBackgroundResource(R.drawable.home_button05_bg_selector);
                                        holder.icon.setBackgroundResource(R.drawable.home_button05_icon);
                                    } else {
                                        holder.itemLayout.setBackgroundResource(R.drawable.home_button06_bg_selector);
                                        holder.icon.setBackgroundResource(R.drawable.home_button06_icon);
                                    }
                                    holder.icon.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }
                });
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Drops the cached soft references and the loaded flags when the adapter is detached, so a
        // list that attaches it again loads the art again.
        bitmaps.clear();
        isInitImage.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Called when the footer card is clicked.
     */
    public interface OnAddPlayListListener{
        void onAddPlayList();
    }
}
