/*
 * Wraps a serialized text as an identifier whose equality, hash code and string form all come from
 * that text, so equal texts make equal map keys.
 */
package MITI.server.services.common.mir;

import java.util.Objects;

/**
 * Identifies an object of a model by its serialized text.
 */
public final class ObjectIdentifier {
    private final String text;

    private ObjectIdentifier(String text) {
        this.text = text;
    }

    public static ObjectIdentifier deserialize(String text) {
        return new ObjectIdentifier(text);
    }

    @Override
    public boolean equals(Object other) {
        // Two null texts count as equal.
        return other instanceof ObjectIdentifier && Objects.equals(text, ((ObjectIdentifier) other).text);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(text);
    }

    @Override
    public String toString() {
        return text;
    }
}
