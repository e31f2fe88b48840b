/*
 * Turns any Serializable into a lowercase-letter string suitable for storing in SharedPreferences,
 * and back again. serialize runs Java object serialization into a byte array and then encodeBytes.
 * deserialize runs decodeBytes and then reads the object back.
 */
package telvivio.sirez.com.telvivio.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class to serialize and deserialize objects
 * 
 */
public class ObjectSerializer {
	private static final Log log = LogFactory.getLog(ObjectSerializer.class);
	
	/**
	 * Serializes an object to a string
	 * 
	 * @param obj
	 * @return String form of object
	 * @throws IOException when the object cannot be serialized
	 */
	public static String serialize(Serializable obj) throws IOException {
		// null serializes to an empty string, and deserialize maps an empty or null string back to
		// null, so a null value survives the round trip.
		if(obj == null)
			return "";
		String serial_str = "";
		try {
			ByteArrayOutputStream serial_obj = new ByteArrayOutputStream();
			ObjectOutputStream objstream = new ObjectOutputStream(serial_obj);
			objstream.writeObject(obj);
			// Closing flushes the stream's buffered block data; reading the byte array before this
			// could miss the tail of the object.
			objstream.close();
			
			serial_str = encodeBytes(serial_obj.toByteArray());
		} catch(Exception e) {
			// Any failure, including an object graph holding non-serializable fields, is rethrown
			// as IOException with the cause attached.
			throw new IOException(e);
		}
		return serial_str;
	}
	
	/**
	 * Deserializes a string form of an object 
	 * 
	 * @param str
	 * @return Deserialized object
	 * @throws IOException when the string is not a readable serialized object
	 */
	public static Object deserialize(String str) throws IOException {
		if(str == null || str.length() == 0)
			return null;

		Object obj = null;
		try{
			ByteArrayInputStream serial_obj = new ByteArrayInputStream(decodeBytes(str));
			ObjectInputStream objstream = new ObjectInputStream(serial_obj);
			obj = objstream.readObject();
		} catch(Exception e) {
			// A class that cannot be found or a corrupt stream also surfaces as IOException.
			throw new IOException(e);
		}
		return obj;
	}
	
	/**
	 * Encodes an array of bytes to a string that is an appropriate form for SharedPreference
	 * 
	 * @param bytes
	 * @return String form of the bytes
	 */
	public static String encodeBytes(byte[] bytes) {
		StringBuffer strbuf = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Each byte becomes two letters from 'a' to 'p', high nibble first. The mask removes
			// sign extension, so byte 0x3C gives "dm" and byte -1 gives "pp".
			strbuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
			strbuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
		}
		return strbuf.toString();
	}
	
	/**
	 * Decodes an array of bytes that is put in string
	 * 
	 * @param str
	 * @return Deserialized bytes
	 */
	public static byte[] decodeBytes(String str) {
		// Expects an even-length string made only of 'a' to 'p', as encodeBytes produces. Decoding
		// "pp" gives 15 << 4 = 240, which is -16 as a byte, plus 15, which is -1.
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < str.length(); i+=2)
		{
		    char c = str.charAt(i);
		    bytes[i/2] = (byte) ((c - 'a') << 4);
		    c = str.charAt(i+1);
		    bytes[i/2] += (c - 'a');
		}
		return bytes;
	}
}
