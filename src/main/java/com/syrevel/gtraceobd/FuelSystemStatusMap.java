package com.syrevel.gtraceobd;

import java.util.HashMap;

/**
 * Mapeia códigos de status do sistema de combustível para descrições.
 *
 * Facilita a tradução de valores numéricos recebidos dos PIDs de status em
 * mensagens legíveis.
 */
class FuelSystemStatusMap extends HashMap<Integer, String> {
    FuelSystemStatusMap() {
        // Each key is a single bit, from 0x01 to 0x10. A raw status byte with more than one bit
        // set has no entry.
        put(0x01, "Circuito aberto devido a temperatura insuficiente do motor.");
        put(0x02, "Circuito fechado, usando retorno do sensor de oxigênio para determinar a mistura de combustível.");
        put(0x04, "Circuito aberto devido a carga do motor OU corte de combustível devido a desaceleração.");
        put(0x08, "Circuito aberto devido a falha no sistema.");
        put(0x10, "Circuito fechado, usando, pelo menos, um sensor de oxigênio, mas há falha no retorno do sistema.");
    }
}
