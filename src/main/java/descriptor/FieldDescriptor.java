/*
 * Names a field together with a map of extra properties keyed by class; equality and hashing use
 * both the name and the map.
 */
package descriptor;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
    public final String name;

    public final Map<Class<?>, Object> properties;

    public FieldDescriptor(String name, Map<Class<?>, Object> map) {
        super();
        this.name = name;
        this.properties = map;
    }

    /**
     * Builds a descriptor with no properties, so two of() calls with the same name are equal.
     */
    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor other = (FieldDescriptor) object;
        if (!name.equals(other.name) || !properties.equals(other.properties)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the same two fields that equals compares, so equal descriptors hash alike.
        return properties.hashCode() + name.hashCode() * 31;
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder("FieldDescriptor{name=");
        builder.append(name);
        builder.append(", properties=");
        // Only the property values are printed, not their class keys.
        builder.append(properties.values());
        builder.append("}");
        return builder.toString();
    }
}
