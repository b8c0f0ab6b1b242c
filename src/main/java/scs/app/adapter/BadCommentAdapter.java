/*
 * Backs a list of bad-comment options in which each row shows a check box with the option's
 * content, id and number. Three lists move together: dataList holds the rows, BadChecked holds one
 * tick flag at the same index, and BadCheckedId collects the ids of ticked rows as the user
 * clicks. putData, addData and addAll each grow the first two lists together, so getView can read
 * a flag for every position.
 */
package scs.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import scs.app.R;
import scs.app.entity.BadCommentEntity;

public class BadCommentAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    
    /**
     * One flag per row at the same index as dataList; getView reads it for each shown position, so
     * its size must equal the row count.
     */
    public List<Boolean> BadChecked;
    /**
     * Ids of the boxes the user has ticked, in click order; unticking removes the id, so callers
     * read the current choice here.
     */
    public List<Integer> BadCheckedId;

    private ArrayList<BadCommentEntity> dataList = new ArrayList<BadCommentEntity>();

    public BadCommentAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        BadChecked = new ArrayList<Boolean>(); 
        BadCheckedId = new ArrayList<Integer>();
    }

    /**
     * Adds a row with its box unticked, as addData and addAll do.
     */
    public void putData(BadCommentEntity vo) {
        dataList.add(vo);
        BadChecked.add(false);
    }

    /**
     * A recycled view brings its ViewHolder in the tag, so the texts, the listener and the tick
     * are all set again for the new position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.app_activity_comment_bad_checkbox, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.bad_checkbox);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.bad_tv);
            viewHolder.textViewid = (TextView) convertView.findViewById(R.id.bad_tv_id);
            viewHolder.bad_tv_num = (TextView) convertView.findViewById(R.id.bad_tv_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BadCommentEntity vo = (BadCommentEntity) getItem(position);
        viewHolder.textView.setText(vo.getContent());
        viewHolder.textViewid.setText(vo.getId());
        viewHolder.bad_tv_num.setText(vo.getOptionNum());
        // The listener is set before setChecked below; setChecked does not fire an
        // OnClickListener, so restoring a recycled box leaves both lists alone.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                BadCommentEntity myvo = (BadCommentEntity) getItem(position);
                BadChecked.set(position, cb.isChecked());
                System.out.println("++++++++++++++++++++" + myvo.getId() );
                if (cb.isChecked()) {
                    BadCheckedId.add(Integer.valueOf(myvo.getId()));
                }else{
                    // Passing an Integer selects remove(Object), which drops the id value rather
                    // than treating it as an index.
                    BadCheckedId.remove(Integer.valueOf(myvo.getId()));
                }
            }
        });
        viewHolder.checkBox.setChecked(BadChecked.get(position));

        return convertView;
    }

    private class ViewHolder {
        CheckBox checkBox;
        TextView textView;
        TextView textViewid;
        TextView bad_tv_num;

    }

    public int getCount() {
        return dataList.size();
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears the rows together with their check states and the checked ids.
     */
    public void clearData() {
        dataList.clear();
        BadChecked.clear();
        BadCheckedId.clear();
    }

    public void addData(BadCommentEntity vo) {
        dataList.add(vo);
        BadChecked.add(false);
    }

    public void addAll(Collection<BadCommentEntity> coll) {
        dataList.addAll(coll);
        // nCopies adds one false per new row, so adding 3 rows to 2 gives 5 flags, matching
        // dataList.
        BadChecked.addAll(Collections.nCopies(coll.size(), false));
    }
}
