/*
 * Feeds the main screen's ListView from a mutable list of inventories that MainActivity passes in.
 * getView inflates a row once and attaches MainActivity's shared listeners to it. On every call it
 * then rebinds the row's name, a position tag and a delete listener for the inventory now at that
 * position.
 */
package com.jalravex.inventorybarcode;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the main screen: an inventory's name with its save, e-mail and delete buttons. The
 * listeners are MainActivity's; they find the row from the clicked view's parent.
 */
public class InventoryAdapter extends BaseAdapter {
    private final MainActivity activity;
    /**
     * Public and kept by reference, so changes made to it through this field or by the caller show
     * only after notifyDataSetChanged.
     */
    public ArrayList<Inventory> list;

    public InventoryAdapter(MainActivity activity, ArrayList<Inventory> list) {
        this.activity = activity;
        this.list = list;
    }

    /**
     * The id for a new inventory: the highest id in the list plus one, so 1 for an empty list.
     */
    public int getMaxId() {
        // Starts at 0, so an id below 1 never affects the result; ids 1, 4 and 2 give 5. Deleting
        // the inventory with the highest id makes that id come back for the next new one.
        int max = 0;
        for (Inventory inventory : list) {
            max = Math.max(max, inventory.getId());
        }
        return max + 1;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The shared listeners do not depend on the position, so they are attached only at
        // inflation, and recycled rows keep them.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.inventory_listview, parent, false);
            convertView.findViewById(R.id.txtName).setOnClickListener(activity.txtNameClickListener);
            convertView.findViewById(R.id.txtName).setOnLongClickListener(activity.txtNameLongClickListener);
            convertView.findViewById(R.id.buttonSave).setOnClickListener(activity.buttonSaveOrEmailClickListener);
            convertView.findViewById(R.id.buttonEmail).setOnClickListener(activity.buttonSaveOrEmailClickListener);
        }
        final Inventory inventory = list.get(position);
        TextView txtName = convertView.findViewById(R.id.txtName);
        txtName.setText(inventory.getName());
        // Updated on every bind so that a listener shared by all rows can tell which position the
        // clicked row now shows.
        txtName.setTag(position);
        // Set on every bind, not only at inflation, because the listener captures this position's
        // inventory; a recycled row would otherwise delete the inventory it showed before.
        convertView.findViewById(R.id.buttonDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.deleteInventory(inventory);
            }
        });
        return convertView;
    }
}
