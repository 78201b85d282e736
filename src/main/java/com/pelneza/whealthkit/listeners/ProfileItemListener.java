/*
 * Callback that hands over a ProfileItem so that it can be saved.
 */
package com.pelneza.whealthkit.listeners;

import com.pelneza.whealthkit.models.ProfileItem;

public interface ProfileItemListener {
    void onSaveProfile(ProfileItem profileItem);
}
