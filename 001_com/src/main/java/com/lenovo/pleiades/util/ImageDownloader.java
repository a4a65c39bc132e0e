/*
 * Loads bitmaps from http and https URLs into ImageViews through one shared instance. A request is
 * served from memory if it can be: an LRU map of ten bitmaps whose evicted entries fall into a
 * weak-reference map. Otherwise a BitmapDownloaderTask is tagged onto the view and run at once if
 * fewer than three are running, or else queued. The task reads a file cache, fetches over HTTP if
 * the file is missing, and saves a PNG. It caches the result and fades it in only if the view
 * still points at it, then frees its slot and starts the newest queued task. Both memory maps are
 * emptied ten seconds after the last download call.
 */
package com.lenovo.pleiades.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.lenovo.pleiades.remotectrl.FlingImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class ImageDownloader {
	private static final String TAG = "ImageDownloader";

	/**
	 * Created at class load, together with purgeHandler, whose no-argument Handler needs a Looper;
	 * so this class must first be touched on a thread that has one, normally the main thread.
	 */
	private static ImageDownloader mInstance = new ImageDownloader();
	/**
	 * Created lazily on the thread of the first download call; finished tasks post their follow-up
	 * work to it.
	 */
	private Handler mHandler;
	/**
	 * Guarded by its own lock; tasks are taken from the end, so the most recently queued view
	 * loads first.
	 */
	private static ArrayList<BitmapDownloaderTask> mWaitingList = new ArrayList<BitmapDownloaderTask>();
	/**
	 * Guarded by the ImageDownloader instance lock; counts the slots taken by executing tasks, and
	 * is never allowed below zero.
	 */
	private static int running_task_count = 0;
	private static final int MAX_RUNNING_TASK = 3;

	private ImageDownloader() {

	}

	public static ImageDownloader getInstance() {
		return mInstance;
	}

	public void download(String url, ImageView imageView) {
		download(url, imageView, false);
	}

	/**
	 * The public entry always passes cacheOnly false; when it is true, a cache miss leaves the
	 * view as it is.
	 */
	private void download(String url, ImageView imageView, boolean cacheOnly) {
		if (mHandler == null) {
			mHandler = new Handler();
		}

		// Any other scheme is ignored and the view is left unchanged; the warning goes to this
		// package's Log, which discards it.
		boolean isUrl = URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url);
		if (!isUrl) {
			Log.w(TAG, "invalid url:" + url);
		} else {
			// Every valid request pushes the cache purge another ten seconds into the future.
			resetPurgeTimer();
			Bitmap bitmap = getBitmapFromCache(url);

			if (bitmap == null && !cacheOnly) {
				forceDownload(url, imageView);
			}

			if (bitmap != null) {
				// A cache hit still cancels a pending task for another URL on this view, so that
				// task cannot later overwrite the cached image.
				cancelPotentialDownload(url, imageView);
				fadeInDisplay(imageView, bitmap);
			}
		}
	}

	/**
	 * Moves the current drawable to the background and fades the new bitmap in from transparent
	 * over 300 ms.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
				new ColorDrawable(Color.TRANSPARENT),
				new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setBackgroundDrawable(imageView.getDrawable());
		imageView.setImageDrawable(td);
		td.startTransition(300);
	}

	private void forceDownload(String url, ImageView imageView) {
		try {
			// False means the view is already waiting for this same URL, so no second task is
			// created.
			if (cancelPotentialDownload(url, imageView)) {
				BitmapDownloaderTask task = new BitmapDownloaderTask(url,
						imageView);
				DownloadedTag downloadedTag = new DownloadedTag(task);
				imageView.setTag(downloadedTag);

				boolean runNow = false;

				// The slot is claimed under the lock, but execute runs outside it; a task that
				// finds no free slot waits until a finishing task picks it up.
				synchronized (ImageDownloader.this) {
					if (running_task_count < MAX_RUNNING_TASK) {
						running_task_count++;
						runNow = true;
					}
				}

				if (runNow) {
					task.execute(url);
				} else {
					synchronized (mWaitingList) {
						mWaitingList.add(task);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}

	}

	// 取消ImageView上其他URL的下载任务；同一URL已在下载时返回false
	private boolean cancelPotentialDownload(String url, ImageView imageView) {
		// Returns true when the view has no live task, or when its task was for another URL and
		// has just been cancelled or dequeued.
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;

			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				boolean waiting_canceled;

				synchronized (mWaitingList) {
					// A task still in the queue is simply dropped; it never ran, so it holds no
					// slot to give back.
					waiting_canceled = mWaitingList.remove(bitmapDownloaderTask);
				}

				if (!waiting_canceled) {
					// A task whose work is done but not yet delivered refuses the cancel, yet it still
					// ends as cancelled: each task not yet finished gives its slot back here.
					bitmapDownloaderTask.cancel(true);
					if (bitmapDownloaderTask.getStatus() != AsyncTask.Status.FINISHED) {
						synchronized (ImageDownloader.this) {
							if (running_task_count > 0)
								running_task_count--;
						}
					}
				}
				// The view no longer waits for that URL, so asking for it again starts a new load.
				imageView.setTag(null);
			} else {
				// The same URL is already being downloaded.
				return false;
			}
		}

		return true;
	}

	/**
	 * Null for a null view, a tag of any other type, or a task that has already been garbage
	 * collected.
	 */
	private static BitmapDownloaderTask getBitmapDownloaderTask(
			ImageView imageView) {
		if (imageView != null) {
			Object tag = imageView.getTag();

			if (tag instanceof DownloadedTag) {
				DownloadedTag dtag = (DownloadedTag) tag;
				return dtag.getBitmapDownloaderTask();
			}
		}

		return null;
	}

	/**
	 * Holds the task only weakly, so the view's tag alone does not keep a finished task alive.
	 */
	static class DownloadedTag {
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedTag(BitmapDownloaderTask bitmapDownloaderTask) {
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(
					bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	private static final int HARD_CACHE_CAPACITY = 10;
	/**
	 * The access-order flag (true) keeps the least recently used entry first, and the eleventh
	 * distinct put moves that entry into the weak map. This map is per instance, but there is only
	 * the one instance.
	 */
	private final HashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(
			HARD_CACHE_CAPACITY / 2, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, Bitmap> eldest) {
			if (size() > HARD_CACHE_CAPACITY) {
				// Entries push-out of hard reference cache are transferred to
				// the weak reference cache
				sSoftBitmapCache.put(eldest.getKey(),
						new WeakReference<Bitmap>(eldest.getValue()));
				return true;
			} else
				return false;
		}
	};

	/**
	 * A ConcurrentHashMap, so it is read and written here without extra locking, including from
	 * removeEldestEntry while the hard-cache lock is held.
	 */
	private static final ConcurrentHashMap<String, WeakReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, WeakReference<Bitmap>>(
			HARD_CACHE_CAPACITY / 2);

	private void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (sHardBitmapCache) {
				sHardBitmapCache.put(url, bitmap);
			}
		}
	}

	/**
	 * Returns null when both maps miss or the weak reference has been cleared; a cleared entry is
	 * removed on the way.
	 */
	private Bitmap getBitmapFromCache(String url) {
		// First try the hard reference cache
		synchronized (sHardBitmapCache) {
			final Bitmap bitmap = sHardBitmapCache.get(url);
			if (bitmap != null) {
				// Bitmap found in hard cache
				// Move element to first position, so that it is removed last
				sHardBitmapCache.remove(url);
				sHardBitmapCache.put(url, bitmap);
				return bitmap;
			}
		}

		// Then try the weak reference cache
		WeakReference<Bitmap> bitmapReference = sSoftBitmapCache.get(url);
		if (bitmapReference != null) {
			final Bitmap bitmap = bitmapReference.get();
			if (bitmap != null) {
				return bitmap;
			} else {
				// Bitmap was garbage collected
				sSoftBitmapCache.remove(url);
			}
		}

		return null;
	}

	/**
	 * The download is asynchronous. This downloader uses AsyncTask.
	 */
	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Overwritten in doInBackground from params[0]; every execute call shown passes the task's
		 * own url, so the value stays the same.
		 */
		private String url;
		private final WeakReference<ImageView> imageViewReference;
		/**
		 * Set to 8 only when the view is a FlingImageView whose getImageFlag is 8; otherwise it
		 * stays 0 and the image is decoded plainly.
		 */
		private int imageFLag;
		private String file_path;

		public BitmapDownloaderTask(String url, ImageView imageView) {
			if (imageView instanceof FlingImageView) {
				FlingImageView fimageView = (FlingImageView) imageView;
				if (fimageView.getImageFlag() == 8) {
					imageFLag = 8;
				}
			}
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.url = url;
			// Computed on the thread that builds the task, and used later in the background both
			// to read and to write the cached file.
			file_path = getCacheFilePath(imageView.getContext(), url);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			// Runs on the AsyncTask worker thread, where the blocking disk and network calls are
			// made.
			return downloadBitmap(url, file_path);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				// The bitmap is cached even if the view has moved on, so a later request for the
				// URL is a memory hit.
				addBitmapToCache(url, bitmap);
				
				if (isCancelled() == false && imageViewReference != null) {
					ImageView imageView = imageViewReference.get();
					BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

					// Change bitmap only if this process is still associated
					// with it
					if (this == bitmapDownloaderTask) {
						fadeInDisplay(imageView, bitmap);
					}
				}
			}
			
			// A cancelled task already gave its slot back in cancelPotentialDownload, so it must
			// not decrement a second time.
			synchronized (ImageDownloader.this) {
				if (running_task_count > 0 && !this.isCancelled())
					running_task_count--;
			}
			
			// Runs on mHandler's thread, and each task that ends starts at most one queued task,
			// and only if a slot is free after its own release.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					final BitmapDownloaderTask task;
					synchronized (ImageDownloader.this) {
						if (running_task_count < MAX_RUNNING_TASK) {
							synchronized (mWaitingList) {
								if (mWaitingList.isEmpty())
									task = null;
								else {
									task = mWaitingList.remove(mWaitingList
											.size() - 1);
									running_task_count++;
								}
							}
						} else {
							task = null;
						}
					}

					if (null != task) {
						task.execute(task.url);
					}
				}
			});
		}

		@Override
		protected void onCancelled() {
			// A cancelled task gets no onPostExecute, yet the slot it gave back must start a waiting task.
			onPostExecute(null);
		}

		/**
		 * Same test as in onPostExecute: not cancelled, view still reachable, and the view's tag
		 * still pointing at this task. A collected view gives null and therefore false.
		 */
		private boolean isValid() {
			if (isCancelled() == false && imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

				// Change bitmap only if this process is still associated
				// with it
				if (this == bitmapDownloaderTask) {
					return true;
				} else {
					return false;
				}
			}

			return false;
		}

		// 下载图像的函数
		private Bitmap downloadBitmap(String url, String path) {
			// AndroidHttpClient is not allowed to be used from the main thread
			Bitmap bitmap = null;
			// Checks the file cache first; a missing file decodes to null and the code falls
			// through to the network.
			bitmap = getBitmapFormStorage(path);
			if (bitmap != null) {
				return bitmap;
			}

			// This client sends "VodGetAgent" as its user agent and is closed in the finally block
			// on every path.
			final AndroidHttpClient client = AndroidHttpClient
					.newInstance("VodGetAgent");
			final HttpGet getRequest = new HttpGet(url);
			HttpEntity entity = null;
			InputStream inputStream = null;

			try {
				HttpResponse response = client.execute(getRequest);
				final int statusCode = response.getStatusLine()
						.getStatusCode();

				// Any status other than 200 returns null; the finally block still cleans up.
				if (statusCode != HttpStatus.SC_OK) {
					Log.w(TAG, "Error " + statusCode + " url:" + url);
					return null;
				}

				entity = response.getEntity();

				Log.v(TAG, "downloadBitmap");
				// Neither reading nor decoding happens once the task is cancelled or its view has
				// moved to another task; this path ends with null.
				if (entity != null && isValid()) {
					inputStream = entity.getContent();
					bitmap = decodeBitmap(inputStream, path);

					return bitmap;
				}
			} catch (Exception e) {
				// Could provide a more explicit error message for IOException
				getRequest.abort();
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (entity != null) {
					try {
						entity.consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if (client != null) {
					client.close();
				}
			}
			return null;
		}

		/**
		 * Decodes only while the task is still valid, then writes the bitmap to path as PNG, which
		 * ignores the quality value of 80. An error while writing still returns the decoded
		 * bitmap; when the task is no longer valid the result is null.
		 */
		private Bitmap decodeBitmap(InputStream is, String path) {
			FileOutputStream os = null;
			Bitmap bitmap = null;
			if (is != null) {
				try {
					if (isValid()) {
						// A flag of 8 sends the decoded stream through Utils.createReflectedImage
						// before it is stored and returned.
						if (imageFLag == 8) {
							bitmap = Utils.createReflectedImage(BitmapFactory.decodeStream(is));
						} else {
							bitmap = BitmapFactory.decodeStream(is);
						}
					}
					File file = new File(path);
					os = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 80, os);
					os.flush();
				} catch (OutOfMemoryError e) {
					Log.e(TAG, e.toString());
					return bitmap;
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					return bitmap;
				} finally {
					try {
						if (os != null) {
							os.close();
						}
					} catch (Exception e) {
					}
				}
			}
			return bitmap;
		}
	}

	private String getCacheFilePath(Context c, String url) {
		// The same URL always maps to the same file name, so the disk cache is shared by every
		// task and view that asks for that URL.
		return (Files.getCacheFilePath() + MyHash.mixHashStr(url));
	}

	private void resetPurgeTimer() {
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
	}

	/**
	 * 10,000 ms of no valid download calls before both memory caches are emptied.
	 */
	private static final int DELAY_BEFORE_PURGE = 10 * 1000;

	private final Handler purgeHandler = new Handler();
	private final Runnable purger = new Runnable() {
		public void run() {
			clearCache();
		}
	};

	/**
	 * Empties only the memory maps; the files on disk stay and are read again on the next miss.
	 */
	private void clearCache() {
		sHardBitmapCache.clear();
		sSoftBitmapCache.clear();
	}

	/**
	 * Returns null for a missing or undecodable file, and also after an out-of-memory error while
	 * decoding.
	 */
	private Bitmap getBitmapFormStorage(String filename) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(filename);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, e.toString());
		}

		return bitmap;
	}

	/**
	 * Makes skip keep going when the wrapped stream's skip returns 0: one byte is read instead,
	 * and the loop stops early only at end of stream. With n = 5 and a stream that is already at
	 * its end, it returns 0.
	 */
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int myByte = read();
					if (myByte < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
