package com.jalravex.inventorybarcode;

import static com.jalravex.inventorybarcode.TestSupport.db;
import static com.jalravex.inventorybarcode.TestSupport.inBackground;
import static com.jalravex.inventorybarcode.TestSupport.settle;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.forgetDatabase();
    }

    static Inventory inventory(int id, String name) {
        Inventory inventory = new Inventory();
        inventory.id = id;
        inventory.name = name;
        return inventory;
    }

    private MainActivity start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        settle();
        return activity;
    }

    private static TextView nameAt(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listInventory);
        return list.getChildAt(position).findViewById(R.id.txtName);
    }

    @Test
    public void listsTheStoredInventories() throws Exception {
        inBackground(() -> {
            db().inventoryDao().insertAll(inventory(1, "Shop"), inventory(2, "Store room"));
            return null;
        });

        MainActivity activity = start();

        ListView list = activity.findViewById(R.id.listInventory);
        assertEquals(2, list.getChildCount());
        assertEquals("Shop", nameAt(activity, 0).getText().toString());
        assertEquals("Store room", nameAt(activity, 1).getText().toString());
    }
}
