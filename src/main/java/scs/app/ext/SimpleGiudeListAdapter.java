package scs.app.ext;

import android.content.Context;

import scs.app.vo.Attr5VO;

/**
 * 办事指南列表适配器: attr1 id, attr2 日期, attr3 标题, attr4 图片地址, attr5 内容. A tap on a row opens
 * CmsDetailActivity.
 */
public class SimpleGiudeListAdapter extends SimpleNewsListAdapter {

    public SimpleGiudeListAdapter(Context context) {
        super(context);
    }

    /**
     * Only the detail content differs from the news adapter: attr5 replaces attr6.
     */
    @Override
    protected String content(Attr5VO vo) {
        return vo.getAttr5();
    }
}
