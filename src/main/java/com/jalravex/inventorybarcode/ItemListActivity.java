/*
 * Shows one inventory's counted items in a list and lets the user add a count through a dialog,
 * where the barcode is typed, confirmed with a hardware key or read by a separate capture
 * activity. The inventory comes in as a serialized intent extra, and its rows are loaded in a
 * background task into the adapter's list, which is the in-memory copy the screen draws. Barcode
 * lookups fill the dialog's name and previous-quantity fields from the item table. Confirming the
 * dialog creates or updates the item, then inserts a new inventory row or, when same items are
 * summed, adds the count to a row already in the list. The adapter calls back into the update and
 * delete methods when its row buttons are used.
 */
package com.jalravex.inventorybarcode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity showing the counted items of one inventory and letting the user
 * add items by typing or scanning a barcode.
 */
public class ItemListActivity extends AppCompatActivity {

    /**
     * Passed to startActivityForResult for the scanner; onActivityResult handles only results
     * carrying this code and hands any other code to the superclass.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    /**
     * Built with an empty list before onCreate runs; the load task and the OK handler append to
     * adapter.list directly, and the adapter reads that same list to draw rows and sum quantities.
     */
    private ItemsListViewAdapter adapter = new ItemsListViewAdapter(this, new ArrayList<InventoryItemDao.InventoryItemWithName>());
    private ListView listView = null;
    private Inventory inventory = null;
    /**
     * Assigned in onCreate from the app database; every background task in this class goes through
     * these two DAOs, including those started by adapter callbacks.
     */
    public ItemDao itemDao = null;
    public InventoryItemDao inventoryItemDao = null;
    /**
     * Both are shared with the OK handler's background task; itemFind is reset to null on every OK
     * press before validation.
     */
    private Item itemFind = null;
    private InventoryItem invItem = null;
    /**
     * Parsed on the UI thread in the OK handler and read later by the background task that builds
     * the new row.
     */
    private double qty = 0.0;
    /**
     * These dialog views are replaced each time addItemClicked inflates a new dialog, so
     * onActivityResult and tryToGetNameByBarcode act on the latest dialog; they stay null until
     * the first dialog is opened.
     */
    private EditText inputBarcode = null;
    private EditText inputName = null;
    private TextView previousQuantity = null;
    private EditText inputQuantity = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The stored language id, or an empty string when none is stored, is given to LocaleHelper
        // before super.onCreate and before any layout is inflated.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String langId = sharedPref.getString(getResources().getString(R.string.pref_language_id), "");

