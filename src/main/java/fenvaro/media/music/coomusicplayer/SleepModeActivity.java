/*
 * Sets a sleep timer that stops playback after a preset or custom number of minutes. It shows a
 * live countdown to that time. Choosing an entry stores the end time, minutes and custom flag in
 * MusicPreference. It then schedules a repeating broadcast alarm with the
 * "fenvaro.music.vinyl.wakeup.exit" action, which the close entry cancels with the same intent. On
 * start, initData reads those preferences back to resume the countdown and re-highlight the chosen
 * row. The countdown runs as updateTime, posted to mHandler once per second; setSelected and close
 * remove it first, so only one copy ticks at a time.
 */
package fenvaro.media.music.coomusicplayer;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.media.music.coomusicplayer.util.SystemUtil;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

public class SleepModeActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener{
    private static final String TAG = SleepModeActivity.class.getSimpleName();

    private RelativeLayout mainLayout;
    private Handler mHandler = new Handler();
    private TextView updateTimeTxt, diyTime;
    /**
     * Seconds left on the displayed countdown; updateTime lowers it by one per tick.
     */
    private long totalTime;

    /**
     * Row currently highlighted, so the next selection can reset it; null when nothing is
     * selected.
     */
    private ViewGroup selectedView;

    /**
     * One tick, run on the main thread through mHandler. Because runOnUiThread runs at once on the
     * main thread, the decrement happens before the totalTime > 0 check below. Example: 125
     * becomes 124 and shows the exit_min text with $min = 2 and $sec = 4. Once under a minute,
     * only exit_sec is used.
     */
    Runnable updateTime = new Runnable() {
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    totalTime--;
                    if (totalTime / 60 > 0) {
                        String exit_min = getString(R.string.exit_min);
                        exit_min = exit_min.replace("$min", String.valueOf(totalTime / 60));
                        exit_min = exit_min.replace("$sec", String.valueOf(totalTime % 60));
                        updateTimeTxt.setText(exit_min);
                    } else {
                        String exit_sec = getString(R.string.exit_sec);
                        exit_sec = exit_sec.replace("$sec", String.valueOf(totalTime % 60));
                        updateTimeTxt.setText(exit_sec);
                    }
                }
            });
            // Stops rescheduling itself when the count reaches 0.
            if (totalTime > 0) {
                mHandler.postDelayed(updateTime, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleepmode_activity);
        super.init(getResources().getString(R.string.sleep));
        initView();
        initData();
    }

    private void initView() {
        mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
        CooApplication app = (CooApplication)getApplication();
        // Applies the application's current skin background to this screen.
        app.setBackgroundDrawable(mainLayout);
        updateTimeTxt = (TextView)findViewById(R.id.updateTimeTxt);
        diyTime = (TextView)findViewById(R.id.diyTime);

        findViewById(R.id.sinceSet).setOnClickListener(this);
        findViewById(R.id.sinceSet).setOnLongClickListener(this);
        findViewById(R.id.sleep10min).setOnClickListener(this);
        findViewById(R.id.sleep10min).setOnLongClickListener(this);
        findViewById(R.id.sleep30min).setOnClickListener(this);
        findViewById(R.id.sleep30min).setOnLongClickListener(this);
        findViewById(R.id.sleep60min).setOnClickListener(this);
        findViewById(R.id.sleep60min).setOnLongClickListener(this);
        findViewById(R.id.sleep90min).setOnClickListener(this);
        findViewById(R.id.sleep90min).setOnLongClickListener(this);
        findViewById(R.id.sleep120min).setOnClickListener(this);
        findViewById(R.id.sleep120min).setOnLongClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.close).setOnLongClickListener(this);

    }

    private void initData() {
        MusicPreference musicPre = new MusicPreference(SleepModeActivity.this);
        long sleepTime = musicPre.getSleepTime();
        int sleepMin = musicPre.getSleepMin();

        long now = System.currentTimeMillis();
        // Resumes the countdown only if the saved end time is still ahead. A saved 0 from close,
        // or a time already passed, leaves the text hidden.
        if (sleepTime > now) {
            updateTimeTxt.setVisibility(View.VISIBLE);
            // Remaining whole seconds, rounded down. For example, an end time 90,500 ms away gives
            // 90.
            totalTime = (sleepTime - now) / 1000;
            mHandler.post(updateTime);
        }

        // A saved minute count of 0 means no timer was chosen, so no row is highlighted.
        if (sleepMin > 0){
            boolean isDiy = musicPre.getSTIsDiy();
            initSelected(sleepMin, isDiy);
        }
    }

    /**
     * 根据保存的睡眠时间恢复选中项
     */
    public void initSelected(int min, boolean isDiy) {
        // A preset value other than 10, 30, 60, 90 or 120 leaves viewGroup null, so no row is
        // highlighted and selectedView becomes null.
        ViewGroup viewGroup = null;
        if (isDiy) {
            viewGroup = (ViewGroup) findViewById(R.id.sinceSet);
            diyTime.setText(min + getString(R.string.minute));
        } else {
            switch (min) {
                case 10:
                    viewGroup = (ViewGroup) findViewById(R.id.sleep10min);
                    break;
                case 30:
                    viewGroup = (ViewGroup) findViewById(R.id.sleep30min);
                    break;
                case 60:
                    viewGroup = (ViewGroup) findViewById(R.id.sleep60min);
                    break;
                case 90:
                    viewGroup = (ViewGroup) findViewById(R.id.sleep90min);
                    break;
                case 120:
                    viewGroup = (ViewGroup) findViewById(R.id.sleep120min);
                    break;
                default:break;
            }
        }
        if (viewGroup != null) {
            // Child 0 of each row is its selection marker; it is shown together with the "on"
            // background.
            viewGroup.getChildAt(0).setVisibility(View.VISIBLE);
            viewGroup.setBackgroundResource(R.drawable.all_list_bg_on);
        }

        selectedView = viewGroup;
    }
    public void setSelected(ViewGroup v, int min) {
        // Removes any running countdown first; otherwise two copies of updateTime would each lower
        // totalTime and it would count down twice as fast.
        mHandler.removeCallbacks(updateTime);
        v.setBackgroundResource(R.drawable.all_list_bg_on);
        v.getChildAt(0).setVisibility(View.VISIBLE);
        // Resets the previously selected row, unless it is the same row tapped again.
        if (selectedView != null && v != selectedView) {
            selectedView.setBackgroundResource(R.drawable.all_list_bg_selector);
            selectedView.getChildAt(0).setVisibility(View.GONE);
        }
        selectedView = v;
        totalTime = min * 60;
        mHandler.post(updateTime);
        long time = System.currentTimeMillis();
        // Computed in int arithmetic; minutes are at most 120 through this screen, so the largest
        // value is 7,200,000 ms. For example, 30 minutes gives 1,800,000.
        long durationMs = min * 60 * 1000;
        MusicPreference musicPre = new MusicPreference(SleepModeActivity.this);
        musicPre.saveSleepTime(time + durationMs);
        musicPre.saveSleepMin(min);
        // Always marks a preset here; setSelectedHead overwrites this afterwards for a custom
        // time.
        musicPre.saveSTIsDiy(false);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The close entry builds a PendingIntent with this same action and request code 0 in order
        // to cancel the alarm.
        Intent intent = new Intent("fenvaro.music.vinyl.wakeup.exit");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,0,intent,0);
        // RTC fires at the end time without waking the device, then repeats every durationMs
        // milliseconds until it is cancelled.
        alarmManager.setRepeating(AlarmManager.RTC, time + durationMs, durationMs, pendingIntent);
    }

    /**
     * 设置Header -- 单独处理
     */
    public void setSelectedHead(ViewGroup v, int min) {
        // Zero or less is ignored, so empty or unparseable input from the dialog changes nothing.
        if (min > 0) {
            // setSelected has to run first: it saves the custom flag as false, and the true saved
            // below must come after it.
            setSelected(v, min);
            TextView txt = (TextView) v.findViewById(R.id.diyTime);
            txt.setText(min + getString(R.string.minute));
            MusicPreference musicPre = new MusicPreference(SleepModeActivity.this);
            musicPre.saveSTIsDiy(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(0,R.anim.slide_right_out);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown shown on this screen ends with it; the alarm keeps running.
        mHandler.removeCallbacks(updateTime);
    }

    @Override
    public boolean onLongClick(View v) {

        return true;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.sinceSet:
                // Input accepts digits only and starts at 5 minutes.
                final EditText ediText = new EditText(getApplicationContext());
                AlertDialog.Builder editBuilder = new AlertDialog.Builder(this);
                editBuilder.setTitle(R.string.custom_sleep);
                ediText.setInputType(InputType.TYPE_CLASS_NUMBER);
                ediText.setTextColor(Color.BLACK);
                ediText.setText("5");
                editBuilder.setView(ediText);

                /**
                 * 设置一个取消选择
                 */
                editBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        SystemUtil.reflectField(dialog, true);
                        dialog.dismiss();
                    }
                });
                editBuilder.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stays 0 when the text cannot be parsed, for example when it is empty or
                        // too long for an int, and setSelectedHead then ignores it.
                        int minute = 0;
                        String input = ediText.getText().toString().trim();
                        try {
                            minute = Integer.parseInt(input);
                        } catch (NumberFormatException e) {

                        }
                        // Values over 120 are refused with a toast; unlike the other branches, the
                        // dialog is not dismissed here.
                        if (minute > 120) {
                            Toast.makeText(getApplicationContext(), R.string.sleep_lt_120, Toast.LENGTH_SHORT).show();
                            SystemUtil.reflectField(dialog, false);
                        } else {
                            setSelectedHead((ViewGroup) v, minute);
                            SystemUtil.reflectField(dialog, true);
                            dialog.dismiss();
                        }
                    }
                });
                editBuilder.setNegativeButton(net.fenvaro.promotionsdk.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SystemUtil.reflectField(dialog, true);
                        dialog.dismiss();
                    }
                });
                editBuilder.show();
                break;
            case R.id.sleep10min:
                setSelected((ViewGroup) v, 10);
                break;
            case R.id.sleep30min:
                setSelected((ViewGroup) v, 30);
                break;
            case R.id.sleep60min:
                setSelected((ViewGroup) v, 60);
                break;
            case R.id.sleep90min:
                setSelected((ViewGroup) v, 90);
                break;
            case R.id.sleep120min:
                setSelected((ViewGroup) v, 120);
                break;
            // Turns the timer off. It clears the saved end time and minutes so initData restores
            // nothing, removes the highlight, cancels the alarm and stops the countdown.
            case R.id.close:
                MusicPreference musicPre = new MusicPreference(SleepModeActivity.this);
                musicPre.saveSleepTime(0L);
                musicPre.saveSleepMin(0);
                musicPre.saveSTIsDiy(false);
                if (selectedView != null) {
                    selectedView.setBackgroundResource(R.drawable.all_list_bg_selector);
                    selectedView.getChildAt(0).setVisibility(View.GONE);
                }
                AlarmManager am = (AlarmManager)SleepModeActivity.this.getSystemService(Context.ALARM_SERVICE);
                if (am != null) {
                    Intent intent = new Intent("fenvaro.music.vinyl.wakeup.exit");
                    // Matches the PendingIntent from setSelected by its action and request code 0,
                    // so cancel removes that alarm.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    am.cancel(pendingIntent);
                }
                mHandler.removeCallbacks(updateTime);
                updateTimeTxt.setText("");
                break;

        }
    }
}
