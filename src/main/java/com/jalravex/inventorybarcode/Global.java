package com.jalravex.inventorybarcode;

/**
 * App-wide switches.
 */
public class Global {
    /** A barcode counted again adds to its row in the item list instead of making a new row. */
    public static boolean SumUpSameItems = true;
}
