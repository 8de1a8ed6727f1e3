/*
 * Displays a Vector of log strings, one white, padded TextView per entry, with no layout file. The
 * Vector is held by reference; getCount and getView read it on each call, so lines added elsewhere
 * appear once the list is refreshed.
 */
package cn.com.zalrifen.qushangxue.attendance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

public class MenJinLogAdapter extends BaseAdapter {

    private Context context;
    private Vector<String> logList;

    @Override
    public int getCount() {
        return logList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        TextView textView;
        // A recycled view is reused directly as the TextView. Padding and color are reapplied
        // every time, which is required for new views and does no harm on reused ones.
        if (convertView == null) {
            textView = new TextView(context);
        } else {
            textView = (TextView) convertView;
        }
        textView.setPadding(5, 5, 5, 5);
        textView.setTextColor(Color.WHITE);
        textView.setText(logList.get(position));
        return textView;
    }

    public MenJinLogAdapter(Context context, Vector<String> logList) {
        this.context = context;
        this.logList = logList;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
}
