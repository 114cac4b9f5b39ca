/*
 * Calls the test server directly over HTTP as another install, which lets a test act as the user
 * on the other side of a job. The install is identified by a random device id fixed for each
 * instance. post sends JSON and unwraps the server's envelope, and inviteCode is built on it.
 */
package testsupport;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;

/**
 * Another app install talking to the same replacement server (a fresh device id each), for the
 * sides of a job the SDK's own user can't play, e.g. the inviter whose code the SDK's user enters.
 */
public final class OtherUser {
    public final String deviceId = "dev-" + UUID.randomUUID();

    /** POSTs the JSON body to /luckycat/open/v1/{path} as this device; answers the envelope's data. */
    public JSONObject post(String path, JSONObject body) throws Exception {
        // The device id goes in the query string, so every request from this instance is seen as
        // coming from one device.
        URL url = new URL(TestSdk.server().getBaseUrl() + "/luckycat/open/v1/" + path + "?device_id=" + deviceId);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // With the \A delimiter, next returns the whole body as one token.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            JSONObject envelope = new JSONObject(in.next());
            // A missing err_no counts as 0; any other value fails with the whole envelope as the
            // message.
            if (envelope.optInt("err_no") != 0) {
                throw new IllegalStateException(envelope.toString());
            }
            return envelope.getJSONObject("data");
        }
    }

    public String inviteCode() throws Exception {
        return post("relation/get_invite_code", new JSONObject()).getString("invite_code");
    }
}
