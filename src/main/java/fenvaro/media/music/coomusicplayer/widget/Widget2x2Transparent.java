/*
 * Keeps every placed 2x2 widget in step with playback by turning app broadcasts into RemoteViews
 * edits. onReceive switches on the intent action, and each branch edits one part of the widget:
 * the play button's icon and click broadcast, the title and album art, the progress bar or the tap
 * target. onUpdate builds the full widget from the shared CooApplication player and the current
 * track. An update broadcast reaches onUpdate through super.onReceive after onReceive has already
 * edited the same views object. onDisabled saves playback state through MusicPreference once the
 * last instance is removed, if a player exists.
 */
package fenvaro.media.music.coomusicplayer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.media.music.coomusicplayer.MainActivity;
import fenvaro.media.music.coomusicplayer.WelcomeActivity;
import fenvaro.media.music.coomusicplayer.entity.Music;
import fenvaro.media.music.coomusicplayer.service.MusicPlayService;
import fenvaro.media.music.coomusicplayer.util.AlbumPicUtil;
import fenvaro.media.music.coomusicplayer.util.MusicPreference;
import fenvaro.music.player.vinyl.equalizer.bassbooster.R;

import java.lang.ref.SoftReference;

/**
 * Home-screen widget for the 2x2 layout. A new provider object gets each broadcast, so onReceive
 * pushes only its own edits to every instance of this provider, as a partial update, and onUpdate
 * pushes the full widget. The play button always gets its icon and click action together: icon 02
 * sends PAUSE, icon 01 sends PLAY.
 */
public class Widget2x2Transparent extends AppWidgetProvider {
    /**
     * Scratch holder reused for each click action. Each RemoteViews call keeps the PendingIntent
     * it is given, so reassigning this field does not change a button already bound. All calls use
     * request code 0, but intents with different actions still yield distinct PendingIntents, and
     * FLAG_UPDATE_CURRENT reuses the one for a repeated action.
     */
    private PendingIntent pendingIntent;
    /**
     * Shared by onReceive and onUpdate, so the edits an update broadcast makes here are carried
     * into onUpdate's full push.
     */
    private RemoteViews views;

