// Stand-in for Forge 1.8.9's EventBus: each posted event goes to the @SubscribeEvent methods that take its type.
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private final List<Object> targets = new CopyOnWriteArrayList<>();

    public void register(Object target) {
        // Registering the same object twice makes it hear each event twice, where Forge ignores
        // the second call.
        targets.add(target);
    }

    public void unregister(Object target) {
        targets.remove(target);
    }

    public void post(Object event) {
        for (Object target : targets) {
            for (Method method : target.getClass().getMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(target, event);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
