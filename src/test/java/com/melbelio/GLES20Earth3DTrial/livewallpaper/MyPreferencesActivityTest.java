/*
 * Checks under Robolectric that MyPreferencesActivity shows its defaults, restores stored values
 * together with their labels, writes check boxes and seek bars to the default SharedPreferences as
 * they change, and writes latitude and longitude only when the activity is destroyed. Each test
 * opens a new activity with open, then reads widget state through checked, progress and text,
 * which cast the found view and throw if an id points at another widget type. Some preference keys
 * differ from the view ids, for example the view checkEnableFixedPoint is stored as
 * ckEnableFixedPoint and seekBarEarthRotAxisMin as seekBarRotAxisMin, so the tests use the key
 * names when touching prefs.
 */
package com.melbelio.GLES20Earth3DTrial.livewallpaper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyPreferencesActivityTest {

	/**
	 * The same default store the activity reads and writes; Robolectric gives each test a new
	 * application, so every test starts with it empty.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	/**
	 * Kept so a test can drive pause, stop and destroy, the steps by which latitude and longitude
	 * get saved.
	 */
	private ActivityController<MyPreferencesActivity> controller;
	private Activity activity;

	private void open() {
		// setup runs create, start, resume and visible, so the views are filled from preferences
		// before any check.
		controller = Robolectric.buildActivity(MyPreferencesActivity.class).setup();
		activity = controller.get();
	}

	private boolean checked(int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	private int progress(int id) {
		return ((SeekBar) activity.findViewById(id)).getProgress();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheDefaultsWhenNothingIsStored() {
		open();
		assertTrue(checked(R.id.checkEnableTouch));
		assertTrue(checked(R.id.checkEnableDome));
		assertTrue(checked(R.id.checkEnableRotatingAroundSun));
		assertTrue(checked(R.id.checkEnableRotatingAroundAxis));
		assertFalse(checked(R.id.checkEnableFixedPoint));
		assertEquals(0, progress(R.id.seekDistance));
		assertEquals(2, progress(R.id.seekBarEarthRotAroundSunMin));
		assertEquals(10, progress(R.id.seekBarEarthRotAxisMin));
		// Labels are the unit word, " = " and the bar's progress, so the seconds bars show their
		// default of 0.
		assertEquals("Seconds = 0", text(R.id.textEarthRotAroundSunSec));
		assertEquals("Minutes = 2", text(R.id.textEarthRotAroundSunMin));
		assertEquals("Seconds = 0", text(R.id.textEarthRotAxisSec));
		assertEquals("Minutes = 10", text(R.id.textEarthRotAxisMin));
		// The float 0 shows in its Java string form, 0.0.
		assertEquals("0.0", text(R.id.edLatitude));
	}

	@Test
	public void restoresStoredValuesWithTheirLabels() {
		// commit writes synchronously, so the values are stored before the activity reads them;
		// keys left out, such as the sun minutes, keep their defaults.
		prefs.edit().putBoolean("checkEnableTouch", false).putBoolean("ckEnableFixedPoint", true)
				.putInt("seekDistance", 450).putInt("seekBarRotAroundSunSec", 30).putInt("seekBarRotAxisMin", 5)
				.putFloat("edLatitude", 51.5f).putFloat("edLongitude", -0.5f).commit();
		open();
		assertFalse(checked(R.id.checkEnableTouch));
		assertTrue(checked(R.id.checkEnableFixedPoint));
		assertEquals(450, progress(R.id.seekDistance));
		assertEquals("Seconds = 30", text(R.id.textEarthRotAroundSunSec));
		assertEquals("Minutes = 5", text(R.id.textEarthRotAxisMin));
		assertEquals("51.5", text(R.id.edLatitude));
		assertEquals("-0.5", text(R.id.edLongitude));
	}

	@Test
	public void savesBoxesAndBarsOnChange() {
		open();
		// Each click flips the box from its default, dome from on to off and fixed point from off
		// to on; the defaults passed to getBoolean below are the opposite, so a missing write
		// fails.
		activity.findViewById(R.id.checkEnableDome).performClick();
		activity.findViewById(R.id.checkEnableFixedPoint).performClick();
		((SeekBar) activity.findViewById(R.id.seekDistance)).setProgress(300);
		((SeekBar) activity.findViewById(R.id.seekBarEarthRotAxisSec)).setProgress(45);
		// setProgress from code still calls the bar's change listener, so these saves happen
		// without any touch from a user.
		assertFalse(prefs.getBoolean("checkEnableDome", true));
		assertTrue(prefs.getBoolean("ckEnableFixedPoint", false));
		assertEquals(300, prefs.getInt("seekDistance", 0));
		assertEquals(45, prefs.getInt("seekBarRotAxisSec", 0));
		assertEquals("Seconds = 45", text(R.id.textEarthRotAxisSec));
	}

	@Test
	public void savesLatitudeAndLongitudeWhenDestroyedAndZeroForAnEmptyField() {
		open();
		((EditText) activity.findViewById(R.id.edLatitude)).setText("-33.9");
		((EditText) activity.findViewById(R.id.edLongitude)).setText("");
		// Editing text stores nothing yet; the key stays absent until the activity is destroyed.
		assertFalse(prefs.contains("edLatitude"));
		// A stored 18.4 shows that the empty field later overwrites an existing value with 0
		// rather than leaving it.
		prefs.edit().putFloat("edLongitude", 18.4f).commit();
		controller.pause().stop().destroy();
		// Default 99 makes a missing key fail, and a delta of 0 demands exactly the float parsed
		// from "-33.9".
		assertEquals(-33.9f, prefs.getFloat("edLatitude", 99f), 0f);
		assertEquals(0.0f, prefs.getFloat("edLongitude", 99f), 0f);
	}

	@Test
	public void storesZeroForTextThatIsNoNumberYet() {
		open();
		((EditText) activity.findViewById(R.id.edLatitude)).setText("-");
		((EditText) activity.findViewById(R.id.edLongitude)).setText(".");
		controller.pause().stop().destroy();
		// "-" and "." are prefixes typed on the way to a number; both are saved as 0 instead of
		// raising an error.
		assertEquals(0.0f, prefs.getFloat("edLatitude", 99f), 0f);
		assertEquals(0.0f, prefs.getFloat("edLongitude", 99f), 0f);
	}
}
