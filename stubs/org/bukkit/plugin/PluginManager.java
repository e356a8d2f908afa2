// Stand-in for the Bukkit API: enables and disables the plugin, and hands each
// event to the listeners' @EventHandler methods that take its type.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final List<Listener> listeners = new ArrayList<Listener>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	/** A handler's exception is printed and the event goes on. */
	public <T> T callEvent(T event) {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (IllegalAccessException | InvocationTargetException e) {
						System.out.println("Could not pass event " + event.getClass().getSimpleName() + " to " + listener.getClass().getName());
						(e.getCause() == null ? e : e.getCause()).printStackTrace(System.out);
					}
				}
			}
		}
		return event;
	}

	/** An exception thrown by onEnable is printed and the server goes on. */
	public void enablePlugin(JavaPlugin plugin) {
		try {
			plugin.onEnable();
		} catch (Throwable e) {
			System.out.println("Error occurred while enabling " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion() + " (Is it up to date?)");
			e.printStackTrace(System.out);
		}
	}

	/** onDisable, then the plugin's listeners are dropped. */
	public void disablePlugin(JavaPlugin plugin) {
		plugin.onDisable();
		listeners.clear();
	}
}
