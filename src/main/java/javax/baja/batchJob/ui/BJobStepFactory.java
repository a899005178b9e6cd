package javax.baja.batchJob.ui;

import javax.baja.agent.BIAgent;
import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BJobStep;
import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * Agent base class that creates BJobStep instances for a BBatchJob.
 *
 */
public abstract class BJobStepFactory extends BSingleton implements BIAgent {
    public abstract Type[] getStageTypes();

    public abstract String getDescription(Context cx);

    /**
     * Consumers should call this method to check if it makes sense to even
     * attempt to call makeStep for a batchjob.
     */
    public boolean isValidFor(BBatchJob batchJob,
                              BObject target, Type stageType, BObject component) throws
            Exception {
        // A stage type matches if it is, or extends, any type from getStageTypes(). An empty array
        // rejects every stage.
        boolean found = false;
        Type[] stageTypes = getStageTypes();
        for (int i = 0; i < stageTypes.length; i++) {
            if (stageType.is(stageTypes[i])) {
                found = true;
                break;
            }
        }
        if (!found) {
            return false;
        }
        // The factory is offered only when the batch job service ord resolves against the target.
        // A null result or any resolution failure yields false instead of propagating.
        try {
            return BATCH_SERVICE_ORD.resolve(target) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param target - the batch job target you are adding.
     * @param cx - Context.READ if simply getting the stage properties.
     *             Last step of creating a stage will pass Context.DEFAULT.
     */
    public BJobStep makeStep(BWidget parent,
                             BBatchJob batchJob, BObject target, Context cx) throws
            Exception {
        // Convenience form that passes this factory itself as the component argument.
        return makeStep(parent, batchJob, target, this, cx);
    }

    public abstract BJobStep makeStep(BWidget parent,
                                      BBatchJob batchJob, BObject target, BObject component, Context cx) throws
            Exception;


    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BJobStepFactory.class);
    public static final BOrd BATCH_SERVICE_ORD = BOrd.make(
            "service:batchJob:BatchJobService");
}
