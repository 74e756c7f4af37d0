package swl.com.requestframe.sun.rt;

import java.io.IOException;

/**
 * A CEStreamExhausted is thrown when the decoder has run off
 * the end of data that it needs to decode the current content.
 *
 */

public class CEStreamExhausted extends IOException
{
}
