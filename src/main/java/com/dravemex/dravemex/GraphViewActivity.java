package com.dravemex.dravemex;

import android.app.Activity;

public class GraphViewActivity extends Activity {
}
