package fenvaro.media.music.coomusicplayer.util;

import java.io.File;

/**
 * File operations on the device's storage.
 */
public class FileUtil {

    /** Deletes the file at path; true when it is gone afterwards. */
    public boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        return file.isFile() && file.delete();
    }
}
