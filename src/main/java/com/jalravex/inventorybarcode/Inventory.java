/*
 * Room entity of the inventory table: an id and a name. The id is assigned by the app, not
 * generated by the database. Serializable, so the whole object can be put into an Intent.
 */
package com.jalravex.inventorybarcode;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.io.Serializable;

/**
 * A named count. The app chooses the id (InventoryAdapter.getMaxId); the object travels to
 * ItemListActivity as the extra "inventoryObject".
 */
@Entity(tableName = "inventory")
public class Inventory implements Serializable {
    @PrimaryKey
    public int id;

    public String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
