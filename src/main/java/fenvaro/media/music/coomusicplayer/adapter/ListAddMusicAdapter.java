/*
 * Lists tracks with a checkbox each so that several can be picked, and shows each track's title,
 * artist and m:ss duration. On each bind the checked state is restored from mSelectID, a list of
 * row positions set through setSelectIDs; the adapter itself never changes that list. Every change
 * of a box is reported as a position and a flag to onBoxCheckListener. Data must be given with
 * setData, and detaching from the RecyclerView drops both the data and the selection.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.util.List;

public class ListAddMusicAdapter extends RecyclerView.Adapter<ListAddMusicAdapter.ViewHolder> {
    private List<Music> musics;
    private int defaultColor;
    /**
     * Holds adapter positions, not music ids, because contains(position) boxes the int to an
     * Integer and compares values.
     */
    private List<Integer> mSelectID;
    private OnBoxCheckListener onBoxCheckListener;
    public void setOnBoxCheckListener(OnBoxCheckListener _onBoxCheckListener){
        onBoxCheckListener=_onBoxCheckListener;
    }
    public ListAddMusicAdapter(Context c) {
        super();
        this.defaultColor = c.getResources().getColor(R.color.black);
    }
    public void setSelectIDs(List<Integer> selectID){
        mSelectID=selectID;
    }
    public void setData(List<Music> ms) {
        this.musics = ms;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listaddmusic_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.songName.setText(musics.get(position).getTitle());
        holder.artistName.setText(musics.get(position).getArtist());
        holder.timeTxt.setText(getTime(musics.get(position).getDuration()));
        // The new listener is attached before the box is restored. A change made by that restore
        // is therefore reported with this row's position, not the row this holder showed before,
        // and the restore does call the listener.
        holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(onBoxCheckListener!=null){
                    onBoxCheckListener.onBoxCheckListener(position,isChecked);
                }
            }
        });
        // setChecked is only called when the state differs, so a box that is already right fires
        // no callback.
        if(mSelectID!=null && mSelectID.contains(position)){
            if (!holder.selectBox.isChecked()){
                holder.selectBox.setChecked(true);
            }
        }else if (holder.selectBox.isChecked()){
            holder.selectBox.setChecked(false);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the box here also fires its change listener, so a tap on the row is
                // reported like a tap on the box.
                if (holder.selectBox.isChecked()) {
                    holder.selectBox.setChecked(false);
                } else {
                    holder.selectBox.setChecked(true);
                }
            }
        });
    }
    // Formats a duration in milliseconds as m:ss
    private String getTime(int duration){
        StringBuilder sb = new StringBuilder();
        // Whole seconds, truncated: 125000 ms gives 125 s, that is 2 minutes and 5 s, padded to
        // "2:05"; 45000 ms gives "0:45". Minutes are not padded or capped, so 3725000 ms gives
        // "62:05".
        int s = duration / 1000;
        if (s >= 60) {
            sb.append(s / 60);
            s %= 60;
            sb.append(":");
        } else {
            sb.append("0:");
        }
        if (s < 10) {
            sb.append("0");
        }
        sb.append(s);
        return sb.toString();
    }
    @Override
    public int getItemCount() {
        return musics == null ? 0 : musics.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After this, getItemCount() returns 0 until setData is called again, and no box is
        // checked until setSelectIDs is called again.
        mSelectID=null;
        musics=null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView songName;
        private final TextView artistName;
        private final TextView timeTxt;
        private final View rootView;
        private final CheckBox selectBox;

        public ViewHolder(View v) {
            super(v);
            rootView = v;
            songName = (TextView) v.findViewById(R.id.titleTxt);
            timeTxt = (TextView) v.findViewById(R.id.timeTxt);
            artistName = (TextView) v.findViewById(R.id.artistTxt);
            selectBox = (CheckBox)v.findViewById(R.id.selectBox);
        }
    }
    /**
     * Receives the row position and the new checked state, on both user taps and restores made
     * during binding.
     */
    public interface OnBoxCheckListener{
        public void onBoxCheckListener(int position,boolean isCheck);
    }
}
