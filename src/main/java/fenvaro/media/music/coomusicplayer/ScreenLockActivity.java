/*
 * A lock-screen activity shown over the keyguard, with a clock, date, weekday, the current song
 * and previous/play/next controls. onCreate binds the views, then initData registers receivers for
 * player broadcasts and for a minute alarm that re-arms itself each time it fires, so the clock
 * changes on minute boundaries. The controls only send broadcast actions;
 * CooApplication.mediaPlayer is read just to pick the play icon and the progress values. The
 * screen is left by swiping right past half the screen width or by pressing Home, while Back is
 * swallowed. SystemUtil.LockActFinished is false from onCreate until onDetachedFromWindow sets it
 * true, cancels the alarm and unregisters both receivers.
 */
package fenvaro.media.music.coomusicplayer;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import fenvaro.media.music.coomusicplayer.entity.Lyric;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.media.music.coomusicplayer.view.RoundProgressBar;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScreenLockActivity extends Activity implements View.OnClickListener {
    private RelativeLayout mainLayout;//所属布局
    private TextView time;//显示时间
    private TextView week;//星期几
    private TextView date;//日期
    private TextView songName, artistName;//显示歌曲名 和  歌手名
    private ImageView previousBtn, nextBtn;//上一首和下一首
    private RoundProgressBar playProgress;//进度条
    private ImageView playBtn;
    private int lyricCurrentTime;//当前歌词时间
    private int lyricTotalTime;//歌词总时长
    private List<Lyric> lyricLists;//所有的歌词 集合
    private int index;//当前歌词索引
    /**
     * Shared by formatTime and the next-minute delay; formatTime refreshes it, so the seconds read
     * right after it are current.
     */
    private Time sysTime; //当前系统时间
    private static final String SYSTEM_FONT_TIME_BACKGROUND = "/system/fonts/AndroidClock.ttf"; // 时间的字体

    /**
     * The clock font is loaded once when the class initializes and is shared by every instance. A
     * device without the font file keeps the default font (null).
     */
    private static final Typeface sBackgroundFont = new File(SYSTEM_FONT_TIME_BACKGROUND).exists()
            ? Typeface.createFromFile(SYSTEM_FONT_TIME_BACKGROUND) : null;// 背景的字体
    /**
     * X of the previous touch event, used to turn each move into a delta.
     */
    private float mLastX;
    /**
     * Rightward drag so far in the current gesture, never negative.
     */
    private float dragDistance;

    //**以下是home键的监听设置**//
    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    /**
     * Values of the reason extra on ACTION_CLOSE_SYSTEM_DIALOGS; only the home-key value leads to
     * an action.
     */
    final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
    final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    /**
     * Used both as the alarm intent's action and in playReceiver's filter, which is how the alarm
     * reaches the clock update.
     */
    public static final String action = "fenvaro.time.minute"; //定义广播

    /**
     * Kept so the receiver can re-arm the alarm and onDetachedFromWindow can cancel it.
     */
    private AlarmManager alarmManager = null;
    private PendingIntent pendingIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockscreen_activity);
        SystemUtil.LockActFinished = false;
        // initView must run first, because initData writes into the views it binds.
        initView();
        initData();
    }

    private void initView() {
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        time = (TextView) findViewById(R.id.time);
        week = (TextView) findViewById(R.id.week);
        date = (TextView) findViewById(R.id.date);
        songName = (TextView) findViewById(R.id.songName);
        artistName = (TextView) findViewById(R.id.artistName);
        previousBtn = (ImageView) findViewById(R.id.previousBtn);
        nextBtn = (ImageView) findViewById(R.id.nextBtn);
        playProgress = (RoundProgressBar) findViewById(R.id.playProgress);
        playBtn = (ImageView) findViewById(R.id.playBtn);

        playBtn.setOnClickListener(this);
        previousBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        // sBackgroundFont is null when the clock font file is missing, which keeps the view's
        // default font.
        time.setTypeface(sBackgroundFont);
    }

    private void initData() {
        //注册播放状态的广播
        IntentFilter filter = new IntentFilter();
        // Player broadcasts that move the progress ring and refresh the title and artist.
        filter.addAction("fenvaro.mediaPlayer.vinyl.action.PLAY_CHANGED");
        filter.addAction("fenvaro.mediaPlayer.vinyl.action.UPDATE_TITLE");//更新歌曲名字 和 歌手名
        filter.addAction("fenvaro.mediaPlayer.vinyl.action.STOP");
        filter.addAction(action);//一分钟更新一次的广播
        registerReceiver(playReceiver, filter);
        CooApplication app = (CooApplication) getApplication();
        app.setBackgroundDrawable(mainLayout);

        //注册home键的监听
        IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeReceiver, mFilter);

        //更新时间
        sysTime = new Time();
        // formatTime calls setToNow, so the seconds used next are current. Example: at 10:15:42
        // the delay is (60 - 42) * 1000 = 18000 ms and the alarm fires at 10:16:00.
        time.setText(formatTime());

        //计算秒数，精确到毫秒
        long unit = (60 - sysTime.second) * 1000;

        //初始化定时器，并在下一分钟开始时启动广播更新时间
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent minuteIntent = new Intent(action);
        // Request code 0 and no flags; the same PendingIntent is reused for every re-arm and for
        // cancel.
        pendingIntent = PendingIntent.getBroadcast(this, 0, minuteIntent, 0);
        // set arms a single alarm, so playReceiver schedules the next one each time it fires; RTC
        // does not wake a sleeping device.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + unit, pendingIntent);

        //显示日期
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.US);
        // Month and day, two digits each, joined by a dash.
        date.setText(dateFormat.format(new Date()));

        String[] weekDays = getResources().getStringArray(R.array.weeks);
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one indexes a seven-entry
        // array that starts with Sunday.
        week.setText(weekDays[dayOfWeek - 1]);

        //显示 正在播放歌曲 和 主唱
        Music m = CooApplication.getCurrentMusic();
        if (m != null) {
            songName.setText(m.getTitle());
            artistName.setText(m.getArtist());
        }

        //更新播放键
        if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
            // One drawable marks the playing state and the other the paused state; onClick swaps
            // the same pair.
            playBtn.setBackgroundResource(R.drawable.home_button11_2);
        } else {
            playBtn.setBackgroundResource(R.drawable.home_button11_bg);
        }

        //更新进度条
        if (CooApplication.mediaPlayer != null) {
            // Both values come from the player in milliseconds, so the ring shows position as a
            // fraction of duration.
            playProgress.setMax(CooApplication.mediaPlayer.getDuration());
            playProgress.setProgress(CooApplication.mediaPlayer.getCurrentPosition());
        }

    }


    @Override
    public void onAttachedToWindow() {
        // The flags are passed as both value and mask, so only these two bits change on the
        // window.
        Window window = getWindow();
        //在锁屏之上显示，并解除键盘锁
        window.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * 获取格式化的系统时间
     */
    private String formatTime() {
        //获取系统时间戳
        sysTime.setToNow();
        // Time.hour runs 0 to 23, so the clock is 24-hour; each field is zero-padded, e.g. 9:05
        // shows as 09:05.
        int hour = sysTime.hour;
        int minute = sysTime.minute;
        StringBuilder sb = new StringBuilder();
        if (hour < 10) {
            sb.append("0");
        }
        sb.append(hour).append(":");
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute);
        return sb.toString();
    }

    private BroadcastReceiver playReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // One receiver serves all four actions registered in initData.
            String actionName = intent.getAction();
            //更新进度
            if (actionName.equals("fenvaro.mediaPlayer.vinyl.action.PLAY_CHANGED")) {
                if (CooApplication.mediaPlayer != null) {
                    //长度
                    playProgress.setMax(CooApplication.mediaPlayer.getDuration());
                    // Max is reset on every event, so a track change with a new duration rescales
                    // the ring.
                    playProgress.setProgress(CooApplication.mediaPlayer.getCurrentPosition());
                }
            }
            //更新 歌曲名 和 歌手
            else if (actionName.equals("fenvaro.mediaPlayer.vinyl.action.UPDATE_TITLE")) {
                Music m = CooApplication.getCurrentMusic();
                if (m != null) {
                    songName.setText(m.getTitle());
                    artistName.setText(m.getArtist());
                }
            } else if (actionName.equals("fenvaro.mediaPlayer.vinyl.action.STOP")) {
            } else if (actionName.equals(action)) {
                //更新时间，并在下一分钟开始时再次触发
                time.setText(formatTime());
                // Same next-minute arithmetic as initData. Example: if the alarm is delivered at
                // 10:16:01, the delay is 59000 ms and the next one comes at 10:17:00.
                long unit = (60 - sysTime.second) * 1000;
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + unit, pendingIntent);
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dragDistance is the total rightward drag, and a leftward drag past the start resets it to
        // 0 so the layout never moves left. On release, more than half the screen width closes the
        // screen; otherwise the layout slides back over 500 ms. On a 1080 px screen the threshold
        // is 540 px.
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Marks the gesture start so the first move measures from here.
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP://用来判断是否移动  如果小于屏幕宽度的1/2  动画回移    如果大于 则finish
                if (dragDistance <= SystemUtil.SCREEN_WIDTH / 2) {
                    // Animates from the current offset back to 0 so the layout slides home.
                    ValueAnimator va = ValueAnimator.ofFloat(dragDistance, 0);
                    va.setDuration(500);
                    va.setInterpolator(new DecelerateInterpolator());
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            ViewHelper.setTranslationX(mainLayout, value);
                        }
                    });
                    va.start();
                } else {
                    // No enter animation; the leaving screen slides out to the right.
                    finish();
                    overridePendingTransition(0, R.anim.slide_right_out);
                }
                // Cleared after either outcome so the next gesture starts from zero.
                dragDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds only the change since the last event, so a drag back to the left lowers the
                // distance.
                dragDistance += x - mLastX;
                if (dragDistance >= 0) {
                    ViewHelper.setTranslationX(mainLayout, dragDistance);
                } else {
                    dragDistance = 0;
                }
                mLastX = x;
                break;
        }
        // Events still reach the child views, so the buttons stay usable while the layout is
        // dragged.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SystemUtil.LockActFinished = true;
        // Cancelling stops the self-re-arming minute alarm from outliving the screen.
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
        //取消广播注册
        unregisterReceiver(homeReceiver);
        // Both receivers were registered in initData, so this pairs with every registration made
        // there.
        unregisterReceiver(playReceiver);
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }

    };

    private BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The reason extra may be missing, hence the null check before comparing.
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        //点击了Home键
                        finish();
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    }
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // Returning true consumes Back, so it never closes this screen.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Previous and next only broadcast; the play button also flips its icon at once, based on
        // the player state read before sending.
        switch (v.getId()) {
            case R.id.previousBtn:
                sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PREVIOUS"));
                break;
            case R.id.playBtn:
                if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
                    sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PAUSE"));
                    playBtn.setBackgroundResource(R.drawable.home_button11_bg);
                } else {
                    sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.PLAY"));
                    playBtn.setBackgroundResource(R.drawable.home_button11_2);
                }
                break;
            case R.id.nextBtn:
                sendBroadcast(new Intent("fenvaro.mediaPlayer.vinyl.action.NEXT"));
                break;
        }
    }
}
