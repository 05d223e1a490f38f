/*
 * Shows every Music object below one header row, so adapter position p holds song p - 1 and
 * position 0 is the header with the song count. Song rows show the title, artist, formatted
 * duration and a cover. The cover is loaded once per song index on the shared executor, cached as
 * a soft reference and applied through the Handler while the holder still sits at the same row.
 * The title of the song whose id matches CooApplication's current music is marked selected. Taps
 * report song indexes, with -1 for the header. A null or empty list shows no rows at all, not even
 * the header.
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

/**
 * desc:    全部音乐适配器
 */
public class MainAllMusicaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type returned for every position after the header.
     */
    private final int ITEM_TYPE = 1;
    /**
     * View type returned for position 0.
     */
    private final int HEAD_TYPE = 2;
    private List<Music> musics;
    private Context mContext;
    /**
     * Soft-referenced covers keyed by song index, which is the adapter position minus 1.
     */
    private SparseArray<SoftReference<Bitmap>> bitmaps;

    /**
     * Set once a song index has a finished load, even if no bitmap came back; that index is never
     * loaded again until detach.
     */
    private SparseBooleanArray isInitImage;
    private RecyclerAdapter.OnItemClickListener onItemClickListener;
    private Handler mHandler = new Handler();

    public MainAllMusicaAdapter(Context context, List<Music> _musics) {
        musics = _musics;
        bitmaps = new SparseArray<>();
        isInitImage = new SparseBooleanArray();
        mContext = context;
    }

    public void setOnItemClickListener(RecyclerAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * 操作回调接口
     */
    private static AllMusicAdapter.OnOperationListener onOperation;

    public void setOnOperationListener(AllMusicAdapter.OnOperationListener _onOperation) {
        onOperation = _onOperation;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header. For example, 5 songs give 6 items, while an empty or null
        // list gives 0, so the header disappears with the songs.
        return musics != null && musics.size() > 0 ? musics.size() + 1 : 0;
    }


    @Override
    public int getItemViewType(int position) {
        // Only position 0 can reach the header branch, because adapter positions start at 0.
        return position <= 0 ? HEAD_TYPE : ITEM_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;

        // Any view type other than ITEM_TYPE gets the header layout.
        if (viewType == ITEM_TYPE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_allmusic, parent, false);
            holder = new ItemHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.head_allmusic, parent, false);
            holder = new HeadHolder(v);
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The header is not rebound: its count is written once, when HeadHolder is built.
        if (position > 0) {
            // For example, position 3 shows the song at index 2.
            final int songIndex = position - 1;

            final ItemHolder holder = ((ItemHolder) viewHolder);
            holder.titleTxt.setText(musics.get(songIndex).getTitle());
            holder.artistTxt.setText(musics.get(songIndex).getArtist());
            holder.timeTxt.setText(getTime(musics.get(songIndex).getDuration()));
            final Music m = CooApplication.getCurrentMusic();
            // Set to false explicitly in the other branch because holders are reused; otherwise a
            // recycled row would keep the playing song's selected title.
            if (m != null && m.getId() == musics.get(songIndex).getId()) {
                holder.titleTxt.setSelected(true);
            } else {
                holder.titleTxt.setSelected(false);
            }
            // Cached covers are looked up by song index, matching the keys written in the posted
            // callback.
            if (isInitImage.get(songIndex)) {
                final SoftReference<Bitmap> bitmap = bitmaps.get(songIndex);
                if (bitmap != null && bitmap.get() != null) {
                    holder.musicItemIcon.setVisibility(View.GONE);
                    holder.circleMusic.setVisibility(View.VISIBLE);
                    holder.circleMusic.setImageBitmap(bitmap.get());
                } else {
                    holder.musicItemIcon.setVisibility(View.VISIBLE);
                    holder.circleMusic.setVisibility(View.GONE);
                }
            } else {
                // The album id is read here, as a deleted song may shrink the list before the load
                // runs.
                final int albumId = musics.get(songIndex).getAlbumId();
                ThreadExecutorUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final SoftReference<Bitmap> bitmap = AlbumPicUtil.getAlbumBitmap(albumId);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Caching comes before the reuse check, so the cover survives for
                                // the next bind of this song index.
                                bitmaps.put(songIndex, bitmap);
                                isInitImage.put(songIndex, true);
                                // A holder reused for another row meanwhile keeps that row's cover.
                                if (holder.getAdapterPosition() != songIndex + 1) {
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
    }

    /**
     * Turns milliseconds into m:ss. For example, 125000 gives s = 125, then "2:" and s = 5, padded
     * to "2:05". 45000 gives "0:45". Minutes are not capped, so 3725000 gives "62:05".
     */
    private String getTime(int duration) {
        StringBuilder sb = new StringBuilder();
        int s = duration / 1000;
        if (s >= 60) {
            sb.append(s / 60).append(":");
            s = s % 60;
        } else {
            sb.append("0:");
        }
        if (s < 10)
            sb.append("0");
        sb.append(s);
        return sb.toString();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Empties the caches, so every cover reloads after the next attach.
        bitmaps.clear();
        isInitImage.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Song row views; both click handlers subtract 1 so that listeners receive song indexes.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        public final TextView titleTxt;
        public final TextView artistTxt;
        public final TextView timeTxt;

        public final ImageView musicItemIcon;


        public final ImageView circleMusic;

        public ItemHolder(View view) {
            super(view);
            timeTxt = (TextView) view.findViewById(R.id.timeTxt);
            titleTxt = (TextView) view.findViewById(R.id.titleTxt);
            artistTxt = (TextView) view.findViewById(R.id.artistTxt);
            musicItemIcon = (ImageView) view.findViewById(R.id.musicItemIcon);
            circleMusic = (ImageView) view.findViewById(R.id.circleMusic);

            View moreBtn = view.findViewById(R.id.moreBtn);
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onOperation != null) {
                        // getPosition() minus 1 gives the song index. For example, a tap on row 3
                        // reports song 2.
                        onOperation.showOperationDialog(v, getPosition() - 1);
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(getAdapterPosition() - 1);
                }
            });
        }
    }

    /**
     * Header row that shows the song count and reports a tap as -1.
     */
    class HeadHolder extends RecyclerView.ViewHolder {
        public HeadHolder(View view) {
            super(view);
            TextView numTxt = (TextView) view.findViewById(R.id.numTxt);
            // Uses getItemCount() at holder creation: for 5 songs the count is 6 - 1 = 5, wrapped
            // in full-width parentheses with the track string. The text is not refreshed on later
            // binds.
            numTxt.setText("（" + (getItemCount() - 1) + " " + mContext.getString(R.string.track) + "）");


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(-1);
                }
            });
        }
    }


}
