package MITI.sdk;

/**
 * A schema of the database that a store model describes.
 */
public class MIRDatabaseSchema extends MIRDataPackage {
}
