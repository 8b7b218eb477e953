/*
 * Caches decoded images by asset path in one map; both accessors are synchronized, so any thread
 * may read or fill it.
 */
package evvadex.engine;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Keeps loaded images by their asset path.
 */
public class ResourceManager {
	private final HashMap<String, Bitmap> mImages = new HashMap<String, Bitmap>();

	public static ResourceManager Init() {
		return new ResourceManager();
	}

	/**
	 * Null when nothing is kept under path.
	 */
	public synchronized Bitmap getImage(String path) {
		return mImages.get(path);
	}

	public synchronized void putImage(String path, Bitmap image) {
		mImages.put(path, image);
	}
}
