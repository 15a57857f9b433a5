package com.prilavik.ebc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The host's part in the tests: networks, the camera's picture, results and the main looper. */
class Host {

	static String card(String uid) {
		return "<PrintLetterBarcodeData uid=\"" + uid + "\" name=\"Asha Rao\" gender=\"F\" yob=\"1984\""
				+ " co=\"D/O Ravi Rao\" house=\"12\" street=\"MG Road\" lm=\"Temple\" loc=\"Fort\""
				+ " vtc=\"Mysore\" dist=\"Mysore\" state=\"Karnataka\" pc=\"570001\"/>";
	}

	/** A uid that no earlier run has registered at the stand-in. */
	static String newUid() {
		return String.valueOf(System.nanoTime());
	}

	/** Robolectric leaves the type names of its networks null; a device names them. */
	static void nameNetworks(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(ni, "mTypeName", ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
	}

	/** Taps btn_qrscan with a QR code of text before the camera, and hands the scanner's result back. */
	static void scan(MainActivity main, String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		Bitmap picture = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int x = 0; x < m.getWidth(); x++)
			for (int y = 0; y < m.getHeight(); y++)
				picture.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "camera.png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		nameNetworks(main);
		main.findViewById(R.id.btn_qrscan).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		Activity scanner = Robolectric.buildActivity(ZBarScannerActivity.class, started.intent).setup().get();
		shadowOf(main).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	/** Runs the main looper until a toast shows, as replies come on a background thread. */
	static void awaitToast(String expected) throws InterruptedException {
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	/** Upload_Aadhar as MainActivity opens it once the card's uid is validated. */
	static Upload_Aadhar openUpload(String uid) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getXmlTagId(card(uid));
		awaitToast("UID is validated successfully");
		ShadowToast.reset();
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(Upload_Aadhar.class, next).setup().get();
	}

	/** Registers uid at the stand-in through the app's own upload, as another phone would. */
	static String register(Context context, String uid) throws Exception {
		File png = new File(context.getCacheDir(), "other.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			out.write(new byte[] {1, 2, 3});
		}
		return InternetUtil.upload(context, png.getPath(), "cmd=insert_data&uid=" + uid + "&mobilenumber=9000000000");
	}
}
