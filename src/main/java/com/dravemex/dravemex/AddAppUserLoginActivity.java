package com.dravemex.dravemex;

import android.app.Activity;

public class AddAppUserLoginActivity extends Activity {
}
