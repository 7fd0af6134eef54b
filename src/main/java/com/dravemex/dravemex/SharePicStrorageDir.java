package com.dravemex.dravemex;

import java.io.File;

// Class for directory for storing the user's share pictures
abstract class SharePicStrorageDir {
    public abstract File getAlbumStorageDir(String albumName);
}
