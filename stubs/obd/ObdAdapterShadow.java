/*
 * Serves each carriage-return-terminated command from a daemon emulator thread, using the static
 * vehicle fields that tests set and reset; those fields are shared by every socket it creates.
 */
package obd;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Stand-in for the OBD-II adapter and the car: a Robolectric shadow of BluetoothDevice whose
 * createRfcommSocket(int) (the hidden method the app calls by reflection) returns a socket served
 * by a small ELM327 emulator thread. The emulator answers each command, in ELM form ending with
 * '>', from the vehicle values below, which a test or a try sets.
 */
@Implements(BluetoothDevice.class)
public class ObdAdapterShadow extends ShadowBluetoothDevice {
    public static volatile double voltage;
    public static volatile int speed, rpm, coolant, oilTemp, fuelLevel, fuelRate, ethanol, moduleMillivolts;
    public static volatile String vin;
    public static final Set<Integer> supportedPids = ConcurrentHashMap.newKeySet();
    public static final List<String> storedCodes = new CopyOnWriteArrayList<>();
    public static final List<String> pendingCodes = new CopyOnWriteArrayList<>();
    public static final List<String> permanentCodes = new CopyOnWriteArrayList<>();
    /** Every command received, without spaces, e.g. "ATRV", "010C", "04". */
    public static final List<String> commands = new CopyOnWriteArrayList<>();

    static {
        resetVehicle();
    }

    /** A parked car with the ignition off and nothing supported. */
    public static void resetVehicle() {
        voltage = 12.2;
        speed = rpm = fuelRate = ethanol = moduleMillivolts = 0;
        coolant = 25;
        oilTemp = 25;
        fuelLevel = 50;
        vin = "";
        supportedPids.clear();
        storedCodes.clear();
        pendingCodes.clear();
        permanentCodes.clear();
        commands.clear();
    }

    /**
     * The channel argument is ignored, whereas on a real device it selects the RFCOMM channel.
     */
    @Implementation
    protected BluetoothSocket createRfcommSocket(int channel) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        Thread emulator = new Thread(() -> serve(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder()), "ELM327");
        emulator.setDaemon(true);
        emulator.start();
        return socket;
    }

    private static void serve(InputStream commandsIn, OutputStream repliesOut) {
        StringBuilder command = new StringBuilder();
        try {
            int c;
            while ((c = commandsIn.read()) != -1) {
                if (c != '\r') {
                    command.append((char) c);
                    continue;
                }
                String reply = answer(command.toString()) + "\r\r>";
                command.setLength(0);
                repliesOut.write(reply.getBytes(StandardCharsets.US_ASCII));
                repliesOut.flush();
            }
        } catch (Exception closed) {
            // The app closed the socket.
        }
    }

    static String answer(String raw) {
        String cmd = raw.replace(" ", "").toUpperCase(Locale.ROOT);
        commands.add(cmd);
        if (cmd.equals("ATRV")) return String.format(Locale.ROOT, "%.1fV", voltage);
        // Every other AT command, ATZ and ATI included, gets OK, and no command is ever echoed,
        // unlike a real ELM327, which replies to ATZ and ATI with its identification and echoes
        // commands until ATE0.
        if (cmd.startsWith("AT")) return "OK";
        if (cmd.equals("03")) return codes(0x43, storedCodes);
        if (cmd.equals("07")) return codes(0x47, pendingCodes);
        if (cmd.equals("0A")) return codes(0x4A, permanentCodes);
        // Only stored codes are cleared here, whereas a real mode 04 request also clears pending
        // codes.
        if (cmd.equals("04")) {
            storedCodes.clear();
            return "44";
        }
        if (cmd.equals("0902") && !vin.isEmpty()) return vinFrames();
        if (cmd.length() == 4 && cmd.startsWith("01")) {
            int pid = Integer.parseInt(cmd.substring(2), 16);
            int[] data = pidData(pid);
            if (data != null) {
                StringBuilder reply = new StringBuilder(hex(0x41) + " " + hex(pid));
                for (int b : data) reply.append(' ').append(hex(b));
                return reply.toString();
            }
        }
        return "NO DATA";
    }

    /** A PID is answered when listed; a range PID also when any listed PID lies above it. */
    private static boolean supported(int pid) {
        if (supportedPids.contains(pid)) return true;
        if (pid % 0x20 != 0) return false;
        for (int p : supportedPids) if (p > pid) return true;
        return pid == 0;
    }

    private static int[] pidData(int pid) {
        if (!supported(pid)) return null;
        if (pid % 0x20 == 0) {
            long bits = 0;
            for (int p = pid + 1; p <= pid + 0x20; p++) {
                if (supported(p)) bits |= 1L << (pid + 0x20 - p);
            }
            return new int[]{(int) (bits >> 24) & 0xFF, (int) (bits >> 16) & 0xFF, (int) (bits >> 8) & 0xFF, (int) bits & 0xFF};
        }
        switch (pid) {
            case 0x01: return new int[]{(storedCodes.isEmpty() ? 0 : 0x80) | storedCodes.size(), 0, 0, 0};
            case 0x05: return new int[]{coolant + 40};
            case 0x0C: return new int[]{(rpm * 4) >> 8, (rpm * 4) & 0xFF};
            case 0x0D: return new int[]{speed};
            case 0x2F: return new int[]{fuelLevel * 255 / 100};
            case 0x42: return new int[]{moduleMillivolts >> 8, moduleMillivolts & 0xFF};
            case 0x52: return new int[]{ethanol * 255 / 100};
            case 0x5C: return new int[]{oilTemp + 40};
            case 0x5E: return new int[]{(fuelRate * 20) >> 8, (fuelRate * 20) & 0xFF};
            default: return new int[]{0};
        }
    }

    /** "43 02 01 33 C2 34": the count, then two bytes a code, the letter in the top two bits. */
    private static String codes(int mode, List<String> list) {
        if (list.isEmpty()) return "NO DATA";
        StringBuilder reply = new StringBuilder(hex(mode) + " " + hex(list.size()));
        for (String code : list) {
            int value = ("PCBU".indexOf(code.charAt(0)) << 14) | Integer.parseInt(code.substring(1), 16);
            reply.append(' ').append(hex(value >> 8)).append(' ').append(hex(value & 0xFF));
        }
        return reply.toString();
    }

    /** The VIN in CAN multi-frame form: a byte count line, then numbered frames. */
    private static String vinFrames() {
        StringBuilder data = new StringBuilder("49 02 01");
        for (char ch : vin.toCharArray()) data.append(' ').append(hex(ch));
        String[] bytes = data.toString().split(" ");
        StringBuilder reply = new StringBuilder(String.format("%03X", bytes.length));
        for (int i = 0, frame = 0; i < bytes.length; frame++) {
            int count = frame == 0 ? 6 : 7;
            reply.append('\r').append(frame).append(':');
            for (int j = 0; j < count && i < bytes.length; j++, i++) reply.append(' ').append(bytes[i]);
        }
        return reply.toString();
    }

    private static String hex(int value) {
        return String.format("%02X", value);
    }
}
