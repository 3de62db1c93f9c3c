/*
 * Serializable row model in which only the visibility flag can change after construction; toString
 * prints the PID as hex digits.
 */
package app.bluetooth;

import java.io.Serializable;

// One OBD PID with its code, value and visibility in the list.
public class PidReading implements Serializable {
    private int pid;
    private String code;
    private String value;
    private boolean visible;

    public PidReading(int pid, String code, String value, boolean visible) {
        this.pid = pid;
        this.code = code;
        this.value = value;
        this.visible = visible;
    }

    public String getCode() {
        return code;
    }

    public int getPid() {
        return pid;
    }

    public String getValue() {
        return value;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean value) {
        this.visible = value;
    }

    @Override
    public String toString() {
        // %02X pads to at least two uppercase hex digits, e.g. pid 12, code "RPM", value "800",
        // visible gives "#0C - RPM: 800 (SIM)"; when not visible the suffix reads "não".
        String str = "#" + String.format("%02X", pid) + " - " + code + ": " + value;
        str += " (" + ((visible) ? "SIM" : "não") + ")";
        return str;
    }
}
