package MITI.bridges.dataquality;

import MITI.messages.MIRModelBridge.BLIB;
import MITI.util.MiscParams;

/**
 * A helper class to aggregate utility methods for handling misc options.
 */
public class MiscOptionHelper {

   //
   // Private constructors.
   //

   private MiscOptionHelper() {
   }

   //
   // Public methods.
   //

   /**
    * Retrieves a valid integer value for the given param key.
    *
    * @param params The MiscParams object from which the value is fetched.
    * @param paramKey The key of the parameter to retrieve.
    * @return The integer value for the specified parameter key, or null if the value is not valid or does not exist.
    */
   public static Integer getIntegerOptionValue(MiscParams params, String paramKey) {
      return getIntegerOptionValue(params.getValue(paramKey), paramKey);
   }

   /**
    * Parses a String value to an Integer. If the value is not a valid number, null is returned.
    *
    * @param value The string representation of the value to be parsed.
    * @param valueKey The name of the parameter being parsed, used for logging purposes.
    * @return The Integer representation of the value, or null if the string is not a valid number.
    */
   public static Integer getIntegerOptionValue(String value, String valueKey) {
      Integer intValue = null;
      // A null value returns null without logging.
      if (value != null) {
         try {
            // Values like " 12", "1.5" or "3000000000" (beyond int range) throw
            // NumberFormatException. They are logged and give null.
            intValue = Integer.valueOf(value);
         } catch (NumberFormatException e) {
            BLIB.DBG_DEBUG.log(new Object[]{ "Wrong '" + valueKey + "' value " + value });
         }
      }
      return intValue;
   }
}
