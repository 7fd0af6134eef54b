/*
 * Shows the school's shared pictures as a grid of image tiles and opens a picture when its tile is
 * tapped. onCreate posts a request for page 1 of the shared pictures. returnParsedJsonGallery
 * turns the reply into one picture address per entry and binds the grid to an adapter over those
 * addresses. It then starts one AsyncPicLoad per address. picImages is the state they share: each
 * loader writes its bitmap at its own index, and the adapter's getView reads the same index, so a
 * tile fills in once its picture arrives.
 */
package com.dravemex.dravemex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The school's shared pictures (first page of ViewSharedPicsActivity's list) as a grid of images; a
 * tap opens the picture as a row of ViewSharedPicsActivity does.
 */
public class GalleryActivity extends Activity {
    /**
     * Key of the array of picture entries in the server's JSON reply.
     */
    private static final String TAG_SHAREDPICS = "webviewsharedpics";
    String serverBaseUrl, myuserid, myusertype, mygrade, mysection, myschoolid, myscfolder;
    SessionsMgmt session;
    MyAdapterGL adapt;
    /**
     * Kept from the last reply; stays null until a reply parses.
     */
    JSONArray sharedpiclist = null;
    // The pictures loaded so far, at the positions of their addresses in the grid.
    Bitmap[] picImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        session = new SessionsMgmt(getApplicationContext());

        serverBaseUrl = session.pref.getString("baseurl", null);
        myschoolid = session.pref.getString("schoolid", null);
        myusertype = session.pref.getString("usertype", null);
        myuserid = session.pref.getString("userid", null);
        mygrade = session.pref.getString("stdgrade", null);
        mysection = session.pref.getString("stdsection", null);
        myscfolder = session.pref.getString("sfoldername", null);

        GridView gridGallery = (GridView) findViewById(R.id.gridGallery);
        gridGallery.setOnItemClickListener(viewPicListener);

        // Always asks for page 1 with the placeholder search text "NO SRCHTXT", so only the first
        // page is shown. Code 0 gives a Toast, 1 fills the grid, and any other code is ignored
        // without a message.
        new LoginActivity.AsyncPostClass(this, serverBaseUrl + "m/view_sharedpics.php") {
            @Override
            void onReply(int success, String result) {
                if (success == 0) {
                    Toast.makeText(GalleryActivity.this, "No pictures", Toast.LENGTH_SHORT).show();
                } else if (success == 1) {
                    returnParsedJsonGallery(result);
                }
            }
        }.execute("myuserid", myuserid, "myusertype", myusertype, "usergrade", mygrade, "usersection", mysection,
                "pageno", "1", "srchnotes", "NO SRCHTXT", "webschoolid", myschoolid, "webaction", "viewsharedpics");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter's item at a position is that picture's full address, which is all viewPicIntent
     * is given.
     */
    AdapterView.OnItemClickListener viewPicListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            startActivity(ViewSharedPicsActivity.viewPicIntent(adapt.getItem(position)));
        }
    };

    /** Shows a tile for each picture of the reply and loads each picture into its tile. */
    private void returnParsedJsonGallery(String result){
        List<String> picWebList = new ArrayList<String>();
        try {
            // A missing "webviewsharedpics" key or a malformed entry ends up in the catch below,
            // and the grid stays without an adapter.
            sharedpiclist = new JSONObject(result).getJSONArray(TAG_SHAREDPICS);
            for (int i = 0; i < sharedpiclist.length(); i++) {
                // The picture's address, built as ViewSharedPicsActivity builds it.
                picWebList.add(serverBaseUrl + "athuploads/" + myscfolder + "/GL/" + sharedpiclist.getJSONObject(i).getString("picname"));
            }
            // Sized to the address list, so tile i and picImages[i] stand for the same picture. It
            // must exist before setAdapter, because getView reads it as soon as the grid draws.
            picImages = new Bitmap[picWebList.size()];
            adapt = new MyAdapterGL(this, R.layout.inner_gallery_image, picWebList);
            GridView gridGallery = (GridView) findViewById(R.id.gridGallery);
            gridGallery.setAdapter(adapt);
            // Each loader carries its index, so results may arrive in any order. With three
            // pictures, the second may land first and fill only tile 1.
            for (int i = 0; i < picWebList.size(); i++) {
                new AsyncPicLoad(i).execute(picWebList.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each address to one tile but draws from picImages, not from the address itself.
     */
    private class MyAdapterGL extends ArrayAdapter<String> {
        Context context;

        public MyAdapterGL(Context context, int layoutResourceId, List<String> objects) {
            super(context, layoutResourceId, objects);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a tile only when the grid has none to recycle, so scrolled-away tiles are
            // reused.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The inflated layout's root is used directly as the ImageView below.
                convertView = inflater.inflate(R.layout.inner_gallery_image, parent, false);
            }
            // A picture not loaded yet leaves the tile empty.
            ((ImageView) convertView).setImageBitmap(picImages[position]);
            return convertView;
        }
    }

    /** Loads one picture's bytes and shows it in the tile at its position. */
    private class AsyncPicLoad extends AsyncTask<String, Void, Bitmap> {
        /**
         * Index into picImages and into the grid where this picture belongs.
         */
        int picpos;

        AsyncPicLoad(int position) {
            picpos = position;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // On an IOException the method returns null, and the tile stays empty.
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(params[0]).openConnection();
                InputStream inputStream = httpURLConnection.getInputStream();
                // BitmapFactory also returns null for bytes it cannot decode, which likewise
                // leaves the tile empty.
                Bitmap picture = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                httpURLConnection.disconnect();
                return picture;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap picture) {
            // Stores the result (null included) and has the grid redraw, so getView picks up the
            // new bitmap for this position.
            picImages[picpos] = picture;
            adapt.notifyDataSetChanged();
        }
    }
}
