package com.lenovo.pleiades;

import static com.lenovo.pleiades.VodBrowseTest.settle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.lenovo.pleiades.util.Files;
import com.lenovo.pleiades.util.ImageDownloader;
import com.lenovo.pleiades.util.MyHash;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import stub.content.ContentServer;

/** A poster is fetched once, then shown from the memory cache and the disk cache. */
@RunWith(RobolectricTestRunner.class)
public class PosterCacheTest {

	@Test
	public void posterIsDownloadedOnceThenServedFromMemoryAndDisk() throws Exception {
		Host.contentServer();
		ShadowBitmapFactory.setAllowInvalidImageData(false); // a file that is not there decodes to null
		// a query the other screens' posters do not carry: no earlier test left it in the caches
		String url = "http://cord.tvxio.com/static/img/poster-series.png?cache-test";
		File cached = new File(Files.getCacheFilePath() + MyHash.mixHashStr(url));
		cached.getParentFile().mkdirs();
		cached.delete();
		ImageView first = new ImageView(Host.app());
		ImageDownloader.getInstance().download(url, first);
		assertTrue(settle(() -> first.getDrawable() instanceof TransitionDrawable, 10000));
		assertTrue("written to the disk cache", cached.length() > 0);

		ContentServer.start().stop();
		ImageView second = new ImageView(Host.app());
		ImageDownloader.getInstance().download(url, second);
		assertTrue("shown at once from memory", second.getDrawable() instanceof TransitionDrawable);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the memory cache is purged
		ImageView third = new ImageView(Host.app());
		ImageDownloader.getInstance().download(url, third);
		assertFalse(third.getDrawable() instanceof TransitionDrawable);
		assertTrue("read back from disk", settle(() -> third.getDrawable() instanceof TransitionDrawable, 10000));
		Host.contentServer();
	}

	@Test
	public void cancelledLoadsLetWaitingOnesRunAndAViewGetsBackThePosterItLeft() throws Exception {
		Host.contentServer();
		String url = "http://cord.tvxio.com/static/img/poster-series.png?slot";
		for (int i = 0; i < 5; i++)
			new File(Files.getCacheFilePath() + MyHash.mixHashStr(url + i)).delete();
		ImageView shown = new ImageView(Host.app());
		ImageDownloader.getInstance().download(url + 4, shown);
		assertTrue(settle(() -> shown.getDrawable() instanceof TransitionDrawable, 10000));
		ImageView[] views = new ImageView[4];
		for (int i = 0; i < 4; i++) { // three load at once, the fourth waits for a slot
			views[i] = new ImageView(Host.app());
			ImageDownloader.getInstance().download(url + i, views[i]);
		}
		for (int i = 0; i < 3; i++) // the three move on to the poster in memory, which frees their slots
			ImageDownloader.getInstance().download(url + 4, views[i]);
		assertTrue("the waiting one loads", settle(() -> views[3].getDrawable() instanceof TransitionDrawable, 10000));
		ImageDownloader.getInstance().download(url + 0, views[0]);
		assertTrue("its own poster again", settle(() -> bitmap(views[0]) != bitmap(shown), 10000));
	}

	private static Bitmap bitmap(ImageView v) {
		return ((BitmapDrawable) ((TransitionDrawable) v.getDrawable()).getDrawable(1)).getBitmap();
	}
}
