package com.dravemex.dravemex;

import android.os.Environment;

import java.io.File;

/** Returns a directory for the given album inside the public pictures directory. */
public final class SharePicDir extends SharePicStrorageDir {

    @Override
    public File getAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        return file;
    }

}
