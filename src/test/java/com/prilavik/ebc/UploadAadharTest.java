/*
 * Tests Upload_Aadhar's signature pad and send button, on a screen opened by Host.openUpload after
 * a new uid is validated. touch feeds the pad a DOWN, MOVE and UP series of MotionEvents, drag
 * makes a long stroke from it, and send types a mobile number and clicks btnSend. The saved
 * signature is read from adharcardimages/sign_<uid>.png in external storage, and the server's
 * record from target/webapi.
 */
package com.prilavik.ebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadAadharTest {

	private static void touch(Upload_Aadhar upload, float[][] points) {
		// The pad is the first child of the llSignature layout, so events go to it rather than to
		// the container.
		View pad = ((ViewGroup) upload.findViewById(R.id.llSignature)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// The first point is DOWN, the last UP and every one between MOVE; three points give
			// DOWN, MOVE, UP.
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Event times step by one millisecond from a shared down time t, and the final 0 is
			// the meta state.
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, points[i][0], points[i][1], 0));
		}
	}

	private static void drag(Upload_Aadhar upload) {
		// The last point repeats the one before it, so the UP lands where the last MOVE left off.
		touch(upload, new float[][] {{20, 20}, {60, 50}, {120, 90}, {180, 60}, {180, 60}});
	}

	private static void send(Upload_Aadhar upload, String mobile) {
		((EditText) upload.findViewById(R.id.txtMobileno)).setText(mobile);
		upload.findViewById(R.id.btnSend).performClick();
	}

	private static File localPng(String uid) {
		return new File(Environment.getExternalStorageDirectory(), "adharcardimages/sign_" + uid + ".png");
	}

	@Test
	public void dragDrawsARedStroke() throws Exception {
		String uid = Host.newUid();
		Upload_Aadhar upload = Host.openUpload(uid);
		drag(upload);
		send(upload, "9876543210");
		// The saved PNG only exists after send, so the click is what writes the pad to disk.
		Bitmap saved = BitmapFactory.decodeFile(localPng(uid).getPath());
		int red = 0;
		for (int x = 0; x < saved.getWidth(); x++)
			for (int y = 0; y < saved.getHeight(); y++)
				if (saved.getPixel(x, y) == 0xFFFF0000)
					red++;
		// A stroke counts as drawn by its opaque red pixels; more than 100 rules out a few stray
		// ones.
		assertTrue("red pixels: " + red, red > 100);
		// lets the upload's reply land before the next test
		Host.awaitToast("Aadhar details are uploaded successfully");
	}

	@Test
	public void tapOrClearedDragIsNoSignature() throws Exception {
		Upload_Aadhar upload = Host.openUpload(Host.newUid());
		// A near-still touch, moving about two pixels, must not count as a signature.
		touch(upload, new float[][] {{50, 50}, {51, 52}, {51, 52}});
		send(upload, "9876543210");
		assertEquals("Please give your signature.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		drag(upload);
		// Clearing after a real drag must leave the pad with no signature either.
		upload.findViewById(R.id.btnClear).performClick();
		send(upload, "9876543210");
		assertEquals("Please give your signature.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendUploadsTheCardAndOpensTheLastScreen() throws Exception {
		String uid = Host.newUid();
		Upload_Aadhar upload = Host.openUpload(uid);
		drag(upload);
		send(upload, "9876543210");
		Host.awaitToast("Aadhar details are uploaded successfully");
		// The record and its image are stored under target/webapi, named by uid.
		File record = new File("target/webapi/" + uid + ".json");
		assertEquals("9876543210", new JSONObject(new String(Files.readAllBytes(record.toPath()))).getString("mobilenumber"));
		assertTrue(new File("target/webapi/" + uid + ".png").length() > 0);
		assertEquals(LastActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
		// The local PNG is removed after a successful upload, unlike the refused case below.
		assertFalse(localPng(uid).exists());
	}

	@Test
	public void mobileNumberIsCheckedFirst() throws Exception {
		Upload_Aadhar upload = Host.openUpload(Host.newUid());
		drag(upload);
		// A signature is already drawn, so only the number can be at fault: first empty, then nine
		// digits.
		send(upload, "");
		assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast());
		send(upload, "987654321");
		assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedSendShowsTheReasonAndKeepsThePng() throws Exception {
		String uid = Host.newUid();
		Upload_Aadhar upload = Host.openUpload(uid);
		// Registering the uid after it was validated makes the later send be refused.
		Host.register(upload, uid);
		drag(upload);
		send(upload, "9876543210");
		Host.awaitToast("UID already registered");
		// A refused send keeps the signature PNG and opens no next screen.
		assertTrue(localPng(uid).exists());
		assertEquals(null, shadowOf(upload).getNextStartedActivity());
	}
}
