/*
 * Callback that receives the NearbyHospitalDetails of an item the user clicked.
 */
package com.pelneza.whealthkit.listeners;

import com.pelneza.whealthkit.helpers.NearbyHospitalDetails;

public interface MapListener {
    void onItemClick(NearbyHospitalDetails results);
}
