package evvadex.engine;

import evvadex.jewels.Hub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class Utils {
	/**
	 * Decodes the asset at path; with keep, the resource manager holds it and hands the same Bitmap
	 * back next time. Null when the asset can't be read.
	 */
	public static Bitmap loadImage(String path, boolean keep) {
		Bitmap image = keep ? Hub.ResMan.getImage(path) : null;
		if (image == null) {
			try {
				InputStream in = Hub.MainContext.getAssets().open(path);
				image = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (keep && image != null)
				Hub.ResMan.putImage(path, image);
		}
		return image;
	}
}
