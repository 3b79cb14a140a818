/*
 * An immutable wrapper around a full class name, so entries can sit in hash sets and maps and be
 * looked up by name alone.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler.Classes;

/**
 * A class that ships with the runtime itself, known by its full name (for example
 * "JAVARuntime.Vector3"). Two entries with the same full name are equal.
 */
public class OfficialClass {
    private final String fullName;

    public OfficialClass(String fullName) {
        this.fullName = fullName;
    }

    public String getFullName() {
        return fullName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OfficialClass)) return false;
        String other = ((OfficialClass) o).fullName;
        // A null name equals only another null name, which matches hashCode giving 0 for null.
        return fullName == null ? other == null : fullName.equals(other);
    }

    @Override
    public int hashCode() {
        return fullName == null ? 0 : fullName.hashCode();
    }
}
