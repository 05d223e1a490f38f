/*
 * Lists equalizer presets in a RecyclerView, each with a title and an asset image, and highlights
 * the selected one. Presets come from SystemUtil.getEqList over the preset_name string array. Both
 * the click listener and the highlighted view are static, so every instance and the static
 * ViewHolder share them: binding the selected row or calling setSelectStyle records its view, and
 * a click resets that view, notifies the listener and highlights the clicked row.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.entity.Eq;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class EqListAdapter extends RecyclerView.Adapter<EqListAdapter.ViewHolder> {
	
	private List<Eq> eqLists = null;
	/**
	 * Static so the static ViewHolder's click code can reach it; setListener replaces it for every
	 * instance.
	 */
	public static OnItemClickListener onItemClick;
	private int selectedStyle;
	private InputStream inStream;
	private BitmapFactory.Options opt=null;
	private Resources rs;
	
	public EqListAdapter(Resources rs,int style) {
		eqLists = SystemUtil.getEqList(rs.getStringArray(R.array.preset_name));
		this.rs=rs;
		this.selectedStyle=style;
		opt = new BitmapFactory.Options();
        // A sample size of 2 halves each side, a quarter of the pixels, and RGB_565 uses 2 bytes
        // per pixel.
        opt.inSampleSize = 2;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
	}
	
	
	public static class ViewHolder extends RecyclerView.ViewHolder {

		final RelativeLayout eqBg;
		final TextView eqTitle;
		final ImageView eqIma;
		final View view;
		
		public ViewHolder(View v) {
			super(v);
			eqBg = (RelativeLayout) v.findViewById(R.id.eqBg);
			eqTitle = (TextView) v.findViewById(R.id.eqTitle);
			eqIma = (ImageView) v.findViewById(R.id.eqIma);
			view=v;
			
			// The previous row is reset first, then the listener gets the adapter position, then
			// this row is highlighted and remembered for the next click.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // reset the previously selected item before highlighting this one
				    if(selectedView!=null){
				        selectedView.findViewById(R.id.eqBg).setBackgroundResource(R.drawable.eq_box_default2);
				    }
					if (onItemClick != null) {
						onItemClick.onItemClick(getPosition());	
					}
					v.findViewById(R.id.eqBg).setBackgroundResource(R.drawable.eq_box_selected2);
					selectedView=v;
				}
			});
		}
		
		public RelativeLayout getEqBg(){
			return eqBg;
		}
		
		public TextView getEqTitle(){
			return eqTitle;
		}
		
		public ImageView getEqIma(){
			return eqIma;
		}

		public View getSelectedView(){
            return view;
        }
	}

	public static interface OnItemClickListener {
		public void onItemClick(int position);
	}

	public void setListener(OnItemClickListener listener) {
		onItemClick = listener;
	}

	/**
	 * selectedStyle decides the highlight on later binds, while selectedView is what the next
	 * click resets.
	 */
	public void setSelectStyle(int position,View view){
		selectedStyle = position;
		selectedView =view;
	}
	
	@Override
	public int getItemCount() {
		return eqLists == null ? 0 : eqLists.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		// If the asset fails to open, the image and highlight are left as they were, but the title
		// below is still set.
		try {
			inStream = rs.getAssets().open(eqLists.get(position).getImageRes());
			Bitmap bmp = BitmapFactory.decodeStream(inStream, null, opt);
			inStream.close();
			viewHolder.getEqIma().setImageBitmap(bmp);
			if(position==selectedStyle){
				viewHolder.getEqBg().setBackgroundResource(R.drawable.eq_box_selected2);
				// Remembering the bound selected view lets the next click clear its highlight.
				selectedView = viewHolder.getSelectedView();
			}
			else
				viewHolder.getEqBg().setBackgroundResource(R.drawable.eq_box_default2);
		} catch (IOException e) {
			e.printStackTrace();
		}
		viewHolder.getEqTitle().setText(eqLists.get(position).getTitle());
		
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.eqlist_item, viewGroup, false);
		return new ViewHolder(view);
	}
	
	static View selectedView;
}
