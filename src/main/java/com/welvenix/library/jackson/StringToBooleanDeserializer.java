package com.welvenix.library.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * The server sends flags as strings: "1" or "true" (any case) is true, anything else false.
 * A JSON null is false as well.
 */
public class StringToBooleanDeserializer extends JsonDeserializer<Boolean> {

	@Override
	public Boolean deserialize(JsonParser parser, DeserializationContext context) throws IOException {
		String text = parser.getValueAsString();
		if (text == null) {
			// not a scalar: skip an object or array whole
			parser.skipChildren();
			return Boolean.FALSE;
		}
		text = text.trim();
		return "1".equals(text) || "true".equalsIgnoreCase(text);
	}

	@Override
	public Boolean getNullValue(DeserializationContext context) {
		return Boolean.FALSE;
	}

}
