/*
 * Writes a 400 x 600 PNG to a temporary folder and decodes it at three requested sizes. The
 * Activity is null because a file Uri never reaches the content resolver.
 */
package com.mitaro.common;

import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void decodesAtTheLargestSampleThatKeepsBothSidesAtLeastAsAsked() throws Exception {
		File file = folder.newFile("p.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String path = BitmapLoader.getRealPathFromURI(Uri.fromFile(file), null);
		// Halves 200 x 300 pass at samples 1 and 2, so 100 x 150 gets sample 4; 151 fails at 2
		// (150 < 151) and keeps 2; a request larger than the image keeps 1.
		assertEquals(100, BitmapLoader.decodeSampledBitmapFromResource(path, 100, 150).getWidth());
		assertEquals(200, BitmapLoader.decodeSampledBitmapFromResource(path, 100, 151).getWidth());
		assertEquals(400, BitmapLoader.decodeSampledBitmapFromResource(path, 500, 700).getWidth());
	}
}
