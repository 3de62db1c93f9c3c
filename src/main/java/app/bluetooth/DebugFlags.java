/*
 * Holds a global enabled flag; isValid returns false for any input and reset does nothing.
 */
package app.bluetooth;

public class DebugFlags {
	public static boolean enabled = false;
    public static boolean isValid(byte[] rx) {
        return false;
    }
    public static void reset() {}
}
