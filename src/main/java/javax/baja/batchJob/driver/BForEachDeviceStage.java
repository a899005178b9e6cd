/*
 * Runs a batch job stage device by device: each device in the job's list goes through every
 * combined step in order before the next device starts. Per-device progress is kept in the
 * deviceStates folder, keyed by the escaped encoded device id, which doRun, the cancelDevice
 * action and the cancel checks all read and write. A device's step chain stops at its first failed
 * or canceled step, and the device is then marked failed in the op, so any later check of the op
 * skips it. After all devices, every step gets jobComplete, and the stage reports failed if any
 * device failed, else canceled if any was canceled, else success.
 */
package javax.baja.batchJob.driver;

import com.tridium.batchJob.BBatchJobStepLogFile;

import java.io.IOException;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.BJobStage;
import javax.baja.batchJob.BJobStep;
import javax.baja.batchJob.BJobStepDetails;
import javax.baja.batchJob.BatchJobOp;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.io.BIEncodable;
import javax.baja.job.BJobState;
import javax.baja.job.JobCancelException;
import javax.baja.log.Log;
import javax.baja.naming.SlotPath;
import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.BFolder;

public class BForEachDeviceStage extends BJobStage {
    public BFolder getSteps() { return (BFolder)get(steps); }
    public void setSteps(BFolder v) { set(steps, v, null); }
    /**
     * Holds the stage's steps; only children of type BDeviceJobStep are read by getAllSteps,
     * getCombinedSteps and prepareStage.
     */
    public static final Property steps = newProperty(1, new BFolder(), null);

    public BFolder getDeviceStates() { return (BFolder)get(deviceStates); }
    public void setDeviceStates(BFolder v) { set(deviceStates, v, null); }
    /**
     * One BJobState child per device id that has been written; a device with no child reads as
     * unknown.
     */
    public static final Property deviceStates = newProperty(1, new BFolder(), null);

    public void cancelDevice(BSimple deviceId) { invoke(cancelDevice, deviceId, null); }
    /**
     * Handled by doCancelDevice; the argument must also be BIEncodable, or the cast in
     * getDeviceState fails.
     */
    public static final Action cancelDevice = newAction(4, BString.DEFAULT, null);

