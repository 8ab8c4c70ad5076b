/*
 * Robolectric tests of the item list screen for inventory 1, "Shop". openShop fills it with Apple
 * (111, counted 2, previous quantity 12) and Pear (222, counted 3.5). The tests drive the screen
 * through its views: the add dialog behind the fab, each row's plus, minus and delete buttons, and
 * the scan button, which starts BarcodeCaptureActivity for a result. Each test compares what the
 * rows and the sum line show with what the database then holds, read through inBackground.
 * TestSupport's settle, drain and hold let background work and its UI-thread results run in a
 * chosen order.
 */
package com.jalravex.inventorybarcode;

import static com.jalravex.inventorybarcode.TestSupport.db;
import static com.jalravex.inventorybarcode.TestSupport.inBackground;
import static com.jalravex.inventorybarcode.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ItemListActivityTest {
    /**
     * Started fresh for each test by openShop.
     */
    private ItemListActivity activity;

    /** Shop counts Apple (111) twice and Pear (222) three and a half times. */
    @Before
    public void openShop() throws Exception {
        Item apple = InventoryItemDaoTest.item("111", "Apple");
        // Only Apple has a previous quantity, which the Enter test expects to see.
        apple.setQuantityBefore(12);
        InventoryItem appleRow = InventoryItemDaoTest.row("111", 1, 2);
        // Ordinals 1 and 2, so a newly counted item is expected to get 3.
        appleRow.setOrdinalNumber(1);
        InventoryItem pearRow = InventoryItemDaoTest.row("222", 1, 3.5);
        pearRow.setOrdinalNumber(2);
        inBackground(() -> {
            // Same id and name as the extra below, so the screen's inventory matches the stored
            // one.
            db().inventoryDao().insertAll(MainActivityTest.inventory(1, "Shop"));
            db().itemDao().insertAll(apple, InventoryItemDaoTest.item("222", "Pear"));
            db().inventoryItemDao().insertAll(appleRow, pearRow);
            return null;
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemListActivity.class);
        intent.putExtra("inventoryObject", MainActivityTest.inventory(1, "Shop"));
        activity = TestSupport.start(ItemListActivity.class, intent, R.id.listViewSelectedItems);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.forgetDatabase();
    }

    /** Row 0 is the first item: the list's child 0 is the header. */
    private View row(int position) {
        return ((ListView) activity.findViewById(R.id.listViewSelectedItems)).getChildAt(position + 1);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Text of the sum line, compared with R.string.selected_items formatted with the expected
     * total.
     */
    private String sum() {
        return text(activity.getWindow().getDecorView(), R.id.selectedItems);
    }

    private List<InventoryItem> stored() throws Exception {
        return inBackground(() -> db().inventoryItemDao().getAllForInventoryId(1));
    }

    private AlertDialog openDialog() throws Exception {
        // The floating action button opens the add dialog; settle lets it appear before the latest
        // dialog is fetched.
        activity.findViewById(R.id.fab).performClick();
        settle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void fill(AlertDialog dialog, String barcode, String name, String quantity) {
        ((EditText) dialog.findViewById(R.id.et_barcode)).setText(barcode);
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_quantity)).setText(quantity);
    }

    /** Confirms, and checks the list while the background work's result waits for the UI thread. */
    private void ok(AlertDialog dialog) throws Exception {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.drain();
        TestSupport.assertRowsAnnounced(activity.findViewById(R.id.listViewSelectedItems));
        settle();
    }

    @Test
    public void showsTheInventorysItemsAndTheirSum() {
        // Rows follow the stored order: Apple first, Pear second.
        assertEquals("111", text(row(0), R.id.barcode));
        assertEquals("Apple", text(row(0), R.id.item_name));
        // The count 2.0 shows as 2 and 3.5 as 3.5, with no trailing zero.
        assertEquals("2", text(row(0), R.id.qty));
        assertEquals("Pear", text(row(1), R.id.item_name));
        assertEquals("3.5", text(row(1), R.id.qty));
        // Total 2 + 3.5 = 5.5.
        assertEquals(activity.getString(R.string.selected_items, "5.5"), sum());
    }

    @Test
    public void countingStoresTheItemAndAddsToARowOfTheSameBarcode() throws Exception {
        AlertDialog dialog = openDialog();
        // The dialog opens with quantity 1 already filled in.
        assertEquals("1", ((EditText) dialog.findViewById(R.id.et_quantity)).getText().toString());
        fill(dialog, "333", "Plum", "3");
        ok(dialog);
        assertEquals("Plum", text(row(2), R.id.item_name));
        // The new row gets ordinal 3, one past the two existing rows, and is stored third.
        assertEquals(3, stored().get(2).getOrdinalNumber());

        dialog = openDialog();
        // Same barcode with a new name: with Global.SumUpSameItems at its default of true, the
        // quantity adds to row 2 and no fourth row appears.
        fill(dialog, "333", "Plums", "2");
        ok(dialog);

        // The adapter's count minus the header row: still 3 items.
        assertEquals(3, ((ListView) activity.findViewById(R.id.listViewSelectedItems)).getAdapter().getCount() - 1);
        assertEquals("Plums", text(row(2), R.id.item_name));
        // Plums 3 + 2 = 5.
        assertEquals("5", text(row(2), R.id.qty));
        // Total 2 + 3.5 + 5 = 10.5.
        assertEquals(activity.getString(R.string.selected_items, "10.5"), sum());
        assertEquals(5, stored().get(2).getQuantity(), 0);
        // The item table takes the new name as well.
        assertEquals("Plums", inBackground(() -> db().itemDao().findByBarcode("333")).getName());
    }

    @Test
    public void missingOrWrongInputShowsItsErrorAndKeepsTheDialog() throws Exception {
        AlertDialog dialog = openDialog();
        TextView error = dialog.findViewById(R.id.tv_error);
        fill(dialog, "", "Plum", "1");
        ok(dialog);
        assertEquals(activity.getString(R.string.barcode_missing), error.getText().toString());
        // A quantity that does not parse counts as missing.
        fill(dialog, "333", "Plum", "two");
        ok(dialog);
        assertEquals(activity.getString(R.string.qty_missing), error.getText().toString());
        fill(dialog, "333", "", "1");
        ok(dialog);
        assertEquals(activity.getString(R.string.name_missing), error.getText().toString());

        // After three refusals the dialog is still open, and the store holds only the two original
        // rows.
        assertTrue(dialog.isShowing());
        assertEquals(2, stored().size());
    }

    @Test
    public void enterInTheBarcodeFieldFillsAKnownItemsNameAndPreviousQuantity() throws Exception {
        AlertDialog dialog = openDialog();
        EditText barcode = dialog.findViewById(R.id.et_barcode);
        barcode.setText("111");
        // Pressing Enter in the barcode field looks up the item without closing the dialog.
        barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();

        assertEquals("Apple", ((EditText) dialog.findViewById(R.id.et_name)).getText().toString());
        // The previous quantity shows as 12.0, the double's own text and not the trimmed form used
        // in the list.
        assertEquals("12.0", ((TextView) dialog.findViewById(R.id.tv_prevoius_quantity)).getText().toString());
    }

    @Test
    public void plusAndMinusChangeTheRowTheSumAndTheStoredQuantity() throws Exception {
        // The latch from hold opens only after both clicks, so both changes are made before any
        // held work runs; settle then runs what is pending.
        CountDownLatch busy = TestSupport.hold();
        row(0).findViewById(R.id.plusButton).performClick();
        row(1).findViewById(R.id.minusButton).performClick();
        busy.countDown();
        settle();

        // Apple 2 + 1 = 3, Pear 3.5 − 1 = 2.5.
        assertEquals("3", text(row(0), R.id.qty));
        assertEquals("2.5", text(row(1), R.id.qty));
        // The total stays 5.5, since one row went up by 1 and the other down by 1.
        assertEquals(activity.getString(R.string.selected_items, "5.5"), sum());
        assertEquals(3, stored().get(0).getQuantity(), 0);
        assertEquals(2.5, stored().get(1).getQuantity(), 0);
    }

    @Test
    public void deleteAsksThenRemovesTheRow() throws Exception {
        CountDownLatch busy = TestSupport.hold();
        // Delete first asks, and the yes button carries it out.
        row(0).findViewById(R.id.deleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the main looper runs here, so the screen is checked while the latch is still
        // closed.
        shadowOf(Looper.getMainLooper()).idle();

        // Pear moves up to row 0 once Apple is removed.
        assertEquals("Pear", text(row(0), R.id.item_name));
        assertEquals(activity.getString(R.string.selected_items, "3.5"), sum());

        row(0).findViewById(R.id.deleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        busy.countDown();
        settle();
        // With both rows gone the sum shows 0, and once the latch opens nothing is left stored.
        assertEquals(activity.getString(R.string.selected_items, "0"), sum());
        assertEquals(0, stored().size());
    }

    private ShadowActivity.IntentForResult scanFrom(AlertDialog dialog) {
        dialog.findViewById(R.id.button_scan_barcode).performClick();
        // The shadow records the intent started for a result instead of launching the activity.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void aScannedBarcodeFillsTheDialogAndItsName() throws Exception {
        AlertDialog dialog = openDialog();
        ShadowActivity.IntentForResult scan = scanFrom(dialog);
        assertEquals(BarcodeCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Auto focus is asked for; UseFlash is absent or false, which is why it is read with a
        // default of true.
        assertTrue(scan.intent.getBooleanExtra("AutoFocus", false));
        assertFalse(scan.intent.getBooleanExtra("UseFlash", true));

        // The capture screen is built from that same intent and, lacking the camera permission,
        // asks for it.
        BarcodeCaptureActivity capture = Robolectric.buildActivity(BarcodeCaptureActivity.class, scan.intent).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(capture).getLastRequestedPermission().requestedPermissions[0]);
        Barcode barcode = new Barcode();
        barcode.displayValue = "111";
        SparseArray<Barcode> found = new SparseArray<>();
        found.put(0, barcode);
        // A detection holding one barcode, 111, is passed straight to the processor with no camera
        // involved.
        capture.receiveDetections(new Detector.Detections<>(found, new Frame.Metadata(), true));
        assertTrue(capture.isFinishing());
        // It finished with SUCCESS, carrying the barcode in its result.
        assertEquals(CommonStatusCodes.SUCCESS, shadowOf(capture).getResultCode());

        // The capture's result is handed back to the list screen as the answer to the started
        // activity.
        shadowOf(activity).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        settle();
        assertEquals("111", ((EditText) dialog.findViewById(R.id.et_barcode)).getText().toString());
        // The returned barcode fills the field, and the known item's name is looked up from it.
        assertEquals("Apple", ((EditText) dialog.findViewById(R.id.et_name)).getText().toString());
    }

    @Test
    public void aFailedScanShowsBarcodeError() throws Exception {
        ShadowActivity.IntentForResult scan = scanFrom(openDialog());
        // Result ERROR with no data.
        shadowOf(activity).receiveResult(scan.intent, CommonStatusCodes.ERROR, null);
        settle();

        TextView message = activity.findViewById(android.support.design.R.id.snackbar_text);
        // The snackbar message includes the status code's name.
        assertEquals(activity.getString(R.string.barcode_error, CommonStatusCodes.getStatusCodeString(CommonStatusCodes.ERROR)),
                message.getText().toString());
    }
}
