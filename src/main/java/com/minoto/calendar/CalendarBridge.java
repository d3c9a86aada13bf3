/*
 * A single static slot holds a concrete bridge, registered through setInstance. Callers fetch it
 * with getInstance and ask it for CalendarActions, which build the size-selection and cart intents
 * and turn activity results into crop values.
 */
package com.minoto.calendar;

import android.content.Context;
import android.content.Intent;

import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.project.ProjectOnSelectSizeAction;
import com.minoto.productbase.ui.model.CropImageValue;

import java.util.ArrayList;

/**
 * Globally registered provider of the calendar module's actions.
 */
public abstract class CalendarBridge {

  private static CalendarBridge instance;

  public static void setInstance(CalendarBridge bridge) {
    instance = bridge;
  }

  /**
   * Returns null until setInstance has been called; each later call replaces the stored bridge.
   */
  public static CalendarBridge getInstance() {
    return instance;
  }

  public abstract CalendarActions createActions();

  public interface CalendarActions {

    Intent createSizeIntent(Context context, String projectId, ArrayList<ASProductSizeVo> productSizes,
        ProjectOnSelectSizeAction action);

    Intent createCartIntent(Context context, boolean finishOnPick);

    CropImageValue parseCropResult(int request, int result, Intent intent);

  }
}
