/*
 * Drives a 4x1 home-screen widget from playback broadcasts. Each broadcast action maps to a few
 * edits on a cached RemoteViews: the progress bar, the "title - artist" text, the album art, the
 * background, or the play button's image and the action it broadcasts when tapped. onUpdate
 * rebuilds the whole widget from state shared through static fields: CooApplication's player and
 * current music, MainActivity's blur bitmap and instance, and MusicPlayService.instance.
 * onDisabled saves the playback place to MusicPreference when a player exists.
 */
package fenvaro.media.music.coomusicplayer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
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
 * One RemoteViews is cached per provider instance, and a new instance gets each broadcast. Each
 * action pushes only its own edits to all widgets of this provider as a partial update; onUpdate
 * pushes the full widget.
 */
public class Widget4x1White extends AppWidgetProvider {

    /**
     * Reassigned before every click binding and handed to views straight away, so it only ever
     * holds the most recently built PendingIntent.
     */
    private PendingIntent pendingIntent;
    /**
     * Each setter call adds an action to this object, so every later push from the same instance
     * also carries the edits made earlier on it.
     */
    private RemoteViews views;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch below uses this manager to look up the ids of every widget of this provider.
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        // Created lazily because onReceive can run on an instance before onUpdate does; onUpdate
        // repeats the same check.
        if (views == null) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_four_white);
        }
        final String action = intent.getAction();
        if ("fenvaro.mediaPlayer.vinyl.action.PLAY_CHANGED".equals(action)) {
            // The duration check keeps the division below from dividing by zero; with no player,
            // or a zero duration, nothing is pushed.
            if (CooApplication.mediaPlayer != null
                    && CooApplication.mediaPlayer.getDuration() > 0) {
                // Scales the position to 0..1000, e.g. 90000 of 240000 ms gives 1000L*90000/240000
                // = 375. The long literal keeps the product from overflowing an int once the
                // position passes about 2,147,483 ms.
                views.setProgressBar(
                        R.id.widget_musicProgress_small,
                        1000,
                        (int) (1000L * CooApplication.mediaPlayer
                                .getCurrentPosition()
                                / CooApplication.mediaPlayer
                                .getDuration()), false);
                awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context,
                        Widget4x1White.class)), views);
            }
        } else if ("fenvaro.mediaPlayer.vinyl.action.UPDATE_TITLE".equals(action)) {
            // When there is no current music, the title and art are left as they were, but the
            // button below is still switched.
            Music m = CooApplication.getCurrentMusic();
            if (m != null) {
                views.setTextViewText(R.id.widget_tv_small_music_title,
                        m.getTitle() + " - " + m.getArtist());
                awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context,
                        Widget4x1White.class)), views);
                // The album image set below reaches the screen only through the update after the
                // play button is set.
                SoftReference<Bitmap> bm = AlbumPicUtil.getAlbumBitmap(m.getAlbumId());
                // A null reference and a reference already cleared by the collector both end in
                // the default icon.
                Bitmap pic = bm != null ? bm.get() : null;
                if (pic != null) {
                    views.setImageViewBitmap(R.id.widget_iv_album_pic, pic);
                } else {
                    views.setImageViewResource(R.id.widget_iv_album_pic,
                            R.drawable.widget01_icon01);
                }
            }
            // Uses the same pairing as onUpdate while the player is playing:
            // widget_button02_selector shown, and a tap broadcasts PAUSE.
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                    "fenvaro.mediaPlayer.vinyl.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay,
                    R.drawable.widget_button02_selector);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context,
                    Widget4x1White.class)), views);
        } else if ("fenvaro.mediaPlayer.vinyl.action.PAUSE_START".equals(action)) {
            // Same pairing as the playing state in onUpdate: a tap broadcasts PAUSE.
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                    "fenvaro.mediaPlayer.vinyl.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay,
                    R.drawable.widget_button02_selector);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context,
                    Widget4x1White.class)), views);
        } else if ("fenvaro.mediaPlayer.vinyl.action.STOP".equals(action)) {
            // Uses the pairing onUpdate uses when not playing: widget_button01_selector shown, and
            // a tap broadcasts PLAY.
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                    "fenvaro.mediaPlayer.vinyl.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay,
                    R.drawable.widget_button01_selector);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context,
                    Widget4x1White.class)), views);
        } else if ("fenvaro.mediaPlayer.vinyl.action.PAUSE".equals(action)) {
            // Handled exactly like STOP.
            pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                    "fenvaro.mediaPlayer.vinyl.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay,
                    R.drawable.widget_button01_selector);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context,
                    Widget4x1White.class)), views);
        } else if ("fenvaro.mediaPlayer.vinyl.action.PLAY".equals(action)) {
            // With no service running, the service is started with the extra withPlay=true and the
            // button is left unchanged. Otherwise the button switches to the playing pairing at
            // once.
            if (MusicPlayService.instance == null) {
                final Intent service = new Intent(context, MusicPlayService.class);
                service.putExtra("withPlay", true);
                context.startService(service);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                        "fenvaro.mediaPlayer.vinyl.action.PAUSE"), PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
                views.setImageViewResource(R.id.btnPlay,
                        R.drawable.widget_button02_selector);
                awm.partiallyUpdateAppWidget(
                        awm.getAppWidgetIds(new ComponentName(context, Widget4x1White.class)),
                        views);
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // The three buttons are made visible first. super.onReceive then hands this action to
            // onUpdate, which pushes the full layout.
            views.setViewVisibility(R.id.btnPrevious, View.VISIBLE);
            views.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            views.setViewVisibility(R.id.btnNext, View.VISIBLE);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context,
                    Widget4x1White.class)), views);
            super.onReceive(context, intent);
        } else if ("fenvaro.mediaPlayer.vinyl.action.NO_MUSIC".equals(action)) {
            // Resets the art to the default icon and shows the no_musics string in place of the
            // title.
            views.setImageViewResource(R.id.widget_iv_album_pic,
                    R.drawable.widget01_icon01);
            views.setTextViewText(R.id.widget_tv_small_music_title, context
                    .getResources().getString(R.string.no_musics));
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context,
                    Widget4x1White.class)), views);
        }  else if ("fenvaro.music.vinyl.action.skin".equals(action)) {
            // The background changes only when a blur bitmap exists, but the push happens either
            // way.
            if (MainActivity.mBlurBitmap != null) {
                views.setImageViewBitmap(R.id.widgetBg,MainActivity.mBlurBitmap);
            }
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(context,
                    Widget4x1White.class)), views);
        }
        else if ("fenvaro.music.vinyl.action.skin".equals(action)) {
            // launch activity
            if (MainActivity.instance == null) {
                pendingIntent = PendingIntent.getActivity(context, 0,
                        new Intent(context, WelcomeActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } else if (MainActivity.instance != null){
                pendingIntent = PendingIntent.getActivity(context, 0,
                        new Intent(context, MainActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            views.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);

        } else {
            // Any other action goes to AppWidgetProvider's own dispatch, which calls the matching
            // lifecycle method.
            super.onReceive(context, intent);
        }
    }

    /**
     * Sets every part of the widget in one pass, then replaces the layout of each given id. Both
     * branches of the play state rebind the button, so a stale binding left by onReceive does not
     * survive.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        if (views == null) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_four_white);
        }
        Music m = CooApplication.getCurrentMusic();
        if (m != null) {
            views.setTextViewText(R.id.widget_tv_small_music_title,
                    m.getTitle() + " - " + m.getArtist());
            SoftReference<Bitmap> bm = AlbumPicUtil.getAlbumBitmap(m.getAlbumId());
            Bitmap pic = bm != null ? bm.get() : null;
            if (pic != null) {
                views.setImageViewBitmap(R.id.widget_iv_album_pic,
                        pic);
            } else {
                views.setImageViewResource(R.id.widget_iv_album_pic,
                        R.drawable.widget01_icon01);
            }
        }
        // Same optional background as the skin action in onReceive.
        if (MainActivity.mBlurBitmap != null) {
            views.setImageViewBitmap(R.id.widgetBg,MainActivity.mBlurBitmap);
        }
        // The button's image and tap action follow the player's isPlaying result; a null player
        // counts as not playing.
        if (CooApplication.mediaPlayer != null
                && CooApplication.mediaPlayer.isPlaying()) {
            views.setImageViewResource(R.id.btnPlay,
                    R.drawable.widget_button02_selector);
            pendingIntent = PendingIntent
                    .getBroadcast(
                            context,
                            0,
                            new Intent(
                                    "fenvaro.mediaPlayer.vinyl.action.PAUSE"),
                            PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
        } else {
            views.setImageViewResource(R.id.btnPlay,
                    R.drawable.widget_button01_selector);
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent("fenvaro.mediaPlayer.vinyl.action.PLAY"), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
        }
        // All broadcasts here use request code 0, but their actions differ, so each gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT reuses a matching one instead of creating another.
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                "fenvaro.mediaPlayer.vinyl.action.PREVIOUS"), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnPrevious, pendingIntent);
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                "fenvaro.mediaPlayer.vinyl.action.NEXT"), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnNext, pendingIntent);

        // Logs at error level, under the tag "4x1 white", whether MainActivity.instance is set.
        Log.e("4x1 white",MainActivity.instance == null ? "null" : "not null");
        // launch activity
        if (MainActivity.instance == null) {
            pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, WelcomeActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, MainActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);

        // Unlike the partial updates in onReceive, this replaces the whole layout of each given id
        // with the accumulated views.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * Runs when the last widget of this provider is removed.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // With no player, nothing is saved.
        if (CooApplication.mediaPlayer != null) {
            MusicPreference musicPref = new MusicPreference(context);
            // The application's currentPosition and the player's position in milliseconds are
            // stored as two separate preferences.
            musicPref.savePosition(CooApplication.currentPosition);
            musicPref.saveProgress(CooApplication.mediaPlayer.getCurrentPosition());
        }
    }
}
