package com.dravemex.dravemex;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Map" tab of LoactionMapMainActivity: the route's last report, fetched as
 * LocationAddressActivity does, shown as a maps page for its position.
 */
public class MapActivity extends LocationAddressActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        trackKey = "gt2";
        webKey = "webt2";
        layoutId = R.layout.activity_map;
        super.onCreate(savedInstanceState);
    }

    @Override
    void showBusPosition(JSONObject c, String position) throws JSONException {
        TextView txtposition = (TextView) findViewById(R.id.txtMapPosition);
        if (position == null) {
            txtposition.setText("Route " + c.getString("routeid") + ": no position reported");
        } else {
            txtposition.setText("Route " + c.getString("routeid") + " at " + position);
            WebView webmap = (WebView) findViewById(R.id.webMap);
            // Keeps the maps page, which needs JavaScript, inside this tab.
            webmap.getSettings().setJavaScriptEnabled(true);
            webmap.setWebViewClient(new WebViewClient());
            webmap.loadUrl("https://maps.google.com/maps?q=" + position);
        }
    }
}
