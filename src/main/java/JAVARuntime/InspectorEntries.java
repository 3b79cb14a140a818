/*
 * Each call to of wraps a type, an optional Factory and an optional Store into a
 * ClassInspectorEntry built on an anonymous ClassInterface. The inspector asks that interface
 * whether a key names the type and for the default value of a new field. When a Store is given, it
 * also asks the interface to save a value to a Variable and restore it; vector packs three floats
 * into such a Variable for a Store to return.
 */
package JAVARuntime;

import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.ClassInspectorEntry;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.ClassInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.UserPointer;
import com.evterio.hotelofslendrina.Engines.Utils.Variable;

/**
 * Builds the inspector entries of the runtime types (their inspectorController). An entry matches
 * its type by simple or full name and makes the default value of a new field. Only values a
 * Variable can hold (three floats) are saved and restored; the others are not restorable.
 */
final class InspectorEntries {

    interface Factory {
        Object create();
    }

    interface Store {
        Variable save(Object value);

        Object restore(Variable variable);
    }

    private InspectorEntries() {
    }

    static ClassInspectorEntry of(Class type, Factory factory) {
        // The two-argument form passes no Store, so its entries report not restorable, and save
        // and restore give only null.
        return of(type, factory, null);
    }

    static ClassInspectorEntry of(final Class type, final Factory factory, final Store store) {
        return new ClassInspectorEntry(new ClassInterface() {
            @Override
            public boolean isRestorable() {
                return store != null;
            }

            @Override
            public boolean match(String key, UserPointer user) {
                // Both names are accepted: for Color, "JAVARuntime.Color" and "Color" both match.
                return type.getName().equals(key) || type.getSimpleName().equals(key);
            }

            @Override
            public Object newInstance(UserPointer user) {
                // A null Factory makes every new field null.
                return factory == null ? null : factory.create();
            }

            @Override
            public Object restore(Variable variable, UserPointer user) {
                // A Variable without a vector3_value gives null without reaching the Store.
                return store == null || variable == null || variable.vector3_value == null ? null : store.restore(variable);
            }

            @Override
            public Variable save(String key, Object value, UserPointer user) {
                // A null value saves as null, so the Store is never handed null.
                return store == null || value == null ? null : store.save(value);
            }

            @Override
            public String getSimpleName(UserPointer user) {
                return type.getSimpleName();
            }
        });
    }

    static Variable vector(float x, float y, float z) {
        Variable variable = new Variable();
        variable.vector3_value = new com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3(x, y, z);
        return variable;
    }
}
