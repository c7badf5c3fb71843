package com.sytenex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of device images for CICustomGalleryActivity. Each item's value is a file path; in
 * multi-select mode a tap toggles the item and shows or hides its marker.
 */
public class GalleryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The list object belongs to the adapter, but the SelectedItem objects in it are the caller's,
     * so selection flags change for the caller too.
     */
    private ArrayList<SelectedItem> items = new ArrayList<SelectedItem>();
    private ImageLoader imageLoader;
    /**
     * False by default, so markers stay hidden until multi-select is switched on.
     */
    private boolean multiSelect;

    public GalleryAdapter(Context context, ImageLoader imageLoader) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SelectedItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public SelectedItem getItemAt(int position) {
        return items.get(position);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * The selected items in grid order.
     */
    public ArrayList<SelectedItem> getSelectedItems() {
        ArrayList<SelectedItem> selected = new ArrayList<SelectedItem>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                selected.add(items.get(i));
            }
        }
        return selected;
    }

    public void setItems(ArrayList<SelectedItem> items) {
        this.items.clear();
        // Items are copied in order; notifyDataSetChanged then redraws the grid.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void toggleSelection(View view, int position) {
        // The view must be the cell built by getView, since its tag is read as a ViewHolder. This
        // method does not check multiSelect.
        SelectedItem item = items.get(position);
        item.selected = !item.selected;
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.marker.setVisibility(item.selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gallery_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.imgQueue);
            holder.marker = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SelectedItem item = items.get(position);
        imageLoader.displayImage("file://" + item.value, holder.image);
        // Set on every call, so a recycled cell never keeps the previous item's marker; it is
        // shown only when multi-select is on and the item is selected.
        holder.marker.setVisibility(multiSelect && item.selected ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        ImageView marker;
    }
}
