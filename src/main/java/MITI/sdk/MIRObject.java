package MITI.sdk;

/**
 * An object of a metadata model: it has a name, and an owner that the associations set.
 */
public abstract class MIRObject {
    private String name = "";
    /** The object this one belongs to, kept in step by the associations; null at the top. */
    MIRObject owner;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The names from the top owner down to this object, joined by "/"; includeModel says whether
     * the model's own name leads.
     */
    public String getPath(boolean includeModel) {
        String path = name;
        for (MIRObject o = owner; o != null; o = o.owner) {
            if (includeModel || !(o instanceof MIRModel)) {
                path = o.getName() + "/" + path;
            }
        }
        return path;
    }
}
