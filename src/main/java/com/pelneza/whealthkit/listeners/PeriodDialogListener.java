/*
 * Callback given two int bounds, from and to, when a dialog is confirmed.
 */
package com.pelneza.whealthkit.listeners;

public interface PeriodDialogListener {
    void periodDialogOkClick(int from , int to);
}
