/*
 * Feeds a ListView with one row per song in the shared CooApplication.musicList, showing title,
 * artist and a minutes:seconds duration. Rows reuse inflated views through a ViewHolder kept in
 * the view tag. The one position set by setSelectd is drawn with the "on" background and a
 * selected title, and every other row uses the selector background. setSelectd only stores the
 * index, so the caller refreshes the list itself.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

public class MainSortAdapter extends BaseAdapter {

    /**
     * Selected row index; -1 matches no position, since positions start at 0.
     */
    private int selectP = -1;
    private int defaultColor;

    public MainSortAdapter(Context context) {
        defaultColor = context.getResources().getColor(R.color.white);
    }

    @Override
    public int getCount() {
        // A null shared list counts as empty, so no rows are requested.
        return CooApplication.musicList == null ? 0 : CooApplication.musicList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setSelectd(int p) {
        selectP = p;
    }

    public int getSelectd() {
        return selectP;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_sort_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.playListItem = (RelativeLayout) view.findViewById(R.id.playListItem);
            viewHolder.songName = (TextView) view.findViewById(R.id.songName);
            viewHolder.artistName = (TextView) view.findViewById(R.id.artistName);
            viewHolder.totalTime = (TextView) view.findViewById(R.id.totalTime);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Reads the shared list live at each bind, so it must still hold this position when the
        // row is drawn.
        viewHolder.songName.setText(CooApplication.musicList.get(position).getTitle());
        viewHolder.artistName.setText(CooApplication.musicList.get(position).getArtist());
        viewHolder.totalTime.setText(getTime(CooApplication.musicList.get(position).getDuration()));

        // Both branches set the background and the selected state, so a recycled view does not
        // keep the previous row's highlight.
        if (selectP == position) {
            viewHolder.playListItem.setBackgroundResource(R.drawable.all_list_bg_on);
            viewHolder.songName.setSelected(true);
        } else {
            viewHolder.playListItem.setBackgroundResource(R.drawable.all_list_bg_selector);
            viewHolder.songName.setSelected(false);
        }

        return view;

    }

    /**
     * Turns milliseconds into minutes:seconds, dropping any sub-second remainder and never
     * wrapping minutes into hours. For example, 75000 gives 75 s, so "1:" plus 15, which is
     * "1:15". 5000 gives "0:" plus a padded "05". 3725000 gives "62:05".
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
        if (s < 10) {
            sb.append("0");
        }
        sb.append(s);

        return sb.toString();
    }


    static class ViewHolder {
        RelativeLayout playListItem;
        TextView songName;
        TextView artistName;
        TextView totalTime;
    }
}
