/*
 * Drives MainActivity under Robolectric through its scan button, a scanned card and the UID check.
 * Host.scan encodes text as a QR picture that the scanner activity decodes, then feeds the
 * scanner's result back to MainActivity; getXmlTagId is called directly where the scan itself is
 * not the point. The check's reply arrives later, so tests wait for its toast with
 * Host.awaitToast, which idles the main looper, before asserting.
 */
package com.prilavik.ebc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dm.zbar.android.scanner.ZBarScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Each test builds a fresh MainActivity, taken through create, start and resume by setup().
	 */
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void scanButtonStartsTheQrScanner() {
		MainActivity main = start();
		// Robolectric leaves network type names null, so they are set before the click.
		Host.nameNetworks(main);
		main.findViewById(R.id.btn_qrscan).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(10, started.requestCode);
		assertEquals(ZBarScannerActivity.class.getName(), started.intent.getComponent().getClassName());
		// The array {64} is the scanner's QR-only mode, so the app asks for QR codes only.
		assertArrayEquals(new int[] {64}, started.intent.getIntArrayExtra("SCAN_MODES"));
	}

	@Test
	public void scannedCardFillsItsDetails() throws Exception {
		String uid = Host.newUid();
		Host.scan(start(), Host.card(uid));
		// xpv is static, so the parsed card is read from the class rather than from the activity
		// instance.
		XMLParsingValue xpv = MainActivity.xpv;
		assertEquals(uid, xpv.getUID());
		assertEquals("Asha Rao", xpv.getNAME());
		assertEquals("F", xpv.getGENDER());
		assertEquals("1984", xpv.getYOB());
		assertEquals("D/O Ravi Rao", xpv.getCO());
		assertEquals("MG Road", xpv.getSTREET());
		assertEquals("570001", xpv.getPC());
		// lets the UID check's reply land before the next test
		Host.awaitToast("UID is validated successfully");
	}

	@Test
	public void scannedTextThatIsNotXmlIsRefused() throws Exception {
		// The scanner returns this text with RESULT_OK, yet MainActivity refuses it because it is
		// not the card's XML.
		Host.scan(start(), "not a card");
		assertEquals("Scanning is not done, Please try again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newUidIsValidatedAndOpensTheUpload() throws Exception {
		MainActivity main = start();
		Host.scan(main, Host.card(Host.newUid()));
		Host.awaitToast("UID is validated successfully");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Upload_Aadhar.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void registeredUidIsADuplicate() throws Exception {
		MainActivity main = start();
		String uid = Host.newUid();
		// Registering the uid first makes the later check find it already taken.
		Host.register(main, uid);
		main.getXmlTagId(Host.card(uid));
		Host.awaitToast("Duplicate UID");
		// A null intent means nothing was started after the duplicate reply.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void noNetworkNoCheck() {
		MainActivity main = start();
		// With no active network, the toast is asserted straight away, with no looper wait.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.getXmlTagId(Host.card(Host.newUid()));
		assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
	}
}
