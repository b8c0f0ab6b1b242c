/*
 * Declares a public and an internal setter for an empty-state view.
 */
package scs.app.ext;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyView(View emptyView);

    public void setEmptyViewInternal(View newEmptyView);
}
