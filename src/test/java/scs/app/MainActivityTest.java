/*
 * Checks that each entry button of the main screen starts its own screen, pairing the two arrays
 * by index.
 */
package scs.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

	@Test
	public void eachEntryOpensItsScreen() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The main screen is built from the intent the welcome screen started, as it would be in
		// the app.
		Activity main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
		int[] buttons = { R.id.btn_news, R.id.btn_guide, R.id.btn_laws, R.id.btn_subject,
				R.id.btn_place_search, R.id.btn_place_map, R.id.btn_complain, R.id.btn_questionnaire,
				R.id.btn_setting };
		Class<?>[] screens = { NewsActivity.class, GuideActivity.class, LawsActivity.class,
				SpecialSubjectActivity.class, PlaceSearchActivity.class, PlaceMapActivity.class,
				ComplainActivity.class, QuestionnaireActivity.class, SettingActivity.class };
		// The arrays are paired by position, so a new entry must be added to both at the same
		// index.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}
}
