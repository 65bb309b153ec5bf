/*
 * Supplies one list row per notification from three parallel string arrays indexed by position:
 * message text, time stamp and read status. getCount uses only the messages array, so time_stamp
 * and status must be at least as long. getView builds a fresh row on every call, fills two
 * TextViews, gives both the typeface loaded from the ZawgyiOne.ttf asset, and picks a highlighted
 * border background when the status is "unread". getItem and getItemId both return the position
 * itself.
 */
package vmg.mtk.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import vmg.mtk.R;
import vmg.mtk.common.TypefaceHelper;

public class NotificationsAdapter extends BaseAdapter {


    Context context;
    String[] messages;
    String[] time_stamp;
    String[] status;


    public NotificationsAdapter(Context context, String[] messages, String[] time_stamp, String[] status) {
        this.context = context;
        this.messages = messages;
        this.time_stamp = time_stamp;
        this.status = status;

    }
    @Override
    public int getCount() {
        // The count comes only from messages; a shorter time_stamp or status array makes getView
        // throw ArrayIndexOutOfBoundsException for the trailing positions.
        return messages.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the message text, so callers must index the arrays
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * tf_zawgyi is overwritten by every getView call.
     */
    Typeface tf_noto_bold, tf_noto_normal, tf_zawgyi;

    /**
     * View.setBackground exists only from API 16, which this annotation marks.
     */
    @TargetApi(16)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        viewHolder = new ViewHolder();
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // convertView is ignored and the ViewHolder is never stored as a tag, so each scroll step
        // inflates a new row.
        View rowView = mInflater.inflate(R.layout.custom_notification_section, parent, false);

        viewHolder.textView_messages = (TextView) rowView.findViewById(R.id.tv_message_notification);
        viewHolder.textView_messages.setText(messages[position]);

        viewHolder.textView_time_stamp = (TextView) rowView.findViewById(R.id.tv_time_stamp_notification);
        viewHolder.textView_time_stamp.setText(time_stamp[position]);


        // The font is loaded from assets again for every row that is bound.
        tf_zawgyi = Typeface.createFromAsset(context.getAssets(), "ZawgyiOne.ttf");
        TypefaceHelper.setTextViewTypeface(viewHolder.textView_messages, tf_zawgyi);
        TypefaceHelper.setTextViewTypeface(viewHolder.textView_time_stamp, tf_zawgyi);

        // Exact, case-sensitive match on "unread"; any other value, such as "read", gets the white
        // border, and a null status throws NullPointerException.
        if (status[position].equals("unread")) {
            rowView.setBackground(context.getResources().getDrawable(R.drawable.bottom_border_highlight));
        } else {
            rowView.setBackground(context.getResources().getDrawable(R.drawable.bottom_border_white));
        }
        return rowView;
    }

    class ViewHolder {
        TextView textView_messages;
        TextView textView_time_stamp;
    }
}
