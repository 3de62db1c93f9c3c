/*
 * Immutable value object. All three fields are final and set once by the constructor, so an
 * adapter can keep and reuse rows without copying them, and the getters return exactly what was
 * passed in, null included.
 */
package app.bluetooth;

/**
 * One trouble code row of DtcAdapter: the code, its description and whether the row is shown.
 */
public class DtcItem {
    private final String code;
    private final String description;
    private final boolean highlighted;

    public DtcItem(String code, String description, boolean highlighted) {
        this.code = code;
        this.description = description;
        this.highlighted = highlighted;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
