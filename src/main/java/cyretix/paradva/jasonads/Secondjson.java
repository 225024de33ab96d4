/*
 * Shows five apps, each with a thumbnail, a title and a rating label, and opens the store page of
 * the app whose label is tapped. onCreate reads three stored lists through ActivityHelper; if each
 * holds exactly five entries it fills the views from them, otherwise it runs LoadTopAppsTask. That
 * task downloads JSON from Firstjson.jsonUrl on a background thread, keeps the first five entries
 * of its "wallpapers" array, then on the main thread appends them to the lists, saves the lists
 * and fills the same views. Index i in each list, view i on screen and label id imageView_(i+1)
 * all describe the same entry.
 */
package cyretix.paradva.jasonads;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Secondjson extends AppCompatActivity implements View.OnClickListener {

    /**
     * The three lists are parallel: position i in appNames, appUrls and packageNames belongs to
     * the same app and is shown in the i-th set of views. onCreate replaces these initial empty
     * lists with whatever ActivityHelper.getList returns.
     */
    ArrayList<String> appNames = new ArrayList<>();
    ArrayList<String> appUrls = new ArrayList<>();
    ArrayList<String> packageNames = new ArrayList<>();
    /**
     * Filled by bindViews; they stay null until it runs, so it must run before any code below
     * touches them.
     */
    ImageView firstThumbnail, secondThumbnail, thirdThumbnail, fourthThumbnail, fifthThumbnail;
    TextView firstTitle, secondTitle, thirdTitle, fourthTitle, fifthTitle;
    TextView firstRating, secondRating, thirdRating, fourthRating, fifthRating;
    /**
     * Written on the background thread by fetchTopApps, first holding the whole response and then
     * each array entry in turn, so after a full loop it holds the fifth entry rather than the
     * response.
     */
    JSONObject jsonResponse;
    JSONArray wallpapers;
    /**
     * Built in fetchTopApps on the background thread and read in showTopApps on the main thread;
     * each map carries the keys "appname", "downloads" and "orig_url".
     */
    ArrayList<HashMap<String, String>> topApps;
    /**
     * Created in onCreate before any list is read, and used again by showTopApps to save the
     * fetched lists under the same three keys.
     */
    ActivityHelper activityHelper;

    /**
     * Looks up the fifteen views of activity_secondjson, so it only works after setContentView.
     * The TextViews with ids imageView_1 to imageView_5 are the rating labels and also the click
     * targets that onClick matches on.
     */
    private void bindViews() {
        firstThumbnail = (ImageView) findViewById(R.id.thumbnail_1);
        secondThumbnail = (ImageView) findViewById(R.id.thumbnail_2);
        thirdThumbnail = (ImageView) findViewById(R.id.thumbnail_3);
        fourthThumbnail = (ImageView) findViewById(R.id.thumbnail_4);
        fifthThumbnail = (ImageView) findViewById(R.id.thumbnail_5);

        firstRating = (TextView) findViewById(R.id.imageView_1);
        secondRating = (TextView) findViewById(R.id.imageView_2);
        thirdRating = (TextView) findViewById(R.id.imageView_3);
        fourthRating = (TextView) findViewById(R.id.imageView_4);
        fifthRating = (TextView) findViewById(R.id.imageView_5);


        firstTitle = (TextView) findViewById(R.id.canaroTextView_1);
        secondTitle = (TextView) findViewById(R.id.canaroTextView_2);
        thirdTitle = (TextView) findViewById(R.id.canaroTextView_3);
        fourthTitle = (TextView) findViewById(R.id.canaroTextView_4);
        fifthTitle = (TextView) findViewById(R.id.canaroTextView_5);

    }

 /* Method to find if package Installed or not*/
    public boolean isPackageInstalled(String packageName) {
        // Returns false for a null name, and true without asking the system when the name equals
        // Firstjson.appPackageName. Any other name is looked up with
        // PackageManager.getPackageInfo: it is true if that call returns and false if it throws
        // NameNotFoundException.
        boolean found;
        if (packageName != null) {
            if (packageName.equals(Firstjson.appPackageName))
                found = true;
            else {
                PackageManager pm = getPackageManager();
                try {
                    pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    found = true;
                } catch (PackageManager.NameNotFoundException e) {
                    found = false;

                }
            }

        } else
            found = false;
        return found;

    }

    @Override
    public void onClick(View v) {
        int id;
        id = v.getId();
        if (id == R.id.imageView_1)
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNames.get(0))));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageNames.get(0))));
            }
        else if (id == R.id.imageView_2)
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNames.get(1))));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageNames.get(1))));
            }
        else if (id == R.id.imageView_3)
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNames.get(2))));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageNames.get(2))));
            }
        else if (id == R.id.imageView_4)
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNames.get(3))));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageNames.get(3))));
            }
        else if (id == R.id.imageView_5)
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNames.get(4))));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageNames.get(4))));
            }

    }

    /**
     * setContentView must come before bindViews, and bindViews before the lists are used to fill
     * the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondjson);
        activityHelper = new ActivityHelper(this);
        bindViews();
        appNames = activityHelper.getList("top5appname");
        appUrls = activityHelper.getList("top5url");
        // The cached path is taken only when all three lists have exactly five entries; a list of
        // four or six entries, or an empty one, falls through to the network task instead.
        packageNames = activityHelper.getList("top5packagename");
        //check if exists

        if ((appNames.size() == 5) && (appUrls.size() == 5) && (packageNames.size() == 5)) {
            // Each thumbnail is first requested with NetworkPolicy.OFFLINE. Only when that request
            // calls onError() is a second request made for the same URL without it, with
            // R.drawable.ldng as its placeholder. If the second request also calls onError(), the
            // failure is only logged.
            Picasso.with(this).load(appUrls.get(0)).networkPolicy(NetworkPolicy.OFFLINE).into(firstThumbnail, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Picasso.with(Secondjson.this)
                            .load(appUrls.get(0))
                            .placeholder(R.drawable.ldng)
                            .into(firstThumbnail, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    Log.v("Picasso", "Could not fetch image");
                                }
                            });
                }
            });
            Picasso.with(this).load(appUrls.get(1)).networkPolicy(NetworkPolicy.OFFLINE).into(secondThumbnail, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Picasso.with(Secondjson.this)
                            .load(appUrls.get(1))
                            .placeholder(R.drawable.ldng)
                            .into(secondThumbnail, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    Log.v("Picasso", "Could not fetch image");
                                }
                            });
                }
            });
            Picasso.with(this).load(appUrls.get(2)).networkPolicy(NetworkPolicy.OFFLINE).into(thirdThumbnail, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Picasso.with(Secondjson.this)
                            .load(appUrls.get(2))
                            .placeholder(R.drawable.ldng)
                            .into(thirdThumbnail, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    Log.v("Picasso", "Could not fetch image");
                                }
                            });
                }
            });
            Picasso.with(this).load(appUrls.get(3)).networkPolicy(NetworkPolicy.OFFLINE).into(fourthThumbnail, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Picasso.with(Secondjson.this)
                            .load(appUrls.get(3))
                            .placeholder(R.drawable.ldng)
                            .into(fourthThumbnail, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    Log.v("Picasso", "Could not fetch image");
                                }
                            });
                }
            });
            Picasso.with(this).load(appUrls.get(4)).networkPolicy(NetworkPolicy.OFFLINE).into(fifthThumbnail, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Picasso.with(Secondjson.this)
                            .load(appUrls.get(4))
                            .placeholder(R.drawable.ldng)
                            .into(fifthThumbnail, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    Log.v("Picasso", "Could not fetch image");
                                }
                            });
                }
            });
            // Titles come straight from appNames, by the same index as the thumbnail above each
            // one.
            firstTitle.setText(appNames.get(0));
            secondTitle.setText(appNames.get(1));
            thirdTitle.setText(appNames.get(2));
            fourthTitle.setText(appNames.get(3));
            fifthTitle.setText(appNames.get(4));
            // The label text depends on isPackageInstalled: "Rate 5" plus the suffix when the
            // package is found, "Install & Rate 5" plus the same suffix when it is not.
            if (isPackageInstalled(packageNames.get(0)))
                firstRating.setText("Rate 5"+"\u2606");
            else
                firstRating.setText("Install & Rate 5"+"\u2606");
            if (isPackageInstalled(packageNames.get(1)))
                secondRating.setText("Rate 5"+"\u2606");
            else
                secondRating.setText("Install & Rate 5"+"\u2606");
            if (isPackageInstalled(packageNames.get(2)))
                thirdRating.setText("Rate 5"+"\u2606");
            else
                thirdRating.setText("Install & Rate 5"+"\u2606");
            if (isPackageInstalled(packageNames.get(3)))
                fourthRating.setText("Rate 5"+"\u2606");
            else
                fourthRating.setText("Install & Rate 5"+"\u2606");
            if (isPackageInstalled(packageNames.get(4)))
                fifthRating.setText("Rate 5"+"\u2606");
            else
                fifthRating.setText("Install & Rate 5"+"\u2606");

            // Here this is the activity, so taps on the cached path are handled by
            // Secondjson.onClick.
            firstRating.setOnClickListener(this);
            secondRating.setOnClickListener(this);
            thirdRating.setOnClickListener(this);
            fourthRating.setOnClickListener(this);
            fifthRating.setOnClickListener(this);

        } else
            //if it does not exist, only then make the api call
            new LoadTopAppsTask().execute();

    }

    /**
     * Fetches the five entries off the main thread and then fills the views on it. It also
     * implements OnClickListener so that it can serve as the listener for the rating labels it
     * fills.
     */
    private class LoadTopAppsTask extends AsyncTask<Void, Void, Void> implements View.OnClickListener {

        /**
         * Called from doInBackground, so it must not touch views. It starts topApps empty, so a
         * null response leaves it empty and showTopApps shows the warning dialog.
         */
        protected Void fetchTopApps(Void... params) {
            topApps = new ArrayList<HashMap<String, String>>();

            JsonFetcher jsonFetcher = new JsonFetcher();
            // Getting JSON from URL
            jsonResponse = jsonFetcher.fetchJson(Firstjson.jsonUrl, null);
            // fetchJson is called with Firstjson.jsonUrl and a null second argument; only a
            // non-null result is parsed.
            if (jsonResponse != null) {
                try {
                    // The loop reads fixed indices 0 to 4. If the array has only three entries,
                    // getJSONObject(3) throws JSONException, the catch below ends the loop,
                    // topApps keeps three maps, and showTopApps takes its dialog path because the
                    // size is not 5.
                    wallpapers = jsonResponse.getJSONArray("wallpapers");

                    // looping through the first five entries
                    for (int i = 0; i <= 4; i++) {
                        // A new map per entry is needed because topApps keeps a reference to each
                        // map; reusing one map would make all five entries the same.
                        HashMap<String, String> map = new HashMap<String, String>();
                        jsonResponse = wallpapers.getJSONObject(i);

                        map.put("appname", jsonResponse.getString("appname"));
                        map.put("downloads", jsonResponse.getString("downloads"));
                        map.put("orig_url", jsonResponse.getString("orig_url"));
                        topApps.add(map);

                    }

                } catch (JSONException e) {
                    // A missing key or short array ends parsing here, and topApps keeps the
                    // entries already added before the failure.
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }

            }

            // The Void result carries nothing; showTopApps reads topApps directly.
            return null;
        }

        /**
         * Runs on the main thread from onPostExecute, and its parameter is not used. With exactly
         * five parsed maps it fills the lists, saves them and fills the views; with any other
         * count it shows a dialog that closes the activity.
         */
        protected void showTopApps(Void voids) {
            HashMap<String, String> map = new HashMap<String, String>();
            // Logs the parsed list and its size at error level on every run, whether or not the
            // fetch succeeded.
            Log.e("arraylist", topApps.toString() + ":" + topApps.size());
            // Five is the only count accepted, the same count onCreate requires before it uses the
            // stored lists.
            if (topApps.size() == 5) {
                for (int i = 0; i <= 4; i++) {
                    map = topApps.get(i);

                    appNames.add(map.get("appname"));
                    appUrls.add(map.get("orig_url"));
                    // The package list is filled from each entry's "downloads" value, and those
                    // values are what isPackageInstalled checks and what onClick puts into the
                    // store URIs.
                    packageNames.add(map.get("downloads"));

                }

                // These keys match the ones onCreate reads, so after a save that leaves five
                // entries in each list, the next onCreate takes the cached path and skips the
                // fetch.
                activityHelper.saveList("top5appname", appNames);
                activityHelper.saveList("top5url", appUrls);
                activityHelper.saveList("top5packagename", packageNames);

                // Each image is loaded with a single request, without the NetworkPolicy.OFFLINE attempt and
                // retry used in onCreate.
                Picasso.with(Secondjson.this).load(appUrls.get(0)).into(firstThumbnail);
                Picasso.with(Secondjson.this).load(appUrls.get(1)).into(secondThumbnail);
                Picasso.with(Secondjson.this).load(appUrls.get(2)).into(thirdThumbnail);
                Picasso.with(Secondjson.this).load(appUrls.get(3)).into(fourthThumbnail);
                Picasso.with(Secondjson.this).load(appUrls.get(4)).into(fifthThumbnail);
                firstTitle.setText(appNames.get(0));
                secondTitle.setText(appNames.get(1));
                thirdTitle.setText(appNames.get(2));
                fourthTitle.setText(appNames.get(3));
                fifthTitle.setText(appNames.get(4));
                if (isPackageInstalled(packageNames.get(0)))
                    firstRating.setText("Rate 5"+"\u2606");
                else
                    firstRating.setText("Install & Rate 5"+"\u2606");
                if (isPackageInstalled(packageNames.get(1)))
                    secondRating.setText("Rate 5"+"\u2606");
                else
                    secondRating.setText("Install & Rate 5"+"\u2606");
                if (isPackageInstalled(packageNames.get(2)))
                    thirdRating.setText("Rate 5"+"\u2606");
                else
                    thirdRating.setText("Install & Rate 5"+"\u2606");
                if (isPackageInstalled(packageNames.get(3)))
                    fourthRating.setText("Rate 5"+"\u2606");
                else
                    fourthRating.setText("Install & Rate 5"+"\u2606");
                if (isPackageInstalled(packageNames.get(4)))
                    fifthRating.setText("Rate 5"+"\u2606");
                else
                    fifthRating.setText("Install & Rate 5"+"\u2606");


                // Inside the task this is the LoadTopAppsTask instance, so taps on this path go to
                // the task's onClick, which does the same lookup as the activity's.
                firstRating.setOnClickListener(this);
                secondRating.setOnClickListener(this);
                thirdRating.setOnClickListener(this);
                fourthRating.setOnClickListener(this);
                fifthRating.setOnClickListener(this);

            } else {

                // Shown when fewer or more than five entries were parsed, including when the
                // response was null.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Secondjson.this);
                alertBuilder.setTitle("Warning");
                alertBuilder.setMessage("First Start your Internet Connection");
                alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Dismissing and then calling finish closes the dialog and leaves this
                        // screen, so the user never sees the empty views.
                        dialog.dismiss();
                        finish();
                    }
                });

                alertBuilder.create().show();


            }

        }

        /**
         * Delegates to fetchTopApps on the AsyncTask worker thread.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            return fetchTopApps(voids);
        }

        /**
         * AsyncTask calls this on the main thread after doInBackground returns, which is why
         * showTopApps may touch views and show a dialog.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
             /*
             * Updating parsed JSON data into the views
             * */
            showTopApps(aVoid);
        }

        /**
         * Adds nothing beyond the superclass call; no progress indicator is shown during the
         * fetch.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Same index mapping and market-to-web fallback as the activity's onClick, reading the
         * packageNames list that showTopApps filled.
         */
        @Override
        public void onClick(View v) {
            int id;
            id = v.getId();
            if (id == R.id.imageView_1)
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNames.get(0))));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageNames.get(0))));
                }
            else if (id == R.id.imageView_2)
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNames.get(1))));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageNames.get(1))));
                }
            else if (id == R.id.imageView_3)
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNames.get(2))));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageNames.get(2))));
                }
            else if (id == R.id.imageView_4)
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNames.get(3))));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageNames.get(3))));
                }
            else if (id == R.id.imageView_5)
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNames.get(4))));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageNames.get(4))));
                }


        }
    }

}
