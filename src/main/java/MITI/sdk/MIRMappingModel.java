package MITI.sdk;

/**
 * A model of the mappings from its source store connections to its destination ones.
 */
public class MIRMappingModel extends MIRModel {
}
