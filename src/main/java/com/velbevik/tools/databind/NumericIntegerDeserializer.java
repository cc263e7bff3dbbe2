/*
 * Uses the parser's own int value for numeric tokens. Any other token has its trimmed text parsed
 * as a double and cut to an int.
 */
package com.velbevik.tools.databind;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * An integer from a number or a numeric text ("08" gives 8); blank or not a number gives 0.
 */
public class NumericIntegerDeserializer extends JsonDeserializer<Integer> {

    @Override
    public Integer deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        if (p.getCurrentToken().isNumeric()) {
            return p.getIntValue();
        }
        String text = p.getValueAsString();
        try {
            // The cast cuts toward zero, so "7.9" gives 7 and "-7.9" gives -7. Empty text throws
            // NumberFormatException and so gives 0.
            return text == null ? 0 : (int) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
