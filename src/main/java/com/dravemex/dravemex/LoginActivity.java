package com.dravemex.dravemex;

import android.app.Activity;

public class LoginActivity extends Activity {
}
