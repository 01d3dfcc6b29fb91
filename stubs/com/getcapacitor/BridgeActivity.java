/*
 * Stand-in for Capacitor's BridgeActivity and its bridge, which on a device run the page in a
 * WebView: each registered plugin is made with this activity as its context, and the page's call
 * reaches a plugin's @PluginMethod by the plugin's @CapacitorPlugin name.
 */
package com.getcapacitor;

import android.app.Activity;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BridgeActivity extends Activity {
    private final Map<String, Plugin> plugins = new HashMap<>();

    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        try {
            Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
            plugin.context = this;
            plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
        } catch (ReflectiveOperationException error) {
            throw new IllegalArgumentException("Cannot make plugin " + pluginClass, error);
        }
    }

    /** Does what the page's Capacitor.Plugins[pluginName][methodName]() does. */
    public void callPluginMethod(String pluginName, String methodName, PluginCall call) throws Exception {
        Plugin plugin = plugins.get(pluginName);
        Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
        if (!method.isAnnotationPresent(PluginMethod.class)) {
            throw new IllegalArgumentException(methodName + " is not a @PluginMethod");
        }
        method.invoke(plugin, call);
    }
}
