package javax.baja.batchJob.driver;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.BIAgent;
import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.naming.BOrd;
import javax.baja.sys.BSimple;
import javax.baja.sys.BSingleton;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Used to provide extended operations for Device Networks to
 * be used with BJob and other batch operations.
 */
public class BNetworkBatchAgent extends BSingleton implements BIAgent {

    /**
     * Shared singleton instance.
     */
    public static final BNetworkBatchAgent INSTANCE = new BNetworkBatchAgent();

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNetworkBatchAgent.class);

    /**
     * Return default batch network agent for the specified network.
     */
    public static final BNetworkBatchAgent get(BDeviceNetwork network, Context cx) {
        // Picks the default agent of this type among the network's agents. The cast requires that
        // default to be a BNetworkBatchAgent or a subclass.
        return (BNetworkBatchAgent)network.getAgents(cx).filter(AgentFilter.is(TYPE)).getDefault().getInstance();
    }

    /**
     * Return default batch network agent for the specified device.
     */
    public static final BNetworkBatchAgent get(BDevice device) {
        // Resolves through the network type in the registry, not through the device's network
        // instance.
        return get(device.getNetworkType());
    }

    /**
     * Return default batch network agent for the specified network type.
     */
    public static final BNetworkBatchAgent get(Type networkType) {
        // Looks up agents registered for the type itself, not for a particular network instance.
        return (BNetworkBatchAgent)Sys.getRegistry().getAgents(networkType.getTypeInfo()).filter(AgentFilter.is(TYPE)).getDefault().getInstance();
    }

    /**
     * Return list of devices for the specified device network to be used for batch operations in BatchJob
     * @param  network the BDeviceNetwork to list the devices from
     * @return the devices of the network
     */
    public BDevice[] listBatchDevices(BDeviceNetwork network) throws Exception {
        return network.getDevices();
    }

    /**
     * Return true if this slot in a device network is a device to be added
     * to the list of batch devices for the device network.
     * @param device device to be queried for inclusion in batch jobs
     * @return Return true if this device should be selectable for device network batch jobs
     */
    public boolean isBatchDevice(BDevice device) {
        // By default every device is selectable.
        return true;
    }

    /**
     * Return batch id of the device.
     * @param device BDevice to return the id for
     * @return the device's name as a BString
     */
    public BSimple getBatchDeviceId(BDevice device) {
        // The id is the device name. getBatchDevice reverses this by name, so overriding one needs
        // the matching change in the other.
        return BString.make(device.getName());
    }

    /**
     * Return batch device corresponding to a batch id.
     * @param network to base look up off of
     * @param deviceId encoded device id
     * @return Return batch device corresponding to a batch id, or null if none is found.
     */
    public BDevice getBatchDevice(BDeviceNetwork network, BSimple deviceId) {
        // deviceId must be a BString. Only devices of the network's device type match, null
        // entries are skipped, and the first name match is returned.
        String name = ((BString)deviceId).toString();
        Type deviceType = network.getDeviceType();
        BDevice[] devices = network.getDevices();
        for (int i = 0; i < devices.length; i++) {
            BDevice device = devices[i];
            if (device != null && device.getType().is(deviceType) && name.equals(device.getName())) {
                return device;
            }
        }
        return null;
    }

    /**
     * Return device network for a device.  This method is made available so that the agent
     * implementation may influence the resulting device network
     */
    public BDeviceNetwork getDeviceNetwork(BDevice device) {
        return device.getNetwork();
    }

    //endregion Static
}
