/*
 * List adapter over Attr5VO rows. Each row shows a title and a date, and a tap opens
 * CmsDetailActivity with title and content extras. title, date and content are protected hooks
 * that choose which attr field fills each slot; the base reads attr2, attr3 and attr6, and
 * subclasses can swap them. clearData and addData do not notify the list, so callers must call
 * notifyDataSetChanged after a batch.
 */
package scs.app.ext;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import scs.app.CmsDetailActivity;
import scs.app.R;
import scs.app.vo.Attr5VO;

/**
 * 简易列表适配器: attr1 id, attr2 标题, attr3 日期, attr6 内容. A tap on a row opens CmsDetailActivity;
 * the news and guide adapters read their own fields.
 */
public class SimpleAttr5ListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Filled only through addData, one item at a time.
     */
    private ArrayList<Attr5VO> list = new ArrayList<Attr5VO>();

    public SimpleAttr5ListAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids move when the data changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Inflates a row only when the list offers no recycled view.
        if (convertView == null) {
            view = inflater.inflate(R.layout.ext_simple_list_item, parent, false);
        } else {
            view = convertView;
        }

        // vo is final so the click listener keeps the item bound in this call.
        final Attr5VO vo = (Attr5VO) getItem(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title(vo));
        ((TextView) view.findViewById(R.id.tv_date)).setText(date(vo));

        // 每次绑定都重设, 复用的行打开它现在显示的内容
        view.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(context, CmsDetailActivity.class);
                // Uses the same hooks as the row, so an override changes the list and the detail
                // screen together.
                intent.putExtra("title", title(vo));
                intent.putExtra("content", content(vo));
                context.startActivity(intent);
            }
        });

        return view;
    }

    /** 行的标题 */
    protected String title(Attr5VO vo) {
        return vo.getAttr2();
    }

    /** 行的日期 */
    protected String date(Attr5VO vo) {
        return vo.getAttr3();
    }

    /** 详情页显示的内容 */
    protected String content(Attr5VO vo) {
        return vo.getAttr6();
    }

    /**
     * 调用者随后需调用 notifyDataSetChanged.
     */
    public void clearData() {
        list.clear();
    }

    public void addData(Attr5VO vo) {
        list.add(vo);
    }
}
