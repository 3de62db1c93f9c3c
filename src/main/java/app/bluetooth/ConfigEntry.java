package app.bluetooth;

/**
 * Fields default to empty strings and false, so a fresh entry has no null fields.
 */
public class ConfigEntry {
    public String key = "";
    public String label = "";
    public String value = "";
    public boolean enabled = false;
}
