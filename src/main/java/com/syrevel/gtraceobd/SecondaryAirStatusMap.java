package com.syrevel.gtraceobd;

import java.util.HashMap;

/**
 * Apresenta os estados possíveis do sistema de ar secundário do motor.
 *
 * Usado para traduzir o valor bruto em informações simples.
 */
class SecondaryAirStatusMap extends HashMap<Integer, String> {
    SecondaryAirStatusMap() {
        // Each key is a single bit. A raw value with several bits set has no entry.
        put(0x01, "Fluxo inverso (montante) do conversor catalítico.");
        put(0x02, "Fluxo normal (jusante) do conversor catalítico.");
        put(0x04, "Obtido do ambiente exterior ou de fora.");
        put(0x08, "Bomba comandada para diagnósticos.");
    }
}
