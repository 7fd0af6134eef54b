package com.dravemex.dravemex;

import android.os.Bundle;

/**
 * The "Graph" tab of GraphMainActivity: the marks GraphSubjectViewActivity fetches and lists, drawn
 * as one bar a subject.
 */
public class GraphViewActivity extends GraphSubjectViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showBars = true;
        super.onCreate(savedInstanceState);
    }
}
