/*
 * Callback that receives the MelodyItem the user clicked on.
 */
package com.pelneza.whealthkit.listeners;

import com.pelneza.whealthkit.models.MelodyItem;

public interface MelodyOnClickListener {
    void onClickMelodyItem(MelodyItem melodyItem);
}
