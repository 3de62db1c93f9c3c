/*
 * A lookup table, filled once in the constructor, that turns the numeric fuel-type byte into a
 * Portuguese label; callers read it with get, which returns null for any key it does not hold.
 */
package com.syrevel.gtraceobd;

import java.util.HashMap;

/**
 * Relaciona o identificador do tipo de combustível com sua descrição.
 *
 * Facilita traduzir o valor retornado pela ECU para um texto legível.
 */
class FuelTypeMap extends HashMap<Integer, String> {
    /**
     * Keys run without gaps from 0x00 to 0x17, 24 entries, so a value such as 0x18 or a negative
     * number finds no label.
     */
    FuelTypeMap() {
        put(0x00, "Não disponível");
        put(0x01, "Gasolina");
        put(0x02, "Álcool");
        put(0x03, "Etanol");
        put(0x04, "Diesel");
        put(0x05, "GLP");
        put(0x06, "GNV");
        put(0x07, "Propano");
        put(0x08, "Elétrico");
        put(0x09, "Bicombustível com Gasolina");
        put(0x0A, "Bicombustível com Álcool");
        put(0x0B, "Bicombustível com Etanol");
        put(0x0C, "Bicombustível com GLP");
        put(0x0D, "Bicombustível com GNV");
        put(0x0E, "Bicombustível com Propano");
        put(0x0F, "Bicombustível com Eletricidade");
        put(0x10, "Bicombustível com motor elétrico/combustão");
        put(0x11, "Híbrido Gasolina");
        put(0x12, "Híbrido Etanol");
        put(0x13, "Híbrido Diesel");
        put(0x14, "Híbrido Elétrico");
        put(0x15, "Híbrido com motor elétrico/combustão");
        put(0x16, "Híbrido Regenerativo");
        put(0x17, "Bicombustível com Diesel");
    }
}
