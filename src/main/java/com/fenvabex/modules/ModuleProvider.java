/*
 * Keeps one instance per module class in a map keyed by class name and creates it by reflection on
 * first request. Lookups by class and by name share the same instances. sortModulesMap rebuilds
 * the map in priority order, so getGameModules reflects whatever order was last set. The
 * application and activity fields are plain public fields set from outside.
 */
package com.fenvabex.modules;

import android.app.Activity;

import com.fenvabex.MyApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the application, the game activity and the game modules, each module created by
 * reflection the first time it is asked for.
 */
public final class ModuleProvider {
    private static final ModuleProvider INSTANCE = new ModuleProvider();

    public MyApplication application;
    public Activity activity;
    /**
     * A LinkedHashMap keeps creation order until sortModulesMap reorders it.
     */
    private final Map<String, IModule> modules = new LinkedHashMap<>();

    private ModuleProvider() {
    }

    public static ModuleProvider get() {
        return INSTANCE;
    }

    public MyApplication getApplication() {
        return application;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends IModule> T getGameModule(Class<T> moduleClass) {
        // Keyed by the class's full name, so the String overload finds the same entries.
        IModule module = modules.get(moduleClass.getName());
        if (module == null) {
            try {
                // The class needs an accessible no-argument constructor; any reflective failure
                // becomes an IllegalStateException.
                module = moduleClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Can't create module " + moduleClass.getName(), e);
            }
            modules.put(moduleClass.getName(), module);
        }
        return (T) module;
    }

    /**
     * Null when the class is absent or is no module.
     */
    public synchronized IModule getGameModule(String className) {
        IModule module = modules.get(className);
        if (module != null) {
            return module;
        }
        try {
            Class<?> moduleClass = Class.forName(className);
            // A class that exists but does not implement IModule gives null.
            if (!IModule.class.isAssignableFrom(moduleClass)) {
                return null;
            }
            // A constructor failure still throws from here; only a missing class gives null.
            return getGameModule(moduleClass.asSubclass(IModule.class));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public synchronized List<IModule> getGameModules() {
        // Returns a copy, so callers can iterate while modules are added or re-sorted.
        return new ArrayList<>(modules.values());
    }

    /**
     * Orders the modules by their @ModulePriority, higher first; equal ones keep their order.
     */
    public synchronized void sortModulesMap() {
        List<Map.Entry<String, IModule>> entries = new ArrayList<>(modules.entrySet());
        // List.sort is stable. With A at 0 and B and C at 900 in that creation order, the result
        // is B, C, A.
        entries.sort((a, b) -> Integer.compare(priority(b.getValue()), priority(a.getValue())));
        modules.clear();
        for (Map.Entry<String, IModule> entry : entries) {
            modules.put(entry.getKey(), entry.getValue());
        }
    }

    private static int priority(IModule module) {
        ModulePriority priority = module.getClass().getAnnotation(ModulePriority.class);
        return priority == null ? 0 : priority.value();
    }

    /**
     * Only the activity is cleared; the application and the modules stay.
     */
    public void recycle() {
        activity = null;
    }
}