    @Override
    public void onReceive(Context mContext, Intent intent) {
        AppWidgetManager awm = AppWidgetManager.getInstance(mContext);
        // Built lazily because either onReceive or onUpdate may touch it first. It holds only the
        // edits of this broadcast, so they go out as a partial update that keeps the rest.
        if (views == null)
            views = new RemoteViews(mContext.getPackageName(), R.layout.widget_2x2);

        String action = intent.getAction();
        if ("fenvaro.mediaPlayer.vinyl.action.PLAY_CHANGED".equals(action)) {
            // No progress update goes out while the player is null or reports no positive
            // duration, which also keeps the division below from dividing by zero.
            if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.getDuration() > 0) {
                // Progress is in thousandths of the track. For example, 90,000 ms into a 240,000
                // ms track gives 90,000 * 1000 / 240,000 = 375. In int arithmetic the product
                // would pass 2,147,483,647 after about 2,147,484 ms, roughly 36 minutes.
                // long arithmetic keeps long tracks from overflowing the progress value
                views.setProgressBar(R.id.widget_musicProgress_small, 1000
                        , (int) ((long) CooApplication.mediaPlayer.getCurrentPosition() * 1000 / CooApplication.mediaPlayer.getDuration())
                        , false);
                // The ids of the ComponentName update every placed instance of this widget at
                // once.
                awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(mContext, Widget2x2Transparent.class)), views);
            }
        } else if ("fenvaro.mediaPlayer.vinyl.action.UPDATE_TITLE".equals(action)) {
            // A null track leaves title and art untouched, but the play button below is still
            // switched to its pause state.
            Music currentMusic = CooApplication.getCurrentMusic();
            if (currentMusic != null) {
                views.setTextViewText(R.id.widget_tv_small_music_title, currentMusic.getTitle() + " - " + currentMusic.getArtist());
                // This pushes the title on its own; the album art set next goes out with the
                // button edits in the later partial update.
                awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(mContext, Widget2x2Transparent.class)), views);

                // The cache may return null or a reference whose bitmap has been cleared; both
                // cases fall back to the bundled drawable.
                SoftReference<Bitmap> bm = AlbumPicUtil.getAlbumBitmap(currentMusic.getAlbumId());
                Bitmap pic = bm != null ? bm.get() : null;
                if (pic != null) {
                    views.setImageViewBitmap(R.id.widget_iv_album_pic, pic);
                } else {
                    views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.widget02_icon02);
                }
            }
            // Runs whether or not a track was found, so after this broadcast the button always
            // shows icon 02 with a PAUSE click.
            pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("fenvaro.mediaPlayer.vinyl.action.PAUSE"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.widget_button02_selector);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(mContext, Widget2x2Transparent.class)), views);
        } else if ("fenvaro.mediaPlayer.vinyl.action.PAUSE_START".equals(action)) {
            // Gives the same button state as a title change, without touching the text or art.
            pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("fenvaro.mediaPlayer.vinyl.action.PAUSE"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.widget_button02_selector);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(mContext, Widget2x2Transparent.class)), views);
        } else if ("fenvaro.mediaPlayer.vinyl.action.STOP".equals(action)) {
            // STOP and PAUSE leave the same state: icon 01 and a click that broadcasts PLAY.
            pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("fenvaro.mediaPlayer.vinyl.action.PLAY"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.widget_button01_selector);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(mContext, Widget2x2Transparent.class)), views);
        } else if ("fenvaro.mediaPlayer.vinyl.action.PAUSE".equals(action)) {
            pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("fenvaro.mediaPlayer.vinyl.action.PLAY"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.widget_button01_selector);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(mContext, Widget2x2Transparent.class)), views);
        } else if ("fenvaro.mediaPlayer.vinyl.action.PLAY".equals(action)) {
            // With no running service, the service is started with withPlay set to true, and this
            // branch makes no widget edit.
            if (MusicPlayService.instance == null) {
                Intent service = new Intent(mContext, MusicPlayService.class);
                service.putExtra("withPlay", true);
                mContext.startService(service);
            } else {
                // With the service already running, the button goes straight to icon 02 with a
                // PAUSE click.
                pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("fenvaro.mediaPlayer.vinyl.action.PAUSE"),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
                views.setImageViewResource(R.id.btnPlay, R.drawable.widget_button02_selector);
                awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(mContext, Widget2x2Transparent.class)), views);
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {

            // Title and art are set here and not in onUpdate, so they reach the widget only
            // through the views object that onUpdate goes on to reuse.
            Music currentMusic = CooApplication.getCurrentMusic();
            if (currentMusic != null) {
                views.setTextViewText(R.id.widget_tv_small_music_title, currentMusic.getTitle() + " - " + currentMusic.getArtist());

                SoftReference<Bitmap> bm = AlbumPicUtil.getAlbumBitmap(currentMusic.getAlbumId());
                Bitmap pic = bm != null ? bm.get() : null;
                if (pic != null) {
                    views.setImageViewBitmap(R.id.widget_iv_album_pic, pic);
                } else {
                    views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.widget02_icon02);
                }
            }
            // The three transport buttons are made visible on each update broadcast.
            views.setViewVisibility(R.id.btnPrevious, View.VISIBLE);
            views.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            views.setViewVisibility(R.id.btnNext, View.VISIBLE);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(mContext, Widget2x2Transparent.class)), views);
            // When the intent carries widget ids, the base class calls onUpdate on this same
            // object. onUpdate adds the click actions to these edits and sends them all as a full
            // update.
            super.onReceive(mContext, intent);

        } else if ("fenvaro.mediaPlayer.vinyl.action.NO_MUSIC".equals(action)) {
            // Resets the art to the fallback drawable and the title to the no-music text; the play
            // button keeps whatever state it had.
            views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.widget02_icon02);
            views.setTextViewText(R.id.widget_tv_small_music_title, mContext.getResources().getString(R.string.no_musics));
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(mContext, Widget2x2Transparent.class)), views);
        } else if ("fenvaro.music.vinyl.action.skin".equals(action)) {

            // While MainActivity.instance is null, a tap opens WelcomeActivity instead.
            if (MainActivity.instance == null) {
                pendingIntent = PendingIntent.getActivity(mContext, 0,
                        new Intent(mContext, WelcomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            } else {
                pendingIntent = PendingIntent.getActivity(mContext, 0,
                        new Intent(mContext, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            }
            // Only the tap target of the whole layout changes here. It stays as chosen until the
            // next skin broadcast or onUpdate binds it again.
            views.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(mContext, Widget2x2Transparent.class)), views);
        } else {
            // Any other action, including the deleted and disabled broadcasts, goes to the base
            // dispatch, which is how onDisabled is reached.
            super.onReceive(mContext, intent);
        }
    }

    @Override
    public void onUpdate(Context mContext, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Reuses the views object if onReceive already created it, so the edits from that
        // broadcast are kept.
        if (views == null)
            views = new RemoteViews(mContext.getPackageName(), R.layout.widget_2x2);

        // The button follows isPlaying at this moment: icon 02 with PAUSE while playing, otherwise
        // icon 01 with PLAY, which also covers a missing player.
        if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
            views.setImageViewResource(R.id.btnPlay, R.drawable.widget_button02_selector);
            pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("fenvaro.mediaPlayer.vinyl.action.PAUSE"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
        } else {
            views.setImageViewResource(R.id.btnPlay, R.drawable.widget_button01_selector);
            pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("fenvaro.mediaPlayer.vinyl.action.PLAY"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
        }
        // PREVIOUS and NEXT get their click broadcasts only in onUpdate, never in an onReceive
        // branch.
        pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("fenvaro.mediaPlayer.vinyl.action.PREVIOUS"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnPrevious, pendingIntent);

        pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("fenvaro.mediaPlayer.vinyl.action.NEXT"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnNext, pendingIntent);

        // Picks the launch target the same way the skin branch does, reading MainActivity.instance
        // at the time of the update.
        if (MainActivity.instance == null) {
            pendingIntent = PendingIntent.getActivity(mContext, 0,
                    new Intent(mContext, WelcomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            pendingIntent = PendingIntent.getActivity(mContext, 0,
                    new Intent(mContext, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);
        // updateAppWidget replaces the whole view for the given ids, unlike the partial pushes in
        // onReceive.
        appWidgetManager.updateAppWidget(appWidgetIds, views);

    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // With no player nothing is saved, which keeps getCurrentPosition from being called on
        // null.
        if (CooApplication.mediaPlayer != null) {
            MusicPreference musicPref = new MusicPreference(context);
            // Stores CooApplication.currentPosition as it stands, then the player's current
            // playback position as the progress.
            musicPref.savePosition(CooApplication.currentPosition);
            musicPref.saveProgress(CooApplication.mediaPlayer.getCurrentPosition());
        }
    }
}
