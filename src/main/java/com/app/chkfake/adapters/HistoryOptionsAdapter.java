/*
 * Lists a fixed set of options as rows with an icon and a name, supplied as two parallel arrays.
 * The row count comes from the names array, so the icons array needs at least as many entries,
 * with each icon at the same index as its name. Rows are reused through a holder kept in the
 * view's tag.
 */
package com.app.chkfake.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.chkfake.beans.historybean.ChkHistoryResponse;
import com.app.chkfake.customUi.SearchTextView;
import com.traceology.delarue.R;

public class HistoryOptionsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    Context context;

    private ChkHistoryResponse.ResultEntity resultEntity;
    private int[] optionIcons;
    private String[] optionNames;

    /**
     * The arrays are stored as given, so the rows follow whatever those arrays hold when a row is
     * bound.
     */
    public HistoryOptionsAdapter(Context context, ChkHistoryResponse.ResultEntity resultEntity, String[] optionNames, int[] optionIcons) {
        super();
        this.context = context;
        this.resultEntity = resultEntity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.optionNames = optionNames;
        this.optionIcons = optionIcons;
    }

    @Override
    public int getCount() {
        return optionNames.length;
    }

    /**
     * Returns the option name as an Object, so callers must cast it to String.
     */
    @Override
    public Object getItem(int position) {
        return optionNames[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the option's index, which matches its position in both arrays.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryOptionViewHolder historyOptionViewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_history_options_row, null);
            historyOptionViewHolder = new HistoryOptionViewHolder();

            convertView.setTag(historyOptionViewHolder);
            historyOptionViewHolder.icon = convertView.findViewById(R.id.options_image);
            historyOptionViewHolder.name = convertView.findViewById(R.id.options_name);

        } else {
            historyOptionViewHolder = (HistoryOptionViewHolder) convertView.getTag();
        }

        // Icon and name are both set on every bind, so a recycled row shows only the current
        // option. For example, position 1 takes names[1] and icons[1].
        historyOptionViewHolder.icon.setImageResource(optionIcons[position]);
        historyOptionViewHolder.name.setText(optionNames[position]);

        return convertView;
    }

    /**
     * Holds a row's icon and name views for reuse.
     */
    public class HistoryOptionViewHolder {
        ImageView icon;
        SearchTextView name;
    }
}
