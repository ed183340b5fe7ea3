// Stand-in host for the server API stand-in, no part of the plugin.
package standin;

import java.lang.reflect.*;
import java.util.*;
import org.bukkit.event.*;
import org.bukkit.plugin.*;

// Calls the listeners' @EventHandler methods, LOWEST to MONITOR; a handler's exception is rethrown.
final class Events implements PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) { }

    private final StandInServer server;
    private final List<Handler> handlers = new ArrayList<>();

    Events(StandInServer server) {
        this.server = server;
    }

    @Override
    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException here, not IllegalStateException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        // Only public methods are scanned; Bukkit also registers the listener class's declared
        // non-public handlers.
        Method[] methods = listener.getClass().getMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge()) continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                // Bukkit logs an invalid handler signature and skips it; this stub throws.
                throw new IllegalArgumentException("invalid @EventHandler: " + method);
            }
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, annotation));
        }
    }

    synchronized void unregister(Plugin plugin) {
        handlers.removeIf(h -> h.plugin == plugin);
    }

    @Override
    public void callEvent(Event event) {
        if (!server.isPrimaryThread()) throw new IllegalStateException(event + " fired off the main thread");
        List<Handler> ordered;
        synchronized (this) {
            ordered = new ArrayList<>(handlers);
        }
        ordered.sort(Comparator.comparing(h -> h.annotation.priority()));
        for (Handler h : ordered) {
            if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
            if (h.annotation.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                if (e.getCause() instanceof Error r) throw r;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
