package MITI.bridges.dataquality;

/**
 * Serializes an object so that it can be passed in command line, as serialized XML document for example.
 */
public interface DataSampler {

   /**
    * Produces a String representation of this object.
    */
   public String serialize();
}
