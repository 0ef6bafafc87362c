/*
 * Writes a Date to JSON as text in the pattern yyyy-MM-dd HH:mm:ss, in the JVM's default time
 * zone.
 */
package org.caltevel.core.annotation.serializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

/**
 * 日期序列化为yyyy-MM-dd HH:mm:ss
 */
public class DateTimeSerializer extends JsonSerializer<Date> {
	@Override
	public void serialize(Date value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
		// A new SimpleDateFormat on each call keeps concurrent serializations from sharing one
		// formatter's state.
		gen.writeString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value));
	}
}
