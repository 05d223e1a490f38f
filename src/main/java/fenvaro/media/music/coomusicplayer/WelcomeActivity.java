/*
 * Splash screen shown at startup. It spins the icon, starts loading an interstitial ad, and on a
 * worker thread blurs the application's bitmap into MainActivity.mBlurBitmap. The same worker then
 * loads the music library into CooApplication's static lists. The blurred bitmap becomes this
 * screen's background and is reused as the skin screen's starting background. 800 ms after loading
 * ends, MainActivity is started, this activity finishes, and the ad is shown if it has loaded by
 * then.
 */
package fenvaro.media.music.coomusicplayer;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import fenvaro.media.music.coomusicplayer.dao.MusicDao;
import fenvaro.media.music.coomusicplayer.dao.SongListDao;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.ThreadExecutorUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {
    private final String IS_FIRST_USE = "isFirstUse";
    Handler mHandler = new Handler();
    ObjectAnimator anim;

    private CooApplication app;
    InterstitialAd mInterstitial;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        app = (CooApplication)this.getApplication();
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitial.loadAd(adRequest);

        ImageView mloading = (ImageView) findViewById(R.id.icon);
        // One turn every 2000 ms at constant speed, repeating until the timer in init cancels it.
        anim = ObjectAnimator.ofFloat(mloading, "rotation", 0, 360f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(2000);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.start();

        ThreadExecutorUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Blurring is slow, so it runs off the main thread; only applying the result goes
                // back to the UI thread.
                MainActivity.mBlurBitmap = MainActivity.createBlurredImageFromBitmap(app.bitmap, getApplicationContext());
                WelcomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (MainActivity.mBlurBitmap != null){
                            findViewById(R.id.mainLayout).setBackgroundDrawable(new BitmapDrawable(getResources(),MainActivity.mBlurBitmap));
                        }
                    }
                });
                // Runs on the same worker thread once the blur is done, so the library load also
                // stays off the main thread.
                init();
            }
        });

    }

    private void init() {
        MusicPreference p = new MusicPreference(WelcomeActivity.this);
        // The play queue is rebuilt from scratch on each start.
        CooApplication.musicList = new ArrayList<Music>();
        MusicDao musicDao = new MusicDao(this);
        SongListDao songListDao = new SongListDao(this);
        songListDao.init();
        songListDao.getAllSongList();
        String favoritesID = songListDao.getFavoriteMusicsID();
        List<Music> musics = musicDao.getAllMusic(favoritesID);

        if (musics == null) {
            CooApplication.allMusicList = new ArrayList<Music>();
        } else {
            CooApplication.allMusicList = musics;
            // The saved queue is a comma-separated list of music IDs.
            String historyMusicLists = p.getMusicLists();
            if (historyMusicLists != null && ! historyMusicLists.isEmpty()) {
                String[] ids = historyMusicLists.split(",");
                // Rebuilds the queue in saved order; IDs with no matching music are skipped. For
                // example, "12,7" adds music 12 and then music 7.
                for (String idText : ids) {
                    int id = Integer.parseInt(idText);
                    for (Music m : musics) {
                        if (m.getId() == id) {
                            CooApplication.musicList.add(m);
                            break;
                        }
                    }
                }
            } else {
                // With no saved queue, the whole library becomes the queue.
                CooApplication.musicList.addAll(musics);
            }
        }
        CooApplication.totalMusicSize = CooApplication.allMusicList.size();


        // mHandler was created on the main thread, so this delayed step runs there even though
        // init is called from the worker.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                anim.cancel();
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                WelcomeActivity.this.finish();
                if (mInterstitial.isLoaded()) {
                    mInterstitial.show();
                }
            }
        }, 800);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
