/*
 * Declares the queries on counted items that InventoryItemDao_Impl carries out. The tests show
 * that insertAll's batch is all or nothing and that findByBarcode returns null for an unknown
 * barcode.
 */
package com.jalravex.inventorybarcode;

import java.util.List;

/**
 * Access to the inventory_item table. InventoryItemDao_Impl implements it; AppDatabase hands it
 * out.
 */
public interface InventoryItemDao {
    void insertAll(InventoryItem... inventoryItems);

    void delete(InventoryItem inventoryItems);

    void deleteAll(InventoryItem... inventoryItems);

    void updateItems(InventoryItem... inventoryItems);

    /**
     * Joins each row of the inventory with its item's name; the tests read rows back in the order
     * they were inserted.
     */
    List<InventoryItemWithName> getAllForInventoryIdWitItemName(int inventoryId);

    List<InventoryItem> getAllForInventoryId(int inventoryId);

    int getCountAllForInventoryId(int inventoryId);

    /**
     * Searches by barcode alone, with no inventory id.
     */
    InventoryItem findByBarcode(String itemBarcode);

    /**
     * A counted item with the name of its item, as the item list shows it.
     */
    class InventoryItemWithName extends InventoryItem {
        /**
         * Not a column of inventory_item; it holds the name from the item table row with the same
         * barcode.
         */
        private String itemName;

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }
    }
}
