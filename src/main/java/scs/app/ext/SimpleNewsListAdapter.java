package scs.app.ext;

import android.content.Context;

import scs.app.vo.Attr5VO;

/**
 * 新闻列表适配器: attr1 id, attr2 日期, attr3 标题, attr4 图片地址, attr6 内容. A tap on a row opens
 * CmsDetailActivity.
 */
public class SimpleNewsListAdapter extends SimpleAttr5ListAdapter {

    public SimpleNewsListAdapter(Context context) {
        super(context);
    }

    /**
     * Title and date swap relative to the base: attr3 is the title and attr2 the date.
     */
    @Override
    protected String title(Attr5VO vo) {
        return vo.getAttr3();
    }

    @Override
    protected String date(Attr5VO vo) {
        return vo.getAttr2();
    }
}
