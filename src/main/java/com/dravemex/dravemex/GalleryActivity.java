package com.dravemex.dravemex;

import android.app.Activity;

public class GalleryActivity extends Activity {
}
