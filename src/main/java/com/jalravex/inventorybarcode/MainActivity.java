/*
 * Keeps a list of inventories read from the database, and lets the user add, rename, open, export
 * or email, and delete them. Rows are read by a background task and appended to the adapter's
 * list. Adding and renaming change the in-memory Inventory first, write it through InventoryDao on
 * a background task, and then refresh the adapter. The row listeners, held in public fields, find
 * their Inventory by walking up from the clicked view to its row and then to the ListView.
 * Deletion shares the deleteResult field between background tasks and deleteInventoryFromAdapter.
 */
package com.jalravex.inventorybarcode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
{
    private ShareActionProvider mShareActionProvider;
    /**
     * Starts empty and is built at field initialisation with this activity as context. Rows are
     * appended by readInventoryFromDataBase and addInventoryClicked, and removed by
     * deleteInventoryFromAdapter through the adapter's list field.
     */
    private InventoryAdapter adbInventory = new InventoryAdapter(this, new ArrayList<Inventory>());

    /**
     * Assigned in onCreate before any task that uses it is started, so every background task here
     * depends on onCreate having run first.
     */
    private InventoryDao inventoryDao = null;
    /**
     * Written by the deletion tasks and read by deleteInventoryFromAdapter. A value of 0 means
     * nothing was removed, 1 means an empty inventory was deleted, and any other value is the
     * number of items deleted along with the inventory.
     */
    private int deleteResult = 0;

    public View.OnLongClickListener txtNameLongClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(final View view)
        {
            int position = (Integer)view.getTag();
            // This gives us the row view that holds the clicked view
            View rowView = (View)view.getParent();
            // Assumes the clicked view sits directly inside its row and the row directly inside
            // the ListView; any other nesting makes these casts throw.
            ListView list = (ListView)rowView.getParent();
            // This return exactly the row which holds the button
            position = list.getPositionForView(rowView);
            // Final so the OK listener below can change this same object and pass it to the update
            // task.
            final Inventory selectedItemInList = (Inventory)list.getItemAtPosition(position);

            final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle(R.string.title_input_new_inventory_name);

            // Set up the input
            final EditText input = new EditText(view.getContext());
            // Specify the type of input expected
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            // The dialog opens prefilled with the current name, and the next line moves the cursor
            // after the last character.
            input.setText(selectedItemInList.getName());

            //If you want to set focus at the end of EditText
            input.setSelection(input.getText().length());

            builder.setView(input);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The name changes on the object the list returned for this row, so the
                    // refresh below can show it without reading the database again.
                    selectedItemInList.name = input.getText().toString();
                    // The background task writes the inventory of this dialog.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {

                            inventoryDao.updateInventory(selectedItemInList);
                            return null;
                        }
                    }.execute();

                    // Dialog button callbacks already run on the UI thread, so this refresh runs
                    // at once and does not wait for the database update to finish.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adbInventory.notifyDataSetChanged();
                        }
                    });
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();

            // The long click is consumed, so lifting the finger does not also open the inventory.
            return true;
        }
    };

    public View.OnClickListener txtNameClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = (Integer)view.getTag();
            // This gives us the row view that holds the clicked view
            View rowView = (View)view.getParent();
            ListView list = (ListView)rowView.getParent();
            // This return exactly the row which holds the button
            position = list.getPositionForView(rowView);
            Inventory selectedItemInList = (Inventory)list.getItemAtPosition(position);
            // The toast shows the name, then ItemListActivity starts with the whole Inventory as
            // the "inventoryObject" extra, which putExtra only accepts if Inventory is
            // Serializable or Parcelable.
            Toast.makeText(MainActivity.this, selectedItemInList.getName(), Toast.LENGTH_SHORT).show();
            Intent itemListActivity = new Intent(MainActivity.this, ItemListActivity.class);
            itemListActivity.putExtra("inventoryObject", selectedItemInList);
            MainActivity.this.startActivity(itemListActivity);
        }
    };
    public View.OnClickListener buttonSaveOrEmailClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view) {
            // A tag of "email" selects sending; any other string only saves the file. The tag must
            // be a non-null String or this line throws.
            final Boolean email = ((String)view.getTag()).equals("email");

            int position;
            // This gives us the row view that holds the clicked button
            View rowView = (View)view.getParent();
            ListView list = (ListView)rowView.getParent();
            // This return exactly the row which holds the button
            position = list.getPositionForView(rowView);
            // The background task reads this row's id and name.
            final Inventory selectedItemInList = (Inventory)list.getItemAtPosition(position);
            Toast.makeText(MainActivity.this, (email ? MainActivity.this.getResources().getString(R.string.email_sending) :
                                                       MainActivity.this.getResources().getString(R.string.file_saving)) + " "+ selectedItemInList.getName(), Toast.LENGTH_SHORT).show();

            new AsyncTask<String, Void, String>()
            {

                @Override
                protected String doInBackground(String... params)
                {
                    // Runs off the UI thread and reads this inventory's items joined with their
                    // item names, looked up by the row's id.
                    List<InventoryItemDao.InventoryItemWithName> inventoryItemList = AppDatabase.getAppDatabase(MainActivity.this).inventoryItemDao().getAllForInventoryIdWitItemName(selectedItemInList.getId());
                    ExportToCSVAndSendEmail csvHelper = new ExportToCSVAndSendEmail();
                    String invName = selectedItemInList.getName();
                    // The CSV file is written in both modes. Emailing returns null so
                    // onPostExecute shows no second toast, while saving returns the message with
                    // the file path for a long toast.
                    Uri uri = csvHelper.saveToCSV(MainActivity.this, inventoryItemList, invName);
                    if (email) {
                        csvHelper.sendEmail(MainActivity.this, uri, invName);
                        return null;
                    } else {
                        return MainActivity.this.getResources().getString(R.string.file_saved) + uri.getPath();
                    }
                }

                @Override
                protected void onPostExecute(String infoMessage) {
                    if (infoMessage != null) {
                        Toast.makeText(MainActivity.this, infoMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //Déterminer la langue préférée de l'utilisateur
        SharedPreferences shrPref = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty string is used when no language is stored. The locale is set before
        // super.onCreate and setContentView, so the layout is inflated after the locale call.
        String lang = shrPref.getString(getResources().getString(R.string.pref_language_id), "");
        //Changer la langue
        LocaleHelper.setLocale(this, lang);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addInventoryClicked();
            }
        });

        // Must come before fillInventoryItems, whose read task calls inventoryDao.getAll().
        inventoryDao = AppDatabase.getAppDatabase(this).inventoryDao();


        fillInventoryItems();

        //Remplir les préfèrances par default
        PreferenceManager.setDefaultValues(this, R.xml.preferences_general, false);
    }

    /**
     * An inventory with no items is deleted at once. Otherwise the user is asked to confirm, with
     * the item count shown, and a second task deletes the items and then the inventory. For
     * example, 3 items lead to deleteResult 3, so the row is removed from the list.
     */
    public void deleteInventory(final Inventory invToDelete) {
        try {
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                    InventoryItemDao iiDao = AppDatabase.getAppDatabase(MainActivity.this).inventoryItemDao();
                    // Read on the background thread, because the count decides whether a
                    // confirmation is needed.
                    final List<InventoryItem> tempItemList = iiDao.getAllForInventoryId(invToDelete.getId());
                    deleteResult = 0;
                    // Si la liste n'est pas vide !
                    if (tempItemList.size() > 0) {
                        // The dialog must be shown on the UI thread. The outer task does not wait
                        // for the answer and returns 0 here; the deletion happens only if the user
                        // confirms.
                        MainActivity.this.runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                Utils.showAlert(MainActivity.this,
                                        getResources().getString(R.string.dialog_yes_no_title),
                                        String.format(getResources().getString(R.string.dialog_yes_no_message_list_not_empty_you_have_x_object_in_list_do_you_want_to_delete), tempItemList.size()),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                new AsyncTask<Void, Void, Void>() {
                                                    @Override
                                                    protected Void doInBackground(Void... params) {
                                                        // Items are deleted before their inventory.
                                                        // deleteResult is set before
                                                        // deleteInventoryFromAdapter, which removes the row
                                                        // only when the value is above 0.
                                                        iiDao.deleteAll(tempItemList.toArray(new InventoryItem[tempItemList.size()]));
                                                        inventoryDao.delete(invToDelete);
                                                        deleteResult = tempItemList.size();
                                                        deleteInventoryFromAdapter(invToDelete);
                                                        return null;
                                                    }
                                                }.execute();
                                            }
                                        });
                            }
                        });
                    } else {
                        // Set to 1 so that deleteInventoryFromAdapter removes the row even though
                        // no items were deleted.
                        deleteResult = 1;
                        inventoryDao.delete(invToDelete);
                        deleteInventoryFromAdapter(invToDelete);
                    }
                    return deleteResult;
                }
            }.execute();
        } catch (Exception e) {
            // This only catches failures while starting the task. Exceptions thrown inside
            // doInBackground occur on another thread and do not reach this block.
            Log.e("deleteInventoryItem", e.getMessage());
        }
    }

    private void deleteInventoryFromAdapter(final Inventory invDeleted) {
        // With a result of 0 the row stays in the list. Otherwise it leaves the list on the UI
        // thread, together with the refresh.
        if ( deleteResult > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removes by object, so it depends on how Inventory defines equality; the
                    // refresh follows in the same UI-thread run.
                    adbInventory.list.remove(invDeleted);
                    adbInventory.notifyDataSetChanged();
                }
            });
        }
    }

    // Ici on stock les items ac l'affichage de la liste
    private void fillInventoryItems()
    {
        ListView lv = this.findViewById(R.id.listInventory);
        // The adapter is attached before the read starts. This refresh therefore usually shows the
        // still-empty list, and the filled list arrives in onPostExecute.
        lv.setAdapter(adbInventory);
        readInventoryFromDataBase();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adbInventory.notifyDataSetChanged();
            }
        });
    }

    // Ajouter l'inventaire
    private void addInventoryClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_input_new_inventory_name);

        // Set up the input
        final EditText input = new EditText(this);
        // Specify the type of input expected
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.setView(input);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Inventory inv = new Inventory();
                // The id comes from the adapter's getMaxId over the rows already listed, before
                // this new row is added.
                inv.id = adbInventory.getMaxId();
                inv.name = input.getText().toString();
                // The row appears before the insert finishes. The refresh below runs at once,
                // because this callback is already on the UI thread.
                adbInventory.list.add(inv);
                // The insert task writes the inventory of this dialog.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {

                        inventoryDao.insertAll(inv);
                        return null;
                    }
                }.execute();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adbInventory.notifyDataSetChanged();
                    }
                });
            }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    });

        builder.show();
}

    // Requéte
    public void readInventoryFromDataBase(){
        new AsyncTask<Void, Void, List<Inventory>>() {
            @Override
            protected List<Inventory> doInBackground(Void... params) {
                // Runs on the background thread. The result reaches onPostExecute on the UI
                // thread.
                return inventoryDao.getAll();
            }

            @Override
            protected void onPostExecute(List<Inventory> inventories) {
                // Rows are appended, not replaced, so a second call would list each inventory
                // twice. The list learns of them here, once they are read.
                adbInventory.list.addAll(inventories);
                // The refresh happens only after the rows have been added to the list.
                adbInventory.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Only the settings entry is handled here; every other item goes to the superclass.
        if (id == R.id.action_settings)
        {
            Intent settingsActivity = new Intent(this, SettingsActivity.class);
            startActivity(settingsActivity);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
