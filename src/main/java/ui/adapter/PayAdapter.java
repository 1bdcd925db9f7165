/*
 * Adapter that shows one PayItem per row as a logo image and a name. It reuses recycled rows
 * through a ViewHolder stored in the view tag. Its list starts empty and is filled through
 * setItems. Its own getView is first offered to ChangeDispatcher through redirector2.
 */
package ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ResourceLookup;
import app.image.cache.PayItem;
import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

public class PayAdapter extends ListBaseAdapter<PayItem> {
    public static ChangeHolder redirector2;

    public PayAdapter(Context context) {
        super(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DispatchResult dispatchResult;
        if ((dispatchResult = ChangeDispatcher.dispatch(new Object[]{new Integer(position), convertView, parent}, this, redirector2, false, 348, new Class[]{Integer.TYPE, View.class, ViewGroup.class}, View.class)).handled) {
            return (View)dispatchResult.value;
        } else {
            PayAdapter.ViewHolder holder;
            // A recycled view is reused only when it carries a tag; otherwise the row layout and
            // its two views are looked up by resource name and cached in a new holder.
            if (convertView != null && convertView.getTag() != null) {
                holder = (PayAdapter.ViewHolder)convertView.getTag();
            } else {
                convertView = View.inflate(this.context, ResourceLookup.getLayoutId(this.context, "mio_item_pay"), null);
                holder = new PayAdapter.ViewHolder();
                holder.logo = (ImageView)convertView.findViewById(ResourceLookup.getIdId(this.context, "iv_logo"));
                holder.name = (TextView)convertView.findViewById(ResourceLookup.getIdId(this.context, "tv_name"));
                convertView.setTag(holder);
            }

            // getLogo is used as a drawable resource id.
            holder.logo.setImageResource(this.items.get(position).getLogo());
            holder.name.setText(this.items.get(position).getName());
            return convertView;
        }
    }

    /**
     * Holds the row's two child views so that recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        public ImageView logo;
        public TextView name;

        public ViewHolder() {
        }
    }
}