        LocaleHelper.setLocale(this, langId);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_item_list);

        // The caller must supply an Inventory under "inventoryObject"; its name becomes the title
        // and its id selects the rows to load.
        inventory = (Inventory) getIntent().getSerializableExtra("inventoryObject");

        itemDao = AppDatabase.getAppDatabase(this).itemDao();
        inventoryItemDao = AppDatabase.getAppDatabase(this).inventoryItemDao();

        setTitle(inventory.getName());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addItemClicked();
            }
        });

        listView = findViewById(R.id.listViewSelectedItems);
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.items_listview_header, listView, false);
        // The header is not selectable and takes ListView position 0, so ListView positions run
        // one ahead of adapter list indexes; the adapter's plus/minus listener looks rows up
        // through the ListView, which accounts for the header.
        listView.addHeaderView(header, null, false);

        listView.setAdapter(adapter);

        // Rows are read off the UI thread and reach the adapter in onPostExecute, on the UI thread,
        // whose refresh also recomputes the quantity sum.
        new AsyncTask<Void, Void, List<InventoryItemDao.InventoryItemWithName>>() {
            @Override
            protected List<InventoryItemDao.InventoryItemWithName> doInBackground(Void... voids) {

                // Runs on the background thread and reads every row stored for this inventory's
                // id.
                return inventoryItemDao.getAllForInventoryIdWitItemName(inventory.getId());
            }

            @Override
            protected void onPostExecute(List<InventoryItemDao.InventoryItemWithName> rows) {
                adapter.list.addAll(rows);
                // onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable
                // at once rather than queuing it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.execute();
    }


    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // The right D-pad key opens the same add dialog as the floating button and is consumed;
        // every other key goes to the superclass.
        switch (keycode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:

                addItemClicked();

                return true; // Catch event here
        }
        return super.onKeyDown(keycode, e);
    }

    /**
     * Each call inflates a fresh dialog and rebinds the input fields. The OK handler checks, in
     * order, a non-empty barcode, a quantity that parses as a double and a non-empty name; the
     * first failure shows its message in the error label and leaves the dialog open.
     */
    private void addItemClicked() {

        View customAlertView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_input_item_layout, null);

        inputBarcode = customAlertView.findViewById(R.id.et_barcode);
        inputName = customAlertView.findViewById(R.id.et_name);
        inputQuantity = customAlertView.findViewById(R.id.et_quantity);
        final TextView errorLabel = customAlertView.findViewById(R.id.tv_error);
        previousQuantity = customAlertView.findViewById(R.id.tv_prevoius_quantity);

        inputBarcode.setText("", TextView.BufferType.EDITABLE);
        inputName.setText("", TextView.BufferType.EDITABLE);

        inputName.setClickable(true);

        // Tapping the name field while it is empty and a barcode is present looks up the stored
        // name; false keeps the focus on the name field.
        inputName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (inputName.getText().toString().isEmpty() && !inputBarcode.getText().toString().isEmpty()) {
                        tryToGetNameByBarcode(false);
                    }
                }
                // Returning false lets the EditText process the touch as usual, so it still takes
                // focus and places the cursor.
                return false;
            }
        });

        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        inputBarcode.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter or D-pad center on key down looks up the name and moves the focus to the
                // quantity with its text selected, so the next digits typed replace it. The lookup
                // is asynchronous; when it finds an item it focuses the quantity again.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:

                            tryToGetNameByBarcode(true);

                            inputQuantity.requestFocus();
                            inputQuantity.setSelection(inputQuantity.getText().length());
                            inputQuantity.selectAll();
                            return false;
                    }
                }
                // Arrow down looks up the name on key down as well as on key up
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    tryToGetNameByBarcode(true);
                    return false;
                }
                return false; // pass on to other listeners.

            }
        });
        // The quantity defaults to 1, and select-all on focus lets a typed count replace that
        // default.
        inputQuantity.setText("1", TextView.BufferType.EDITABLE);
        inputQuantity.setSelectAllOnFocus(true);

        final ImageButton buttonScanBarcode = customAlertView.findViewById(R.id.button_scan_barcode);

        buttonScanBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The result returns through onActivityResult under RC_BARCODE_CAPTURE and is
                // written into this dialog's barcode field; the extras ask for autofocus on and
                // flash off.
                Intent intent = new Intent(ItemListActivity.this, BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);

                startActivityForResult(intent, RC_BARCODE_CAPTURE);

            }
        });


        alertBuilder.setTitle(R.string.enter_item_data);
        alertBuilder.setView(customAlertView);

        // The click handler is set in onShow so that the dialog stays open on input errors
        alertBuilder.setPositiveButton(R.string.ok, null);

        // Cancel closes the dialog without saving anything.
        alertBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = alertBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // AlertDialog.getButton returns the button only once the dialog has been shown,
                // which is why this runs in onShow.
                Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Clears the message left by a previous failed attempt.
                        errorLabel.setText("");

                        itemFind = null;

                        if (inputBarcode.getText().toString() != null && !inputBarcode.getText().toString().isEmpty()) {

                            // Any text Double.parseDouble rejects, such as an empty field or
                            // "abc", shows qty_missing and returns with the dialog still open;
                            // "2.5" gives 2.5.
                            qty = 0.0;

                            try {
                                qty = Double.parseDouble(inputQuantity.getText().toString());
                            } catch (Exception e) {
                                errorLabel.setText(R.string.qty_missing);
                                Log.i("AlertDialog", "Parse qty " + inputQuantity.getText().toString());
                                return;
                            }

                            if (inputName.getText().toString() != null && !inputName.getText().toString().isEmpty()) {

                                // In the background the item is upserted by barcode, then an
                                // inventory row is built for it and either inserted or merged into
                                // a listed row.
                                new AsyncTask<Void, Void, InventoryItemDao.InventoryItemWithName>() {
                                    @Override
                                    protected InventoryItemDao.InventoryItemWithName doInBackground(Void... voids) {

                                        String barc = inputBarcode.getText().toString();
                                        String name = inputName.getText().toString();

                                        itemFind = itemDao.findByBarcode(barc);

                                        // An unknown barcode becomes a new item with a previous
                                        // quantity of 0; a known one gets the typed name written
                                        // over its stored name.
                                        if (itemFind == null) {

                                            itemFind = new Item();
                                            itemFind.setName(name);
                                            itemFind.setBarcode(barc);
                                            itemFind.setQuantityBefore(0.0);

                                            itemDao.insertAll(itemFind);
                                        } else {

                                            itemFind.setName(name);
                                            itemFind.setBarcode(barc);

                                            itemDao.updateItems(itemFind);
                                        }


                                        // A new row has zero purchase and selling prices, copies
                                        // the item's previous quantity and takes the parsed count
                                        // as its quantity.
                                        invItem = new InventoryItemDao.InventoryItemWithName();
                                        invItem.setPricePurchase(0.0);
                                        invItem.setPriceSelling(0.0);
                                        invItem.setItemBarcode(itemFind.getBarcode());
                                        invItem.setInventoryId(inventory.getId());
                                        invItem.setQuantityBefore(itemFind.getQuantityBefore());
                                        invItem.setQuantity(qty);

                                        ((InventoryItemDao.InventoryItemWithName) invItem).setItemName(itemFind.getName());


                                        // if same item found in listview - just add quantity
                                        Boolean newItem = true;

                                        // Only the first listed row with a matching barcode is
                                        // merged; for example, a listed quantity of 3 plus a typed
                                        // 2 gives 5, and the row takes the typed name.
                                        if (Global.SumUpSameItems) {

                                            for (InventoryItemDao.InventoryItemWithName arrItem : adapter.list) {
                                                if (arrItem.getItemBarcode().equals(invItem.getItemBarcode())) {
                                                    // Update current adapter's item
                                                    arrItem.setQuantity(invItem.getQuantity() + arrItem.getQuantity());
                                                    arrItem.setItemName(name);
                                                    // The existing item is the one written to the database below
                                                    invItem = arrItem;

                                                    newItem = false;
                                                    break;
                                                }
                                            }
                                        }


                                        if (newItem == true) {


                                            // One above the highest ordinal in the list: ordinals
                                            // 1, 2 and 5 give 6, and an empty list gives 1.
                                            invItem.setOrdinalNumber(adapter.getMaxOrdinalId());

                                            inventoryItemDao.insertAll(invItem);
                                            // The new row reaches the list in onPostExecute, on the UI thread.
                                            return (InventoryItemDao.InventoryItemWithName) invItem;
                                        } else {
                                            // The merged row is already in the list, so the task
                                            // returns null and onPostExecute only refreshes the
                                            // view.
                                            inventoryItemDao.updateItems(invItem);
                                        }

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(InventoryItemDao.InventoryItemWithName newRow) {
                                        // Only a newly inserted row is appended; the refresh that
                                        // follows also recomputes the quantity sum.
                                        if (newRow != null) {
                                            adapter.list.add(newRow);
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }.execute();

                                // The dialog closes as soon as the save task starts; it does not
                                // wait for the task to finish.
                                alertDialog.dismiss();

                            } else {
                                errorLabel.setText(R.string.name_missing);
                                Log.i("AlertDialog", "inputName 2 Entered " + inputName.getText().toString());
                            }


                        } else {
                            errorLabel.setText(R.string.barcode_missing);
                            Log.i("AlertDialog", "inputBarcode 1 Entered " + inputBarcode.getText().toString());
                        }


                    }
                });
            }
        });

        // Enter or D-pad center in the quantity field moves the focus to the OK button. The action
        // is not checked, so both key down and key up do this, and returning false passes the
        // event on.
        inputQuantity.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // move focus to the Ok button
                        if (inputQuantity.hasFocus() == true) {
                            final Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            okButton.requestFocus();
                        }
                        break;

                }

                return false;
            }
        });

        alertDialog.show();
    }

    /**
     * Called from a row's delete button. Each background delete works on the item it was given.
     */
    public void deleteInventoryItem(final InventoryItem item) {

        // The catch sees only failures in creating or starting the task; an error thrown by the
        // delete itself happens on the background thread, outside this block.
        try {

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    inventoryItemDao.delete(item);
                    return null;
                }
            }.execute();
        } catch (Exception e) {
            Log.e("deleteInventoryItem", e.getMessage());
        }
    }

    /**
     * The adapter calls this after plus or minus has already changed the row's quantity in memory;
     * only the database write happens here, on a background thread.
     */
    public void updateInventoryItem(final InventoryItem item) {

        try {

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    inventoryItemDao.updateItems(item);
                    return null;
                }
            }.execute();
        } catch (Exception e) {
            Log.e("updateInventoryItem", e.getMessage());
        }

    }

    /**
     * Inserts the given row on a background thread and leaves the adapter's list unchanged.
     */
    public void insertInventoryItem(final InventoryItem item) {

        try {

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    inventoryItemDao.insertAll(item);
                    return null;
                }
            }.execute();
        } catch (Exception e) {
            Log.e("insertInventoryItem", e.getMessage());
        }

    }

    /**
     * Called when an activity you launched exits
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success, the scanned display value goes into the open dialog's barcode field and the
        // name is looked up with the focus kept on the name field. Success with no data shows
        // barcode_failure; any other result code is formatted into barcode_error as its status
        // string.
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");

                    inputBarcode.setText(barcode.displayValue);
                    tryToGetNameByBarcode(false);

                    Log.d("onActivityResult", "Barcode read: " + barcode.displayValue);
                } else {
                    Snackbar.make(findViewById(android.R.id.content), R.string.barcode_failure, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                    Log.d("onActivityResult", "No barcode captured, intent data is null");
                }
            } else {
                Snackbar.make(findViewById(android.R.id.content), String.format(getString(R.string.barcode_error),
                        CommonStatusCodes.getStatusCodeString(resultCode)), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the barcode field on the background thread and returns the matching item's name and
     * previous quantity as strings, for example a previous quantity of 4.0 becomes "4.0". When no
     * item matches, the fields stay as they are. True focuses the quantity with its text selected;
     * false focuses the name with the cursor at its end.
     */
    private void tryToGetNameByBarcode(final Boolean barcodeReader) {
        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... voids) {

                Item tmpItem = itemDao.findByBarcode(inputBarcode.getText().toString());

                if(tmpItem != null) {
                    return new String[]{tmpItem.getName().toString(), String.valueOf(tmpItem.getQuantityBefore())};
                }

                return null;
            }

            @Override
            protected void onPostExecute(final String[] nameAndQuantityBefore) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (nameAndQuantityBefore != null) {
                            inputName.setText(nameAndQuantityBefore[0]);
                            previousQuantity.setText(nameAndQuantityBefore[1]);

                            if (barcodeReader) {
                                inputQuantity.requestFocus();
                                inputQuantity.setSelection(inputQuantity.getText().length());
                                inputQuantity.selectAll();
                            } else {
                                inputName.requestFocus();
                                inputName.setSelection(inputName.getText().length());
                            }
                        }

                    }
                });
            }
        }.execute();
    }
}
