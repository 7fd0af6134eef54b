package com.dravemex.dravemex;

import android.app.Activity;

public class TeacherAttendanceStatusActivity extends Activity {
}
