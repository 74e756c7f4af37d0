package swl.com.requestframe.sun.rt;

import java.io.IOException;

/**
 * A CEFormatException is thrown when the decoder has determined
 * that something is wrong with the format of the CE Data, thus
 * further decoding is impossible.
 *
 */

public
class CEFormatException extends IOException
{
   public CEFormatException(String message)
   {
      super(message);
   }
}
