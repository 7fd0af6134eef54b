package com.dravemex.dravemex;

import android.app.Activity;

public class QueryActivity extends Activity {
}
