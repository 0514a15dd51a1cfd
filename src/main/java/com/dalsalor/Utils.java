/*
 * Shows a modal warning dialog about network problems; the OK button has no listener, so tapping
 * it just dismisses the dialog.
 */
package com.dalsalor;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class Utils {

    public static void showNetworkError(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.warning)
                .setMessage(R.string.network_problems)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

}
