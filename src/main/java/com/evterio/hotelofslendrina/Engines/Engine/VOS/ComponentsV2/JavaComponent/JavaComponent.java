/*
 * Wraps a user script as an engine component. The script object is held in script and made lazily
 * by toJAVARuntime, which asks Core.jCompiler for an instance of className while the adopting slot
 * names this component; a script constructor that calls of therefore picks up this component
 * instead of a new one. save copies the script's public, non-static, non-final fields into values
 * on serialize or clone, and restore writes them back when a new script is made. start and update
 * run the hooks through JavaJar.execute.
 */
package com.evterio.hotelofslendrina.Engines.Engine.VOS.ComponentsV2.JavaComponent;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Core.Components.Console.Console;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.Interfaces.Interface;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.Interfaces.SearchListener;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.JavaJar;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.ClassInspectorDic;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.ClassInspectorEntry;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.ClassInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.UserPointer;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Utils.Variable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The engine component behind a script (a JAVARuntime.Component subclass): start runs once, then
 * update every frame; hooks that throw are reported to the console. A world saves it with the
 * script's class name and the values of its public fields. A loaded or copied one asks the
 * JCompiler for a new instance of its script when it first starts, and gives the values back.
 */
public class JavaComponent extends Component implements UserPointer {
    public static final String SERIALIZED_NAME = "JavaComponent";

    /**
     * The component whose search is making a script on this thread: the script's constructor
     * takes it as its engine side.
     */
    private static final ThreadLocal<JavaComponent> adopting = new ThreadLocal<>();

    @Expose
    public String className = "";
    @Expose
    private JsonObject values;

    private JAVARuntime.Component script;
    /**
     * Set before the first search so that a failed search is never repeated: a script that failed
     * once stays null for this component.
     */
    private boolean searched;

    public JavaComponent() {
        super(SERIALIZED_NAME);
    }

    /**
     * The engine side of a new script: the component whose search makes it, or a new one.
     */
    public static JavaComponent of(JAVARuntime.Component script) {
        JavaComponent component = adopting.get();
        // Clearing the slot at once means only the first script made during a search adopts the
        // component. Any other script gets a fresh component, named after its class's simple name.
        adopting.remove();
        if (component == null) {
            component = new JavaComponent();
            component.className = script.getClass().getSimpleName();
        }
        component.script = script;
        return component;
    }

    @Override
    public String getTittle() {
        return className;
    }

    @Override
    public Type getType() {
        return Type.JavaComponent;
    }

    @Override
    public JsonElement serialize(Context context) {
        // values is refreshed from the live script first, so the saved JSON holds the script's
        // current field values rather than the ones loaded earlier.
        if (script != null) values = save(script);
        return super.serialize(context);
    }

    /**
     * Runs the script's start, once its script is made. The script's hooks run through JavaJar,
     * whose console report of a throwing hook ends at the hook's frame in this class.
     */
    @Override
    public void start(GameObject gameObject, boolean isEditor) {
        // start goes through toJAVARuntime, so the first start is where a loaded component's
        // script gets made.
        final JAVARuntime.Component script = toJAVARuntime();
        if (script == null) return;
        JavaJar.execute(new Interface() {
            @Override
            public void run() {
                script.start();
            }
        });
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        // update reads the field instead of searching, so it does nothing until a script exists.
        final JAVARuntime.Component script = this.script;
        if (script == null) return;
        JavaJar.execute(new Interface() {
            @Override
            public void run() {
                script.update();
            }
        });
    }

    /**
     * The script; a loaded one is made by the JCompiler on the first call. Null when it can't be
     * made, which the console is told.
     */
    @Override
    public JAVARuntime.Component toJAVARuntime() {
        if (script == null && !searched) {
            searched = true;
            // The slot is set before searching so that of can find this component; the finally
            // clears it even when the search throws or makes no script.
            adopting.set(this);
            try {
                Core.jCompiler.trySearchClassHasComponent(className, new SearchListener() {
                    @Override
                    public void resultComponent(JAVARuntime.Component component, Class classAddress) {
                        script = component;
                        // Values are restored only when some were saved; otherwise the new script
                        // keeps its own field defaults.
                        if (values != null) restore(component);
                    }

                    @Override
                    public void onError(String error) {
                        // The console gets className together with the error, and toJAVARuntime
                        // then returns null.
                        script = null;
                        Console.logError(className + ": " + error);
                    }
                });
            } finally {
                adopting.remove();
            }
        }
        return script;
    }

    /**
     * A component for the same script class with the same values, which makes its own script.
     */
    @Override
    public Component clone() {
        JavaComponent copy = new JavaComponent();
        copy.className = className;
        copy.enabled = enabled;
        // A live script is saved fresh; otherwise the saved JSON is deep-copied, so the two
        // components never share one JsonObject. For example, a clone of a loaded component that
        // never started copies its loaded values.
        copy.values = script != null ? save(script) : values != null ? values.deepCopy() : null;
        return copy;
    }

    private static boolean isPlain(Class type) {
        // Primitives, String, Boolean and Number subtypes go straight to JSON through Gson; any
        // other field type needs an inspector entry or is skipped.
        return type.isPrimitive() || type == String.class || type == Boolean.class || Number.class.isAssignableFrom(type);
    }

    private ClassInterface inspector(Class type) {
        for (ClassInspectorEntry entry : ClassInspectorDic.getClasses()) {
            // The first matching entry wins, so the order of ClassInspectorDic.getClasses decides
            // between overlapping entries; null entries are skipped.
            if (entry != null && entry.classInterface.match(type.getName(), this)) return entry.classInterface;
        }
        return null;
    }

    /**
     * Numbers, text and booleans as plain JSON values, other types through their inspector entry.
     */
    private JsonObject save(JAVARuntime.Component script) {
        JsonObject object = new JsonObject();
        for (Field field : script.getClass().getFields()) {
            // Static and final fields are left out because restore does not set them.
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
            try {
                Object value = field.get(script);
                // Null fields are omitted, so restore leaves them at the new script's default.
                if (value == null) continue;
                ClassInterface inspector = inspector(field.getType());
                if (inspector != null) {
                    Variable variable = inspector.save(field.getName(), value, this);
                    if (variable != null) object.add(field.getName(), ClassExporter.getBuilder().toJsonTree(variable));
                } else if (isPlain(field.getType())) {
                    object.add(field.getName(), ClassExporter.getBuilder().toJsonTree(value));
                }
            } catch (Exception e) {
                // A field that fails is logged and skipped, and the remaining fields are still
                // saved.
                Console.log(e);
            }
        }
        return object;
    }

    private void restore(JAVARuntime.Component script) {
        for (Field field : script.getClass().getFields()) {
            JsonElement value = values.get(field.getName());
            // Fields absent from values or saved as JSON null keep the new script's default.
            if (value == null || value.isJsonNull() || Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
            try {
                ClassInterface inspector = inspector(field.getType());
                if (inspector != null) {
                    // An inspector entry that can't restore leaves the field at the new script's
                    // value.
                    if (inspector.isRestorable())
                        field.set(script, inspector.restore(ClassExporter.getBuilder().fromJson(value, Variable.class), this));
                } else if (isPlain(field.getType())) {
                    // Gson converts the value back to the field's declared type; for example, a
                    // saved 3 becomes 3f for a float field.
                    field.set(script, ClassExporter.getBuilder().fromJson(value, field.getType()));
                }
            } catch (Exception e) {
                Console.log(e);
            }
        }
    }
}
