package com.torralio.android.archives.interfaces;

import com.torralio.android.archives.model.TimeLineEvent;

import java.util.List;

public interface OnTimeLineEventsListUpdateListener {
	/**
	 * Receives all four timeline lists after an update or refresh.
	 */
	public void onTimeLineEventsListUpdate(List<TimeLineEvent> timeLineEvents24HList,
			List<TimeLineEvent> timeLineEvents7DList, List<TimeLineEvent> timeLineEvents4HList,
			List<TimeLineEvent> timeLineEvents6MList);
}
