package MITI.sdk;

/**
 * An object that other objects are named in, such as a store connection or a package.
 */
public abstract class MIRNamespaceElement extends MIRObject {
}
