package scs.app.ext;

import android.widget.BaseAdapter;

/**
 * 表格适配器类型: SubjectGridFragment only declares a field of it.
 */
public abstract class GridViewAdapter extends BaseAdapter {
}
