/*
 * Tests MainActivity's photo choice under Robolectric. The choose-photo button asks for an image
 * by ACTION_GET_CONTENT. A RESULT_OK answer starts EraserActivity with the chosen URI as its data,
 * and a cancelled answer starts no explicit activity.
 */
package calrario.backgrounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void chosenPictureOpensTheEraserAndACancelledChoiceNothing() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(main);
		Uri photo = Uri.parse("content://media/external/images/media/7");

		main.findViewById(R.id.btn_choose_photo).performClick();
		Intent request = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("image/*", request.getType());
		// The shadow delivers the result as if the picker had returned this URI.
		shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(photo));
		Intent started = shadow.getNextStartedActivity();
		assertEquals(EraserActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(photo, started.getData());

		main.findViewById(R.id.btn_choose_photo).performClick();
		// A cancelled result carries null data.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// Drains every intent started since; none may name a component, so EraserActivity was not
		// opened.
		for (Intent next; (next = shadow.getNextStartedActivity()) != null; )
			assertNull(next.getComponent());
	}
}
