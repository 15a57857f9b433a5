/*
 * Stand-in for the ZBar scanner library's ZBarScannerActivity. The real library drives the camera
 * and native ZBar, which can't be had here. In their place this reads the picture that stands for
 * the camera's view from camera.png in external storage, decodes its QR code with ZXing (the app
 * asks for QR codes only, SCAN_MODES {64}) and finishes with RESULT_OK and the decoded text as the
 * "SCAN_RESULT" extra; with no picture or no code in it, RESULT_CANCELED.
 */
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

public class ZBarScannerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File picture = new File(Environment.getExternalStorageDirectory(), "camera.png");
		Bitmap view = BitmapFactory.decodeFile(picture.getAbsolutePath());
		setResult(RESULT_CANCELED);
		if (view != null) {
			int w = view.getWidth(), h = view.getHeight();
			int[] pixels = new int[w * h];
			view.getPixels(pixels, 0, w, 0, 0, w, h);
			try {
				String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(w, h, pixels)))).getText();
				setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
			} catch (Exception e) {
				// no QR code in the picture
			}
		}
		finish();
	}
}
