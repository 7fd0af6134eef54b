package com.dravemex.dravemex;

import android.app.Activity;

public class ChangePasswordActivity extends Activity {
}
