/*
 * Backs a list of places, showing each place's level icon, its mc and dz texts, and opening a
 * place detail screen when the row is tapped. Callers fill the list through clearData, addData and
 * addAll, and getView reads it by position. The level string is turned into an index into a fixed
 * table of four drawables.
 */
package scs.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import scs.app.PlaceViewActivity;
import scs.app.R;
import scs.app.utils.StringUtils;
import scs.app.vo.PlaceVO;

public class PlaceListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<PlaceVO> list = new ArrayList<PlaceVO>();

    /**
     * Level icons ordered by level, so index 0 is level 1 and index 3 is level 4.
     */
    private static final int[] LEVEL_ICON = { R.drawable.level_a, R.drawable.level_b, R.drawable.level_c,
            R.drawable.level_d };

    public PlaceListAdapter(Context context) {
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
            inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.ext_place_list_item, parent, false);
        } else {
            view = convertView;
        }

        final PlaceVO place = (PlaceVO) getItem(position);
        // Subtracting one maps the level to a table index; for example, "3" gives 2 and selects
        // level_c, while the default 0 gives -1.
        int ind = StringUtils.toInt(place.getDj(), 0) - 1;
        // level "1".."4" selects an icon; anything else, a value that is not a number too, hides it
        if (ind >= 0 && ind <= 3) {
            ((ImageView) view.findViewById(R.id.iv_dj)).setImageResource(LEVEL_ICON[ind]);
            // shown again in case a recycled view had it hidden
            view.findViewById(R.id.iv_dj).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.iv_dj).setVisibility(View.INVISIBLE);
        }

        ((TextView) view.findViewById(R.id.tv_mc)).setText(place.getMc());
        ((TextView) view.findViewById(R.id.tv_dz)).setText(place.getDz());

        // The row's click listener is replaced on every bind, so a recycled view always opens the
        // place that is currently shown.
        view.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(context, PlaceViewActivity.class);

                Bundle bundle = new Bundle();
                // The detail screen receives the place id as a string under the key "id".
                bundle.putString("id", place.getId().toString());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return view;
    }

    public void clearData() {
        list.clear();
    }

    public void addData(PlaceVO r) {
        list.add(r);
    }

    /**
     * Appends to the current rows; call clearData first to replace them instead.
     */
    public void addAll(Collection<PlaceVO> l) {
        list.addAll(l);
    }

}
