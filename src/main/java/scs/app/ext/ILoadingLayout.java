/*
 * Lets callers restyle a loading layout without knowing its class: three state labels, a
 * last-updated label, a text typeface and a loading drawable.
 */
package scs.app.ext;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 上拉刷新和下拉刷新布局
 *
 */
public interface ILoadingLayout {

    public void setPullLabel(CharSequence pullLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setReleaseLabel(CharSequence releaseLabel);

    public void setTextTypeface(Typeface tf);

    public void setLastUpdatedLabel(CharSequence label);

    public void setLoadingDrawable(Drawable drawable);
}
