package com.torralio.android.archives.interfaces;

import com.torralio.android.archives.model.TimeLineEvent;

import java.util.List;

/**
 * Builds and holds the timeline events list. Listeners are told once when it is first initialized,
 * and again on every update or refresh.
 */
public interface ITimeLineController {
	/**
	 * Method to call to init the timeline events list.
	 */
	public void initTimeLine();
	
	/**
	 * Method to get the timeline events list.
	 * @return the list of timeline events.
	 */
	public List<TimeLineEvent> getTimeLineEventsList();
	
	/**
	 * Method to set listener to listen to the timeline events list
	 * initialize.
	 * @param listener must implement OnTimeLineEventsListInitializeListener interface
	 */
	public void setOnTimeLineEventsListInitializeListener(OnTimeLineEventsListInitializeListener listener);
	
	/**
	 * Method to set listener to listen to the timeline events list
	 * update/refresh.
	 * @param listener must implement OnTimeLineEventsListUpdateListener interface
	 */
	public void setOnTimeLineEventsListUpdateListener(OnTimeLineEventsListUpdateListener listener);
	
	/**
	 * Method to check if the timeline events list is already initialized.
	 * @return true if the timeline events list is initialized.
	 */
	public boolean isInitialized();
}
