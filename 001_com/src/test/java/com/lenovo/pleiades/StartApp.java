package com.lenovo.pleiades;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lenovo.pleiades.activity.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts 001 in Robolectric as a user does on a first start (the launcher's intent, both companions
 * installed, 003's service bound, the stand-in TVs and content server running), agrees to the terms,
 * lets it join the TV, pages through the guide, and prints what each screen it reaches shows.
 * Not a test of the suite (its name keeps it out); run it by name: -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.installCompanions();
		Host.connService();
		Host.contentServer();
		Intent intent = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		while (intent != null) {
			Class<?> screen = Class.forName(intent.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
			settle(15000);
			show(a);
			if (screen.getSimpleName().equals("VodCategoryActivity"))
				break; // the home screen: the start is over
			if (a.findViewById(R.id.law_agree_button) != null && a.findViewById(R.id.law_agree_button).isShown()) {
				System.out.println("  [user taps agree]");
				a.findViewById(R.id.law_agree_button).performClick();
			} else if (a.findViewById(R.id.ScrollLayout) instanceof ViewPager) {
				ViewPager pager = a.findViewById(R.id.ScrollLayout);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				System.out.println("  [user pages to the last page and taps start]");
				a.findViewById(R.id.startBtn).performClick();
			}
			intent = next(20000);
		}
	}

	/** Lets the screen work until it starts the next one, at most for millis. */
	private static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end && shadowOf(Host.app()).peekNextStartedActivity() == null) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
	}

	private static Intent next(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		Intent next;
		while ((next = shadowOf(Host.app()).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		return next;
	}

	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finishing)" : ""));
		print(a.getWindow().getDecorView(), "  ");
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("  dialog:");
			print(d.getWindow().getDecorView(), "    ");
		}
		if (ShadowToast.getLatestToast() != null)
			System.out.println("  last toast: " + ShadowToast.getTextOfLatestToast());
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof ViewPager)
			System.out.println(indent + "ViewPager: " + ((ViewPager) v).getAdapter().getCount() + " pages");
		if (v instanceof AbsListView)
			shadowOf((AbsListView) v).populateItems();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String text = ((TextView) v).getText().toString().replace('\n', ' ');
			System.out.println(indent + v.getClass().getSimpleName() + ": "
					+ (text.length() > 100 ? text.substring(0, 100) + "…" : text));
		}
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				print(((ViewGroup) v).getChildAt(k), indent);
	}
}
