/*
 * Checks under Robolectric that launching MainActivity shows a dialog holding a prompt and four
 * buttons, and that each button or the back key finishes the activity and starts the expected
 * screen or none. launch builds the activity, takes the latest dialog and fills views by walking
 * its decor view, so each TextView's index follows layout order: index 0 is the prompt and 1 to 4
 * are the buttons. click calls launch before each press, so every call in a test works on a new
 * activity and a new views list.
 */
package com.melbelio.GLES20Earth3DTrial.livewallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Activity activity;
	private List<TextView> views;

	private void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		views = new ArrayList<TextView>();
		collect(dialog.getWindow().getDecorView());
	}

	/**
	 * Adds a view before its children (pre-order), so the list follows layout order; a Button is a
	 * TextView, so buttons are collected too.
	 */
	private void collect(View view) {
		if (view instanceof TextView) views.add((TextView) view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i));
		}
	}

	private Intent click(int button) {
		launch();
		views.get(button).performClick();
		// Runs whatever the click queued on the main looper before the activity is checked for
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Returns null when the press started no activity, which is what the Cancel check relies
		// on.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void dialogShowsTheTextAndFourButtons() {
		launch();
		// One prompt plus four buttons; any further TextView in the dialog, such as a title, would
		// change this count and shift the indices below.
		assertEquals(5, views.size());
		assertTrue(views.get(0).getText().toString().contains("press Set Wallpaper"));
		String[] labels = { "Set Wallpaper", "Configure", "Google Play", "Cancel" };
		for (int i = 0; i < 4; i++) {
			assertTrue(views.get(i + 1) instanceof Button);
			assertEquals(labels[i], views.get(i + 1).getText().toString());
		}
	}

	@Test
	public void eachButtonStartsItsScreenAndFinishes() {
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, click(1).getAction());
		assertEquals(MyPreferencesActivity.class.getName(), click(2).getComponent().getClassName());
		Intent market = click(3);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Only the scheme is checked, so the rest of the store link is free to vary.
		assertEquals("market", market.getData().getScheme());
		assertNull(click(4));
	}

	@Test
	public void backClosesTheDialogAndFinishes() {
		launch();
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Back must finish the activity without starting any other screen, the same outcome as
		// Cancel.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
