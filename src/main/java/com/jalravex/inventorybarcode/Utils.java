/*
 * Static helpers: a yes/no confirmation dialog, a variant of it for deletes, and the number text
 * used for quantities and prices.
 */
package com.jalravex.inventorybarcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.math.BigDecimal;

/**
 * Dialogs and number text shared by the screens.
 */
public class Utils {

    /**
     * A yes/no dialog; yes runs onYes, no only closes it.
     */
    public static void showAlert(Activity activity, String title, String message, DialogInterface.OnClickListener onYes) {
        // The no button has no listener, so it only closes the dialog. show() returns at once, and
        // the answer arrives later through onYes.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, onYes)
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Asks before a row is deleted.
     */
    public static void showAlertDelete(Activity activity, DialogInterface.OnClickListener onYes) {
        showAlert(activity, activity.getString(R.string.dialog_yes_no_title), activity.getString(R.string.dialog_delete_message), onYes);
    }

    /**
     * The number as plain decimal text, without trailing zeros: 4.5 gives "4.5", 5.0 gives "5".
     */
    public static String ToDecimal(double value) {
        // BigDecimal.valueOf goes through Double.toString, so 0.1 prints as 0.1 and not as its
        // binary expansion. toPlainString turns the 1E+2 that stripTrailingZeros makes of 100 back
        // into 100.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
