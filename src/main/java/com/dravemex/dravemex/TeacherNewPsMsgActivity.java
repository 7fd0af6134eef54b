package com.dravemex.dravemex;

import android.app.Activity;

public class TeacherNewPsMsgActivity extends Activity {
}
