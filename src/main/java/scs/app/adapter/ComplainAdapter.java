/*
 * Backs a list of complaint contacts, showing each entry's name, two labelled phone numbers and
 * its address. Each phone number places a call when tapped. When the entry has a point, a point
 * image and text are shown that open a map screen with the entry's coordinates and name. Entries
 * come in only through putData, and getView binds them by position, reading dataList through
 * getItem. Because recycled views are reused, every text, visibility setting and listener is set
 * again on each call.
 */
package scs.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import scs.app.LocationMapActivity;
import scs.app.R;
import scs.app.entity.TempComplainEntity;

public class ComplainAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Rows in display order; the position passed to getView indexes this list directly.
     */
    private ArrayList<TempComplainEntity> dataList = new ArrayList<TempComplainEntity>();

    public ComplainAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void putData(TempComplainEntity vo) {
        dataList.add(vo);
    }

    /**
     * No view holder is kept, so each call looks its views up again by id.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.app_adapter_complain, parent, false);
        } else {
            view = convertView;
        }
        final TempComplainEntity vo = (TempComplainEntity) getItem(position);

        TextView tname = (TextView) view.findViewById(R.id.txt_name);
        tname.setText(vo.getName());

        TextView tphone = (TextView) view.findViewById(R.id.txt_complain_phone);
        // The label string from resources comes first and the number is appended to it, so the
        // text reads as the label followed by the number.
        tphone.setText(new StringBuilder(context.getString(R.string.app_place_complain_adapter_complain_phone))
                .append(vo.getComplainPhone()).toString());

        tphone = (TextView) view.findViewById(R.id.txt_phone);
        tphone.setText(new StringBuilder(context.getString(R.string.app_place_complain_adapter_phone))
                .append(vo.getPhone()).toString());

        TextView taddress = (TextView) view.findViewById(R.id.txt_address_value);
        taddress.setText(vo.getAddress());

        // A row without a point hides these views; a row with one shows them again, since the
        // view may be a recycled one that an earlier row hid.
        if (!vo.isHasPoint()) {
            view.findViewById(R.id.img_point).setVisibility(View.GONE);
            view.findViewById(R.id.txt_point).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.img_point).setVisibility(View.VISIBLE);
            view.findViewById(R.id.txt_point).setVisibility(View.VISIBLE);
            // One listener object serves both the image and the text, so a tap on either one opens
            // the same map.
            View.OnClickListener lsnr = new View.OnClickListener() {

                public void onClick(View arg0) {
                    Intent intent = new Intent(context, LocationMapActivity.class);

                    Bundle bundle = new Bundle();
                    // These extras carry the entry's coordinates and name to LocationMapActivity
                    // under these exact keys.
                    bundle.putDouble("locationX", vo.getLocationX());
                    bundle.putDouble("locationY", vo.getLocationY());
                    bundle.putString("name", vo.getName());
                    // The new-task flag lets the map screen start from this context even when it
                    // is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            };
            view.findViewById(R.id.img_point).setOnClickListener(lsnr);
            view.findViewById(R.id.txt_point).setOnClickListener(lsnr);
        }

        // tphone is looked up again here because the variable was last pointed at the other phone
        // view.
        tphone = (TextView) view.findViewById(R.id.txt_complain_phone);
        tphone.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // ACTION_CALL with a tel: URI dials the complaint number directly instead of
                // opening a dialer first.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + vo.getComplainPhone()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        });

        tphone = (TextView) view.findViewById(R.id.txt_phone);
        tphone.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The same direct call is used for the second number, which comes from getPhone.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + vo.getPhone()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        });

        return view;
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

}
