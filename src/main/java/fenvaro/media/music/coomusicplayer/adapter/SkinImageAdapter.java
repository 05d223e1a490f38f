/*
 * Shows skin thumbnails in a list whose position 0 is an extra tile, followed by one tile per
 * entry of skinImages. Selection lives in static fields that every instance and holder share: the
 * position drawn with marks when bound, the last clicked position and the view now showing the
 * marks. The constructor seeds both positions from CooApplication.defaultSkin plus one, and
 * getDefaultSkin subtracts the one again. Clicks change the marks directly on the row views
 * without notifying the adapter, then report the position to one static listener.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

public class SkinImageAdapter extends RecyclerView.Adapter<SkinImageAdapter.ViewHolder> {

    /**
     * Adapter position that onBindViewHolder draws with the box and tick marks; -1 after the extra
     * tile is clicked, which matches no position.
     */
    private static int defaultSkin = 0;
    /**
     * Last clicked adapter position, including 0, so getDefaultSkin returns -1 after a click on
     * the extra tile.
     */
    private static int selectSkin = 0;
    /**
     * Row view now showing the marks; the click handler compares against it by reference to ignore
     * a second click on the same skin.
     */
    private static View selectedView = null;
    /**
     * Eleven thumbnails, shown at positions 1 to 11; skinImages[position - 1] maps a position back
     * to its image.
     */
    private int[] skinImages = {
            R.drawable.skin_bg01_icon, R.drawable.skin_bg02_icon,
            R.drawable.skin_bg03_icon, R.drawable.skin_bg04_icon,
            R.drawable.skin_bg05_icon, R.drawable.skin_bg06_icon,
            R.drawable.skin_bg07_icon,R.drawable.skin_bg09_icon,
            R.drawable.skin_bg10_icon,R.drawable.skin_bg11_icon,
            R.drawable.skin_bg12_icon
    };

    public static interface OnItemClickListener {
        public void onItemClick(int position);
    }

    private static OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        SkinImageAdapter.onItemClickListener = onItemClickListener;
    }

    private BitmapFactory.Options opt = null;
    private MusicPreference musicPreference;

    public SkinImageAdapter(Context context) {
        musicPreference=new MusicPreference(context);
        // Shifted by one for the extra tile: saved skin index 2 is drawn at position 3.
        defaultSkin = CooApplication.defaultSkin + 1;
        selectSkin = defaultSkin;
        //添加图片的减少样本的设置
        opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565; //表示16位位图
        opt.inSampleSize = 4;   //设置缩放比例,这里是1/4
        opt.inPurgeable = true; //设置图片可以被回收，创建Bitmap用于存储Pixel的内存空间在系统内存不足时可以被回收
        opt.inInputShareable = true;     //与inPurgeable配合使用，允许共享输入数据的引用
    }

    @Override
    public int getItemCount() {
        // One more than the thumbnails for the extra tile at position 0, so 12 rows.
        return skinImages == null ? 0 : skinImages.length + 1;
    }

    public int getDefaultSkin() {
        // Converts the clicked position back to a skin index: position 3 gives 2, position 0 gives
        // -1.
        return selectSkin - 1;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The extra tile shows its own button image and the skinPhoto overlay, and never shows the
        // selection marks.
        if (position <= 0) {
            viewHolder.getSkinImage().setImageResource(R.drawable.skin_button03_bg);
            viewHolder.getSelectedView().findViewById(R.id.skinPhoto).setVisibility(View.VISIBLE);
            viewHolder.getSkinBoxImage().setVisibility(View.GONE);
            viewHolder.getSkinSelected().setVisibility(View.GONE);
        } else {
            // A view reused from position 0 drops that tile's image, which would cover the skin.
            viewHolder.getSkinImage().setImageDrawable(null);
            viewHolder.getSkinImage().setBackgroundResource(skinImages[position - 1]);
            viewHolder.getSelectedView().findViewById(R.id.skinPhoto).setVisibility(View.GONE);
            // Binding the selected position also records its view, so a later click on another
            // skin can clear the marks here.
            if (position == defaultSkin) {
                selectedView = viewHolder.getSelectedView();
                viewHolder.getSkinBoxImage().setVisibility(View.VISIBLE);
                viewHolder.getSkinSelected().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getSkinBoxImage().setVisibility(View.GONE);
                viewHolder.getSkinSelected().setVisibility(View.GONE);
            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.skinitem, viewGroup, false);
        return new ViewHolder(v);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView skinImage;
        private final ImageView skinBoxImage;
        private final ImageView skinSelected;
        private final View view;

        public ViewHolder(View v) {
            super(v);
            this.view = v;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the branch, so a click on the extra tile is also recorded and
                    // changes getDefaultSkin.
                    selectSkin = getAdapterPosition();
                    if (getAdapterPosition() > 0) {
                        // A repeat click on the marked skin returns early, so the listener is not
                        // called again.
                        if(selectedView==v){
                            return;
                        }
                        // Marks are moved by hand instead of a rebind; defaultSkin is updated
                        // below so that a rebind after scrolling draws them on the same row.
                        v.findViewById(R.id.skinBoxOn).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.skinSelected).setVisibility(View.VISIBLE);
                        if (selectedView != null) {
                            selectedView.findViewById(R.id.skinBoxOn).setVisibility(View.GONE);
                            selectedView.findViewById(R.id.skinSelected).setVisibility(View.GONE);
                        }
                        selectedView = v;
                        defaultSkin = getAdapterPosition();
                    } else {
                        // Position 0 sets defaultSkin to -1, so no row is bound as selected
                        // afterwards. The marks shown go too, and no row counts as already
                        // selected, so the next click on a skin row selects it again.
                        if (selectedView != null) {
                            selectedView.findViewById(R.id.skinBoxOn).setVisibility(View.GONE);
                            selectedView.findViewById(R.id.skinSelected).setVisibility(View.GONE);
                        }
                        selectedView = null;
                        defaultSkin = -1;
                    }
                    // Reached for the extra tile and for any new skin; the listener gets the
                    // adapter position, not the skin index.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
            skinImage = (ImageView) v.findViewById(R.id.skinImage);
            skinBoxImage = (ImageView) v.findViewById(R.id.skinBoxOn);
            skinSelected = (ImageView) v.findViewById(R.id.skinSelected);
        }

        public ImageView getSkinImage() {
            return skinImage;
        }

        public ImageView getSkinBoxImage() {
            return skinBoxImage;
        }

        public ImageView getSkinSelected() {
            return skinSelected;
        }

        /**
         * Returns the row's root view whatever its state; the name does not mean the row is
         * selected.
         */
        public View getSelectedView() {
            return view;
        }

    }
}
