/*
 * Checks the banner's page transformers on a 400 x 800 view laid out afresh for each call,
 * asserting translation, pivot, rotation, scale and alpha at chosen positions. The cube and rotate
 * transformers leave translationX at 0 and turn about a page edge or centre. The others set
 * translationX to -width x position to hold the page in place; for example, 0.25 gives -100. Stack
 * does this only for positive positions, so -0.5 gives 0.
 */
package scs.app.convenientbanner.transforms;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;

import scs.app.AppTestBase;

public class TransformersTest extends AppTestBase {

	/** A 400 x 800 page of a ViewPager, transformed at that position. */
	private View page(ViewPager.PageTransformer t, float position) {
		View v = new View(app);
		v.layout(0, 0, 400, 800);
		t.transformPage(v, position);
		return v;
	}

	@Test
	public void pagingTransformersRotateAroundTheirPivotsInPlace() {
		View v = page(new CubeInTransformer(), 0.5f);
		assertEquals(0f, v.getTranslationX(), 0);
		assertEquals(0f, v.getPivotX(), 0);
		// At 0.5 the page turns -45 degrees about its left edge, and at -0.5 the pivot moves to
		// the right edge, x = 400.
		assertEquals(-45f, v.getRotationY(), 1e-4);
		assertEquals(400f, page(new CubeInTransformer(), -0.5f).getPivotX(), 0);

		v = page(new CubeOutTransformer(), -0.5f);
		assertEquals(0f, v.getTranslationX(), 0);
		assertEquals(400f, v.getPivotX(), 0);
		assertEquals(400f, v.getPivotY(), 0);
		assertEquals(-45f, v.getRotationY(), 1e-4);

		// RotateDown pivots on the bottom edge (y = 800) and gives 7.5 degrees at 0.4. RotateUp
		// pivots on the top centre (200, 0) and gives -6 degrees at 0.4.
		v = page(new RotateDownTransformer(), 0.4f);
		assertEquals(0f, v.getTranslationX(), 0);
		assertEquals(800f, v.getPivotY(), 0);
		assertEquals(7.5f, v.getRotation(), 1e-4);

		v = page(new RotateUpTransformer(), 0.4f);
		assertEquals(0f, v.getPivotY(), 0);
		assertEquals(200f, v.getPivotX(), 0);
		assertEquals(-6f, v.getRotation(), 1e-4);
	}

	@Test
	public void nonPagingTransformersHoldThePageInPlace() {
		View v = page(new FlipVerticalTransformer(), 0.25f);
		assertEquals(-100f, v.getTranslationX(), 1e-4);
		assertEquals(-45f, v.getRotationX(), 1e-4);
		assertEquals(1f, v.getAlpha(), 0);
		assertEquals(0f, page(new FlipVerticalTransformer(), 0.75f).getAlpha(), 0);

		assertEquals(-200f, page(new StackTransformer(), 0.5f).getTranslationX(), 1e-4);
		assertEquals(0f, page(new StackTransformer(), -0.5f).getTranslationX(), 0);

		v = page(new ZoomInTransformer(), 0.5f);
		assertEquals(-200f, v.getTranslationX(), 1e-4);
		assertEquals(0.5f, v.getScaleX(), 1e-4);
		assertEquals(0.5f, v.getScaleY(), 1e-4);
		assertEquals(0.5f, page(new ZoomInTransformer(), -0.5f).getScaleX(), 1e-4);
		assertEquals(0f, page(new ZoomInTransformer(), 1.5f).getAlpha(), 0);
	}
}
