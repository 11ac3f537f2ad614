/*
 * Checks UnityParams: parse and its getters on well-formed JSON, the empty result for text that is
 * not a JSON object, and messages built from a map, including null values and the Base64 form.
 */
package com.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** Parsing the game's JSON parameters, and rendering messages back to it. */
public class UnityParamsTest extends HostTest {
    @Test
    public void gettersOnGoodInput() {
        UnityParams params = UnityParams.parse("{\"gameobject\":\"GameRoot\",\"operationType\":1,\"price\":\"4.5\","
                + "\"fields\":{\"uid\":\"7\"},\"empty\":null}");
        assertEquals("GameRoot", params.getString("gameobject"));
        // A nested object comes back as its JSON text, and a number as its decimal text.
        assertEquals("{\"uid\":\"7\"}", params.getString("fields"));
        assertEquals("1", params.getString("operationType"));
        assertEquals(1.0, params.getDouble("operationType"), 0);
        // getDouble reads the string "4.5" as 4.5, while a missing key gives 0.
        assertEquals(4.5, params.getDouble("price"), 0);
        assertTrue(params.hasString("gameobject"));
        assertFalse(params.hasString("operationType"));
        assertNull(params.getString("empty"));
        assertNull(params.getString("missing"));
        assertEquals(0, params.getDouble("missing"), 0);
    }

    @Test
    public void badInputParsesToEmptyParams() {
        // null, empty text, non-JSON text and a JSON array all parse to {}.
        for (String bad : new String[] {null, "", "not json", "[1,2]"}) {
            UnityParams params = UnityParams.parse(bad);
            assertNull(params.getString("gameobject"));
            assertFalse(params.hasString("gameobject"));
            assertEquals("{}", params.toString());
        }
    }

    @Test
    public void messagesKeepNullValuesAndEncodeBase64() throws Exception {
        Map<String, Serializable> values = new LinkedHashMap<>();
        values.put("result", false);
        values.put("userIdentifier", null);
        values.put("msgCount", "1001");
        UnityParams params = new UnityParams(values);
        JSONObject json = new JSONObject(params.toString());
        assertFalse(json.getBoolean("result"));
        // The null value stays in the message as a key holding JSON null.
        assertTrue(json.has("userIdentifier") && json.isNull("userIdentifier"));
        assertEquals("1001", json.getString("msgCount"));
        assertEquals(params.toString(), decode(params.toStringBase64()));
        // NO_WRAP keeps the Base64 text on one line, and it decodes back to the same JSON.
        assertFalse(params.toStringBase64().contains("\n"));
    }
}
