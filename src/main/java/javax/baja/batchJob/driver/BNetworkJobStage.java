/*
 * Runs a batch job stage in which each combined step acts once on the whole network, with the
 * devices still eligible. After all steps are initialized they run in folder order; before each
 * one, the device list is filtered again against the devices marked failed in the op. The first
 * failed or canceled step ends the stage. jobComplete then runs on every step, and the result is
 * failed, canceled or success with that precedence. Unlike the per-device stage, no per-device
 * state is kept and cancellation is checked only at job level.
 */
package javax.baja.batchJob.driver;

import com.tridium.batchJob.BBatchJobStepLogFile;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.BJobStage;
import javax.baja.batchJob.BJobStep;
import javax.baja.batchJob.BJobStepDetails;
import javax.baja.batchJob.BatchJobOp;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.job.BJobState;
import javax.baja.log.Log;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.BFolder;

public class BNetworkJobStage extends BJobStage {

    public BFolder getSteps() { return (BFolder)get(steps); }
    public void setSteps(BFolder v) { set(steps, v, null); }
    /**
     * Holds the stage's steps; only BNetworkJobStep children are read.
     */
    public static final Property steps = newProperty(1, new BFolder(), null);

    //region Type
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNetworkJobStage.class);
    //endregion Type

    //region Constructors
    public BNetworkJobStage() {}

    public BNetworkJobStage(String name) { super(name); }
    //endregion Constructors

    public BDevice[] getDevices() {
        return ((BDeviceNetworkJob)getJob()).getDevices();
    }

    public BDeviceNetwork getNetwork() {
        return ((BDeviceNetworkJob)getJob()).getNetwork();
    }

    public BJobState doRun(BBatchJobService batchJobService, BBatchJob batchJob, BatchJobOp op) {
        DeviceNetworkJobOp dop = (DeviceNetworkJobOp)op;
        // Combined once per run, so merged steps run as the first step of their run.
        BNetworkJobStep[] steps = getCombinedSteps();
        BDeviceNetwork net = getNetwork();
        BDevice[] devices = getDevices();
        boolean atLeastOneDeviceFailed = false;
        boolean atLeastOneDeviceCanceled = false;
        for (int i = 0; i < steps.length; i++) {
            try {
                // An init failure fails the stage before any step runs, and jobComplete is
                // skipped.
                steps[i].doInit(batchJobService, dop);
            }
            catch (Exception e) {
                getJob().log().failed("batchJob", "NetworkJobStage.initializationFailed", e);
                return BJobState.failed;
            }
        }
        for (int i = 0; i < steps.length; i++) {
            // Rebuilt before every step, so devices marked failed in the op since the last step
            // are left out; for example, with 5 devices and 2 marked, the step receives 3.
            Array remainingDevices = new Array(BDevice.class);
            for (int j = 0; j < devices.length; j++) {
                if (!dop.deviceFailed(devices[j])) {
                    remainingDevices.add(devices[j]);
                }
            }
            BNetworkStepDetails details = steps[i].run(batchJobService, net, (BDevice[])remainingDevices.trim(), dop);
            BJobState state = details.getState();
            // A failed step ends the stage, and later steps do not run on any device.
            if (state == BJobState.failed) {
                atLeastOneDeviceFailed = true;
                stepComplete(batchJobService, details, dop);
                break;
            }
            else if (state == BJobState.canceled || state == BJobState.canceling) {
                atLeastOneDeviceCanceled = true;
                if (state == BJobState.canceling) {
                    // canceling is recorded as canceled so the step record shows the final state.
                    details.setState(BJobState.canceled);
                }
                stepComplete(batchJobService, details, dop);
                break;
            }
            else {
                stepComplete(batchJobService, details, dop);
            }
        }
        // Runs for every step even after a failure; errors are logged only.
        for (int i = 0; i < steps.length; i++) {
            try {
                steps[i].jobComplete(dop);
            }
            catch (Exception e) {
                getJob().log().failed("batchJob", "NetworkJobStage.cleanupFailed", e);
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
        // Throws ClassCastException if the step is not a BNetworkJobStep.
        getSteps().add("step?", (BNetworkJobStep)step);
    }

    public void removeAllSteps() {
         getSteps().removeAll();
    }

    public BJobStep[] getAllSteps() {
        Array steps = new Array(BNetworkJobStep.class);
        SlotCursor c = getSteps().getProperties();
        while (c.next(BNetworkJobStep.class))
            steps.add(c.get());
        return (BNetworkJobStep[])steps.trim();
    }

    /**
     * Merges adjacent combinable steps into the first step of their run and keeps folder order.
     * Each of the two must accept the other. For A, B, C where only B combines with A, the result is
     * [A, C].
     */
    protected BNetworkJobStep[] getCombinedSteps()
    {
        Array steps = new Array(BNetworkJobStep.class);
        BNetworkJobStep previous = null;
        SlotCursor c = getSteps().getProperties();
        while (c.next(BNetworkJobStep.class))
        {
            BNetworkJobStep current = (BNetworkJobStep)c.get();
            // Both steps must accept the merge; otherwise current starts a new run.
            if (previous != null && previous.canCombine(current) && current.canCombine(previous))
            {
                previous.combine(current);
            }
            else
            {
                previous = current;
                steps.add(current);
            }
        }
        return (BNetworkJobStep[])steps.trim();
    }

    public void prepareStage(BObject container) throws Exception
    {
        SlotCursor c = getSteps().getProperties();
        // Prepares each step in folder order without combining; an exception propagates and stops
        // the rest.
        while (c.next(BNetworkJobStep.class)) {
            ((BNetworkJobStep)c.get()).prepareStep(container);
        }
    }

    /**
     * Unlike the per-device stage, no step hook is called here; the method only persists the step
     * log and may raise an alert.
     */
    protected void stepComplete(BBatchJobService batchJobService, BNetworkStepDetails details, DeviceNetworkJobOp dop) {
        try
        {
            BBatchJobStepLogFile sl = BBatchJobStepLogFile.create(details, getJob().getStartTime()); // get the step log
            if ((details.getState() == BJobState.failed || details.getState() == BJobState.canceled) &&
                getJob().getAlertOnStepFailure()) // alert if job option set to alert
            {
                // The alert is raised only for a failed or canceled step when the job's alert
                // option is set, and it points to the step log.
                batchJobService.newAlert(details.getFailureAlarmMessage(null), sl.getOrdInSession()); // make alarm with ord to step log in alarm source
            }
            details.resetLog(); // reset log for next step
        }
        catch(Exception ex)
        {
            // Any error is logged and swallowed, and the log reset above is then skipped.
            Log.getLog("batchJob").error("error persisting job step", ex);
        }
    }

    /* Throws if the job has been canceled.
       Good to use before blocking operations  */
    protected final synchronized void checkCanceled() {
        // Checks the job only, since this stage keeps no per-device state.
        getJob().checkCanceled();
    }

    public void doDispose(Context cx) {
        // Throws unless running in a station.
        if (Sys.getStation() == null)
            throw new IllegalStateException("Cannot dispose outside of station vm");

        BJobStepDetails[] details = getJobStepDetails();
        for (int i = 0; i < details.length; i++) {
            try {
                // Each record is disposed separately, so one failure is logged and the loop
                // continues.
                details[i].dispose();
            }
            catch (Exception e) {
                Log.getLog("batchJob").error("Error disposing step record", e);
            }
        }
    }

}
