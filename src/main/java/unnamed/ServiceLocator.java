package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's services by type. A type that was not registered is created on first use.
 */
public class ServiceLocator {
    /**
     * Static, so every caller in the process shares the same instances.
     */
    private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    public static synchronized void register(Class<?> type, Object service) {
        services.put(type, service);
    }

    public static synchronized Object get(Class<?> type) throws IllegalAccessException, InstantiationException {
        Object service = services.get(type);
        // Creating the instance needs a public no-argument constructor. It is kept, so later calls
        // return the same object.
        if (service == null) {
            service = type.newInstance();
            services.put(type, service);
        }
        return service;
    }
}
