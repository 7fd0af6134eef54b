package com.dravemex.dravemex;

import android.app.Activity;

public class AddAppUserSearchScActivity extends Activity {
}
