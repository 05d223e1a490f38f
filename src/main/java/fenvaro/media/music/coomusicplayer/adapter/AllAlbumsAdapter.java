/*
 * Shows albums as a list grouped under letter headers, with album art loaded off the UI thread.
 * mPositions holds the start position of each section in ascending order; getView shows the header
 * letter only on a row whose position starts a section. The first time a position is bound, its
 * art is fetched on the shared executor and posted back through mHandler, which caches a soft
 * reference and marks the position in isInitImage so later binds read the cache. setData swaps the
 * list and clears both caches, as they are keyed by position.
 */
package fenvaro.media.music.coomusicplayer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvaro.media.music.coomusicplayer.entity.Album;
import fenvaro.media.music.coomusicplayer.util.AlbumPicUtil;
import fenvaro.media.music.coomusicplayer.util.ThreadExecutorUtil;
import fenvaro.media.music.coomusicplayer.view.CircleImageView;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.List;

public class AllAlbumsAdapter extends BaseAdapter {
    
    private Context context;
    private List<Album> albums;
    private List<String> sections;
    private List<Integer> mPositions;
	/**
	 * Soft references let the garbage collector drop bitmaps under memory pressure; a cleared
	 * entry shows songImage instead.
	 */
	private SparseArray<SoftReference<Bitmap>> bitmaps;
	/**
	 * True once a load has finished for a position, even when it found no bitmap, so the position
	 * is not loaded again.
	 */
	private SparseBooleanArray isInitImage;
	
	public AllAlbumsAdapter(Context _context,List<Album> _albums,List<String> _sections,List<Integer> _mPosition){
		context=_context;
		this.albums=_albums;
		int size=_albums.size();
		sections=_sections;
		mPositions=_mPosition;
		bitmaps=new SparseArray<SoftReference<Bitmap>>();
		// The album count only sizes the initial capacity.
		isInitImage=new SparseBooleanArray(size);
	}
	
	public void setData(List<Album> _albums){
	    this.albums=_albums;
	    // The caches are keyed by position, so they do not hold for the new list.
	    bitmaps.clear();
	    isInitImage.clear();
	}
	
	@Override
	public int getCount() {
		return albums.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
	    final ViewHolder viewHolder;
	    View view=convertView;
	    if(view==null){
	        view = LayoutInflater.from(context).inflate(R.layout.album_item, parent,false);
	        viewHolder = new ViewHolder();
	        viewHolder.contentLayout=(RelativeLayout)view.findViewById(R.id.contentLayout);
	        viewHolder.circleAlbum=(CircleImageView)view.findViewById(R.id.circleAlbum);
	        viewHolder.songImage=(ImageView)view.findViewById(R.id.songImage);
	        viewHolder.singerName=(TextView)view.findViewById(R.id.singerName);
	        viewHolder.musicCount=(TextView)view.findViewById(R.id.musicCount);
	        viewHolder.letter=(TextView)view.findViewById(R.id.letter);
	        view.setTag(viewHolder);
	    }else{
	        viewHolder=(ViewHolder)view.getTag();
	    }
	    // These final copies are what the background load updates when it finishes, if the view
	    // still shows this position.
	    final ImageView songImage=viewHolder.songImage;
	    final ImageView circleImage=viewHolder.circleAlbum;
	    // The holder records the position it now shows; the background result compares against it
	    // before touching the views.
	    viewHolder.position=position;
	    viewHolder.singerName.setText(albums.get(position).getName());
	    viewHolder.musicCount.setText(String.valueOf(albums.get(position).getNum())+" music");
	    // Example: with mPositions 0,4,9, position 4 is found at section 1 and
	    // getPositionForSection(1) is 4, so the header shows; position 5 gives -1, which maps to
	    // -1, so it is hidden.
	    int section = getSectionForPosition(position);  
        if(getPositionForSection(section) == position){  
            viewHolder.letter.setVisibility(View.VISIBLE);  
            viewHolder.letter.setText(albums.get(position).getSortLetters());
            viewHolder.contentLayout.setBackgroundResource(R.drawable.all_singers_list_bg03_selector);  
        }else{  
            viewHolder.letter.setVisibility(View.GONE);
            viewHolder.contentLayout.setBackgroundResource(R.drawable.all_singers_list_bg02_selector);
        }
        
        if(isInitImage.get(position)){
            // A cleared soft reference is not reloaded, since isInitImage stays true; the row
            // falls back to songImage.
            if(bitmaps.get(position)==null||bitmaps.get(position).get()==null){
                viewHolder.songImage.setVisibility(View.VISIBLE);
                viewHolder.circleAlbum.setVisibility(View.GONE);
            }else{
                viewHolder.songImage.setVisibility(View.GONE);
                viewHolder.circleAlbum.setVisibility(View.VISIBLE);
                viewHolder.circleAlbum.setImageBitmap(bitmaps.get(position).get());
            }
        }else{
            // load the album art off the UI thread, then update the views on it. The album id is
            // read here, as setData may change the list before the load runs.
            final int albumId=albums.get(position).getId();
            ThreadExecutorUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // A null result or a cleared reference is treated the same as no art below.
                    final SoftReference<Bitmap> bitmapRef=AlbumPicUtil.getAlbumBitmap(albumId);
                    // Cache and view changes are posted to mHandler, so they run on the thread
                    // that built the adapter.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Store the bitmap and mark the position, so later getView calls for
                            // this position read the cache.
                            bitmaps.put(position, bitmapRef);
                            isInitImage.put(position, true);
                            // A row view reused for another position keeps that position's art.
                            if(viewHolder.position!=position){
                                return;
                            }
                            if(bitmapRef==null||bitmapRef.get()==null){
                                songImage.setVisibility(View.VISIBLE);
                                circleImage.setVisibility(View.GONE);
                            }else{
                                songImage.setVisibility(View.GONE);
                                circleImage.setVisibility(View.VISIBLE);
                                circleImage.setImageBitmap(bitmapRef.get());
                            }
                        }
                    });
                }
            });
        }
	        
	    return view;
	}
	
	static class ViewHolder{
	    private RelativeLayout contentLayout;
	    private CircleImageView circleAlbum;
	    private ImageView songImage;
        private TextView singerName;  
        private TextView musicCount;
        private TextView letter; 
        private int position;
	}
	
	 /**
	  * Returns the start position of a section, or -1 for an index outside mPositions.
	  */
	 public int getPositionForSection(int section) {  
         if (section >= 0 && section < mPositions.size()) {  
             return mPositions.get(section);  
         }  
         return -1;  
     }  

	  /**
	   * Returns a section index only for a position that starts a section; any other position,
	   * inside a section or out of range, gives -1.
	   */
	  public int getSectionForPosition(int position) {  
	        if (position < 0 || position >= getCount()) {  
	            return -1;  
	        }  
	        // The boxed position is compared with the Integer array by natural order, which relies
	        // on mPositions being ascending.
	        int index = Arrays.binarySearch(mPositions.toArray(), position);  
	        return index >= 0 ? index : -1;  
	    }  
     
     /**
      * Returns the start position of the first section whose name, uppercased in the default
      * locale, equals letter, or -1; letter must itself be uppercase to match.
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
     
     /**
      * Field initializers run during construction, so this Handler belongs to the thread that
      * built the adapter.
      */
     private Handler mHandler=new Handler();
    
}
