package com.dravemex.dravemex;

import android.app.Activity;

public class SchoolMainActivity extends Activity {
}
