package com.cylevik.always.utils;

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
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;

/**
 * Downloads images on one background thread and caches them in memory and as PNG files under
 * cacheDir, named by image id plus ".png".
 */
public class ImageManager {
	// Hashmap for loaded images
	private Map<String,Bitmap> imageMap = Collections.synchronizedMap(new WeakHashMap<String,Bitmap>());
	private ImageQueue imageQueue = new ImageQueue();
	/**
	 * A single worker serves the whole queue; it is started lazily by queueImage and never stopped
	 * here.
	 */
	private Thread imageLoaderThread = new Thread(new ImageQueueManager());
	private Drawable placeholderImageResource;
	private File cacheDir;

	public ImageManager(Context context,Drawable placeholderImageResource){
		this.placeholderImageResource = placeholderImageResource;
		// One below normal priority so downloads yield to the UI thread.
		imageLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
		//Find the dir to save cached images
        String sdState = Environment.getExternalStorageState();
        // Uses external cache storage only when it is mounted, otherwise internal cache storage.
        if(sdState.equals(Environment.MEDIA_MOUNTED)) { 
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }
        if(!cacheDir.exists())cacheDir.mkdirs();
	}

	/**
	 * One pending request; the url doubles as the key checked against the view's tag before
	 * display.
	 */
	private class ImageRef {
		public String url;
		public ImageView imageView;
		public ViewSwitcher switcher;
		public String imageId;
		public ImageRef(String url, ImageView imageView,ViewSwitcher switcher,String imageId) {
			this.url=url;
			this.imageView=imageView;
			this.switcher=switcher;
			this.imageId = imageId;
		}
	}

	//stores list of images to download
	private class ImageQueue {
		private Queue<ImageRef> imageRefs = new LinkedList<ImageRef>();

		//Removes all instances of this ImageView
		public void clean(ImageView view) {
			// Every access to imageRefs, including wait and notify, synchronizes on the list
			// itself.
			synchronized (imageRefs) {
				if (imageRefs.size() == 0) return;

				for (Iterator<ImageRef> it = imageRefs.iterator(); it.hasNext();) {
					// Compares by identity, so only requests for this exact view object are
					// dropped.
					if (it.next().imageView == view) it.remove();
				}
			}
		}
	}

	//download images from queue
	private class ImageQueueManager implements Runnable {
		@Override
		public void run() {
			try {
				while (true) {
					//Thread waits until there are images in the
					// queue to be retrieved
					synchronized (imageQueue.imageRefs) {
						if (imageQueue.imageRefs.size() == 0) {
							// Woken by notifyAll in queueImage; an interrupt here ends the loop
							// through the catch below.
							imageQueue.imageRefs.wait();
						}
					}


					//When we have images to be loaded
					if (imageQueue.imageRefs.size() != 0) {
						ImageRef imageToLoad;

						synchronized (imageQueue.imageRefs) {
							imageToLoad = imageQueue.imageRefs.poll();
						}
						// clean may have emptied the queue since the size check.
						if (imageToLoad == null) continue;
						Bitmap bmp = getBitmap(imageToLoad.url,imageToLoad.imageId);
						// Stored under the bare id, which displayImage looks up.
						imageMap.put(imageToLoad.imageId, bmp);
						Object tag = imageToLoad.imageView.getTag();

						//Make sure we have the right view - thread safety defender
						if (tag != null && ((String)tag).equals(imageToLoad.url)) {
							BitmapDisplayer bmpDisplayer = new BitmapDisplayer(bmp, imageToLoad.imageView,imageToLoad.switcher);
							// Posted to the main thread, whatever context the view has, since views
							// can only be touched on the UI thread.
							new Handler(Looper.getMainLooper()).post(bmpDisplayer);
						}
					}

					// Clears the interrupt flag as it checks it, ending the worker between
					// requests.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {}
		}
	}

	//download image
	private Bitmap getBitmap(String url, String imageId) {
        // The same file doubles as the disk cache and as the download target.
        File f=new File(cacheDir, imageId+".png");
 
        // is the bitmap in our cache?
        if(f.exists()){
        	Bitmap b = BitmapFactory.decodeFile(f.getPath());
        	// An unreadable cache file falls through to a fresh download, which overwrites it.
        	if(b!=null)return b;
        }
 
        //nope, not cached - let's download it
        Bitmap bitmap=null;
        try {
        	// Any failure, including a null bitmap reaching writeFile, returns null so the
        	// displayer shows the placeholder.
        	InputStream in = new URL(url).openConnection().getInputStream();
        	bitmap = BitmapFactory.decodeStream(in);
        	in.close();
        	writeFile(bitmap, f);
		} catch (Exception ex){
		   ex.printStackTrace();
		   bitmap = null;
		}
		return bitmap;
		}

	private class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;
		private ViewSwitcher switcher;
		public BitmapDisplayer(Bitmap bitmap, ImageView imageView,ViewSwitcher switcher) {
			this.bitmap = bitmap;
			this.imageView = imageView;
			this.switcher = switcher;
		}

		public void run() {
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
			else
				imageView.setImageDrawable(placeholderImageResource);
			
			// Child 1 is taken as the image side of the switcher; it is shown even when only the
			// placeholder was set.
			if (switcher != null)
				switcher.setDisplayedChild(1);
			
		}
	}

	/**
	 * Replaces any earlier request for the same view so a recycled view ends on its latest url.
	 */
	private void queueImage(String url, ImageView imageView,ViewSwitcher switcher,String imageId) {
		//Clear out this image view so that if the view is being recycled it won't display the wrong image
		imageQueue.clean(imageView);
		ImageRef ref = new ImageRef(url, imageView,switcher,imageId);
        
		synchronized (imageQueue.imageRefs) {
			imageQueue.imageRefs.add(ref);
			// Wakes the worker if it is blocked waiting on an empty queue.
			imageQueue.imageRefs.notifyAll();
		}

		//Start the thread if it isn't running yet.  Currently we never stop it.
		if (imageLoaderThread.getState() == Thread.State.NEW)
			imageLoaderThread.start();
	}

	public void displayImage(String url,Activity activity, ImageView imageView, ViewSwitcher switcher ,String imageId) {
		Bitmap cached = imageMap.get(imageId);
		if (cached != null) {
			imageView.setImageBitmap(cached);
		} else {
			queueImage(url, imageView, switcher,imageId);
			imageView.setImageDrawable(placeholderImageResource);
		}
	}
	
    //writes a bitmap to a file
	private void writeFile(Bitmap bmp, File f) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
        } catch (Exception e) {
            e.printStackTrace();
            
        }
        finally { 
            try{ if (out !=null ) out.close(); }
            catch(Exception ex) {} 
        }
    }
	
	// clean old data at cached dir
    public void cleanOldData(int hours) {
    
     File[] files = cacheDir.listFiles();
     for(File f:files)
    	if(!".".equals(f.getName()) &&  !"..".equals(f.getName())){
     		// Cutoff is now minus hours converted to ms, e.g. 24 hours gives 86,400,000 ms; the
     		// product is long arithmetic.
     		long cutoffMillis = System.currentTimeMillis() - (hours * 60L * 60 * 1000);
     		if (f.lastModified() < cutoffMillis)
         	   f.delete();
    	}
	} 
}
