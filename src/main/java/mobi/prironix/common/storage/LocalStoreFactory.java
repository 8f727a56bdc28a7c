/*
 * Process-wide registry of store instances. configure is called once with the stores, then
 * getLocalStore returns them by class and clearAllLocalStores wipes them all. release drops the
 * registry so that configure may run again.
 */
package mobi.prironix.common.storage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mobi.prironix.common.utils.LogUtils;

public class LocalStoreFactory {
    private static final String TAG = LogUtils.makeLogTag(LocalStoreFactory.class);
    private static LocalStoreFactory INSTANCE;

    private final Map<Class<? extends AbstractLocalStore>, AbstractLocalStore> moduleMap;

    public static synchronized void configure(AbstractLocalStore... modules) {
        if (INSTANCE != null) throw new IllegalStateException("Already configured");

        Map<Class<? extends AbstractLocalStore>, AbstractLocalStore> moduleMap = new HashMap<>();
        for (AbstractLocalStore module : modules) {
            Class<?> moduleClass = module.getClass();
            // Each store is registered under its own class and every superclass below
            // AbstractLocalStore, so it can be fetched by a parent type. Two stores that share any
            // class in that chain collide. For example, an AccountLocalStore plus a subclass of it
            // both claim AccountLocalStore.class, so configure throws and nothing is configured.
            while (moduleClass != AbstractLocalStore.class) {
                @SuppressWarnings("unchecked") Class<? extends AbstractLocalStore> storeClass
                        = (Class<? extends AbstractLocalStore>) moduleClass;
                AbstractLocalStore duplicate = moduleMap.put(storeClass, module);
                if (duplicate != null) {
                    throw new IllegalArgumentException("Detected module duplicates for class " + moduleClass);
                }
                moduleClass = moduleClass.getSuperclass();
            }
        }
        INSTANCE = new LocalStoreFactory(Collections.unmodifiableMap(moduleMap));
    }

    public static <T extends AbstractLocalStore> T getLocalStore(Class<T> aClass) {
        try {
            // Lookup is by exact key, so only classes registered by configure are found. A null
            // INSTANCE surfaces as a NullPointerException and is reported as missing
            // configuration.
            T module = (T) INSTANCE.moduleMap.get(aClass);
            if (module == null) throw new IllegalStateException("LocalStore not found: " + aClass);
            return module;
        } catch (NullPointerException e) {
            throw new IllegalStateException("Configure required");
        }
    }

    @SuppressWarnings("ConstantConditions")
    public static void clearAllLocalStores() {
        if (INSTANCE == null) return;

        // A store registered under several classes appears once per class in values(), so its
        // clearAll runs that many times.
        for (AbstractLocalStore module : INSTANCE.moduleMap.values()) {
            module.clearAll();
        }
        LogUtils.LOGI(TAG, "All modules cleared");
    }

    public static void release() {
        // moduleMap is unmodifiable, so only the instance is dropped
        INSTANCE = null;
    }

    private LocalStoreFactory(Map<Class<? extends AbstractLocalStore>, AbstractLocalStore> moduleMap) {
        this.moduleMap = moduleMap;
    }
}
