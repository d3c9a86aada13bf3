/*
 * Base for the timeline screens. It registers an update receiver for the user's id in onCreate and
 * unregisters it in onDestroy. Subclasses react by overriding onUpdate, whose default does
 * nothing. Every subclass intent must carry EXTRA_TIMELINE_USER, because onCreate dereferences it.
 */
package com.minoto.timeline.ui.activity;

import android.os.Bundle;

import com.minoto.timeline.model.TimelineUser;
import com.minoto.timeline.ui.service.TimelineUpdateReceiver;
import com.minoto.uilib.activity.BaseActivity;

public abstract class TimelineBaseActivity extends BaseActivity
    implements TimelineUpdateReceiver.UpdateListener {

  private TimelineUpdateReceiver updateReceiver;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    updateReceiver = new TimelineUpdateReceiver(getTimelineUser().id);
    updateReceiver.setListener(this);
    updateReceiver.register(this);
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    updateReceiver.unregister(this);
  }


  public TimelineUser getTimelineUser() {
    // Reads the extra from the intent on every call instead of caching it.
    return (TimelineUser) getIntent().getSerializableExtra("EXTRA_TIMELINE_USER");
  }

  @Override public void onUpdate(boolean finished, boolean unhandledError) {
  }
}
