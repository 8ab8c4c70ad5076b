/*
 * Room entity of the inventory_item table, with one row per barcode counted in an inventory. Room
 * reads and writes the private fields through the getters and setters, so each column needs both.
 * Because the key is the barcode together with the inventory id, a barcode may appear once in each
 * inventory; a second row for the same pair breaks the key.
 */
package com.jalravex.inventorybarcode;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * One counted item of one inventory; the pair (item_barcode, inventory_id) is the key.
 */
@Entity(tableName = "inventory_item", primaryKeys = {"item_barcode", "inventory_id"})
public class InventoryItem {
    // Initialised so that the non-null key column holds a value before setItemBarcode is called.
    @NonNull
    @ColumnInfo(name = "item_barcode")
    private String itemBarcode = "";

    @ColumnInfo(name = "inventory_id")
    private int inventoryId;

    // Position of the row in its inventory, written as the CSV's first column; the tests expect a
    // third counted item to get 3.
    @ColumnInfo(name = "ordinal_number")
    private int ordinalNumber;

    @ColumnInfo(name = "price_purchase")
    private double pricePurchase;

    @ColumnInfo(name = "price_selling")
    private double priceSelling;

    // Counts are doubles so that fractional amounts such as 3.5 can be stored.
    @ColumnInfo(name = "quantity")
    private double quantity;

    // Exported next to quantity as the previous quantity.
    @ColumnInfo(name = "quantity_before")
    private double quantityBefore;

    @NonNull
    public String getItemBarcode() {
        return itemBarcode;
    }

    public void setItemBarcode(@NonNull String itemBarcode) {
        this.itemBarcode = itemBarcode;
    }

    public int getInventoryId() {
        return inventoryId;
    }

    public void setInventoryId(int inventoryId) {
        this.inventoryId = inventoryId;
    }

    public int getOrdinalNumber() {
        return ordinalNumber;
    }

    public void setOrdinalNumber(int ordinalNumber) {
        this.ordinalNumber = ordinalNumber;
    }

    public double getPricePurchase() {
        return pricePurchase;
    }

    public void setPricePurchase(double pricePurchase) {
        this.pricePurchase = pricePurchase;
    }

    public double getPriceSelling() {
        return priceSelling;
    }

    public void setPriceSelling(double priceSelling) {
        this.priceSelling = priceSelling;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public double getQuantityBefore() {
        return quantityBefore;
    }

    public void setQuantityBefore(double quantityBefore) {
        this.quantityBefore = quantityBefore;
    }
}
