/*
 * Callback for timeline initialization, given the full event list and the list of last-modified
 * events.
 */
package com.torralio.android.archives.interfaces;

import com.torralio.android.archives.model.TimeLineEvent;

import java.util.List;

public interface OnTimeLineEventsListInitializeListener {
	public void onTimeLineEventsListInitialize(List<TimeLineEvent> timeLineEventsList,
			List<TimeLineEvent> lastModifiedTimeLineEventsList);
}
