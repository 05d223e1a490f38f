/*
 * Lets the user search the local music library by title and act on the matches. Typing into the
 * search field filters CooApplication.allMusicList into tempMusics, the list shown by
 * musicAdapter. An empty field shows the play history instead of the results. Row callbacks from
 * musicAdapter do three things: they play a song (recording it in the history and handing a copy
 * of the results to the player), toggle it as a favorite, or open an operations popup. The popup
 * offers adding to a song list, sharing, deleting or renaming. selectedP carries the chosen row
 * from those callbacks into the popup actions, so it must be set before any of them run.
 */
package fenvaro.media.music.coomusicplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fenvaro.media.music.coomusicplayer.adapter.AllMusicAdapter;
import fenvaro.media.music.coomusicplayer.adapter.HistoryAdapter;
import fenvaro.media.music.coomusicplayer.adapter.SearchMusicsAdapter;
import fenvaro.media.music.coomusicplayer.adapter.SongPlayAdapter;
import fenvaro.media.music.coomusicplayer.dao.HistoryDao;
import fenvaro.media.music.coomusicplayer.dao.MusicDao;
import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.History;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.entity.SongList;
import fenvaro.media.music.coomusicplayer.util.FileUtil;
import fenvaro.media.music.coomusicplayer.util.ProDialog;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.view.AllRecyclerView;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One onClick switch handles the back and search buttons, the four operation popup items and the
 * add-song-list button.
 */
public class SearchLocalFragment extends Fragment implements View.OnClickListener{
	
	private View rootView;
	/**
	 * Anchor for both popups' showAtLocation and the view that receives the application's
	 * background drawable.
	 */
	private RelativeLayout mainLayout;
	
	private EditText searchEdit;
	
	/**
	 * Only one of historyList and resultList is visible at a time, chosen by whether the search
	 * text is empty.
	 */
	private RecyclerView historyList;
	private ImageButton searchBtn;
	
	private AllRecyclerView resultList;
	
	private HistoryDao historyDao;
	
	/**
	 * Newest first, because onPlay inserts at index 0. historyAdapter holds this same list, so
	 * every change must be followed by a notify call.
	 */
	private LinkedList<History> histories;
	
	private HistoryAdapter historyAdapter;
	
	/**
	 * Backing list of musicAdapter. toSearch clears and refills this same instance so the adapter
	 * keeps pointing at it.
	 */
	private List<Music> tempMusics;
	
	private SearchMusicsAdapter musicAdapter;

	/**
	 * Opened only from operateWindow's dismiss listener, when isToShowSongSingle is set.
	 */
	private PopupWindow songListsPop;
    private PopupWindow operateWindow;
	
    private SongPlayAdapter songPlayAdapter;
    
    /**
     * Row in tempMusics last chosen by the play or operation callbacks, and -1 until one of them
     * runs. Share, delete, edit and add-to-list all read it.
     */
    private int selectedP = -1;
    
	private Handler mHandler = new Handler();
	
	/**选择添加歌曲到单曲播放或收藏夹的选择*/
	private boolean isToShowSongSingle;
	/**是否删除文件*/
	private boolean isDeleteFile;
    
	/**
	 * Title label inside operateWindow, filled each time the popup is shown.
	 */
	private TextView songName;
	
