/*
 * Single callback that receives the TimeLineEvent that was clicked.
 */
package com.torralio.android.archives.interfaces;

import com.torralio.android.archives.model.TimeLineEvent;

public interface OnTimeLineEventClickListener {
	public void onTimeLineEventClick(TimeLineEvent timeLineEvent);
}
