/*
 * Supplies the item list's rows from a public list of inventory rows that the activity also
 * appends to directly. Each row shows barcode, name and quantity, with plus, minus and delete
 * buttons whose actions change the in-memory list and call back into ItemListActivity to persist
 * the change, so the activity given must be an ItemListActivity. Every notifyDataSetChanged also
 * recomputes the quantity total shown in the activity's own layout.
 */
package com.jalravex.inventorybarcode;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Custom Adapter to populate ListView
 */
public class ItemsListViewAdapter extends BaseAdapter {

    Activity activity;
    public ArrayList<InventoryItemDao.InventoryItemWithName> list;
    private InventoryItem item = null;

    /* My Custom onClickListener for the buttons */
    private View.OnClickListener myButtonClickListener = new View.OnClickListener() {
        // Works only when the button is a direct child of the row root. No bound is applied to the
        // count: 3 with minus gives 2, and 0 with minus gives -1.0.
        @Override
        public void onClick(View v) {

            /* Get button's tag - it holds information about a quantity: minus or plus */
            final int toAdd = (int) v.getTag();

            /* The row view in question */
            View rowView = (View) v.getParent();
            // ListView.getItemAtPosition accounts for the header row, so the position found here
            // maps to the right list entry.
            ListView listView = (ListView)rowView.getParent();

            /* Position of our view */
            final int position = listView.getPositionForView(rowView);

            InventoryItem selectedItemInList = (InventoryItem)listView.getItemAtPosition(position);
            selectedItemInList.setQuantity(selectedItemInList.getQuantity()+toAdd);

            final ViewHolder vh = (ViewHolder)rowView.getTag();
            // Shows Double.toString's form at once, such as "2.0"; the refresh below redraws the
            // row through Utils.ToDecimal.
            vh.txtQty.setText(Double.toString(selectedItemInList.getQuantity()));

            item = selectedItemInList;

            ((ItemListActivity)activity).updateInventoryItem(item);
            // update SUM
            notifyDataSetChanged();

            return;

        }
    };

    public ItemsListViewAdapter(Activity act, ArrayList<InventoryItemDao.InventoryItemWithName> list) {
        this.activity = act;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Adds the quantities of every listed row; an empty list gives 0.0.
     */
    private double getQtySum() {
        double qty = 0.0;

        for (int i=0;i<list.size(); i++) {
            qty+=list.get(i).getQuantity();
        }
        return qty;
    }

    /**
     * Needs a selectedItems view in the activity's layout and a selected_items string with one
     * format slot for the formatted sum.
     */
    public void updateQtySum() {
        final TextView txtSelectedItems = activity.findViewById(R.id.selectedItems);

        String tempText = activity.getResources().getString(R.string.selected_items);
        tempText =  String.format(tempText, Utils.ToDecimal(getQtySum()));

        txtSelectedItems.setText(tempText);
    }

    /**
     * For ordinals 1, 2 and 5 this returns 6; for an empty list it returns 1.
     */
    public int getMaxOrdinalId() {
        int val = 0;

        for (int i=0;i<list.size(); i++) {
            if (list.get(i).getOrdinalNumber() > val) {
                val = list.get(i).getOrdinalNumber();
            }
        }
        return ++val;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports -1, so row ids carry no meaning.
        return -1;
    }

    public class ViewHolder {
        public TextView txtItemName;
        public TextView txtInventoryId;

        public TextView txtBarcode;
        public TextView txtQty;
        public TextView txtPrice;

        public ImageButton buttonMinus;
        public ImageButton buttonPlus;
        public ImageButton buttonDelete;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();

        // A recycled view keeps its ViewHolder in its tag, so lookups by id happen only when a row
        // is first inflated.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.items_listview, null);

            holder = new ViewHolder();
            holder.txtItemName = convertView.findViewById(R.id.item_name);
            holder.txtBarcode = convertView.findViewById(R.id.barcode);
            holder.txtQty = convertView.findViewById(R.id.qty);
            holder.buttonMinus = convertView.findViewById(R.id.minusButton);
            holder.buttonPlus = convertView.findViewById(R.id.plusButton);
            holder.buttonDelete = convertView.findViewById(R.id.deleteButton);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Layout with buttons
        // Set tag to the buttons and set onClickListener
        holder.buttonPlus.setTag(1);
        holder.buttonPlus.setOnClickListener(myButtonClickListener);
        holder.buttonMinus.setTag(-1);
        holder.buttonMinus.setOnClickListener(myButtonClickListener);

        // The position is captured at bind time. Confirming the delete asks the activity to remove
        // the row from the database, then removes that index from the list and refreshes the view.
        holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.showAlertDelete(activity,  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        ((ItemListActivity)activity).deleteInventoryItem(list.get(position));

                        list.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }
        });


        InventoryItemDao.InventoryItemWithName item = list.get(position);

        holder.txtBarcode.setText(item.getItemBarcode());
        holder.txtItemName.setText(item.getItemName());
        holder.txtQty.setText(Utils.ToDecimal(item.getQuantity()));

        return convertView;
    }

    public void updateUIView(ListView lvData){

        // Posting to the ListView's queue runs the refresh on the UI thread, whatever thread calls
        // this.
        lvData.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Updates the shown quantity sum before refreshing the list.
     */
    @Override
    public void notifyDataSetChanged() {
        // The sum is recomputed first so that the total and the redrawn rows reflect the same
        // list.
        updateQtySum();
        super.notifyDataSetChanged();
    }
}
