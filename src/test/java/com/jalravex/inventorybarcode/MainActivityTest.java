/*
 * Drives the inventory list screen under Robolectric against a fresh database. Each test seeds two
 * inventories, with two items in the first, and starts the screen through TestSupport.start so its
 * rows arrive only after layout. It then clicks rows, buttons, dialogs or menu items and checks
 * the list, the stored rows, the started intents, toasts and written CSV files. Stored data is
 * read and written through inBackground, and settle runs after each action so background tasks and
 * the UI work they post are finished before any assertion.
 */
package com.jalravex.inventorybarcode;

import static com.jalravex.inventorybarcode.TestSupport.db;
import static com.jalravex.inventorybarcode.TestSupport.inBackground;
import static com.jalravex.inventorybarcode.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Shop holds two items, Store room none. */
    @Before
    public void storeInventories() throws Exception {
        // Inventory 1 gets items 111 and 222 with the values 2 and 3.5, which reappear in the CSV;
        // inventory 2 gets none, which the delete and save tests rely on. The comma and quotes in
        // item 222's name exercise CSV quoting.
        inBackground(() -> {
            db().inventoryDao().insertAll(inventory(1, "Shop"), inventory(2, "Store room"));
            db().itemDao().insertAll(InventoryItemDaoTest.item("111", "Apple"), InventoryItemDaoTest.item("222", "Pear, \"green\""));
            db().inventoryItemDao().insertAll(InventoryItemDaoTest.row("111", 1, 2), InventoryItemDaoTest.row("222", 1, 3.5));
            return null;
        });
    }

    @After
    public void tearDown() throws Exception {
        // Without this the static database instance would survive, so the next test's @Before
        // would insert into the previous test's rows.
        TestSupport.forgetDatabase();
    }

    /**
     * Fixed ids let tests predict both the list order and the id a new inventory receives.
     */
    static Inventory inventory(int id, String name) {
        Inventory inventory = new Inventory();
        inventory.id = id;
        inventory.name = name;
        return inventory;
    }

    private MainActivity start() throws Exception {
        // The list id lets start compare the adapter and the ListView once the delayed first read
        // lands.
        return TestSupport.start(MainActivity.class, null, R.id.listInventory);
    }

    private static TextView nameAt(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listInventory);
        // Positions are ListView child indexes, which match adapter positions here because the two
        // or three rows all fit on screen.
        return list.getChildAt(position).findViewById(R.id.txtName);
    }

    private static void click(MainActivity activity, int position, int viewId) throws Exception {
        ListView list = activity.findViewById(R.id.listInventory);
        list.getChildAt(position).findViewById(viewId).performClick();
        settle();
    }

    private static void answer(String text) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Null presses the positive button without typing, as for the delete confirmation, which
        // has no text field.
        if (text != null) {
            ((EditText) shadowOf(dialog).getView()).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static List<Inventory> stored() throws Exception {
        return inBackground(() -> db().inventoryDao().getAll());
    }

    @Test
    public void listsTheStoredInventories() throws Exception {
        MainActivity activity = start();

        ListView list = activity.findViewById(R.id.listInventory);
        assertEquals(2, list.getChildCount());
        assertEquals("Shop", nameAt(activity, 0).getText().toString());
        assertEquals("Store room", nameAt(activity, 1).getText().toString());
    }

    @Test
    public void addStoresANewInventoryUnderTheNextId() throws Exception {
        MainActivity activity = start();
        // Ids 1 and 2 are seeded, so the new inventory is expected third in the list and stored
        // under id 3.
        activity.findViewById(R.id.fab).performClick();
        answer("Garage");

        assertEquals("Garage", nameAt(activity, 2).getText().toString());
        assertEquals(3, stored().get(2).getId());
        assertEquals("Garage", stored().get(2).getName());
    }

    @Test
    public void longClickRenamesTheInventory() throws Exception {
        MainActivity activity = start();
        // performLongClick returns true only if a listener consumed the press; the null
        // started-activity check below confirms it was not also handled as a tap that opens the
        // items.
        assertTrue("the long click is consumed", nameAt(activity, 1).performLongClick());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Store room", ((EditText) shadowOf(dialog).getView()).getText().toString());
        answer("Cellar");

        assertEquals("Cellar", nameAt(activity, 1).getText().toString());
        assertEquals("Cellar", stored().get(1).getName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deletesAnEmptyInventoryAtOnceAndAFullOneAfterAsking() throws Exception {
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.listInventory);
        // Holding the executor queues both deletes before either runs: first the empty inventory
        // 2, then inventory 1, which has two items.
        CountDownLatch busy = TestSupport.hold();
        list.getChildAt(1).findViewById(R.id.buttonDelete).performClick();
        list.getChildAt(0).findViewById(R.id.buttonDelete).performClick();
        busy.countDown();
        // drain lets the delete tasks finish while their UI posts still wait, so the check below
        // fails if a task changed the adapter from its background thread.
        TestSupport.drain();
        TestSupport.assertRowsAnnounced(list);
        settle();
        // Only the empty inventory is gone at this point; inventory 1 waits for confirmation, and
        // the dialog must report its 2 items.
        assertEquals(1, stored().size());
        assertEquals(1, list.getChildCount());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_yes_no_message_list_not_empty_you_have_x_object_in_list_do_you_want_to_delete, 2),
                shadowOf(dialog).getMessage().toString());
        assertEquals(1, stored().size());
        answer(null);

        assertEquals(0, stored().size());
        // Confirming also removes inventory 1's item rows, not just the inventory.
        assertEquals(0, (int) inBackground(() -> db().inventoryItemDao().getCountAllForInventoryId(1)));
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void tappingANameOpensItsItems() throws Exception {
        MainActivity activity = start();
        nameAt(activity, 1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemListActivity.class.getName(), started.getComponent().getClassName());
        // The tapped row's Inventory travels as the "inventoryObject" extra: id 2 for the second
        // row.
        assertEquals(2, ((Inventory) started.getSerializableExtra("inventoryObject")).getId());
    }

    @Test
    public void saveWritesTheItemsAsCsv() throws Exception {
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.listInventory);
        // Both saves queue behind the hold, so the latest toast comes from the second one, for the
        // empty Store room, whose file holds only the header.
        CountDownLatch busy = TestSupport.hold();
        list.getChildAt(0).findViewById(R.id.buttonSave).performClick();
        list.getChildAt(1).findViewById(R.id.buttonSave).performClick();
        busy.countDown();
        settle();

        File file = new File(activity.getExternalFilesDir(null), "Shop.csv");
        File second = new File(activity.getExternalFilesDir(null), "Store room.csv");
        assertEquals(activity.getString(R.string.file_saved) + second.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(activity.getString(R.string.csv_header)), Files.readAllLines(second.toPath(), StandardCharsets.UTF_8));
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        // A field containing a comma or quote is wrapped in quotes and its inner quotes are
        // doubled, so Pear, "green" becomes "Pear, ""green""".
        assertEquals(Arrays.asList(activity.getString(R.string.csv_header),
                "0,111,Apple,2,0,0,0", "0,222,\"Pear, \"\"green\"\"\",3.5,0,0,0"), lines);
    }

    @Test
    public void emailAttachesTheCsvFile() throws Exception {
        MainActivity activity = start();
        // click settles afterwards, so the CSV file has been written before the chooser is
        // inspected.
        click(activity, 0, R.id.buttonEmail);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Shop", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The attachment's Uri must point at the same Shop.csv that saving writes, and that file
        // must not be empty.
        File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(activity.getExternalFilesDir(null), "Shop.csv"), attached);
        assertTrue(attached.length() > 0);
    }

    @Test
    public void settingsChooseTheLanguageOfTheNextScreen() throws Exception {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        // The default Locale is restored in finally so a French choice cannot leak into later
        // tests.
        Locale system = Locale.getDefault();
        try {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
            ListPreference language = (ListPreference) settings.findPreference(settings.getString(R.string.pref_language_id));
            assertEquals(Arrays.asList("English", "Français"), Arrays.asList(language.getEntries()));
            // The next MainActivity started after this choice must title its add dialog in French.
            language.setValue("fr");

            start().findViewById(R.id.fab).performClick();
            assertEquals("Nom de l'inventaire", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            Locale.setDefault(system);
        }
    }
}
