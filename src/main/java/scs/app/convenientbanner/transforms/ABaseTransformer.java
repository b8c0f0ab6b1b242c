/*
 * Base ViewPager page transformer. By default it cancels the pager's own sliding, then passes each
 * page and its position to the subclass's onTransform.
 */
package scs.app.convenientbanner.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页动画基类：不允许分页滑动时，把页面移回原位，再由子类做各自的变换
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

	protected abstract void onTransform(View page, float position);

	@Override
	public void transformPage(View page, float position) {
		// With paging off, -width*position undoes the pager's offset. For example, a 400 px page
		// at position 1 is moved -400 px, so every page sits in the same place.
		page.setTranslationX(isPagingEnabled() ? 0f : -page.getWidth() * position);
		onTransform(page, position);
	}

	/**
	 * 是否保留分页滑动，默认否
	 */
	protected boolean isPagingEnabled() {
		return false;
	}
}
