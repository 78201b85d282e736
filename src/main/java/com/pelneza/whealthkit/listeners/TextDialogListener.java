/*
 * Callback given an id and the string entered in a text dialog.
 */
package com.pelneza.whealthkit.listeners;

public interface TextDialogListener {
    void textDialogOnClick(int id , String data);
}
