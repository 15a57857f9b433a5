/*
 * Tests LastActivity's home button under Robolectric: a click on btn_gotohome must start
 * MainActivity and finish the activity.
 */
package com.prilavik.ebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LastActivityTest {

	@Test
	public void homeButtonOpensMainAndCloses() {
		LastActivity last = Robolectric.buildActivity(LastActivity.class).setup().get();
		last.findViewById(R.id.btn_gotohome).performClick();
		// The shadow records started intents instead of launching them, so the target class is
		// read from the intent's component.
		assertEquals(MainActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
		assertTrue(last.isFinishing());
	}
}
