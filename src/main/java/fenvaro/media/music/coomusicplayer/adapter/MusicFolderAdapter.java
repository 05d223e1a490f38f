/*
 * Binds a list of MusicFolder entries to a RecyclerView, with each row showing the folder name,
 * path, track count and album art. Art loads lazily: the first bind of a position runs
 * AlbumPicUtil on the ThreadExecutorUtil pool, then posts the result to the handler's thread.
 * There it is stored in two position-keyed caches, and the row is updated if its holder still
 * shows that position. setData swaps the list and clears both caches. The click listeners are
 * static, so they are shared by every instance and the last one set wins.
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

import fenvaro.media.music.coomusicplayer.entity.MusicFolder;
import fenvaro.media.music.coomusicplayer.util.AlbumPicUtil;
import fenvaro.media.music.coomusicplayer.util.ThreadExecutorUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.lang.ref.SoftReference;
import java.util.List;

public class MusicFolderAdapter extends RecyclerView.Adapter<MusicFolderAdapter.ViewHolder>{

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the adapter.
     */
    private Handler mHandler = new Handler();
    private Context context;
    private List<MusicFolder> musicFolders;
    /**
     * Loaded art per position, held softly so the system can reclaim the bitmaps under memory
     * pressure.
     */
    private SparseArray<SoftReference<Bitmap>> bitmaps;
    /**
     * True once a load for that position has finished, even when it produced no bitmap; unset
     * positions read as false.
     */
    private SparseBooleanArray isInitImage;
    /**
     * Static, so setting it on one instance replaces it for every MusicFolderAdapter.
     */
    private static OnOperateClickListener onOperateListener;
    private static OnItemClickListener onItemClickListener;

    public MusicFolderAdapter(Context context, List<MusicFolder> musicFolders) {
        this.context = context;
        this.musicFolders = musicFolders;
        bitmaps = new SparseArray<>();
        isInitImage = new SparseBooleanArray();
    }

    public void setOnOperateClickListener(OnOperateClickListener listener) {
        onOperateListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setData(List<MusicFolder> musicFolders) {
        this.musicFolders = musicFolders;
        // The caches are keyed by position, so they do not hold for the new list.
        bitmaps.clear();
        isInitImage.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return musicFolders==null ? 0 : musicFolders.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.titleTxt.setText(musicFolders.get(position).getName());
        viewHolder.folderTxt.setText(musicFolders.get(position).getPath());
        // The count is joined directly to the track label, with no separator added here.
        viewHolder.numTxt.setText(musicFolders.get(position).getNum() + context.getResources().getString(R.string.track));
        // A finished load is not repeated for the same position. A null result, or a soft
        // reference cleared since then, shows the default icon until setData clears the flags.
        if (isInitImage.get(position)) {
            if (bitmaps.get(position)==null || bitmaps.get(position).get()==null) {
                viewHolder.musicItemIcon.setVisibility(View.VISIBLE);
                viewHolder.circleMusic.setVisibility(View.GONE);
            } else {
                viewHolder.musicItemIcon.setVisibility(View.GONE);
                viewHolder.circleMusic.setVisibility(View.VISIBLE);
                viewHolder.circleMusic.setImageBitmap(bitmaps.get(position).get());
            }
        } else {
            // Decoding runs off the UI thread. mHandler posts the cache and view update back to
            // the thread the adapter was constructed on, so construct the adapter on the main
            // thread. The album id is read here, as setData may change the list before the load
            // runs.
            final int albumId = musicFolders.get(position).getFirstAlbumID();
            // Until the posted result marks the position, each bind of it queues another load, and
            // the last one to finish overwrites the cache.
            ThreadExecutorUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final SoftReference<Bitmap> bitmapRef = AlbumPicUtil.getAlbumBitmap(albumId);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Cached before the position check, so a later bind of this position
                            // uses the result even if this holder has moved on.
                            bitmaps.put(position, bitmapRef);
                            isInitImage.put(position, true);
                            // A holder reused for another row keeps that row's art.
                            if (viewHolder.getAdapterPosition() != position) {
                                return;
                            }
                            if (bitmapRef==null || bitmapRef.get()==null) {
                                viewHolder.musicItemIcon.setVisibility(View.VISIBLE);
                                viewHolder.circleMusic.setVisibility(View.GONE);
                            } else {
                                viewHolder.musicItemIcon.setVisibility(View.GONE);
                                viewHolder.circleMusic.setVisibility(View.VISIBLE);
                                viewHolder.circleMusic.setImageBitmap(bitmapRef.get());
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public MusicFolderAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_allfolder, viewGroup, false);
        return new MusicFolderAdapter.ViewHolder(view);
    }


    /**
     * Looks up all five views once per holder. Both click handlers report the holder's position at
     * click time, not the position it was bound with.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleTxt;
        private final TextView folderTxt;
        public final TextView numTxt;
        private final ImageView musicItemIcon;
        private final ImageView circleMusic;

        public ViewHolder(View view) {
            super(view);
            musicItemIcon = (ImageView) view.findViewById(R.id.musicItemIcon);
            circleMusic = (ImageView) view.findViewById(R.id.circleMusic);
            titleTxt = (TextView) view.findViewById(R.id.titleTxt);
            folderTxt = (TextView) view.findViewById(R.id.folderTxt);
            numTxt = (TextView) view.findViewById(R.id.numTxt);
            view.findViewById(R.id.moreBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onOperateListener != null) {
                        // Passes the clicked more button view along with the holder's current
                        // position.
                        onOperateListener.showOperate(v, getPosition());
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The position is read from the holder when the click happens, so it
                        // follows moves made after binding.
                        onItemClickListener.onItemClick(getPosition());
                    }
                }
            });
        }
    }

    /**
     * Receives the more button view and the row position it was clicked in.
     */
    public interface OnOperateClickListener{
        void showOperate(View view, int position);
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
