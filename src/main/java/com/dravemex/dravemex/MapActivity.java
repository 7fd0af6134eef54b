package com.dravemex.dravemex;

import android.app.Activity;

public class MapActivity extends Activity {
}
