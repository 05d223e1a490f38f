/*
 * Keeps every placed 4x1 widget in step with playback by mapping app broadcasts onto edits of its
 * RemoteViews. onReceive switches on the action and sets the play button's icon and click
 * broadcast, the title and art, the progress bar or the tap target, each pushed as a partial
 * update to all instances. onUpdate builds the whole widget, including title and art, from
 * CooApplication and sends a full update. An update broadcast only makes the buttons visible
 * before super.onReceive calls onUpdate on the same views object. onDisabled saves playback state
 * through MusicPreference once the last instance is removed.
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
 * Home-screen widget for the 4x1 transparent layout. It mirrors the 2x2 provider's broadcast
 * handling: onReceive pushes only its own edits to all instances as a partial update, and onUpdate
 * pushes the full widget. Play icon 02 pairs with a PAUSE click and icon 01 with a PLAY click.
 */
public class Widget4x1Transparent extends AppWidgetProvider {
    /**
     * Holder reused for each click action; a button keeps the PendingIntent it was bound with even
     * after this field is reassigned. Different actions under request code 0 still give distinct
     * PendingIntents, and FLAG_UPDATE_CURRENT reuses the one for a repeated action.
     */
    private PendingIntent pendingIntent;
    /**
     * Shared by onReceive and onUpdate, so the visibility edits from an update broadcast reach
     * onUpdate's full push.
     */
    private RemoteViews views;

