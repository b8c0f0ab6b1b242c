/*
 * Rotates pages about the Y axis at mid-height, hinged on the far edge; e.g. position -0.5 turns
 * -45° around the right edge.
 */
package scs.app.convenientbanner.transforms;

import android.view.View;

public class CubeOutTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		view.setPivotX(position < 0 ? view.getWidth() : 0);
		view.setPivotY(view.getHeight() * 0.5f);
		view.setRotationY(90f * position);
	}

	@Override
	public boolean isPagingEnabled() {
		return true;
	}

}
