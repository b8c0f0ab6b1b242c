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
 * 办事指南列表适配器: attr1 id, attr2 日期, attr3 标题, attr4 图片地址, attr5 内容. A tap on a row opens
 * CmsDetailActivity.
 */
public class SimpleGiudeListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<Attr5VO> list = new ArrayList<Attr5VO>();

    public SimpleGiudeListAdapter(Context context) {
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
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.ext_simple_list_item, parent, false);
        } else {
            view = convertView;
        }

        final Attr5VO vo = (Attr5VO) getItem(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(vo.getAttr3());
        ((TextView) view.findViewById(R.id.tv_date)).setText(vo.getAttr2());

        // 每次绑定都重设, 复用的行打开它现在显示的内容
        view.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(context, CmsDetailActivity.class);
                intent.putExtra("title", vo.getAttr3());
                intent.putExtra("content", vo.getAttr5());
                context.startActivity(intent);
            }
        });

        return view;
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
