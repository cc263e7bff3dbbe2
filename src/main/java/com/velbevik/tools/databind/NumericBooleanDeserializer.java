/*
 * Turns a JSON boolean, number or text into a Boolean. It checks the token type first and falls
 * back to the value's text.
 */
package com.velbevik.tools.databind;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * A boolean from true/false, a number (non-zero is true) or a text ("true", "1").
 */
public class NumericBooleanDeserializer extends JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonToken token = p.getCurrentToken();
        if (token == JsonToken.VALUE_TRUE || token == JsonToken.VALUE_FALSE) {
            return p.getBooleanValue();
        }
        if (token == JsonToken.VALUE_NUMBER_INT || token == JsonToken.VALUE_NUMBER_FLOAT) {
            // Floats count too: 0.0 gives false and 0.5 gives true.
            return p.getDoubleValue() != 0;
        }
        // A null text gives false. Text is trimmed, "TRUE" passes without regard to case, "1" and
        // "2.5" pass as non-zero numbers, and "yes" or "0" give false.
        String text = p.getValueAsString();
        if (text == null) {
            return false;
        }
        text = text.trim();
        // The isEmpty check skips parsing blank text, which gives false.
        return "true".equalsIgnoreCase(text) || (!text.isEmpty() && isNonZeroNumber(text));
    }

    private static boolean isNonZeroNumber(String text) {
        try {
            return Double.parseDouble(text) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
