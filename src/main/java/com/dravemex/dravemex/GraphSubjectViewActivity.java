package com.dravemex.dravemex;

import android.app.Activity;

public class GraphSubjectViewActivity extends Activity {
}
