package com.pelneza.whealthkit.helpers.compactcalendarview.comparators;

import com.pelneza.whealthkit.helpers.compactcalendarview.domain.Event;

import java.util.Comparator;

/**
 *
 * Sorts events and compares them by timestamp so we can order days by event timestamp and
 * check if two events are the same
 *
 */
public class EventComparator implements Comparator<Event> {

    @Override
    public int compare(Event event1, Event event2) {
        // Compare explicitly instead of subtracting, because casting the long difference to int
        // could overflow and flip the sign for far-apart timestamps.
        return event1.getTimeInMillis() < event2.getTimeInMillis() ? -1 : event1.getTimeInMillis() == event2.getTimeInMillis() ? 0 : 1;
    }

}