    //region Type
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BForEachDeviceStage.class);
    //endregion Type

    //region Constructors
    public BForEachDeviceStage() {}

    public BForEachDeviceStage(String name) { super(name); }
    //endregion Constructors

    public BJobState getDeviceState(BSimple deviceId) {
        String handleId;
        try {
            // The id is encoded and escaped so it can be used as a slot name, which makes equal
            // ids share one state child.
            handleId = ((BIEncodable)deviceId).encodeToString();
            handleId = SlotPath.escape(handleId);
            Property handleProp = getDeviceStates().getProperty(handleId);
            // A missing entry gives unknown rather than null, so callers can compare states
            // without a null check.
            return handleProp == null ? BJobState.unknown : (BJobState)getDeviceStates().get(handleProp);
        } catch (IOException e) {
            // An encoding failure surfaces as an unchecked exception.
            throw new BajaRuntimeException(e);
        }
    }

    public BJobState getDeviceState(BDevice device) {
        return getDeviceState(getDeviceId(device));
    }

    protected BSimple getDeviceId(BDevice device) {
        // The id comes from the network's default batch agent; with the agent's base
        // implementation it is a BString of the device name.
        return BNetworkBatchAgent.get(getNetwork(), null).getBatchDeviceId(device);
    }

    public void setDeviceState(BDevice device, BJobState state) {
        setDeviceState(getDeviceId(device), state);
    }

    public void setDeviceState(BSimple deviceId, BJobState state) {
        String handleId;
        try {
            handleId = ((BIEncodable)deviceId).encodeToString();
            handleId = SlotPath.escape(handleId);
            Property handleProp = getDeviceStates().getProperty(handleId);
            // The first write adds the child and later writes replace its value.
            if (handleProp == null)
                getDeviceStates().add(handleId, state);
            else
                getDeviceStates().set(handleProp, state);
        } catch (IOException e) {
            throw new BajaRuntimeException(e);
        }
    }

    public BDevice[] getDevices() {
        return ((BDeviceNetworkJob)getJob()).getDevices();
    }

    public BDeviceNetwork getNetwork() {
        return ((BDeviceNetworkJob)getJob()).getNetwork();
    }

    public BJobState doRun(BBatchJobService batchJobService, BBatchJob batchJob, BatchJobOp op) {
        DeviceNetworkJobOp dop = (DeviceNetworkJobOp)op;
        // Combining runs here, once per run, and merges the work of some steps into the first step
        // of their run.
        BDeviceJobStep[] steps = getCombinedSteps(dop);
        BDevice[] devices = getDevices();
        boolean atLeastOneDeviceFailed = false;
        boolean atLeastOneDeviceCanceled = false;
        for (int i = 0; i < steps.length; i++) {
            try {
                // Any init failure ends the whole stage as failed before any device is touched,
                // and jobComplete is not called on any step.
                steps[i].doInit(batchJobService, dop);
            }
            catch (Exception e) {
                getJob().log().failed("batchJob", "ForEachDeviceStage.initializationFailed", e);
                return BJobState.failed;
            }
        }
        for (int i = 0; i < devices.length; i++) {
            BDevice device = devices[i];
            // Devices already failed or canceled earlier in this op are skipped and keep their
            // recorded state. A device canceled before its turn counts as canceled.
            if (dop.deviceFailed(device)) {
                continue;
            }
            // A device canceled before its turn has the stored state canceled, set by
            // doCancelDevice; it is counted as canceled and marked failed in the op.
            if (getDeviceState(device) == BJobState.canceled) {
                atLeastOneDeviceCanceled = true;
                dop.setDeviceFailed(device);
                continue;
            }
            BJobState state = BJobState.running;
            // Storing running first makes a later cancelDevice set canceling instead of canceled,
            // which the steps see through isCanceled or checkCanceled.
            setDeviceState(device, state);
            getJob().log().message("batchJob", "ForEachDeviceStage.processingDevice", device.getDisplayName(null));
            for (int j = 0; j < steps.length; j++) {
                BDeviceStepDetails details = steps[j].run(batchJobService, device, dop);
                state = details.getState();
                // A failed step ends only this device's chain; the loop then moves on to the next
                // device.
                if (state == BJobState.failed) {
                    atLeastOneDeviceFailed = true;
                    stepComplete(batchJobService, details, dop);
                    dop.setDeviceFailed(device);
                    break;
                }
                else if (state == BJobState.canceled || state == BJobState.canceling) {
                    atLeastOneDeviceCanceled = true;
                    // canceling is turned into canceled so the stored device state and the step
                    // record both show the final state.
                    if (state == BJobState.canceling) {
                        state = BJobState.canceled;
                        details.setState(state);
                    }
                    dop.setDeviceFailed(device);
                    stepComplete(batchJobService, details, dop);
                    break;
                }
                else {
                    stepComplete(batchJobService, details, dop);
                }
            }
            // Stores the last step's state. On success this is the last step's state, and it stays
            // running if there are no steps.
            setDeviceState(device, state);
        }
        // Every step gets jobComplete even after failures; an exception here is logged and does
        // not change the stage result.
        for (int i = 0; i < steps.length; i++) {
            try {
                steps[i].jobComplete(dop);
            }
            catch (Exception e) {
                getJob().log().failed("batchJob", "ForEachDeviceStage.cleanupFailed", e);
            }
        }
        // failed takes precedence over canceled.
        if (atLeastOneDeviceFailed)
            return BJobState.failed;
        if (atLeastOneDeviceCanceled)
            return BJobState.canceled;
        return BJobState.success;
    }

    public void addStep(BJobStep step) {
        // Throws ClassCastException if the step is not a BDeviceJobStep.
        getSteps().add("step?", (BDeviceJobStep)step);
    }

    public void removeAllSteps() {
         getSteps().removeAll();
    }

    public BJobStep[] getAllSteps() {
        Array steps = new Array(BDeviceJobStep.class);
        SlotCursor c = getSteps().getProperties();
        while (c.next(BDeviceJobStep.class))
            steps.add(c.get());
        return (BDeviceJobStep[])steps.trim();
    }

    /**
     * Merges adjacent combinable steps into the first step of their run and keeps folder order.
     * The check is always against the run's first step, and each of the two must accept the other.
     * Example: for A, B, C where B and C each combine with A, the result is [A] with B and C merged
     * into it. If C did not combine, the result would be [A, C].
     */
    protected BDeviceJobStep[] getCombinedSteps(DeviceNetworkJobOp dop) {
        Array steps = new Array(BDeviceJobStep.class);
        BDeviceJobStep previous = null;
        SlotCursor c = getSteps().getProperties();
        while (c.next(BDeviceJobStep.class)) {
            BDeviceJobStep current = (BDeviceJobStep)c.get();
            if (previous != null && previous.canCombine(current) && current.canCombine(previous)) {
                // The merged step is not returned; its work is carried by previous.
                previous.combine(current);
            }
            else {
                previous = current;
                steps.add(current);
            }
        }
        return (BDeviceJobStep[])steps.trim();
    }

    public void prepareStage(BObject container) throws Exception
    {
        // Steps are prepared one by one in folder order, without combining; an exception stops the
        // loop and propagates.
        SlotCursor c = getSteps().getProperties();
        while (c.next(BDeviceJobStep.class)) {
            ((BDeviceJobStep)c.get()).prepareStep(container);
        }
    }

    protected void stepComplete(BBatchJobService batchJobService, BDeviceStepDetails details, DeviceNetworkJobOp dop) {
        // The step's own hook runs outside the try, so an exception from it propagates to doRun.
        details.getStep().stepComplete(details, dop);
        try
        {
            // An alert is raised only for a failed or canceled step when the job asks for it, and
            // the alert points to the step log. If anything throws, the error is logged and
            // resetLog is skipped.
            BBatchJobStepLogFile sl = BBatchJobStepLogFile.create(details, getJob().getStartTime()); // get the step log
            if ((details.getState() == BJobState.failed || details.getState() == BJobState.canceled)
                 && getJob().getAlertOnStepFailure()) // alert if job option set to alert
                   batchJobService.newAlert(details.getFailureAlarmMessage(null), sl.getOrdInSession()); // make alarm with ord to step log in alarm source
            details.resetLog(); // reset log for next step
        }
        catch(Exception ex)
        {
            Log.getLog("batchJob").error("error persisting job step", ex);
        }
    }

    /* Returns true if the job is canceled or the device's
       state is canceling or canceled.
       Good to use before blocking operations  */
    protected final synchronized boolean isCanceled(BSimple deviceId)
    {
        // Job-wide cancellation is checked before the device's own state.
        if(getJob().isCanceled()) return true;

        BJobState s = getDeviceState(deviceId);
        return s == BJobState.canceling || s == BJobState.canceled;
    }

    protected final synchronized void checkCanceled(BSimple deviceId)
    {
        // The job-level check comes first; after that, a device in canceling or canceled also
        // throws JobCancelException.
        getJob().checkCanceled();
        BJobState s = getDeviceState(deviceId);
        if(s == BJobState.canceling || s == BJobState.canceled)
           throw new JobCancelException();
    }

    public void doDispose(Context cx) {
        // Throws unless running in a station.
        if (Sys.getStation() == null)
            throw new IllegalStateException("Cannot dispose outside of station vm");

        BJobStepDetails[] details = getJobStepDetails();
        for (int i = 0; i < details.length; i++) {
            try {
                // Each record is disposed on its own, so one failure is logged and the rest still
                // get disposed.
                details[i].dispose();
            }
            catch (Exception e) {
                Log.getLog("batchJob").error("Error disposing step record", e);
            }
        }
    }

    public void doCancelDevice(BSimple deviceId, Context c) {
        // Acts only while the job is running. A running device becomes canceling, to be noticed by
        // its step. Any other state except success and failed becomes canceled; for example, a
        // device with no entry reads unknown and is set canceled, so doRun skips it.
        if (getJob().getJobState().isRunning()) {
            BJobState state = getDeviceState(deviceId);
            if (state.isRunning())
                setDeviceState(deviceId, BJobState.canceling);
            else if (state != BJobState.success && state != BJobState.failed)
                setDeviceState(deviceId, BJobState.canceled);
        }
    }

}
