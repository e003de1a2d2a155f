// Stand-in for the app's game server (not the real server): one area's endpoints.
package gameserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Map;

/**
 * The endpoints of one area of the app (the slot game, the social screens, ...). The server asks
 * each area in turn for a path that it does not answer itself.
 */
interface Routes {

    /**
     * The answer to a request: a JsonNode for JSON, a String for HTML, a byte[] for a file; null
     * when the path is not this area's.
     */
    Object answer(String method, String path, Map<String, String> query, byte[] body) throws IOException;

    /** Adds this area's parts to the initialize data of the user. */
    default void addTo(ObjectNode data, ObjectNode user) {
    }

    /** Adds this area's parts to the initialize answer itself, beside its "user" and "data". */
    default void addToAnswer(ObjectNode answer, ObjectNode user) {
    }
}
