/*
 * Shows one device step of a batch job. It fills five caption and value rows (device, step type,
 * start, end, state) in the details grid supplied by the caller, loads the step's log into the
 * supplied log model, and adds a refresh log button. loadDetails fills all of these and, while the
 * step is mounted and unfinished, registers for its component events. handleComponentEvent then
 * keeps the labels current, and once the state becomes complete it reloads the log and disables
 * refresh.
 */
package com.tridium.batchJob.ui.driver;

import com.tridium.batchJob.ui.BJobStepDetailsView;
import com.tridium.batchJob.ui.JobTable;
import com.tridium.platform.ui.util.BButtonPane;
import com.tridium.platform.ui.util.LabelUtil;

import javax.baja.batchJob.BJobStepDetails;
import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.job.BJobState;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.LexiconText;

/**
 * BDeviceStepDetailsView displays the details of a driver job
 */
public class BDeviceStepDetailsView
  extends BJobStepDetailsView
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceStepDetailsView.class);

  /**
   * Builds fresh labels on every call, fills them from the device details, loads the step's log
   * into the model, which it keeps for refresh and events, and adds a refresh button.
   */
  public void loadDetails(BWidget parent, BObject ctx, BJobStepDetails jsd, BGridPane details,
                          BButtonPane buttons, JobTable.LogModel model)
    throws Exception
  {
    // The cast requires jsd to be a BDeviceStepDetails.
    BDeviceStepDetails deviceDetails = (BDeviceStepDetails)jsd;
    this.model = model;

    deviceLabel = new BLabel();
    typeLabel = new BLabel();
    startedLabel = new BLabel();
    endedLabel = new BLabel();
    stateLabel = new BLabel();

    LabelUtil.addLabelWidgetPair(details,
      LexiconText.make("batchJob", "DeviceStepDetailsView.device"), deviceLabel);

    LabelUtil.addLabelWidgetPair(details,
      LexiconText.make("batchJob", "DeviceStepDetailsView.type"), typeLabel);

    LabelUtil.addLabelWidgetPair(details,
      LexiconText.make("batchJob", "DeviceStepDetailsView.started"), startedLabel);

    LabelUtil.addLabelWidgetPair(details,
      LexiconText.make("batchJob", "DeviceStepDetailsView.ended"), endedLabel);

    LabelUtil.addLabelWidgetPair(details,
      LexiconText.make("batchJob", "DeviceStepDetailsView.state"), stateLabel);

    // load interface
    String deviceName = deviceDetails.getDeviceDisplayName();
    // An empty display name falls back to the device id, matching the device column of the network
    // job table.
    if (deviceName.length() == 0)
      deviceName = deviceDetails.getDeviceId().toString();

    deviceLabel.setText(deviceName);
    typeLabel.setText(deviceDetails.getStepDescription());
    startedLabel.setText(deviceDetails.getStartTime().toString());
    endedLabel.setText(deviceDetails.getEndTime().toString());
    stateLabel.setText(deviceDetails.getState().toString());

    // load the model
    model.load(deviceDetails.readLog().toString());

    // checks dependent commands
    refreshLogCommand = new RefreshLogCommand(this, deviceDetails);
    // Refresh starts disabled for a step whose state is already complete.
    refreshLogCommand.setEnabled(!deviceDetails.getState().isComplete());
    buttons.add(refreshLogCommand);

    // register for events
    if (deviceDetails.isMounted() && !deviceDetails.getState().isComplete())
      registerForComponentEvents(deviceDetails, Integer.MAX_VALUE);
  }

  /**
   * Handle a property change of the device step details.
   */
  public void handleComponentEvent(BComponentEvent event)
  {
    // Only property changes coming from device step details are handled; every other event is
    // ignored.
    if (event.getSourceComponent() instanceof BDeviceStepDetails &&
        event.getId() == BComponentEvent.PROPERTY_CHANGED)
    {
      // A deviceId change shows the raw id, even when a display name was shown at load.
      if (event.getSlot() == BDeviceStepDetails.deviceId)
        deviceLabel.setText(event.getValue().toString());
      else if (event.getSlot() == BDeviceStepDetails.startTime)
        startedLabel.setText(event.getValue().toString());
      else if (event.getSlot() == BDeviceStepDetails.endTime)
        endedLabel.setText(event.getValue().toString());
      else if (event.getSlot() == BDeviceStepDetails.state)
      {
        BJobState js = (BJobState)event.getValue();

        // Reload the log and disable refresh when complete
        if (js.isComplete())
        {
          try
          {
            // If reading the log fails, the exception is swallowed: the old log stays and refresh
            // stays enabled, but the state label below is still updated.
            model.load(((BDeviceStepDetails)event.getSourceComponent()).readLog().toString());
            refreshLogCommand.setEnabled(false);
          }
          catch (Exception ex)
          {
          }
        }
        stateLabel.setText(event.getValue().toString());
      }
    }
  }

  //////////////////////////////////////////////////////////////////
  // Attributes
  //////////////////////////////////////////////////////////////////

  private BLabel deviceLabel;
  private BLabel typeLabel;
  private BLabel startedLabel;
  private BLabel endedLabel;
  private BLabel stateLabel;


}
