/*
 * Callback given an id and the string chosen in a spinner dialog.
 */
package com.pelneza.whealthkit.listeners;

public interface SpinnerDialogListener {
    void spinnerDialogOnClick(int id , String data);
}
