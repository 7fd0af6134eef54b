package com.dravemex.dravemex;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Location" tab of LoactionMapMainActivity: a bus route's last report. MapActivity fetches the
 * report here too and shows its position on a map.
 */
public class LocationAddressActivity extends Activity {

    String serverBaseUrl, webschoolid, myuserid, exTrackID, exWebID;
    SessionsMgmt session;
    // The map tab is given the same values under its own keys and has its own layout.
    String trackKey = "gt", webKey = "webt";
    int layoutId = R.layout.activity_location_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        session = new SessionsMgmt(getApplicationContext());
        serverBaseUrl = session.pref.getString("baseurl", null);
        webschoolid = session.pref.getString("schoolid", null);
        myuserid = session.pref.getString("userid", null);

        Bundle extras = getIntent().getExtras();
        exTrackID = extras.getString(trackKey);
        exWebID = extras.getString(webKey);

        new LoginActivity.AsyncPostClass(this, serverBaseUrl + "m/view_busposition.php") {
            @Override
            void onReply(int success, String result) {
                if (success == 0) {
                    Toast.makeText(LocationAddressActivity.this, "No data found.", Toast.LENGTH_SHORT).show();
                } else if (success == 1) {
                    returnParsedJsonBusPosition(result);
                }
            }
        }.execute("webschoolid", webschoolid, "myuserid", myuserid, "routeid", exTrackID, "unqid", exWebID,
                "webaction", "viewbusposition");
    }

    private void returnParsedJsonBusPosition(String result){
        try {
            JSONObject c = new JSONObject(result).getJSONArray("webbusposition").getJSONObject(0);
            String weblat = c.getString("buslat");
            String weblong = c.getString("buslong");
            // A position of exactly 0, 0 means the bus has not reported one.
            if (Double.valueOf(weblat) != 0.0d && Double.valueOf(weblong) != 0.0d) {
                showBusPosition(c, weblat + "," + weblong);
            } else {
                showBusPosition(c, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Shows the report; position is "lat,long", or null when the bus has reported none. */
    void showBusPosition(JSONObject c, String position) throws JSONException {
        ((TextView) findViewById(R.id.txtLocRoute)).setText("Route " + c.getString("routeid"));
        ((TextView) findViewById(R.id.txtLocTransporter)).setText("Contact " + c.getString("transportername") + " " + c.getString("contactno"));
        ((TextView) findViewById(R.id.txtLocStatus)).setText("Status " + c.getString("status"));
        ((TextView) findViewById(R.id.txtLocTime)).setText("Updated at " + c.getString("updatedat"));
        ((TextView) findViewById(R.id.txtLocPosition)).setText(position == null ? "No position reported" : "Position " + position);
    }
}
