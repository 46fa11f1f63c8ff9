/*
 * Converts body objects to and from strings, or reads one from a stream.
 */
package api;

import okio.BufferedSource;

public interface BodySerializer {

    String serialize(Object body);

    Object deserialize(String value);

    Object deserializeFrom(BufferedSource source);
}
