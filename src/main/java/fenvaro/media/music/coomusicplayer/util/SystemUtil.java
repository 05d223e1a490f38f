package fenvaro.media.music.coomusicplayer.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import fenvaro.media.music.coomusicplayer.CooApplication;
import fenvaro.media.music.coomusicplayer.entity.Eq;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen values, the app's folders and small helpers for windows and dialogs.
 */
public class SystemUtil {
    /** Height of the status bar in pixels; CooApplication fills it from the resources. */
    public static int statusBarHeight;
    public static int SCREEN_WIDTH;
    public static float SCREEN_DENSITY;

    /** False while ScreenLockActivity is shown, so the service does not open it twice. */
    public static boolean LockActFinished = true;

    private static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CooMusic/";
    /** Folder the lyric files (.lrc) are kept in. */
    public static String BASE_LYRIC_PATH = BASE_PATH + "Lyric/";
    /** Folder the recordings are saved in; file names are appended to it. */
    public static String RECORD_FILEDIR = BASE_PATH + "Record/";

    /**
     * Lets an AlertDialog button keep the dialog open: with close false the dialog is marked as
     * not showing, so the dismiss that follows the button's click does nothing; with close true
     * it is marked as showing again, so dismiss() closes it. Dialogs without the field are left
     * as they are.
     */
    public static void reflectField(DialogInterface dialog, boolean close) {
        if (!(dialog instanceof Dialog)) {
            return;
        }
        try {
            Field field = Dialog.class.getDeclaredField("mShowing");
            field.setAccessible(true);
            field.setBoolean(dialog, close);
        } catch (Exception e) {
            // Field missing or not accessible on this platform: the dialog closes as usual.
        }
    }

    /** Dims the whole window of the activity: 1 is normal, 0.5 half dark. */
    public static void setBgAlpha(Activity activity, float alpha) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    /**
     * From Android 4.4 lets the screen draw under a translucent status bar; the screens then size
     * their statusBar spacer to statusBarHeight.
     */
    public static void initSystemBar(Activity activity) {
        if (activity == null) {
            return;
        }
        if (statusBarHeight <= 0) {
            CooApplication.initScreen(activity.getResources());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** The line under the scan button: when the last scan was, given its time in milliseconds. */
    public static String getScanInfo(long scanTime) {
        if (scanTime <= 0) {
            return "Not scanned yet";
        }
        return "Last scan: " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(scanTime));
    }

    /**
     * One Eq per preset name, in order; the picture of a preset is the asset
     * "eq/&lt;name in lower case, spaces as _&gt;.png".
     */
    public static List<Eq> getEqList(String[] names) {
        List<Eq> eqs = new ArrayList<Eq>();
        if (names != null) {
            for (String name : names) {
                Eq eq = new Eq();
                eq.setTitle(name);
                eq.setImageRes("eq/" + name.toLowerCase(Locale.US).replace(' ', '_') + ".png");
                eqs.add(eq);
            }
        }
        return eqs;
    }
}
