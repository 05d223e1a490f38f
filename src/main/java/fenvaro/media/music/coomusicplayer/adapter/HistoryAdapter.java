/*
 * Shows history entries as a RecyclerView list of titles, and each row has a delete button. Row
 * clicks and delete clicks report the row's getPosition() to two static listeners. Because they
 * are static, the listeners are shared by every instance, and the one set last receives clicks
 * from all of them.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.entity.History;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
	private List<History> hs;
	/**
	 * Static, like onDeleteListener, so setting either listener through any instance changes it
	 * for all instances.
	 */
	private static SongPlayAdapter.OnItemClickListener onItemListener;
	private static OnDeleteLisntener onDeleteListener;
	public HistoryAdapter(List<History> hs) {
		super();
		this.hs = hs;
	}
	public void setOnDeleteListener(OnDeleteLisntener mOnDeleteLisntener){
		onDeleteListener = mOnDeleteLisntener;
	}
	
	public void setOnItemClickListener(SongPlayAdapter.OnItemClickListener onItemClickListener){
		onItemListener = onItemClickListener;
	}
	@Override
	public int getItemCount() {
		// A null list shows no rows.
		return hs == null ? 0 : hs.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		// Only the text from getSongs() is bound per row; the click handlers take their position
		// from the holder at click time.
		viewHolder.getSongTitle().setText(hs.get(position).getSongs());
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_item, viewGroup, false);
		return new ViewHolder(v);
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder{
		final TextView songTitle;
		public ViewHolder(View v) {
			super(v);
			songTitle = (TextView)v.findViewById(R.id.songTitle);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(onItemListener != null){
						onItemListener.onItemClick(getPosition());
					}
				}
			});
			v.findViewById(R.id.historyDel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(onDeleteListener != null){
						// Only reports the position; removing the entry and refreshing the list
						// are left to the listener.
						onDeleteListener.delete(getPosition());
					}
				}
			});
		}
		
		public TextView getSongTitle() {
			return songTitle;
		}	
	}
		
	public interface OnDeleteLisntener{
		void delete(int position);
	}
}
