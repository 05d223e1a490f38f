/*
 * Binds a list of Artist objects to rows that show the name and a picture taken from that artist's
 * album art. On a position's first bind, a background task queries the MediaStore albums table for
 * ALBUM_ART values matching the artist id. It decodes the path in the first row with AlbumPicUtil
 * and posts the result to the Handler, which caches it by position. Every posted callback checks
 * that the holder still sits at the same position before touching views. Taps and the more button
 * go to listeners set from outside, and detaching clears the caches.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.entity.Artist;
import fenvaro.media.music.coomusicplayer.util.AlbumPicUtil;
import fenvaro.media.music.coomusicplayer.util.ThreadExecutorUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * desc:    歌手分类适配器
 */
public class MainAllArtistAdapter extends RecyclerView.Adapter<MainAllArtistAdapter.ViewHolder> {
    /**
     * Read by index on both the main and the executor thread; a null list gives zero rows.
     */
    List<Artist> artists;
    private Context context;
    private RecyclerAdapter.OnItemClickListener onItemClickListener;
    private AllMusicAdapter.OnOperationListener onOperationListener;
    /**
     * Soft references keyed by adapter position; a null or collector-cleared entry shows the
     * placeholder icon.
     */
    private SparseArray<SoftReference<Bitmap>> bitmaps;

    /**
     * True only after a query that returned a row. A null cursor or an empty result leaves the key
     * false, so that position is queried again on every bind.
     */
    private SparseBooleanArray isInitImage;

    /**
     * Created on the constructing thread's looper; the callbacks posted here change views and the
     * caches.
     */
    private Handler mHandler = new Handler();


    public void setOnItemClickListener(RecyclerAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnOperationListener(AllMusicAdapter.OnOperationListener onOperationListener) {
        this.onOperationListener = onOperationListener;
    }

    public MainAllArtistAdapter(Context _context, List<Artist> _artists) {
        this.context = _context;
        this.artists = _artists;
        bitmaps = new SparseArray<>();
        isInitImage = new SparseBooleanArray();
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return artists == null ? 0 : artists.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached to the parent here; RecyclerView adds the row when it lays it out.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_allartist, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.artistTxt.setText(artists.get(position).getName());

        // A cached position is drawn at once, even when its soft reference has been cleared, in
        // which case the placeholder is shown.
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
            ThreadExecutorUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Selects the album art column for albums whose artist_id equals this artist's
                    // id, passed as a bound argument. The art condition is literal text in the
                    // selection. With no sort order given, row order is the provider's default.
                    Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Audio.Albums.ALBUM_ART}, "artist_id=? and (" + MediaStore.Audio.Albums.ALBUM_ART + " != '' or " + MediaStore.Audio.Albums.ALBUM_ART + " != null )",
                            new String[]{String.valueOf(artists.get(position).getId())}, null);
                    // A null cursor shows the placeholder and caches nothing, so the next bind of
                    // this position runs the query again.
                    if (cursor == null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.getAdapterPosition() != position) {
                                    return;
                                }
                                holder.musicItemIcon.setVisibility(View.VISIBLE);
                                holder.circleMusic.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // Only the first row is used. For example, an artist with three albums
                        // that have art gets the cover of whichever album the provider returns
                        // first.
                        if (cursor.moveToFirst()) {
                            // The projection holds only the album art column, so this index refers
                            // to it.
                            String album_art = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));

                            // Decoded on the executor thread. The posted callback then handles
                            // null or empty references with the same placeholder rule as cached
                            // entries.
                            final SoftReference<Bitmap> bitmap = AlbumPicUtil.getSingleBitmap(album_art);

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Caching happens before the position check, so the loaded
                                    // cover is kept even when the holder has moved to another row.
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
                        } else {
                            // No matching album shows the placeholder but is not cached, so each
                            // later bind queries again.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.getAdapterPosition() != position) {
                                        return;
                                    }
                                    holder.musicItemIcon.setVisibility(View.VISIBLE);
                                    holder.circleMusic.setVisibility(View.GONE);
                                }
                            });

                        }
                        // Closed once a branch has been chosen. The posted callbacks capture only
                        // the decoded reference, never the cursor.
                        cursor.close();
                    }
                }
            });

        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Empties the caches, so a later attach queries MediaStore again for every row.
        bitmaps.clear();
        isInitImage.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Field lookups happen once. Listeners read the adapter's current listener fields at tap time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView artistTxt;

        public final ImageView musicItemIcon;

        public final ImageView circleMusic;


        public ViewHolder(View view) {
            super(view);
            artistTxt = (TextView) view.findViewById(R.id.artistTxt);
            musicItemIcon = (ImageView) view.findViewById(R.id.musicItemIcon);
            circleMusic = (ImageView) view.findViewById(R.id.circleMusic);
            View moreBtn = view.findViewById(R.id.moreBtn);
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onOperationListener != null) {
                        // Reports the tapped more button together with the row's adapter position.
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
