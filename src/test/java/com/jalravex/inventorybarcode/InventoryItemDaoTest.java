/*
 * Robolectric tests of InventoryItemDao. Each DAO call runs through inBackground, because Room
 * rejects queries on the main thread by default; inBackground returns the call's value or throws
 * ExecutionException. The first test fills two inventories and checks that queries, update and
 * delete keep them apart. The second test checks that a batch with a repeated key leaves no rows
 * behind.
 */
package com.jalravex.inventorybarcode;

import static com.jalravex.inventorybarcode.TestSupport.db;
import static com.jalravex.inventorybarcode.TestSupport.inBackground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteConstraintException;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InventoryItemDaoTest {

    /**
     * Keeps each test from seeing the rows written by the one before.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.forgetDatabase();
    }

    /**
     * Item with no previous quantity; ItemListActivityTest uses it too.
     */
    static Item item(String barcode, String name) {
        Item item = new Item();
        item.setBarcode(barcode);
        item.setName(name);
        return item;
    }

    /**
     * Ordinal number and prices stay 0; only the key and the quantity are set.
     */
    static InventoryItem row(String barcode, int inventoryId, double quantity) {
        InventoryItem row = new InventoryItem();
        row.setItemBarcode(barcode);
        row.setInventoryId(inventoryId);
        row.setQuantity(quantity);
        return row;
    }

    @Test
    public void storesReadsUpdatesAndDeletesRowsOfOneInventory() throws Exception {
        final InventoryItemDao dao = db().inventoryItemDao();
        inBackground(() -> {
            // The items are inserted first so that the name query finds Apple and Pear for the
            // rows.
            db().itemDao().insertAll(item("111", "Apple"), item("222", "Pear"));
            // Barcode 111 appears in inventories 1 and 2, which the key allows, so each query must
            // filter by inventory.
            dao.insertAll(row("111", 1, 2), row("222", 1, 3.5), row("111", 2, 7));
            return null;
        });

        List<InventoryItemDao.InventoryItemWithName> first = inBackground(() -> dao.getAllForInventoryIdWitItemName(1));
        assertEquals(2, first.size());
        assertEquals("Apple", first.get(0).getItemName());
        assertEquals("Pear", first.get(1).getItemName());
        assertEquals(3.5, first.get(1).getQuantity(), 0);
        // 2, not 3, because the row of inventory 2 is not counted.
        assertEquals(2, (int) inBackground(() -> dao.getCountAllForInventoryId(1)));
        assertEquals("222", inBackground(() -> dao.findByBarcode("222")).getItemBarcode());
        assertNull(inBackground(() -> dao.findByBarcode("333")));

        // A new object with the same key is enough, because update matches by barcode and
        // inventory id; it sets the quantity to 9.
        InventoryItem changed = row("111", 1, 9);
        inBackground(() -> {
            dao.updateItems(changed);
            // Delete also matches by key only, so the quantity 0 given here plays no part.
            dao.delete(row("222", 1, 0));
            return null;
        });
        List<InventoryItem> left = inBackground(() -> dao.getAllForInventoryId(1));
        assertEquals(1, left.size());
        assertEquals(9, left.get(0).getQuantity(), 0);
        // Inventory 2's row for 111 still holds 7, so the update of (111, 1) changed only that
        // key.
        assertEquals(7, inBackground(() -> dao.getAllForInventoryId(2)).get(0).getQuantity(), 0);
    }

    @Test
    public void insertBreakingTheKeyRollsBackItsWholeBatch() throws Exception {
        final InventoryItemDao dao = db().inventoryItemDao();
        try {
            inBackground(() -> {
                // The third row repeats (111, 1), so the insert fails after two rows were
                // accepted.
                dao.insertAll(row("111", 1, 1), row("222", 1, 1), row("111", 1, 5));
                return null;
            });
            fail("a duplicate key must abort the insert");
        } catch (ExecutionException e) {
            // inBackground wraps the failure, and its cause is SQLite's constraint error.
            assertEquals(SQLiteConstraintException.class, e.getCause().getClass());
        }
        // 0 rows shows that the two earlier rows were rolled back together with the failing one.
        assertEquals(0, (int) inBackground(() -> dao.getCountAllForInventoryId(1)));
    }
}
