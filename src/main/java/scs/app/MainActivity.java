/*
 * Main screen whose buttons each open a feature screen. ENTRY_IDS and ENTRY_ACTIVITIES are
 * parallel arrays: the button at index i opens the activity at index i. Both arrays must keep the
 * same order and length.
 */
package scs.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 主界面：各功能模块的入口
 */
public class MainActivity extends Activity {

	private static final int[] ENTRY_IDS = { R.id.btn_news, R.id.btn_guide,
			R.id.btn_laws, R.id.btn_subject, R.id.btn_place_search,
			R.id.btn_place_map, R.id.btn_complain, R.id.btn_questionnaire,
			R.id.btn_setting };

	private static final Class<?>[] ENTRY_ACTIVITIES = { NewsActivity.class,
			GuideActivity.class, LawsActivity.class,
			SpecialSubjectActivity.class, PlaceSearchActivity.class,
			PlaceMapActivity.class, ComplainActivity.class,
			QuestionnaireActivity.class, SettingActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity_main);
		// The loop runs over ENTRY_IDS.length, so ENTRY_ACTIVITIES needs at least that many
		// entries.
		for (int i = 0; i < ENTRY_IDS.length; i++) {
			// Each listener captures its own final target. For example, index 1 wires btn_guide to
			// GuideActivity.
			final Class<?> target = ENTRY_ACTIVITIES[i];
			findViewById(ENTRY_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MainActivity.this, target));
				}
			});
		}
	}
}
