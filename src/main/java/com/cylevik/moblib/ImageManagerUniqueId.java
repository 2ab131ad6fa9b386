/*
 * Loads images into ImageView widgets by image id, trying an in-memory map first, then a PNG file
 * in the cache directory, then the url over the network. displayImage shows a cached bitmap at
 * once; otherwise it queues a request and shows the placeholder. One background thread, started by
 * the first queued request, takes requests from a shared LinkedList under that list's lock,
 * fetches each bitmap, stores it in the map and posts a BitmapDisplayer to the main thread when
 * the view's tag still equals the url. cleanOldData deletes cache files older than a given number
 * of hours.
 */
package com.cylevik.moblib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;

public class ImageManagerUniqueId
	{
	/**
	 * Keyed by image id and wrapped as synchronized because the loader thread writes it while
	 * displayImage reads it; the WeakHashMap can drop an entry once its key string is otherwise
	 * unreachable, so a lookup may miss and queue the image again.
	 */
	private Map<String, Bitmap> imageMap;
	private ImageQueue imageQueue;

	/**
	 * Created here but started lazily by queueImage, at one step below normal priority.
	 */
	private Thread imageLoaderThread;
	private Drawable placeholderImageResource;
	private File cacheDir;

	public ImageManagerUniqueId(Context context, Drawable placeholderImageRes)
		{
		imageMap = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
		imageQueue = new ImageQueue();
		imageLoaderThread = new Thread(new ImageQueueManager());

		placeholderImageResource = placeholderImageRes;
		imageLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);

		// Uses the external cache directory when storage is mounted, else the internal one.
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
			cacheDir = context.getExternalCacheDir();
		else
			cacheDir = context.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		}

	private class ImageQueue
		{
		/**
		 * Its own monitor guards it: queueImage adds and notifies, and the loader thread waits on
		 * it and polls it.
		 */
		private Queue<ImageRef> imageRefs;

		public ImageQueue()
			{
			this.imageRefs = new LinkedList<ImageRef>();
			}

		public void clean(ImageView view)
			{
			if (imageRefs.size() != 0)
				{
				if (imageRefs.contains(view))
					imageRefs.remove(view);
				}
			}
		}

	private class ImageRef
		{
		public String url;
		public ImageView imageView;
		public ViewSwitcher switcher;
		public String imageId;

		public ImageRef(String url, ImageView imageView, ViewSwitcher switcher, String imageId)
			{
			this.url = url;
			this.imageView = imageView;
			this.switcher = switcher;
			this.imageId = imageId;
			}
		}

	private class ImageQueueManager implements Runnable
		{
		@Override
		public void run()
			{
			try
				{
				while (true)
					{
					// The size is checked again under the lock, so a request queued meanwhile is not
					// waited past; a spurious wake just goes round again.
					if (imageQueue.imageRefs.size() == 0)
						{
						synchronized (imageQueue.imageRefs)
							{
							if (imageQueue.imageRefs.size() == 0)
								imageQueue.imageRefs.wait();
							}
						}
					if (imageQueue.imageRefs.size() != 0)
						{
						ImageRef imageToLoad;
						synchronized (imageQueue.imageRefs)
							{
							imageToLoad = imageQueue.imageRefs.poll();
							}
						// Null when both the file and the download fail; the displayer then falls
						// back to the placeholder.
						Bitmap bmp = getBitmap(imageToLoad.url, imageToLoad.imageId);
						if (bmp != null)
							imageMap.put(imageToLoad.imageId, bmp);
						// The tag check skips views that were rebound to another url while this
						// request waited, so they get no stale image; the cast needs a String tag,
						// and a view with a null tag only gets the bitmap cached.
						Object tag = imageToLoad.imageView.getTag();
						if (tag != null && (((String) tag).equals(imageToLoad.url)))
							{
							BitmapDisplayer bmpDisplayer = new BitmapDisplayer(bmp, imageToLoad.imageView, imageToLoad.switcher);
							// Posted to the main thread, whatever context the view has.
							new Handler(Looper.getMainLooper()).post(bmpDisplayer);
							}
						}
					// Ends the loop after an interrupt between requests; an interrupt during wait
					// throws instead and is caught below, which also ends the thread.
					if (Thread.interrupted())
						break;
					}
				}
			catch (InterruptedException e) {}
			}
		}

	private class BitmapDisplayer implements Runnable
		{
		Bitmap bitmap;
		ImageView imageView;
		private ViewSwitcher switcher;

		public BitmapDisplayer(Bitmap b, ImageView imageView, ViewSwitcher switcher)
			{
			bitmap = b;
			this.imageView = imageView;
			this.switcher = switcher;
			}

		@Override
		public void run()
			{
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
			else if (placeholderImageResource != null)
				imageView.setImageDrawable(placeholderImageResource);
			// Child index 1 is taken to be the side that holds the image.
			if (switcher != null)
				switcher.setDisplayedChild(1);
			}
		}

	private void queueImage(String url, ImageView imageView, ViewSwitcher switcher, String imageId)
		{
		imageQueue.clean(imageView);
		ImageRef imageRef = new ImageRef(url, imageView, switcher, imageId);

		synchronized (imageQueue.imageRefs)
			{
			imageQueue.imageRefs.add(imageRef);
			imageQueue.imageRefs.notifyAll();
			}

		// Only a thread in state NEW is started, so repeated calls start it once.
		if (imageLoaderThread.getState() == Thread.State.NEW)
			imageLoaderThread.start();
		}

	private Bitmap getBitmap(String url, String imageId)
		{
		Bitmap bitmap = null;

		// The cache file name is the id plus ".png", so id "42" maps to 42.png in cacheDir.
		File f = new File(cacheDir, imageId + ".png");

		if (f.exists())
			{
			// A file that fails to decode falls through to the download, which overwrites it.
			bitmap = BitmapFactory.decodeFile(f.getPath());
			if (bitmap != null)
				return bitmap;
			}

		try
			{
			URL imageUrl = new URL(url);

			URLConnection connection = imageUrl.openConnection();
			InputStream is = connection.getInputStream();

			bitmap = BitmapFactory.decodeStream(is);
			// Saved so the next request for the same id is read from the file.
			writeFile(bitmap, f);
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			bitmap = null;
			}

		return bitmap;
		}

	private void writeFile(Bitmap bmp, File f)
		{
		FileOutputStream out = null;

		try
			{
			out = new FileOutputStream(f);
			// PNG is lossless, so Android ignores the quality value of 80.
			bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		finally
			{
			try
				{
				if (out != null)
					out.close();
				}
			catch (Exception ex)
				{
				}
			}
		}

	/**
	 * The activity argument is not used; the displayer is posted to the main thread.
	 */
	public void displayImage(String url, Activity activity, ImageView imageView, ViewSwitcher switcher, String imageId)
		{
		// A hit is set on the calling thread and leaves the switcher unchanged.
		Bitmap cached = imageMap.get(imageId);
		if (cached != null)
			imageView.setImageBitmap(cached);
		else
			{
			queueImage(url, imageView, switcher, imageId);
			if (placeholderImageResource != null)
				imageView.setImageDrawable(placeholderImageResource);
			}
		}

	public void cleanOldData(int hours)
		{
		File dir = cacheDir;
		for (File child : dir.listFiles())
			{
			if ((".".equals(child.getName())) || ("..".equals(child.getName())))
				continue; // Ignore the self and parent aliases.

			// Multiplied in long arithmetic; for hours = 24 the cutoff is now minus 86,400,000 ms,
			// and files last modified before it are deleted.
			long cutoffTime = System.currentTimeMillis() - 1000l * 60l * 60l * hours;
			if (child.lastModified() < cutoffTime)
				child.delete();
			}
		}
	}
