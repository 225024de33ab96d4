/*
 * Shows one promoted app from a JSON feed and, once the user taps to install it, a seven-day
 * countdown before another app is offered. onCreate binds the views and starts WallpaperTask,
 * which parses the feed off the main thread into the wallpapers list; onPostExecute then hands
 * control to showWallpaper. The state kept between launches lives in default SharedPreferences
 * under "packagename" and "timer": the install button writes both, and showWallpaper reads them to
 * choose between the offer and the countdown. The countdown's CountDownTimer is held in timers so
 * onDestroy can stop it.
 */
package cyretix.paradva.jasonads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Firstjson extends AppCompatActivity {
	ActivityHelper helper;

	ImageView thumbnailView;
	CanaroTextView nameText;
	ImageView installButton;
	/**
	 * Rebuilt on each WallpaperTask run; each map holds the keys "image", "name" and
	 * "packagename".
	 */
	ArrayList<HashMap<String, String>> wallpapers;
	JSONArray wallpaperArray;
	JSONObject currentJson;
	/**
	 * The item picked by showUninstalledApp; the install button's listener reads it when tapped,
	 * not when it is created.
	 */
	HashMap<String, String> currentItem;
	CardView timerCard;
	CountDownTimer timers;
	AsyncTask<Void, Void, Void> wallpaperTask;
	/**
	 * Static, so it must be assigned before the activity starts: jsonUrl is read by WallpaperTask,
	 * and appPackageName counts as installed without a PackageManager lookup.
	 */
	public static String jsonUrl;
	public static String appPackageName;
	Time d1 = new Time(Time.getCurrentTimezone());
	int hourofday = 0;

	int minute = 33;
	int seconds = 0;

	/**
	 * Taken from the clock in onCreate and paired with the deadline's day and month when d1 is
	 * set.
	 */
	int currentYear;
	int dayofmonth = 28;
	int month = 0;

	/**
	 * Recomputed on each countdown tick from the remaining milliseconds.
	 */
	private int mDisplayDays;
	private int mDisplayHours;
	private int mDisplayMinutes;
	private int mDisplaySeconds;

	private ProgressWheel daysWheel;
	private ProgressWheel hoursWheel;
	private ProgressWheel minutesWheel;
	private ProgressWheel secondsWheel;

	private TextView daysText;
	private TextView hoursText;
	private TextView minutesText;
	private TextView secondsText;

	/**
	 * Each of these helpers reads one field of the date in the default time zone; the month is
	 * zero-based, so January returns 0.
	 */
	public static int getMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.MONTH);
	}

	public static int getDayOfMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DATE);
	}

	public static int getHourOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.MINUTE);
	}

	/**
	 * An empty stored value counts as absent, so a key cleared with "" returns null, just as a key
	 * that was never saved does.
	 */
	public static String getPreference(Context context, String key) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String str = prefs.getString(key, "");
		if (TextUtils.isEmpty(str))
			return null;
		return str;
	}

	public static void savePreference(Context context, String key, String value) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key, value);
		// commit() writes synchronously, so a getPreference call made right after, as the install
		// click does, sees the new value.
		edit.commit();

	}

	/**
	 * A null name returns false, so a missing "packagename" preference sends showWallpaper to the
	 * offer.
	 */
	public boolean isAppInstalled(Context context, String packagename) {
		if (packagename == null) {
			return false;
		}
		if (packagename.equals(appPackageName)) {
			return true;
		}
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstjason);
		helper = new ActivityHelper(this);

		thumbnailView = (ImageView) findViewById(R.id.thumbnail);
		nameText = (CanaroTextView) findViewById(R.id.canaroTextView2);
		installButton = (ImageView) findViewById(R.id.imageView5);
		timerCard = (CardView) findViewById(R.id.card_view);
		TextView moreApps = (TextView) findViewById(R.id.canaroa);
		moreApps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Firstjson.this, Secondjson.class);
				startActivity(intent);

			}
		});
		d1.setToNow();
		currentYear = d1.year;
		daysWheel = (ProgressWheel) findViewById(R.id.activity_countdown_timer_days);
		hoursWheel = (ProgressWheel) findViewById(R.id.activity_countdown_timer_hours);
		minutesWheel = (ProgressWheel) findViewById(R.id.activity_countdown_timer_minutes);
		secondsWheel = (ProgressWheel) findViewById(R.id.activity_countdown_timer_seconds);
		daysText = (TextView) findViewById(R.id.activity_countdown_timer_days_text);
		hoursText = (TextView) findViewById(R.id.activity_countdown_timer_hours_text);
		minutesText = (TextView) findViewById(R.id.activity_countdown_timer_minutes_text);
		secondsText = (TextView) findViewById(R.id.activity_countdown_timer_seconds_text);
		// Kept so onDestroy can cancel it; its result reaches the views only through
		// onPostExecute.
		wallpaperTask = new WallpaperTask().execute();

	}

	@Override
	protected void onDestroy() {
		// The feed's task and the countdown update this screen's views: both stop with it
		wallpaperTask.cancel(false);
		// Still null when no countdown has been started, for example when the app was offered
		// instead.
		if (timers != null)
			timers.cancel();
		super.onDestroy();
	}

	private class WallpaperTask extends
			AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Fetch the list of apps from jsonUrl
			wallpapers = new ArrayList<HashMap<String, String>>();
			JsonFetcher jm = new JsonFetcher();
			currentJson = jm.fetchJson(jsonUrl, null);
			if (currentJson != null) {
				try {

					wallpaperArray = currentJson.getJSONArray("wallpapers");
					for (int i = 0; i < wallpaperArray.length(); i++) {
						HashMap<String, String> entry = new HashMap<String, String>();
						// currentJson is reused for each array element, so after the loop it holds
						// the last entry, not the whole feed.
						currentJson = wallpaperArray.getJSONObject(i);
						entry.put("image", currentJson.getString("orig_url"));
						entry.put("name", currentJson.getString("appname"));
						entry.put("packagename",
								currentJson.getString("downloads"));
						// adding HashList to ArrayList
						wallpapers.add(entry);
					}
				} catch (JSONException e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showWallpaper(result);

		}

		protected void showWallpaper(Void result) {

			// A missing or empty saved package counts as not installed, so the offer is shown.
			String installapp = getPreference(Firstjson.this, "packagename");
			final boolean isinstall = isAppInstalled(Firstjson.this, installapp);
			if (!isinstall) {
				showUninstalledApp();
				return;
			}

			// The promoted app is installed: count down seven days from the saved timer
			String timer = getPreference(Firstjson.this, "timer");
			timerCard.setVisibility(View.GONE);
			SimpleDateFormat s2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			SimpleDateFormat sdf1 = new SimpleDateFormat(
					"MM/dd/yyyy HH:mm:ss");

			try {

				// The deadline is the saved tap time plus seven calendar days. "Now" is formatted
				// and parsed again, which drops its milliseconds. Example: saved at 12:00:00 and
				// read three days later at 12:00:00 gives diff = 4 × 86,400,000 = 345,600,000 ms.
				Date d3 = sdf1.parse(timer);
				Calendar c = Calendar.getInstance();
				c.setTime(d3);
				c.set(Calendar.DATE, c.get(Calendar.DATE) + 7);
				Date d2 = c.getTime();
				Date d3new = sdf1.parse(s2.format(new Date()));

				Log.e("d1", d3 + ":");
				Log.e("d2", d2 + ":");
				Log.e("d2 getMonth", getMonth(d2) + ":");

				Log.e("d2 getminit", getMinute(d2) + ":");
				Log.e("d2 getdate", getDayOfMonth(d2) + ":");
				Log.e("d2 gethour", getHourOfDay(d2) + ":");
				long diff = d2.getTime() - d3new.getTime();
				Log.e("diff", diff + ":");
				// These fields and d1 take the deadline's minute, hour, day and month, with
				// currentYear from onCreate.
				hourofday = getHourOfDay(d2);
				dayofmonth = getDayOfMonth(d2);
				month = getMonth(d2);
				minute = getMinute(d2);

				d1.set(seconds, minute, hourofday, dayofmonth, month,
						currentYear);
				d1.normalize(true);
				d1.toMillis(true);
				GregorianCalendar futureDate = (GregorianCalendar) GregorianCalendar
						.getInstance(TimeZone.getTimeZone("GMT"));
				futureDate.setTime(d2);
				Log.e("diff", diff + ":");

				// The seven days are over: clear the saved app and offer the next one
				if (diff < 0) {
					Log.e("diff<0", diff + ":");
					savePreference(Firstjson.this, "packagename", "");
					timerCard.setVisibility(View.VISIBLE);
					showUninstalledApp();
				} else
					Log.e("******", diff + ":");

				// Ticks once per second for diff milliseconds; onTick and onFinish run on the main
				// thread, so they may touch the views.
				timers = new CountDownTimer(diff, 1000) {

					public void onTick(long millisUntilFinished) {

						// Splits whole seconds into parts. Example: 200,000,000 ms is 200,000 s,
						// which gives 2 days (172,800 s) with 27,200 s left, 7 hours (25,200 s)
						// with 2,000 s left, 33 minutes, and 200,000 % 60 = 20 seconds.
						mDisplayDays = (int) (((millisUntilFinished / 1000) / 86400));
						mDisplayHours = (int) ((((millisUntilFinished / 1000) - (mDisplayDays
								* 24 * 60 * 60)) / 3600));
						mDisplayMinutes = (int) ((((millisUntilFinished / 1000) - (((mDisplayDays * 24 * 60 * 60) + (mDisplayHours * 60 * 60)))) / 60));
						mDisplaySeconds = (int) (((millisUntilFinished / 1000) % 60));
						Log.e("mDisplayDays", mDisplayDays + ":");
						Log.e("mDisplaySeconds", mDisplaySeconds + ":");

						daysWheel
								.setText(String.valueOf(mDisplayDays));
						daysWheel.setProgress(mDisplayDays);
						hoursWheel.setText(String
								.valueOf(mDisplayHours));
						// Hours are scaled by 15 and minutes and seconds by 6, so the top values
						// reach 345 and 354; days go in unscaled, from 0 to 7.
						hoursWheel.setProgress(mDisplayHours * 15);
						minutesWheel.setText(String
								.valueOf(mDisplayMinutes));
						minutesWheel
								.setProgress(mDisplayMinutes * 6);

						final RotateAnimation rotateAnim = new RotateAnimation(0,
								90, 250, 273);
						rotateAnim.setFillAfter(true);

						secondsWheel
								.setText(String.valueOf(mDisplaySeconds));
						secondsWheel
								.setProgress(mDisplaySeconds * 6);
					}

					public void onFinish() {
						timerCard.setVisibility(View.VISIBLE);
						secondsWheel.setText("0");
						secondsWheel.setProgress(0);
					}
				};
				timers.start();
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		// Shows the first listed app that is not installed yet
		private void showUninstalledApp() {
			for (int j = 0; j < wallpapers.size(); j++) {

				currentItem = wallpapers.get(j);
				Log.e("resultp.get)", currentItem.get("packagename") + ":");
				boolean check = isAppInstalled(Firstjson.this,
						currentItem.get("packagename"));

				Log.e("isAppInstalled", check + ":");
				if (!check) {
					final String ins = currentItem.get("packagename") + "***"
							+ check + ":";
					Log.e("haha", ins);

					// NO_CACHE makes Picasso skip its memory cache for this load, so the image is
					// fetched again on each show.
					Picasso.with(Firstjson.this)
							.load(currentItem.get("image"))
							.memoryPolicy(MemoryPolicy.NO_CACHE)
							.into(thumbnailView);

					nameText.setText(currentItem
							.get("name"));

					installButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The package and the tap time saved here are what showWallpaper reads
							// on the next run to start the countdown.
							savePreference(Firstjson.this, "packagename",
									currentItem.get("packagename"));
							Date currentDate = Calendar
									.getInstance().getTime();

							// Convert currentDate to
							// milliseconds and add seven days
							Date newDate = new Date(
									currentDate.getTime()
											+ (1000 * 60 * 60 * 24 * 7));

							final SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
							final Date now = new Date();
							// Stored in the same "MM/dd/yyyy HH:mm:ss" pattern that showWallpaper
							// parses, so the two formats must change together.
							final String s1 = formatter.format(now);
							System.out.println(formatter.format(now));
							savePreference(Firstjson.this, "timer", s1);

							timerCard.setVisibility(View.GONE);

							String timer = getPreference(Firstjson.this, "timer");
							SimpleDateFormat s2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
							SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

							try {
								Date d3 = sdf1.parse(timer);
								Calendar c = Calendar.getInstance();
								c.setTime(d3);
								c.set(Calendar.DATE, c.get(Calendar.DATE) + 7);
								Date d2 = c.getTime();
								Date d3new = sdf1.parse(s2.format(new Date()));

								Log.e("d1", d3 + ":");
								Log.e("d2", d2 + ":");
								Log.e("d2 getMonth", getMonth(d2) + ":");

								Log.e("d2 getminit", getMinute(d2) + ":");
								Log.e("d2 getdate", getDayOfMonth(d2) + ":");
								Log.e("d2 gethour", getHourOfDay(d2) + ":");
								// Because the timer was saved moments ago, diff here is close to
								// seven days, 604,800,000 ms.
								long diff = d2.getTime() - d3new.getTime();
								Log.e("diff", diff + ":");
								hourofday = getHourOfDay(d2);
								dayofmonth = getDayOfMonth(d2);
								month = getMonth(d2);
								minute = getMinute(d2);

								d1.set(seconds, minute, hourofday, dayofmonth, month,
										currentYear);
								d1.normalize(true);
								d1.toMillis(true);
								GregorianCalendar futureDate = (GregorianCalendar) GregorianCalendar
										.getInstance(TimeZone.getTimeZone("GMT"));
								futureDate.setTime(d2);

								timers = new CountDownTimer(diff, 1000) {

									public void onTick(long millisUntilFinished) {

										mDisplayDays = (int) (((millisUntilFinished / 1000) / 86400));
										mDisplayHours = (int) ((((millisUntilFinished / 1000) - (mDisplayDays
												* 24 * 60 * 60)) / 3600));
										mDisplayMinutes = (int) ((((millisUntilFinished / 1000) - (((mDisplayDays * 24 * 60 * 60) + (mDisplayHours * 60 * 60)))) / 60));
										mDisplaySeconds = (int) (((millisUntilFinished / 1000) % 60));
										Log.e("mDisplayDays", mDisplayDays + ":");
										Log.e("mDisplaySeconds", mDisplaySeconds + ":");

										daysWheel.setText(String.valueOf(mDisplayDays));
										daysWheel.setProgress(mDisplayDays);
										hoursWheel.setText(String
												.valueOf(mDisplayHours));
										hoursWheel.setProgress(mDisplayHours * 15);
										minutesWheel.setText(String
												.valueOf(mDisplayMinutes));
										minutesWheel
												.setProgress(mDisplayMinutes * 6);

										final RotateAnimation rotateAnim = new RotateAnimation(0,
												90, 250, 273);
										rotateAnim.setFillAfter(true);

										secondsWheel
												.setText(String.valueOf(mDisplaySeconds));
										secondsWheel
												.setProgress(mDisplaySeconds * 6);
									}

									public void onFinish() {
										timerCard.setVisibility(View.VISIBLE);
										secondsWheel.setText("0");
										secondsWheel.setProgress(0);
									}
								};
								timers.start();
								// recreate() destroys this instance, so onDestroy cancels the
								// timer just started; the new instance finds the saved package
								// installed or not and picks its view from that.
								Firstjson.this.recreate();
							} catch (Exception e) {
								e.printStackTrace();

							}
							try {
								// Opens the store entry through the market: scheme; when no
								// activity handles it, an http store page for the same package id
								// is opened instead.
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id="
												+ currentItem
												.get("packagename"))));
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://play.google.com/store/apps/details?id="
												+ currentItem
												.get("packagename"))));
							}
						}
					});

					break;
				}
			}
		}
	}

}
