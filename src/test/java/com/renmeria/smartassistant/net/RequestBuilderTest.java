/*
 * Writes a RequestBuilder chain into a buffer and parses it back with Gson to see where each piece
 * lands: action, custom params, source and appFrom at the top level, and putData entries and the
 * page inside a data object, which a builder with nothing put leaves out of its toString.
 */
package com.renmeria.smartassistant.net;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class RequestBuilderTest {
    @Test
    public void buildsTheRequestJson() throws Exception {
        Buffer body = new Buffer();
        new RequestBuilder("DevicePageV2").putPage().putData("pid", -1).putParam("extra", "x")
                .putSource().putFlavor().build().writeTo(body);
        JsonObject json = new Gson().fromJson(body.readUtf8(), JsonObject.class);

        assertEquals("DevicePageV2", json.get("action").getAsString());
        assertEquals("x", json.get("extra").getAsString());
        assertEquals("android", json.get("source").getAsString());
        assertEquals("aiwin", json.get("appFrom").getAsString());
        assertEquals(-1, json.getAsJsonObject("data").get("pid").getAsInt());
        // putPage with no arguments is expected to start the paging at page 1.
        assertEquals(1, json.getAsJsonObject("data").getAsJsonObject("page").get("pageNum").getAsInt());
        assertFalse(new Gson().fromJson(new RequestBuilder("Ping").toString(), JsonObject.class).has("data"));
    }
}
