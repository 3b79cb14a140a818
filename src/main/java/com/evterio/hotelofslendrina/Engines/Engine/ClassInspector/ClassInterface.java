/*
 * This is the contract an inspector entry uses to match a type by key, create or restore instances
 * from a Variable, save values and name the type, each call given a UserPointer.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ClassInspector;

import com.evterio.hotelofslendrina.Engines.Utils.Variable;

public interface ClassInterface {
    public boolean isRestorable();

    public boolean match(String key, UserPointer user);

    public Object newInstance(UserPointer user);

    public Object restore(Variable variable, UserPointer user);

    public Variable save(String key, Object value, UserPointer user);

    public String getSimpleName(UserPointer user);
}
