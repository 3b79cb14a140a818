/*
 * Holds up to three shader templates and this instance's copies of their switch values, and turns
 * them into compilable sources. Callers poll checkForModifications, rebuild with the build
 * methods, compile, then call setCompileUpdated to clear the flag.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.RTCC;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds shader sources from a template and its switches. The enabled conditions and the integers
 * are written as #define lines right after the #version line, so the template chooses its code
 * with #ifdef. A change of any value marks the sources as modified until the next compile.
 */
public class RealtimeConditionalCompiler {

    private final String baseVertexCode, baseGeometryCode, baseFragmentCode;
    private final List<RTCCCondition> conditions = new ArrayList<>();
    private final List<RTCCInt> integers = new ArrayList<>();
    /**
     * Starts true, so a new compiler or a clone is always built at least once.
     */
    private boolean modified = true;

    public RealtimeConditionalCompiler(String vertex, String geometry, String fragment, List<RTCCCondition> conditions, List<RTCCInt> integers) {
        this.baseVertexCode = vertex;
        this.baseGeometryCode = geometry;
        this.baseFragmentCode = fragment;
        // The values are copied, so setting them here never changes the lists passed in or any
        // other compiler made from them.
        for (RTCCCondition c : conditions) this.conditions.add(c.copy());
        for (RTCCInt i : integers) this.integers.add(i.copy());
    }

    public String getBaseVertexCode() {
        return baseVertexCode;
    }

    public String getBaseGeometryCode() {
        return baseGeometryCode;
    }

    public String getBaseFragmentCode() {
        return baseFragmentCode;
    }

    /**
     * Names that the template doesn't declare are ignored.
     */
    public synchronized void setCondition(String name, boolean value) {
        for (RTCCCondition c : conditions) {
            // Every entry with that name is updated, and the flag is raised only when a value
            // actually changes, so repeating the same call causes no rebuild.
            if (c.name.equals(name) && c.value != value) {
                c.value = value;
                modified = true;
            }
        }
    }

    public synchronized void setInteger(String name, int value) {
        for (RTCCInt i : integers) {
            if (i.name.equals(name) && i.value != value) {
                i.value = value;
                modified = true;
            }
        }
    }

    public synchronized boolean checkForModifications() {
        return modified;
    }

    public synchronized void setCompileUpdated() {
        modified = false;
    }

    public String buildVertex() {
        return build(baseVertexCode);
    }

    public String buildGeometry() {
        return build(baseGeometryCode);
    }

    public String buildFragment() {
        return build(baseFragmentCode);
    }

    /**
     * Synchronized with the setters, so one build sees a single consistent set of values; a null
     * template gives null.
     */
    private synchronized String build(String code) {
        if (code == null) return null;
        StringBuilder defines = new StringBuilder();
        for (RTCCCondition c : conditions) {
            // Disabled conditions are left out entirely, so #ifdef treats them as undefined, while
            // integers are always written.
            if (c.value) defines.append("#define ").append(c.name).append('\n');
        }
        for (RTCCInt i : integers) {
            defines.append("#define ").append(i.name).append(' ').append(i.value).append('\n');
        }
        // #version has to stay the first line of the source.
        if (code.startsWith("#version")) {
            // Example: "#version 300 es\nvoid main(){}" with condition A on becomes "#version 300
            // es\n#define A\nvoid main(){}".
            int end = code.indexOf('\n');
            // A template that is only a #version line with no newline gets a newline and then the
            // defines appended.
            if (end < 0) return code + "\n" + defines;
            return code.substring(0, end + 1) + defines + code.substring(end + 1);
        }
        return defines + code;
    }

    @Override
    public synchronized RealtimeConditionalCompiler clone() {
        // Passes the current lists, which the constructor copies, so the clone starts with the
        // current values and with its modified flag set.
        return new RealtimeConditionalCompiler(baseVertexCode, baseGeometryCode, baseFragmentCode, conditions, integers);
    }
}
