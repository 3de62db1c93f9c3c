/*
 * Response check that accepts every buffer; reset has no effect.
 */
package app.bluetooth;

public class ResponseValidator {
    public static boolean valid;

    public static boolean checkBytes(byte[] buffer)
    {
        return true;
    }

    public static void reset() {
    }
}
