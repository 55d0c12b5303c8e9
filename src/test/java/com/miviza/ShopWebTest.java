/*
 * Checks that the shop tab lists two ads with their title, text and a loaded picture and fills
 * again after a pull to refresh, and that the web screens load pages from the address in the
 * web.server system property. The refresh is triggered by reading SwipeRefreshLayout's private
 * listener through reflection, after the activity's ad list has been emptied, so the second wait
 * can only pass on data fetched again.
 */
package com.miviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmemex.R;
import com.belmemex.SignedInTest;
import com.control.MaWebActivity;
import com.control.MainActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Shadows;

/** Job 75: the shop tab and the store and vendor pages, served by the local web stand-in (setting web.server). */
public class ShopWebTest extends SignedInTest {
	/**
	 * Read on each call; if the property is unset this returns null, and the URL comparisons below
	 * then expect strings beginning with "null".
	 */
	static String server() {
		return System.getProperty("web.server");
	}

	/**
	 * A picture counts as loaded only when a drawable exists and was created from neither
	 * about_logo nor ic_launcher, so a drawable from either of those resources does not pass.
	 */
	static boolean picture(ImageView iv) {
		return iv.getDrawable() != null && Shadows.shadowOf(iv.getDrawable()).getCreatedFromResId() != R.drawable.about_logo
				&& Shadows.shadowOf(iv.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher;
	}

	@Test
	public void shopTabListsTheAdsWithTheirPicturesAndRefreshes() throws Exception {
		MaShopInfosActivity shop = start(MaShopInfosActivity.class);
		ListView lv = (ListView) shop.findViewById(R.id.lv_list);
		View loading = shop.findViewById(R.id.ll_frame_anim);
		// The loading view is checked only after the list holds both ads, when it must already be
		// hidden.
		waitUntil("the ads", () -> lv.getAdapter().getCount() == 2);
		assertEquals(View.GONE, loading.getVisibility());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("Door sensor", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("Wireless door and window sensor", ((TextView) row.findViewById(R.id.tv_adver_content)).getText().toString());
		ImageView iv = (ImageView) row.findViewById(R.id.iv_image);
		waitUntil("the picture", () -> picture(iv));

		// Pull to refresh asks again.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		// setAccessible is needed because the field is read from outside its class; without it get
		// throws IllegalAccessException.
		f.setAccessible(true);
		// Emptying this list before the refresh means the later count of two can only come from
		// data fetched again, not from rows left over.
		Field data = MaShopInfosActivity.class.getDeclaredField("m_listAdverData");
		data.setAccessible(true);
		((java.util.List<?>) data.get(shop)).clear();
		((SwipeRefreshLayout.OnRefreshListener) f.get(shop.findViewById(R.id.swipe_container))).onRefresh();
		waitUntil("the ads again", () -> lv.getAdapter().getCount() == 2);
	}

	@Test
	public void storeVendorAndModulePagesComeFromTheStandIn() {
		WebView store = (WebView) start(MaShopWebActivity.class).findViewById(R.id.wv_web);
		// The expected URL is the property joined directly to the host with no separator, so the
		// property must already end with whatever separator is needed.
		assertEquals(server() + "store.m.example", Shadows.shadowOf(store).getLastLoadedUrl());
		WebView vendor = (WebView) start(MaWebActivity.class).findViewById(R.id.wv_web);
		assertEquals(server() + "www.vendor-home.example/", Shadows.shadowOf(vendor).getLastLoadedUrl());
		// The ESP module screen (com.control.MainActivity) asks the module's info at its address, here the stand-in.
		MainActivity esp = start(MainActivity.class);
		click(esp, R.id.get);
		// toast() is checked for null before startsWith, so the wait keeps polling until a toast
		// exists; the next line then needs the same toast to contain the product field of the
		// answer.
		waitUntil("the module's answer", () -> toast() != null && toast().startsWith("rcv:"));
		assertTrue(toast(), toast().contains("\"product\":\"Plug\""));
	}
}
