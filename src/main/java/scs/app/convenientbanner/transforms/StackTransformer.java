/*
 * Shifts pages right of centre left by width × position, e.g. 0.5 moves half a width; left pages
 * get no shift.
 */
package scs.app.convenientbanner.transforms;

import android.view.View;

public class StackTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
	}

}
