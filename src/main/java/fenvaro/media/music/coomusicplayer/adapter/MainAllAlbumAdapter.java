/*
 * Binds a list of Album objects to RecyclerView rows that show the name, the track count and a
 * cover image loaded off the main thread. On the first bind of a position, a task on the shared
 * executor fetches the cover and posts back through the Handler. That callback caches the soft
 * reference and marks the position as loaded. Later binds of that position read the cache and
 * never reload, even if the reference was cleared. Row taps and the more button pass the adapter
 * position to listeners set from outside. Detaching from the RecyclerView empties both caches, so
 * covers load again on the next attach.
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

import fenvaro.media.music.coomusicplayer.entity.Album;
import fenvaro.media.music.coomusicplayer.util.AlbumPicUtil;
import fenvaro.media.music.coomusicplayer.util.ThreadExecutorUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * desc:    专辑分类适配器
 */
public class MainAllAlbumAdapter extends RecyclerView.Adapter<MainAllAlbumAdapter.ViewHolder> {
    /**
     * Read by index on both the main and the executor thread; a null list counts as empty.
     */
    List<Album> albums;
    Context mContext;
    /**
     * Bound to the looper of the thread that constructs the adapter. Every cache write and view
     * change is posted here.
     */
    private Handler mHandler = new Handler();
    /**
     * Cover cache keyed by adapter position, not by album id. Because values are soft references,
     * the collector may clear a bitmap under memory pressure, and a cleared or null entry shows
     * the placeholder.
     */
    private SparseArray<SoftReference<Bitmap>> bitmaps;

    /**
     * Set to true once a load has finished, whether or not a bitmap came back. A missing key reads
     * as false, which starts a load on the next bind.
     */
    private SparseBooleanArray isInitImage;


    /**
     * Receives getAdapterPosition() of the tapped row, so it can see RecyclerView.NO_POSITION
     * while the holder is not bound.
     */
    RecyclerAdapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(RecyclerAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    AllMusicAdapter.OnOperationListener onOperationListener;

    public void setOnOperationListener(AllMusicAdapter.OnOperationListener onOperationListener) {
        this.onOperationListener = onOperationListener;
    }


    public MainAllAlbumAdapter(Context _context, List<Album> _albums) {
        albums = _albums;
        mContext = _context;
        bitmaps = new SparseArray<>();
        isInitImage = new SparseBooleanArray();
    }


    @Override
    public int getItemCount() {
        // For example, a null list gives 0 rows and a list of 4 albums gives 4 rows.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_allalbum, parent, false);
        return new ViewHolder(v);
    }



    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.albumTxt.setText(albums.get(position).getName());
        // The count is concatenated straight onto the string resource. For 12 tracks the text is
        // "12" followed by the resource text, with no separator added here.
        holder.trackTxt.setText(albums.get(position).getNum() + mContext.getString(R.string.track));

        // A finished position is drawn from the cache at once; any other position starts a load.
        if (isInitImage.get(position)) {
            final SoftReference<Bitmap> bitmap = bitmaps.get(position);
            if (bitmap != null && bitmap.get() != null) {
                holder.musicItemIcon.setVisibility(View.GONE);
                holder.circleMusic.setVisibility(View.VISIBLE);
                holder.circleMusic.setImageBitmap(bitmap.get());
            } else {
                holder.musicItemIcon.setVisibility(View.VISIBLE);
                holder.circleMusic.setVisibility(View.GONE);
            }
        } else {
            // The loaded flag is set only in the posted callback. A position bound again before
            // that callback runs starts a second load for the same album.
            ThreadExecutorUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final SoftReference<Bitmap> bitmap = AlbumPicUtil.getAlbumBitmap(albums.get(position).getId());

                    // Caches the result, then chooses between the cover view and the placeholder
                    // icon, unless the holder was reused for another album meanwhile. A null
                    // reference and a cleared one both give the placeholder.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The result is cached before the reuse check, so a cover for a row
                            // that scrolled away is still ready on its next bind.
                            bitmaps.put(position, bitmap);
                            isInitImage.put(position, true);
                            if (holder.getAdapterPosition() != position) {
                                return;
                            }
                            if (bitmap != null && bitmap.get() != null) {
                                holder.musicItemIcon.setVisibility(View.GONE);
                                holder.circleMusic.setVisibility(View.VISIBLE);
                                holder.circleMusic.setImageBitmap(bitmap.get());
                            } else {
                                holder.musicItemIcon.setVisibility(View.VISIBLE);
                                holder.circleMusic.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }

    }

        /**
         * Drops every cached bitmap and flag, so a later attach reloads covers from scratch.
         */
        @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        bitmaps.clear();
        isInitImage.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Views are looked up once per holder. The click listeners read the adapter's listener fields
     * at tap time, so setters called after the holder was created still take effect.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView albumTxt;

        public final ImageView musicItemIcon;


        public final ImageView circleMusic;

        public final TextView trackTxt;

        public ViewHolder(View view) {
            super(view);
            albumTxt = (TextView) view.findViewById(R.id.albumTxt);
            musicItemIcon = (ImageView) view.findViewById(R.id.musicItemIcon);
            circleMusic = (ImageView) view.findViewById(R.id.circleMusic);
            trackTxt = (TextView) view.findViewById(R.id.trackTxt);
            View moreBtn = view.findViewById(R.id.moreBtn);
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onOperationListener != null) {
                        // Passes the more button itself together with the row's adapter position.
                        onOperationListener.showOperationDialog(v, getAdapterPosition());
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }


}
