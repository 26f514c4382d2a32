package MITI.sdk;

/**
 * A package of a store model, or of a store connection.
 */
public class MIRDataPackage extends MIRNamespaceElement {
    private boolean caseSensitive;

    /** Whether the names in this package are compared case-sensitively. */
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }
}
