/*
 * Callback for a timeline refresh, given the new full list plus separate lists of last-modified,
 * added and deleted events.
 */
package com.torralio.android.archives.interfaces;

import com.torralio.android.archives.model.TimeLineEvent;

import java.util.List;

public interface OnTimeLineEventsListUpdateListener {
	public void onTimeLineEventsListUpdate(List<TimeLineEvent> newTimeLineEventsList,
			List<TimeLineEvent> lastModifiedTimeLineEventsList, List<TimeLineEvent> addedTimeLineEventsList,
			List<TimeLineEvent> deletedTimeLineEventsList);
}
