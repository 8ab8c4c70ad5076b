/*
 * Lists, inserts, deletes and updates rows of the inventory table; Room matches delete and update
 * rows by the primary key id.
 */
package com.jalravex.inventorybarcode;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

/**
 * Room supplies the implementation of this access to the inventory table.
 */
@Dao
public interface InventoryDao {
    @Query("SELECT * FROM inventory")
    List<Inventory> getAll();

    /**
     * Inserting an id that already exists fails, since Room's default conflict strategy aborts.
     */
    @Insert
    void insertAll(Inventory... inventories);

    @Delete
    void delete(Inventory inventory);

    @Update
    void updateInventory(Inventory... inventories);
}
