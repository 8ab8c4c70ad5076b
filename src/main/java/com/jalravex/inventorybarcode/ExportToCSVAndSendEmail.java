/*
 * Turns a list of counted items into a CSV file and offers that file to a mail app. saveToCSV must
 * run first, because it writes the file and returns the Uri that sendEmail attaches. Text columns
 * pass through field() for quoting. Numbers pass through Utils.ToDecimal, so whole counts print
 * without a decimal part.
 */
package com.jalravex.inventorybarcode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Writes an inventory's counted items as a CSV file in the app's external files folder, and mails
 * that file.
 */
public class ExportToCSVAndSendEmail {

    /**
     * One header line, then one line per item; returns the file's Uri.
     */
    public Uri saveToCSV(Context context, List<InventoryItemDao.InventoryItemWithName> items, String inventoryName) {
        // The file is named after the inventory, so exporting the same inventory again overwrites
        // the earlier file.
        File file = new File(context.getExternalFilesDir(null), inventoryName + ".csv");
        // UTF-8 is stated so that item names keep non-ASCII letters whatever the platform default.
        // try-with-resources closes the writer even when a write fails.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(context.getString(R.string.csv_header) + "\n");
            for (InventoryItemDao.InventoryItemWithName item : items) {
                // Columns in order: ordinal number, barcode, name, quantity, previous quantity,
                // purchase price, selling price. For example, quantity 3.0 and price 1.50 print as
                // 3 and 1.5.
                writer.write(item.getOrdinalNumber() + "," + field(item.getItemBarcode()) + "," + field(item.getItemName())
                        + "," + Utils.ToDecimal(item.getQuantity()) + "," + Utils.ToDecimal(item.getQuantityBefore())
                        + "," + Utils.ToDecimal(item.getPricePurchase()) + "," + Utils.ToDecimal(item.getPriceSelling()) + "\n");
            }
        } catch (IOException e) {
            // A write error becomes an unchecked exception, so the caller never receives a Uri for
            // a partly written file.
            throw new IllegalStateException("Cannot write " + file, e);
        }
        // A file scheme Uri pointing at the external files folder.
        return Uri.fromFile(file);
    }

    /**
     * Starts a chooser for a mail with the file attached and the inventory's name as subject.
     */
    public void sendEmail(Context context, Uri uri, String inventoryName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_SUBJECT, inventoryName);
        intent.putExtra(Intent.EXTRA_TEXT, inventoryName);
        // The receiving app reads the attachment through this Uri.
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.email_chooser)));
    }

    /** A value holding a comma, a quote or a line break is quoted, its quotes doubled. */
    private static String field(String value) {
        // A missing barcode or name becomes an empty column, which keeps the column count of the
        // line.
        if (value == null) {
            return "";
        }
        // For example, the name Pear "red" is written as "Pear ""red""" with the surrounding
        // quotes.
        if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }
}
