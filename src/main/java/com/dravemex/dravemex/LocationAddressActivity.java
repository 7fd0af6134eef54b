package com.dravemex.dravemex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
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

        AsyncDataViewClass asyncRequestView = new AsyncDataViewClass(this);
        asyncRequestView.execute(webschoolid, myuserid, exTrackID, exWebID, "viewbusposition");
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

    private class AsyncDataViewClass extends AsyncTask<String, Void, String> {
        ProgressDialog loading;
        Context context;

        AsyncDataViewClass(Context ctx) {
            context = ctx;
        }

        @Override
        protected String doInBackground(String... params) {
            return LoginActivity.postForm(serverBaseUrl + "m/view_busposition.php", "webschoolid", params[0],
                    "myuserid", params[1], "routeid", params[2], "unqid", params[3], "webaction", params[4]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = ProgressDialog.show(LocationAddressActivity.this, "Please Wait...", null, true, true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("Resulted Value: " + result);
            if (!result.equals("")) {
                int jsonResult = AppUsersActivity.returnParsedJsonObject(result);
                if (jsonResult == 0) {
                    Toast.makeText(LocationAddressActivity.this, "No data found.", Toast.LENGTH_SHORT).show();
                } else if (jsonResult == 1) {
                    returnParsedJsonBusPosition(result);
                }
            } else {
                Toast.makeText(LocationAddressActivity.this, "Server connection failed", Toast.LENGTH_LONG).show();
            }
            loading.dismiss();
        }
    }
}
