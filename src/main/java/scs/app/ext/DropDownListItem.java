/*
 * A RelativeLayout that inflates the ext_select_list_item layout into itself when it is
 * constructed. It keeps the text, image and edit views found by id in that layout and hands them
 * out through getters. Only the constructor sets these fields.
 */
package scs.app.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import scs.app.R;

public class DropDownListItem extends RelativeLayout {

    TextView tv;
    ImageView iv;
    EditText et;

    public TextView getTv() {
        return tv;
    }

    public ImageView getIv() {
        return iv;
    }

    public EditText getEt() {
        return et;
    }

    public DropDownListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this item as root attaches the inflated views to it, so the id lookups below
        // search this item's children and return null for an absent id.
        View v = inflater.inflate(R.layout.ext_select_list_item, this);
        tv = (TextView) v.findViewById(R.id.tv);
        iv = (ImageView) v.findViewById(R.id.iv);
        et = (EditText) v.findViewById(R.id.et);
    }
}
