/*
 * Scans for newly added music and lyric files in the background and reports the result on the UI
 * thread. A click on scanLayout starts an endless rotation, saves the scan time and queues
 * runnable on the shared executor. The runnable fetches music after the last id in
 * CooApplication.allMusicList, records each in the folder and music tables and appends it to that
 * list, then searches lyric files for music not yet tried. It posts a what-2 message to mHandler,
 * which stops the rotation, shows the added count and new total, and toasts the result.
 */
package fenvaro.media.music.coomusicplayer;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fenvaro.media.music.coomusicplayer.dao.LocalMusicDao;
import fenvaro.media.music.coomusicplayer.dao.MusicDao;
import fenvaro.media.music.coomusicplayer.dao.MusicFolderDao;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.LrcFileUtil;
import fenvaro.media.music.coomusicplayer.util.LrcRead;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.util.ThreadExecutorUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ScanMusicFragment extends BaseFragment {

	public ScanMusicFragment() {
		// MainActivity.rs must already be set when the fragment is constructed, as the title is
		// read from it here.
		super(MainActivity.rs.getString(R.string.scan_media), R.layout.scanmusic_fragment);
	}

	private RelativeLayout scanLayout;
	private TextView scanInfo;
	private TextView localNum;
	private TextView totalNum;
	private TextView addNum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= super.onCreateView(inflater, container, savedInstanceState);
		if(view==null)
			view=inflater.inflate(R.layout.scanmusic_fragment, container, false);
		if(MainActivity.blurBg!=null)
			view.findViewById(R.id.mainLayout).setBackgroundDrawable(new BitmapDrawable(MainActivity.blurBg));
		else
			view.findViewById(R.id.mainLayout).setBackgroundResource(MainActivity.bgBitmap);
        scanLayout = (RelativeLayout) view.findViewById(R.id.scanLayout);
        scanInfo = (TextView) view.findViewById(R.id.scanInfo);
        localNum = (TextView) view.findViewById(R.id.localNum);
        totalNum = (TextView) view.findViewById(R.id.totalNum);
        addNum = (TextView) view.findViewById(R.id.addNum);
		
		return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MusicPreference musicPref = new MusicPreference(getActivity());
        long scanTime = musicPref.getScanTime();
        // The label shows the time saved by the last click, so it reflects when the last scan
        // started, not when it ended.
        scanInfo.setText(SystemUtil.getScanInfo(scanTime));
        localNum.setText(String.valueOf(CooApplication.totalMusicSize));
        scanLayout.setOnClickListener(new mOnClickListener());
    }
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			// The user may have left the fragment while the scan ran; there is nothing to show then.
			if(getActivity()==null)
				return;
			// Codes: 1 means nothing found, 2 means arg1 new music and arg2 lyric files found, 3
			// shows arg1 as added against arg2 as total; the runnable in this class sends only 2.
			switch (msg.what) {
			case 1:
				scanLayout.clearAnimation();
				Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.scan_no_music), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				addNum.setText(String.valueOf(msg.arg1));
				addNum.setVisibility(View.VISIBLE);
				addNum.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scan_addnum));
				// The total is read from the shared list, which the runnable has already extended
				// before posting.
				totalNum.setText(String.valueOf(CooApplication.allMusicList.size()));
				scanLayout.clearAnimation();
				MainActivity activity=(MainActivity) getActivity();
				activity.updateMusicCount();
				String toastStr=MainActivity.rs.getString(R.string.scan_success);
				// The resource text carries $num and $lrc placeholders; with arg1 5 and arg2 2
				// they become 5 and 2.
				toastStr=toastStr.replace("$num", String.valueOf(msg.arg1));
				toastStr=toastStr.replace("$lrc", String.valueOf(msg.arg2));
				Toast.makeText(getActivity(), toastStr, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				addNum.setText(String.valueOf(msg.arg1));
				addNum.setVisibility(View.VISIBLE);
				addNum.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scan_addnum));
				totalNum.setText(String.valueOf(msg.arg2));
				scanLayout.clearAnimation();
				Toast.makeText(getActivity(), MainActivity.rs.getString(R.string.scan_no_news), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	
	
	class mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Pivots of 0.5 relative to self turn the layout about its own centre, one full turn
			// each 500 ms.
			RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,  
			        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
			rotateAnimation.setInterpolator(new LinearInterpolator());  
			rotateAnimation.setDuration(500);  
			// An infinite repeat count spins scanLayout until the handler clears its animation.
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			scanLayout.startAnimation(rotateAnimation);
			MusicPreference musicPref = new MusicPreference(getActivity());
            long currentTime = System.currentTimeMillis();
            musicPref.saveScanTime(currentTime);
			ThreadExecutorUtil.getInstance().execute(runnable);
		}
		
	}
	
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			long startime=System.currentTimeMillis();
			// The application context, as the user may leave the fragment while the scan runs.
			LocalMusicDao localDao = new LocalMusicDao(CooApplication.context);
            // lastId is the id of the last entry in the shared list, or 0 when the list is null or
            // empty, and is the only input to getRecentAddMusic.
            int lastId=0;
            if(CooApplication.allMusicList!=null && CooApplication.allMusicList.size()>0)
                lastId=CooApplication.allMusicList.get(CooApplication.allMusicList.size()-1).getId();
            ArrayList<Music> recentAddMusics=localDao.getRecentAddMusic(lastId);
            if(CooApplication.allMusicList==null)
                CooApplication.allMusicList=new ArrayList<Music>();
            
            if(recentAddMusics!=null&&recentAddMusics.size()>0) {
                MusicFolderDao folderDao = new MusicFolderDao(CooApplication.context);
                MusicDao musicDao = new MusicDao(CooApplication.context);
                for (Music music : recentAddMusics) {
                    // Each new music is recorded in order: its folder path when non-empty, then
                    // the music row, then the shared list.
                    if(music.getFolderPath()!=null&&!music.getFolderPath().isEmpty())
                        folderDao.checkFolderPath(music.getFolderPath());
                    musicDao.insertMusic(music);
                    CooApplication.allMusicList.add(music);
                }
            }
            MusicPreference musicPref=new MusicPreference(CooApplication.context);
			LrcRead lrcRead=new LrcRead();
			int LrcNum = 0;
			// Ids are appended as "id," and saved after each music, so progress survives an
			// interrupted scan. Music whose id is one of the ids in this string is skipped.
			String saveMusicId=musicPref.getInitLyricMusicID();
			for (Music music : CooApplication.allMusicList) {
				String path=lrcRead.findLyric(music.getMusicName()+"_"+music.getArtist());
				// Music with no folder path has no folder to search.
				if(path==null&& music.getFolderPath()!=null&& !(","+saveMusicId).contains(","+music.getId()+",")) {
					String musicName = music.getTitle()+"_"+music.getArtist();
                    File musicFile=new File(music.getFolderPath());
					// Lowercasing with Locale.US keeps the name independent of the device
					// language.
					LrcFileUtil.getLrcFile(musicFile.getParentFile(), musicName.toLowerCase(Locale.US));
					saveMusicId+=music.getId()+",";
					musicPref.saveInitLyricMusicID(saveMusicId);
					// LrcFileUtil returns its result through static state: getLyricPath is read
					// right after the search and setLyricPath is called before the next music.
					if(LrcFileUtil.getLyricPath()!=null)
						LrcNum++;
					LrcFileUtil.setLyricPath();
				}
			}
            // The elapsed time feeds the one-second minimum below: a 300 ms scan posts after a
            // further 700 ms, a 1500 ms scan posts at once.
            long endtime=System.currentTimeMillis();
            Message msg=mHandler.obtainMessage();
            msg.what=2;
            msg.arg1=recentAddMusics==null?0:recentAddMusics.size();
            msg.arg2=LrcNum;
            // keep the scan animation visible for at least one second
            if(endtime-startime>=1000)
                mHandler.sendMessage(msg);
            else
                mHandler.sendMessageDelayed(msg,1000-(endtime-startime));
            // The message already holds the count, so clearing only empties this local list; the
            // music stays in allMusicList.
            if(recentAddMusics!=null)
                recentAddMusics.clear();
		}
	};
	
}
