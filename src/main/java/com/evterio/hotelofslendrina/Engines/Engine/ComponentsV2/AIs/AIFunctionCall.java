/*
 * A saved pair of a method name and a float that an AI fires at a target object. call walks the
 * target's components by index, gets each one's runtime object, finds the named method with one
 * float parameter by reflection along that object's class chain, and invokes it through
 * JavaJar.execute. A null component, a missing runtime object or a missing method skips only that
 * component, so one call can reach several scripts or none.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.AIs;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.Interfaces.Interface;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.JavaJar;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A method, by name, that an AI calls on the components of its target with one float argument,
 * e.g. applyDamage(10) on the target's scripts.
 */
public class AIFunctionCall {

    @Expose private String functionName;
    @Expose private float value;

    public AIFunctionCall(String functionName, float value) {
        this.functionName = functionName;
        this.value = value;
    }

    /**
     * Calls functionName(value) on every component of the target whose runtime class declares it
     * (public or not, in the class or a superclass); components without it are skipped.
     */
    public void call(GameObject target) {
        // A null name would also make getDeclaredMethod throw, so the call stops here first.
        if (target == null || functionName == null) return;

        // The count is read once, so components added during the loop are not reached.
        int count = target.componentCount();
        for (int i = 0; i < count; i++) {
            Component component = target.componentAt(i);
            if (component == null) continue;

            final Object run = component.toJAVARuntime();
            if (run == null) continue;

            // The method is looked up again for every component, because components differ in
            // class; nothing is cached between calls.
            final Method method = findMethod(run.getClass());
            if (method == null) continue;

            // Runs like a script hook, so an exception in the called method is reported as a
            // script error.
            JavaJar.execute(new Interface() {
                @Override
                public void run() {
                    try {
                        method.invoke(run, value);
                    } catch (ReflectiveOperationException e) {
                        // Unwraps InvocationTargetException so that the report shows the exception
                        // the called method threw, not the reflection wrapper around it.
                        throw new RuntimeException(e instanceof InvocationTargetException ? e.getCause() : e);
                    }
                }
            });
        }
    }

    private Method findMethod(Class<?> type) {
        // The walk stops before Object, so its methods never match; the first class up the chain
        // that declares the name with one float parameter wins, so a subclass override is chosen
        // over its parent's method.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(functionName, float.class);
                // Lets private and protected methods be invoked as well.
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }
}
