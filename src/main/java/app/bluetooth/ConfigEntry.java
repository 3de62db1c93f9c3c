/*
 * Mutable record for one configured device, with fields defaulting to empty strings and false.
 */
package app.bluetooth;

public class ConfigEntry {
    public String name = "";
    public String pin = "";
    public String protocol = "";
    public boolean enabled = false;
}
