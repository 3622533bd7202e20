package com.torrira.melon.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrira.melon.R;
import com.torrira.melon.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;

/**
 * Cursor-backed promo list. The cursor needs "title", "inserted", "img_url" and "read_flag"
 * columns, plus the "_id" column CursorAdapter requires. A missing column makes
 * getColumnIndexOrThrow throw IllegalArgumentException.
 */
public class PromoAdapter extends CursorAdapter {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater inflater;
    private DisplayImageOptions options;


    public PromoAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        inflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
        		.showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_stub)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Makes a new view to hold the data pointed to by cursor.
     *
     * @param context Interface to application's global information
     * @param cursor  The cursor from which to get the data. The cursor is already
     *                moved to the correct position.
     * @param parent  The parent to which the new view is attached to
     * @return the newly created view.
     */
    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_adapter_promo, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.image = (ImageView) view.findViewById(R.id.cover_album);
        holder.title = (TextView) view.findViewById(R.id.songtitle);
        holder.date = (TextView) view.findViewById(R.id.date);
        // The badge is attached to the cover once, when the view is created, and is reused on
        // every bind.
        holder.badge = new BadgeView(context, holder.image);
        holder.badge.setBackgroundResource(R.drawable.ic_notif_unread);
        holder.badge.setText("");
        view.setTag(holder);
        return view;
    }

    /**
     * Bind an existing view to the data pointed to by cursor
     *
     * @param view    Existing view, returned earlier by newView
     * @param context Interface to application's global information
     * @param cursor  The cursor from which to get the data. The cursor is already
     *                moved to the correct position.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        String titleTxt = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String millisStr = cursor.getString(cursor.getColumnIndexOrThrow("inserted"));
        String imgUrl = cursor.getString(cursor.getColumnIndexOrThrow("img_url"));
        // Only a value of 1 counts as read. Any other value shows the unread badge.
        boolean readFlag = cursor.getInt(cursor.getColumnIndexOrThrow("read_flag")) == 1;

        holder.title.setText(titleTxt);
        // The stored string is passed as-is, and Utils.formatDate decides how to read it.
        holder.date.setText(Utils.formatDate(millisStr));
        imageLoader.displayImage(imgUrl, holder.image, options);

        // Both branches set the badge because the view may be recycled from a row with the other
        // state.
        if (readFlag) {
            holder.badge.hide();
        } else {
            holder.badge.setText("");
            holder.badge.show();
        }

    }
    
    public String getImageUrl(){
        // Reads whichever row the cursor was last moved to, so the caller must position the cursor
        // first. A null cursor throws.
        return getCursor().getString(getCursor().getColumnIndexOrThrow("img_url"));
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView date;
        BadgeView badge;
    }
}
