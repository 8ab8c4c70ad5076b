/*
 * Holds the single Room database "inventory-database" and its three data access objects.
 * getAppDatabase builds it on the first call and returns that same instance afterwards.
 * inventoryItemDao likewise creates one InventoryItemDao_Impl bound to this database and caches
 * it.
 */
package com.jalravex.inventorybarcode;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

/**
 * The app's one database. Room writes ItemDao and InventoryDao; InventoryItemDao_Impl is the
 * project's own, so inventoryItemDao() is not left to Room.
 */
@Database(entities = {Item.class, Inventory.class, InventoryItem.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase INSTANCE;

    private InventoryItemDao inventoryItemDao;

    public abstract ItemDao itemDao();

    public abstract InventoryDao inventoryDao();

    // Synchronized so that two threads asking at once share one DAO rather than each building its
    // own.
    public synchronized InventoryItemDao inventoryItemDao() {
        if (inventoryItemDao == null) {
            inventoryItemDao = new InventoryItemDao_Impl(this);
        }
        return inventoryItemDao;
    }

    public static synchronized AppDatabase getAppDatabase(Context context) {
        if (INSTANCE == null) {
            // It is built from the application context so that the long-lived singleton does not
            // keep an activity alive.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "inventory-database").build();
        }
        return INSTANCE;
    }
}
