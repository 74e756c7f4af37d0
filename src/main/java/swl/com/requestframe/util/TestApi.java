/*
 * Declares an empty public class with no fields or methods.
 */
package swl.com.requestframe.util;

public class TestApi {
}
