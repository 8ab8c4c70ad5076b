/*
 * Declares Room reads and writes for the item table, which inventory_item rows join to by barcode.
 */
package com.jalravex.inventorybarcode;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface ItemDao {
    @Query("SELECT * FROM item")
    List<Item> getAll();

    /**
     * Room returns null when no row has the barcode.
     */
    @Query("SELECT * FROM item WHERE barcode = :barcode")
    Item findByBarcode(String barcode);


    @Insert
    void insertAll(Item... items);

    @Delete
    void delete(Item item);

    @Update
    void updateItems(Item... items);

}
