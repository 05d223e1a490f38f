/*
 * Shows artists as a list grouped under letter headers, using the same section scheme as the album
 * list without images: mPositions holds each section's start position in ascending order, and a
 * row shows its header letter only when its position starts a section.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.MainActivity;
import fenvaro.media.music.coomusicplayer.entity.Artist;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.util.Arrays;
import java.util.List;

public class AllSingersAdapter extends BaseAdapter {
    
    private Context context;
    private List<Artist> artists;
    private List<String> sections;
    private List<Integer> mPositions;
	
	public AllSingersAdapter(Context _context,List<Artist> _artists,List<String> _sections,List<Integer> _mPosition){
		context=_context;
		artists=_artists;
		sections=_sections;
		mPositions=_mPosition;
	}
	
	/**
	 * Only the list changes; sections and mPositions must still match the new list, as getView and
	 * the lookups read them.
	 */
	public void setData(List<Artist> _artists){
        artists=_artists;
    }
	
	@Override
	public int getCount() {
		return artists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder viewHolder;
	    View view=convertView;
	    if(view==null){
	        view = LayoutInflater.from(context).inflate(R.layout.singer_item, parent,false);
	        viewHolder = new ViewHolder();
	        viewHolder.contentLayout=(RelativeLayout)view.findViewById(R.id.contentLayout);
	        viewHolder.singerName=(TextView)view.findViewById(R.id.singerName);
	        viewHolder.musicCount=(TextView)view.findViewById(R.id.musicCount);
	        viewHolder.letter=(TextView)view.findViewById(R.id.letter);
	        view.setTag(viewHolder);
	    }else{
	        viewHolder=(ViewHolder)view.getTag();
	    }
	    
	    viewHolder.singerName.setText(artists.get(position).getName());
	    // The count is followed directly by the music string resource with no separator added.
	    viewHolder.musicCount.setText(String.valueOf(artists.get(position).getNum())+MainActivity.rs.getString(R.string.music));
	    // The letter is set for every row, but only section starts make it visible.
	    viewHolder.letter.setText(artists.get(position).getSortLetters());
	    // Example: with mPositions 0,3, positions 0 and 3 get the header background and letter,
	    // positions 1 and 2 the plain one.
	    int section = getSectionForPosition(position);  
        if(getPositionForSection(section) == position){  
            viewHolder.letter.setVisibility(View.VISIBLE);  
            viewHolder.letter.setText(artists.get(position).getSortLetters());
            viewHolder.contentLayout.setBackgroundResource(R.drawable.all_singers_list_bg03_selector);  
        }else{  
            viewHolder.letter.setVisibility(View.GONE);  
            viewHolder.contentLayout.setBackgroundResource(R.drawable.all_singers_list_bg02_selector);
        }  

	    return view;
	}
	
	static class ViewHolder{
	    private RelativeLayout contentLayout;
        private TextView singerName;  
        private TextView musicCount;
        private TextView letter; 
	}
	
	 /**
	  * Start position of a section, or -1 when the index is outside mPositions.
	  */
	 public int getPositionForSection(int section) {  
         if (section >= 0 && section < mPositions.size()) {  
             return mPositions.get(section);  
         }  
         return -1;  
     }  

     public int getSectionForPosition(int position) {  
         if (position < 0 || position >= getCount()) {  
             return -1;  
         }  
         // Binary search assumes mPositions is ascending; a position inside a section gives -1,
         // not its section.
         int index = Arrays.binarySearch(mPositions.toArray(), position);  
         return index >= 0 ? index : -1;  
     }  
     
     /**
      * Matches the first section name uppercased in the default locale against letter, then
      * returns that section's start position, or -1.
      */
     public int getSectionForLetter(String letter){
         int section=-1;
         int size=sections.size();
         for(int i=0;i<size;i++){
             if(sections.get(i).toUpperCase().equals(letter)){
                 section=i;
                 break;
             }
         }
        if(section>=0){
            section=getPositionForSection(section);
        }
         return section;
     }
    
}
