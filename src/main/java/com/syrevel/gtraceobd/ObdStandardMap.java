/*
 * A lookup table, filled once in the constructor, that turns the numeric OBD-standard byte into a
 * Portuguese label; get returns null for any key outside the table.
 */
package com.syrevel.gtraceobd;

import java.util.HashMap;

/**
 * Associa códigos OBD-II ao padrão correspondente (CARB, JOBD, HD EOBD etc.).
 *
 * Serve para exibir rapidamente qual padrão o veículo atende.
 */
class ObdStandardMap extends HashMap<Integer, String> {
    /**
     * Keys run without gaps from 0x00 to 0x21, 34 entries; a later put with an existing key would
     * replace the earlier label.
     */
    ObdStandardMap() {
        put(0x00, "Não definido");

        put(0x01, "CARB");
        put(0x02, "EPA");
        put(0x03, "OBD e OBD-II");
        put(0x04, "OBD-I");
        put(0x05, "OBD não compatível");

        put(0x06, "EOBD (Europa)");
        put(0x07, "EOBD e OBD-II");
        put(0x08, "EOBD e OBD");
        put(0x09, "EOBD, OBD e OBDII");

        put(0x0A, "JOBD (Japão)");
        put(0x0B, "JOBD e OBD II");
        put(0x0C, "JOBD e EOBD");
        put(0x0D, "JOBD, EOBD, andeOBD II");

        // Several keys (0x0E, 0x0F, 0x10, 0x16, 0x1B) share the label "Reservado", so a label
        // cannot be turned back into a single code.
        put(0x0E, "Reservado");
        put(0x0F, "Reservado");
        put(0x10, "Reservado");

        put(0x11, "EMD");
        put(0x12, "EMD+");
        put(0x13, "HD OBD-C");
        put(0x14, "HD OBD");
        put(0x15, "WWH OBD");
        put(0x16, "Reservado");
        put(0x17, "HD EOBD-I");
        put(0x18, "HD EOBD-I N");
        put(0x19, "HD EOBD-II");
        put(0x1A, "HD EOBD-II N");

        put(0x1B, "Reservado");
        put(0x1C, "Brasil OBDBr-1");
        put(0x1D, "Brasil OBDBr-2");
        put(0x1E, "Coreia KOBD");
        put(0x1F, "India IOBD I");
        put(0x20, "India IOBD II");
        put(0x21, "HD EOBD-IV");
    }
}
