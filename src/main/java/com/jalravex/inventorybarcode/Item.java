/*
 * Room entity of the item table: an article's name and its previous quantity, keyed by barcode.
 * When a known barcode is entered, the count dialog shows this quantity_before as the previous
 * quantity.
 */
package com.jalravex.inventorybarcode;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * An article known by its barcode, whatever inventory it was counted in.
 */
@Entity(tableName = "item")
public class Item {
    /**
     * The same value as item_barcode in inventory_item, which is how counted rows find their name.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "barcode")
    private String barcode = "";

    @ColumnInfo(name = "name")
    private String name;

    @ColumnInfo(name = "quantity_before")
    private double quantityBefore;

    @NonNull
    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(@NonNull String barcode) {
        this.barcode = barcode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getQuantityBefore() {
        return quantityBefore;
    }

    public void setQuantityBefore(double quantityBefore) {
        this.quantityBefore = quantityBefore;
    }
}
