/*
 * Base list adapter that keeps its rows in a List and answers count, item and id lookups from it.
 * Subclasses supply getView. Each overridable lookup first offers its call to ChangeDispatcher and
 * uses the returned value when the call is handled.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

import java.util.ArrayList;
import java.util.List;

public abstract class ListBaseAdapter<T> extends BaseAdapter {
    public static ChangeHolder redirector;
    public Context context;
    public List<T> items = new ArrayList<>();
    /**
     * Only the (Context, List) constructor sets the inflater, and the list-only constructor also
     * leaves context null.
     */
    public LayoutInflater inflater;

    public ListBaseAdapter(Context context) {
        this.context = context;
    }

    public ListBaseAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public ListBaseAdapter(List<T> items) {
        this.items = items;
    }

    /**
     * Casts the found view to whatever type the caller assigns it to; a wrong type surfaces as a
     * ClassCastException at the call site.
     */
    public <V> V findView(View parentView, int id) {
        DispatchResult dispatchResult;
        if ((dispatchResult = ChangeDispatcher.dispatch(new Object[]{parentView, new Integer(id)}, this, redirector, false, 347, new Class[]{View.class, Integer.TYPE}, Object.class)).handled) {
            return (V) dispatchResult.value;
        } else {
            return (V) parentView.findViewById(id);
        }
    }

    public List<T> getItems() {
        return this.items;
    }

    public void setItems(List<T> items) {
        if (ChangeDispatcher.dispatch(new Object[]{items}, this, redirector, false, 343, new Class[]{List.class}, Void.TYPE).handled) {
            return;
        }
        // The caller's list is kept by reference, and notifyDataSetChanged makes the AdapterView
        // query the new contents.
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setItemsArray(T[] arrays) {
        if (ChangeDispatcher.dispatch(new Object[]{arrays}, this, redirector, false, 344, new Class[]{Object[].class}, Void.TYPE).handled) {
            return;
        }

        // The array is copied into a fresh ArrayList and then goes through setItems, so it gets
        // the same refresh.
        ArrayList<T> items = new ArrayList<>(arrays.length);
        int length = arrays.length;

        for (int index = 0; index < length; ++index) {
            items.add(arrays[index]);
        }

        this.setItems(items);
    }

    public int getCount() {
        DispatchResult dispatchResult;
        if ((dispatchResult = ChangeDispatcher.dispatch(new Object[0], this, redirector, false, 345, new Class[0], Integer.TYPE)).handled) {
            return (Integer) dispatchResult.value;
        } else {
            // A null list is reported as zero rows.
            return this.items != null ? this.items.size() : 0;
        }
    }

    public T getItem(int i) {
        DispatchResult dispatchResult;
        if ((dispatchResult = ChangeDispatcher.dispatch(new Object[]{new Integer(i)}, this, redirector, false, 346, new Class[]{Integer.TYPE}, Object.class)).handled) {
            return (T) dispatchResult.value;
        } else {
            // A null list gives null, and an index outside the list throws from List.get.
            return this.items == null ? null : this.items.get(i);
        }
    }

    public long getItemId(int i) {
        // The row id is the position itself, so ids are only stable while the list order is
        // unchanged.
        return i;
    }

    public abstract View getView(int position, View convertView, ViewGroup parent);
}
