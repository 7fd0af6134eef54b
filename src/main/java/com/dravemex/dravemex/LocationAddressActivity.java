package com.dravemex.dravemex;

import android.app.Activity;

public class LocationAddressActivity extends Activity {
}