	/**
	 * Searches on every text change. The text is passed untrimmed, so a lone space still searches
	 * for titles containing a space. Clearing the field brings back the history list rather than
	 * an empty result.
	 */
	TextWatcher mTextWatch = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			if(s!=null&&s.length()>0){
        		historyList.setVisibility(View.GONE);
        		resultList.setVisibility(View.VISIBLE);
        		toSearch(String.valueOf(s));
        	}else{
        		resultList.setVisibility(View.GONE);
        		historyList.setVisibility(View.VISIBLE);
        	}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
    };
	
    /**
     * Search text carried from onSaveInstanceState to onResume. null means there is nothing to
     * restore.
     */
    String saveStr = null;	
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.searchlocal_fragment, container,false);
		
		// From KitKat on, the placeholder image is made visible and given the height stored in
		// SystemUtil.statusBarHeight.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			ImageView statusBar = (ImageView) rootView.findViewById(R.id.statusBar);
			statusBar.setVisibility(View.VISIBLE);
			statusBar.getLayoutParams().height = SystemUtil.statusBarHeight;
		}
		
		mainLayout = (RelativeLayout) rootView.findViewById(R.id.mainLayout);
		
		searchEdit = (EditText) rootView.findViewById(R.id.searchEdit);
		
		historyList = (RecyclerView) rootView.findViewById(R.id.historyList);
		searchBtn = (ImageButton) rootView.findViewById(R.id.searchBtn);
		
		resultList = (AllRecyclerView) rootView.findViewById(R.id.resultList);
		
		rootView.findViewById(R.id.backBtn).setOnClickListener(this);
		searchBtn.setOnClickListener(this);

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		CooApplication app = (CooApplication) getActivity().getApplication();
		app.setBackgroundDrawable(mainLayout);
		
		historyDao = new HistoryDao(getActivity());
		
		resultList.setHasFixedSize(true);
		resultList.setItemAnimator(new DefaultItemAnimator());
		resultList.setLayoutManager(new LinearLayoutManager(getActivity()));
		
		historyList.setHasFixedSize(true);
		historyList.setItemAnimator(new DefaultItemAnimator());
		historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
		
		histories = historyDao.getAllHistory();
		
		historyAdapter = new HistoryAdapter(histories);
		// Reads the id before removing the entry, because removing first would shift the list and
		// delete a different row from the database.
		historyAdapter.setOnDeleteListener(new HistoryAdapter.OnDeleteLisntener() {
			
			@Override
			public void delete(int position) {
				
				historyDao.deleteHistory(histories.get(position).getId());
				
				histories.remove(position);
				
				historyAdapter.notifyItemRemoved(position);
			}
		});
		// Setting the text fires mTextWatch, which runs the search. The cursor is then moved to
		// the end of the title.
		historyAdapter.setOnItemClickListener(new SongPlayAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				
				String title = histories.get(position).getSongs();
				searchEdit.setText(title);
				searchEdit.setSelection(title.length());
			}
		});
		
		historyList.setAdapter(historyAdapter);
		
		tempMusics = new ArrayList<Music>();
		
		musicAdapter = new SearchMusicsAdapter(tempMusics);
		
		resultList.setAdapter(musicAdapter);
		// Toggles membership in the song list at index 0, which this code pairs with the favorite
		// flag. The cached song count is moved by one to match the database, for example 7 becomes
		// 6 on removal.
		musicAdapter.setOnFavoriteListener(new AllMusicAdapter.OnFavoriteListener() {
			
			@Override
			public void onFavorite(final int position, View v) {
				
				SongListDao songListDao = new SongListDao(getActivity());
				
				Music m = tempMusics.get(position);
				
				// Requires CooApplication.songLists to hold at least one entry.
				int playListID = CooApplication.songLists.get(0).getId();
			
				int icon;
				
				String msg;
				
				if(m.isFavorite()){
					 
					icon = R.drawable.home_icon05; 
					 
					songListDao.removeMusicFromPlay(m.getId(), playListID);
					 
					tempMusics.get(position).setFavorite(false);
					
					int songCount = CooApplication.songLists.get(0).getSongCounts();
					
					CooApplication.songLists.get(0).setSongCounts(--songCount);
					
					msg = getString(R.string.remove_favorite_suc);
					
					msg = msg.replace("$title", tempMusics.get(position).getTitle());
					
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					 
				 }else{
					 
					 icon = R.drawable.home_icon05_on; 
					 songListDao.addMusicToPlay(m.getId(), playListID);
						
					 tempMusics.get(position).setFavorite(true);
					 
					 int songCount = CooApplication.songLists.get(0).getSongCounts();
						
					 CooApplication.songLists.get(0).setSongCounts(++songCount);
					 
					 msg = getString(R.string.add_favorite_suc);
						
					 msg = msg.replace("$title", tempMusics.get(position).getTitle());
					 
					 Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
				
				// Updates the tapped row's icon directly instead of rebinding it through the
				// adapter.
				v.findViewById(R.id.favoriteIcon).setBackgroundResource(icon);
				
				MainActivity main = (MainActivity) getActivity();
				main.changeSongList(0);
			}
		});
		
		musicAdapter.setOnOperationListener(new AllMusicAdapter.OnOperationListener() {
			
			@Override
			public void showOperationDialog(View view, int position) {
				
				//隐藏输入法
				InputMethodManager m = (InputMethodManager) CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				
				selectedP = position;
				
				Log.e("operation", tempMusics.size()+"=="+position);
				
				songName.setText(tempMusics.get(position).getTitle());
				
				SystemUtil.setBgAlpha(getActivity(), 0.5f);
				
				operateWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
			}
		});
		
		musicAdapter.setOnPlayListener(new AllMusicAdapter.OnPlayLinstener() {
			
			@Override
			public void onPlay(final int position) {
				selectedP = position;
				
				// A history entry is added only when insertHistory returns a positive id.
				int id = historyDao.insertHistory(tempMusics.get(position));
				if(id>0){
					String title = tempMusics.get(position).getTitle();
					History history = new History();
					history.setId(id);
					history.setSongs(title);
					histories.add(0, history);
					
					title = title.toLowerCase();
					
					// Starts at 1 to skip the entry just added. It deletes, from both the database
					// and the list, the first older entry with the same title ignoring case. For
					// example, [a, B, c] with "b" played becomes [b, a, B, c], i=2 matches,
					// leaving [b, a, c].
					for(int i=1;i<histories.size();i++){
						String olderTitle = histories.get(i).getSongs().toLowerCase();
						if(title.equals(olderTitle)){
							historyDao.deleteHistory(histories.get(i).getId());
							histories.remove(i);
							break;
						}
					}
					historyAdapter.notifyDataSetChanged();
				}
				
				// The play list gets a copy of the search results, so a later search, which
				// refills tempMusics, leaves the list the player is using as it is.
				CooApplication.musicList = new ArrayList<Music>(tempMusics);
				// The index is the same in the copy as in tempMusics. The queue and position are
				// assigned before the play broadcast goes out.
				CooApplication.currentPosition = position;
				
				getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PLAY"));
				
				//隐藏输入法
				InputMethodManager m = (InputMethodManager) CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				// After 50 ms, MainActivity opens the play screen using the touch coordinates
				// recorded by resultList.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						MainActivity main = (MainActivity) getActivity();
						main.addPlayMusicActivity(resultList.getClickX(),resultList.getClickY());
					}
				}, 50);
			}
		});
		
		//软键盘搜索事件监听
		searchEdit.requestFocus();
		// Forces the soft keyboard open as the fragment starts.
		InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		//强制输出入法
		imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
		// The keyboard's search action runs a trimmed search. Returning false leaves the default
		// editor handling in place.
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					
		        	toSearch(searchEdit.getText().toString().trim());
				}
				return false;
			}
		});
		
		//输入监听事件
		searchEdit.addTextChangedListener(mTextWatch);
		
		// Runs after the adapters are set, since the popups' listeners use musicAdapter and
		// tempMusics.
		initPopWindow();
	}
	
	/**初始化弹出框*/
	private void initPopWindow(){

		//长按菜单显示
        View contextView = LayoutInflater.from(getActivity()).inflate(R.layout.search_operation_pop, null);
        // Both popups use MainActivity.mBlurBitmap as their background image.
        ImageView popBg = (ImageView) contextView.findViewById(R.id.popBg);
        popBg.setImageDrawable(new BitmapDrawable(getResources(), MainActivity.mBlurBitmap));
        contextView.findViewById(R.id.addSongSingle).setOnClickListener(this);
        contextView.findViewById(R.id.musicShare).setOnClickListener(this);
        contextView.findViewById(R.id.musicDelete).setOnClickListener(this);
        contextView.findViewById(R.id.editMusic).setOnClickListener(this);
        
        songName = (TextView) contextView.findViewById(R.id.songName);
        
        // The height is 200 density-independent units, for example 400 px at density 2.0.
        operateWindow = new PopupWindow(contextView, LayoutParams.MATCH_PARENT, (int) (200*SystemUtil.SCREEN_DENSITY));
        operateWindow.setAnimationStyle(R.style.popAnimation);
        operateWindow.setFocusable(true);
        operateWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);  
        operateWindow.setBackgroundDrawable(dw);
        // If addSongSingle was tapped, the song-list popup opens once this one closes, and the
        // dimmed background stays. Otherwise the alpha is restored.
        operateWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				
				if(isToShowSongSingle){
					songPlayAdapter.notifyDataSetChanged();
					songListsPop.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
				}else{
					SystemUtil.setBgAlpha(getActivity(), 1.0f);
				}
			}
		});
		
        //歌曲单或歌曲收藏夹
        contextView = LayoutInflater.from(getActivity()).inflate(R.layout.music_songsingle_pop, null);
        popBg = (ImageView) contextView.findViewById(R.id.popBg);
        popBg.setImageDrawable(new BitmapDrawable(getResources(), MainActivity.mBlurBitmap));
        contextView.findViewById(R.id.addSongPlay).setOnClickListener(this);
        
        RecyclerView songPlays = (RecyclerView) contextView.findViewById(R.id.allMusicPlay);
        
        // The adapter shares CooApplication.songLists, so counts and insertions changed there show
        // up once notified.
        songPlayAdapter = new SongPlayAdapter(CooApplication.songLists);
        songPlays.setAdapter(songPlayAdapter);
        songPlays.setLayoutManager(new LinearLayoutManager(getActivity()));
        songPlays.setHasFixedSize(true);
        
        songPlayAdapter.setListener(new SongPlayAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				
				Music m = tempMusics.get(selectedP);
				int songListID = CooApplication.songLists.get(position).getId();
				
				SongListDao songListDao = new SongListDao(getActivity());
				
				// If the song is already in the list, it only shows the success toast and closes,
				// with no duplicate insert. Otherwise it adds the song and bumps the cached count.
				// At index 0 it also marks the song as a favorite and refreshes its row.
				boolean isExits = songListDao.checkPlayMusicExits(m.getId(), songListID);
				if(isExits){
					
					Toast.makeText(getActivity(), R.string.add_success, Toast.LENGTH_SHORT).show();
					songListsPop.dismiss();
					
				}else{
					
					songListDao.addMusicToPlay(m.getId(), songListID);
					
					int songCounts = CooApplication.songLists.get(position).getSongCounts();
					CooApplication.songLists.get(position).setSongCounts(++songCounts);
					
					if(position==0){//收藏
						tempMusics.get(selectedP).setFavorite(true);
						musicAdapter.notifyItemChanged(selectedP);
					}
					
					MainActivity main = (MainActivity) getActivity();
					main.changeSongList(position);
					
					Toast.makeText(getActivity(), R.string.add_success, Toast.LENGTH_SHORT).show();
					songListsPop.dismiss();
				}
			}
		});
        // Taller than the operations popup at 300 density-independent units. It reuses the same
        // transparent drawable, dw.
        songListsPop = new PopupWindow(contextView, LayoutParams.MATCH_PARENT, (int) (300*SystemUtil.SCREEN_DENSITY));
        songListsPop.setAnimationStyle(R.style.popAnimation);
        songListsPop.setFocusable(true);
        songListsPop.setOutsideTouchable(true);
        songListsPop.setBackgroundDrawable(dw);
        // Resetting the flag here makes the next close of operateWindow restore the alpha instead
        // of reopening this popup.
        songListsPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				SystemUtil.setBgAlpha(getActivity(), 1.0f);
				isToShowSongSingle = false;
			}
		});
	}
	
	/**
	 * Empty text only shows a toast and leaves the results as they were. Otherwise it keeps each
	 * title that contains the text ignoring case, in allMusicList order. For example, "lo" matches
	 * "Hello". A null or empty allMusicList yields no results, but the adapter is still notified.
	 */
	private void toSearch(String text){
		
		if(text.isEmpty()){
			Toast.makeText(getActivity(), R.string.music_name_not_null, Toast.LENGTH_SHORT).show();
		}else{
			tempMusics.clear();
			text = text.toLowerCase();
			if(CooApplication.allMusicList!=null&&CooApplication.allMusicList.size()>0){
				for(Music m: CooApplication.allMusicList){
					if(m.getTitle().toLowerCase().contains(text)){
						tempMusics.add(m);
					}
				}
			}
			musicAdapter.notifyDataSetChanged();
		}
	}
	

	/**编辑歌曲*/
	private void editMusicName(){
	
		// Nothing happens until a row has been chosen.
		if(selectedP>=0){
			final String oldMusicName = tempMusics.get(selectedP).getTitle();
			
			final EditText ediText = new EditText(getActivity());
			ediText.setText(oldMusicName);
			ediText.selectAll();
			// Running after selectAll, this leaves the cursor at the end of the text with nothing
			// selected.
			ediText.setSelection(oldMusicName.length());
			AlertDialog.Builder editBuilder = new AlertDialog.Builder(getActivity());
			editBuilder.setTitle(R.string.new_music_name);
			editBuilder.setMessage("");
			editBuilder.setView(ediText);
			editBuilder.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					String newMusicName = ediText.getText().toString().trim();
					
					//不退出对话框修补方法
					if(newMusicName.isEmpty()){
						
						SystemUtil.reflectField(dialog, false);
						Toast.makeText(getActivity(), R.string.music_name_not_null, Toast.LENGTH_SHORT).show();
						
					}else if(newMusicName.equals(oldMusicName)){
						
						SystemUtil.reflectField(dialog, false);
						Toast.makeText(getActivity(), R.string.music_name_not_repeat, Toast.LENGTH_SHORT).show();
					}else{
						
						// Changes the database first, then the in-memory entries. toSearch adds
						// the same Music objects that allMusicList holds, so the entry found by
						// indexOf is the one being renamed.
						Music m = tempMusics.get(selectedP);
						
						MusicDao musicDao = new MusicDao(getActivity());
						musicDao.updateMusicTitle(m.getId(), newMusicName);
					
						tempMusics.get(selectedP).setTitle(newMusicName);
						int p = CooApplication.allMusicList.indexOf(m);
						CooApplication.allMusicList.get(p).setTitle(newMusicName);
						
						MainActivity main = (MainActivity) getActivity();
						// MainActivity is given the renamed song so its bottom bar title can
						// follow the change.
						main.changBottomTitleName(m);
						songName.setText(newMusicName);
						
						musicAdapter.notifyItemChanged(selectedP);
						
						Toast.makeText(getActivity(), getString(R.string.success_update_name)+newMusicName, Toast.LENGTH_SHORT).show();
						
						SystemUtil.reflectField(dialog, true);
						dialog.dismiss();
					}
				}
			});
			
			// Also hides the keyboard that the edit box may have opened.
			editBuilder.setNegativeButton(net.fenvaro.promotionsdk.R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					//修补不退出对话框
					SystemUtil.reflectField(dialog, true);
					
					//隐藏输入法
					InputMethodManager m = (InputMethodManager) CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
					m.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					
					dialog.dismiss();
				}
			});
			
			editBuilder.show();
		}
	}
	
	/**添加歌曲收藏夹*/
	private void addSongPlay(){
		// Creates a new song list from a typed name. Empty names and names of 100 or more
		// characters are rejected, so 99 characters is the longest accepted.
		final EditText ediText = new EditText(getActivity());
		AlertDialog.Builder editBuilder = new AlertDialog.Builder(getActivity());
		editBuilder.setTitle(R.string.new_songlist_name);
		editBuilder.setView(ediText);
		editBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
				SystemUtil.reflectField(dialog, true);
				dialog.dismiss();
			}
		});
		editBuilder.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				String name = ediText.getText().toString().trim();
				
				if(name.isEmpty()){
					Toast.makeText(getActivity(), R.string.music_name_not_null, Toast.LENGTH_SHORT).show();
					
					SystemUtil.reflectField(dialog, false);
				}else if(name.length()>=100){
					Toast.makeText(getActivity(), R.string.name_limit, Toast.LENGTH_SHORT).show();
					
					SystemUtil.reflectField(dialog, false);
				}else{
					
					SongList s = new SongList();
					s.setTitle(name);
					s.setSongCounts(0);
					
					MainActivity main = (MainActivity) getActivity();
					main.addSongPlay(s);
					
					// Notifies an insertion at the last index of CooApplication.songLists, the
					// list songPlayAdapter shares.
					songPlayAdapter.notifyItemInserted(CooApplication.songLists.size()-1);
					
					SystemUtil.reflectField(dialog, true);
					
					Toast.makeText(getActivity(), getString(R.string.add_success)+name, Toast.LENGTH_SHORT).show();
				}
			}
		});
		editBuilder.setNegativeButton(net.fenvaro.promotionsdk.R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				SystemUtil.reflectField(dialog, true);
				dialog.dismiss();
			}
		});
		editBuilder.show();
	}
	
	/**分享歌曲*/
	private void musicShare(){
		// 启动分享发送的属性
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// 分享的主题
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_music));
		// 分享的内容
		String content = getString(R.string.share_content);
		// The song title fills the $music placeholder in the share text.
		content = content.replace("$music", tempMusics.get(selectedP).getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, content);
		
		// The chooser lets the user pick the app that receives the plain-text share.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 目标应用选择对话框的标题
		startActivity(Intent.createChooser(intent, getString(R.string.share_music)));
	}
	
	/**删除歌曲*/
	private void musicDelete(){
		// The checkbox starts unchecked, so the flag must match it.
		isDeleteFile = false;
		CheckBox checkBox = new CheckBox(getActivity());
		checkBox.setChecked(false);
		checkBox.setText(R.string.delete_music_file);
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				isDeleteFile = isChecked;
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.comfirm_delete_music);
        builder.setTitle(R.string.tip);
        builder.setView(checkBox);
        builder.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            	
        		// The progress dialog is dismissed on both the failure and success branches.
        		ProDialog.show(getActivity());
        		
        		Music selectMusic = tempMusics.get(selectedP);
        		
        		// Playback is stopped only when the song being deleted is the current one and is
        		// playing.
        		if(CooApplication.getCurrentMusic()!=null&&CooApplication.getCurrentMusic().getId()==selectMusic.getId()&&CooApplication.mediaPlayer.isPlaying()){
        			
        			getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.STOP"));
        		}
        		
        		MusicDao musicDao = new MusicDao(getActivity());
        		int result = musicDao.deleteMusicByID(selectMusic.getId());
        		
        		// A result of zero or less means no row was deleted, and nothing else changes.
        		if(result<=0){
        			Toast.makeText(getActivity(), R.string.delete_fail, Toast.LENGTH_SHORT).show(); 
        			ProDialog.dismiss();
        			
        		}else{
        			
        			SongListDao s = new SongListDao(getActivity());
        			s.getAllSongList();
        			
        			MainActivity mainAct = (MainActivity) getActivity();
        			
        			// The file on disk is deleted only if the checkbox was checked, and only after
        			// the database row is gone.
        			if(isDeleteFile){
        				
        				FileUtil fileUtil = new FileUtil();
        				fileUtil.deleteFile(selectMusic.getData());
    				}
        			
        			// The row leaves tempMusics before notifyItemRemoved, so the adapter's count
        			// already matches.
        			tempMusics.remove(selectedP);
        			
        			boolean isPlayBottomNeedChange = false;
        			
        			// Checked before the queue changes below.
        			if(CooApplication.getCurrentMusic()!=null&&CooApplication.getCurrentMusic().getId()==selectMusic.getId()){
        				isPlayBottomNeedChange = true;
        			}
        			
        			// Returns -1 when the song is not in the queue, which leaves currentPosition
        			// unshifted.
        			int queueP = CooApplication.musicList.indexOf(selectMusic);
        			CooApplication.musicList.remove(selectMusic);
        			CooApplication.allMusicList.remove(selectMusic);
        			// A song removed before the current one moves the position back with it, so
        			// the same song stays current.
        			if(queueP>=0&&queueP<CooApplication.currentPosition){
        				CooApplication.currentPosition--;
        			}
       				
        			// Keeps the play position inside the shrunken list. For example, with 5 songs
        			// and position 4, removing that last song leaves size 4, so 4 >= 4 and the
        			// position wraps to 0.
        			if(CooApplication.currentPosition>=CooApplication.musicList.size()){
         				CooApplication.currentPosition = 0;
        			}
         			
        			// With an empty queue, the player is told there is no music.
        			if(CooApplication.musicList.size()<=0){
         				getActivity().sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.NO_MUSIC"));
        			}
         			
         			musicAdapter.notifyItemRemoved(selectedP);
         			
         			mainAct.changeSongList(-1); 
         			mainAct.updateMusicCount();
         			//修正删除后的位置
         			if(selectedP>=tempMusics.size()){
         				selectedP = 0;
         			}
         			
         			// The bottom bar shows whatever song is current after the queue was adjusted.
         			if(isPlayBottomNeedChange){
         				mainAct.changMusic(CooApplication.getCurrentMusic());
         			}
         			
         			Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show(); 
         			
         			ProDialog.dismiss();
         			
        			// Closing the popup restores the alpha through its dismiss listener, since
        			// isToShowSongSingle is false here.
        			operateWindow.dismiss();
        		}
            }
        });

        builder.setNegativeButton(net.fenvaro.promotionsdk.R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			//隐藏输入法
			InputMethodManager m = (InputMethodManager) CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			// After 50 ms, it asks MainActivity to go back.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					MainActivity main = (MainActivity) getActivity();
					main.onBack();
				}
			}, 50);
			
			break;

		case R.id.searchBtn:
			
			toSearch(searchEdit.getText().toString().trim());
			break;
			
		case R.id.musicDelete:
			
			musicDelete();
			break;
			
		case R.id.editMusic:
			
			editMusicName();
			break;
			
		case R.id.addSongSingle:
			
			// The flag is set before dismiss so that the dismiss listener opens songListsPop.
			isToShowSongSingle = true;
			
			operateWindow.dismiss();
			break;
			
		case R.id.musicShare:
			
			musicShare();
			break;
			
		case R.id.addSongPlay:
			
			addSongPlay();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//暂存并清空搜索框内容，在onResume中恢复
		saveStr = searchEdit.getText().toString();
		searchEdit.setText("");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//恢复暂存的搜索框内容
		if(saveStr!=null){
			searchEdit.setText(saveStr);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		//隐藏输入法
		InputMethodManager m = (InputMethodManager) CooApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard when the fragment stops being visible.
		m.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		saveStr = null;
		if(histories!=null){
			histories.clear();
			histories = null;
		}
		if(tempMusics!=null){
			// onPlay gives CooApplication.musicList a copy of tempMusics; it is cleared only when
			// the player is not holding this very list, else clearing it would empty the queue.
			if(CooApplication.musicList!=tempMusics){
				tempMusics.clear();
			}
			tempMusics = null;
		}
	}
}