    @Override
    public void onReceive(Context mContext, Intent intent) {
        AppWidgetManager awm = AppWidgetManager.getInstance(mContext);
        // Created on first use by either onReceive or onUpdate. A new provider object gets each
        // broadcast, so it holds only this broadcast's edits, pushed as a partial update.
        if (views == null)
            views = new RemoteViews(mContext.getPackageName(), R.layout.widget_four_transparent);

        String action = intent.getAction();
        if ("fenvaro.mediaPlayer.vinyl.action.PLAY_CHANGED".equals(action)) {
            // A null player or a duration that is not positive skips the update, so the division
            // never sees zero. For example, 30,000 ms into a 200,000 ms track gives 30,000 * 1000
            // / 200,000 = 150 out of 1000.
            if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.getDuration() > 0) {
                // long arithmetic keeps long tracks from overflowing the progress value
                views.setProgressBar(R.id.widget_musicProgress_small, 1000
                        , (int) ((long) CooApplication.mediaPlayer.getCurrentPosition() * 1000 / CooApplication.mediaPlayer.getDuration())
                        , false);
                // The ids of the ComponentName refresh every instance of this provider together.
                awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(mContext, Widget4x1Transparent.class)), views);
            }
        } else if ("fenvaro.mediaPlayer.vinyl.action.UPDATE_TITLE".equals(action)) {
            // A null track leaves text and art alone, while the button edits below still run.
            Music currentMusic = CooApplication.getCurrentMusic();
            if (currentMusic != null) {
                views.setTextViewText(R.id.widget_tv_small_music_title, currentMusic.getTitle() + " - " + currentMusic.getArtist());
                // The title goes out at once; the art chosen next is pushed along with the button
                // edits further down.
                awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(mContext, Widget4x1Transparent.class)), views);

                // A null reference or a cleared bitmap falls back to the bundled drawable.
                SoftReference<Bitmap> bm = AlbumPicUtil.getAlbumBitmap(currentMusic.getAlbumId());
                Bitmap pic = bm != null ? bm.get() : null;
                if (pic != null) {
                    views.setImageViewBitmap(R.id.widget_iv_album_pic, pic);
                } else {
                    views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.widget01_icon01);
                }
            }
            // Runs with or without a track, so this broadcast always leaves icon 02 with a PAUSE
            // click.
            pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("fenvaro.mediaPlayer.vinyl.action.PAUSE"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.widget_button02_selector);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(mContext, Widget4x1Transparent.class)), views);
        } else if ("fenvaro.mediaPlayer.vinyl.action.PAUSE_START".equals(action)) {
            // Gives the same button state as a title change, with text and art untouched.
            pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("fenvaro.mediaPlayer.vinyl.action.PAUSE"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.widget_button02_selector);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(mContext, Widget4x1Transparent.class)), views);
        } else if ("fenvaro.mediaPlayer.vinyl.action.STOP".equals(action)) {
            // STOP and PAUSE both leave icon 01 and a click that broadcasts PLAY.
            pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("fenvaro.mediaPlayer.vinyl.action.PLAY"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.widget_button01_selector);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(mContext, Widget4x1Transparent.class)), views);
        } else if ("fenvaro.mediaPlayer.vinyl.action.PAUSE".equals(action)) {
            pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("fenvaro.mediaPlayer.vinyl.action.PLAY"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
            views.setImageViewResource(R.id.btnPlay, R.drawable.widget_button01_selector);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(mContext, Widget4x1Transparent.class)), views);
        } else if ("fenvaro.mediaPlayer.vinyl.action.PLAY".equals(action)) {
            // If the service is not running, it is started with withPlay set to true, and this
            // branch makes no widget edit.
            if (MusicPlayService.instance == null) {
                Intent service = new Intent(mContext, MusicPlayService.class);
                service.putExtra("withPlay", true);
                mContext.startService(service);
            } else {
                // If the service is running, the button switches to icon 02 with a PAUSE click
                // straight away.
                pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("fenvaro.mediaPlayer.vinyl.action.PAUSE"),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
                views.setImageViewResource(R.id.btnPlay, R.drawable.widget_button02_selector);
                awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(mContext, Widget4x1Transparent.class)), views);
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // Unlike the 2x2 provider, this branch sets no title or art, because onUpdate sets
            // those itself.
            views.setViewVisibility(R.id.btnPrevious, View.VISIBLE);
            views.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            views.setViewVisibility(R.id.btnNext, View.VISIBLE);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(mContext, Widget4x1Transparent.class)), views);
            // When the intent carries ids, the base class calls onUpdate on this object, which
            // sends these edits together with the rest as a full update.
            super.onReceive(mContext, intent);

        } else if ("fenvaro.mediaPlayer.vinyl.action.NO_MUSIC".equals(action)) {
            // Shows the fallback art and the no-music text; the play button keeps its current
            // state.
            views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.widget01_icon01);
            views.setTextViewText(R.id.widget_tv_small_music_title, mContext.getResources().getString(R.string.no_musics));
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(mContext, Widget4x1Transparent.class)), views);
        } else if ("fenvaro.music.vinyl.action.skin".equals(action)) {

            // A null MainActivity.instance routes the tap to WelcomeActivity.
            if (MainActivity.instance == null) {
                pendingIntent = PendingIntent.getActivity(mContext, 0,
                        new Intent(mContext, WelcomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(mContext, 0,
                        new Intent(mContext, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            }
            // Only the layout's tap target changes; it holds until the next skin broadcast or
            // onUpdate.
            views.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);
            awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(mContext, Widget4x1Transparent.class)), views);
        } else {
            // Other actions, including the deleted and disabled broadcasts, use the base dispatch,
            // through which onDisabled is called.
            super.onReceive(mContext, intent);
        }
    }

    @Override
    public void onUpdate(Context mContext, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Reuses the views object from onReceive when there is one, keeping that broadcast's
        // edits.
        if (views == null)
            views = new RemoteViews(mContext.getPackageName(), R.layout.widget_four_transparent);

        // A null track leaves the title and art as they were in the views object.
        Music currentMusic = CooApplication.getCurrentMusic();
        if (currentMusic != null) {
            views.setTextViewText(R.id.widget_tv_small_music_title, currentMusic.getTitle() + " - " + currentMusic.getArtist());

            SoftReference<Bitmap> bm = AlbumPicUtil.getAlbumBitmap(currentMusic.getAlbumId());
            Bitmap pic = bm != null ? bm.get() : null;
            if (pic != null) {
                views.setImageViewBitmap(R.id.widget_iv_album_pic, pic);
            } else {
                views.setImageViewResource(R.id.widget_iv_album_pic, R.drawable.widget01_icon01);
            }
        }

        // isPlaying at this moment picks the button state: icon 02 with PAUSE, otherwise icon 01
        // with PLAY, including when there is no player.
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

        // PREVIOUS and NEXT are bound only here, never in onReceive.
        pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("fenvaro.mediaPlayer.vinyl.action.PREVIOUS"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnPrevious, pendingIntent);

        pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("fenvaro.mediaPlayer.vinyl.action.NEXT"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnNext, pendingIntent);

        // Reads MainActivity.instance at update time; a null value sends the tap to
        // WelcomeActivity.
        if (MainActivity.instance == null) {
            pendingIntent = PendingIntent.getActivity(mContext, 0,
                    new Intent(mContext, WelcomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(mContext, 0,
                    new Intent(mContext, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);
        // A full update replaces the whole view for these ids, unlike the partial pushes in
        // onReceive.
        appWidgetManager.updateAppWidget(appWidgetIds, views);

    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Without a player nothing is stored, which keeps getCurrentPosition from being called on
        // null.
        if (CooApplication.mediaPlayer != null) {
            MusicPreference musicPref = new MusicPreference(context);
            // Stores CooApplication.currentPosition unchanged, then the player's current playback
            // position as the progress.
            musicPref.savePosition(CooApplication.currentPosition);
            musicPref.saveProgress(CooApplication.mediaPlayer.getCurrentPosition());
        }
    }
}
