// Part of the vendor stub server (see StubServer): the promote paths. More-game and associated
// data of an app on a channel come from promote.json, less the apps the request lists in
// installList ("{server}" in the file becomes this server's address). click-not-pop records that
// a device wants no more associated pop-ups for that app, after which associated answers act 0.
// Tracker events are accepted only when the sign header is the MD5 of body + the event's appId.
// The pictures that promote.json names are the placeholders in media/ (one solid colour a game).
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class Promote {
    private static final Set<String> NOT_POP = java.util.Collections.synchronizedSet(new HashSet<>());

    private Promote() {
    }

    static void register() {
        StubServer.route("/promote/moregame", request -> promoteData(request, "moregame"));
        StubServer.route("/promote/associated", request -> {
            JsonNode body = request.json();
            if (NOT_POP.contains(key(body.path("appId").asText(), body.path("channel").asText(), body.path("udid").asText()))) {
                return StubServer.Response.ok(answer(0, "not pop for this device"));
            }
            return promoteData(request, "associated");
        });
        StubServer.route("/promote/associated/clickNotPop", request -> {
            NOT_POP.add(key(request.param("appId"), request.param("channel"), request.param("udid")));
            return StubServer.Response.ok(answer(1, "ok"));
        });
        StubServer.route("/promote/tracker", request -> {
            String appId = request.json().path("appId").asText();
            if (!StubServer.md5(request.body + appId).equals(request.header("sign"))) {
                return StubServer.Response.ok(answer(0, "bad sign"));
            }
            return StubServer.Response.ok(answer(1, "ok"));
        });
        StubServer.route("/promote/media/", request -> {
            String name = request.path.substring("/promote/media/".length());
            try (InputStream in = Promote.class.getResourceAsStream("media/" + name)) {
                if (in == null) {
                    return new StubServer.Response(404, "not found");
                }
                return new StubServer.Response(200, in.readAllBytes(), URLConnection.guessContentTypeFromName(name));
            }
        });
    }

    private static StubServer.Response promoteData(StubServer.Request request, String kind) throws IOException {
        JsonNode body = request.json();
        JsonNode data = StubServer.data("promote.json").path(body.path("appId").asText())
                .path(body.path("channel").asText()).path(kind);
        if (data.isMissingNode()) {
            return StubServer.Response.ok(answer(0, "no promote data for this app and channel"));
        }
        String server = "http://" + request.header("host");
        data = StubServer.JSON.readTree(StubServer.JSON.writeValueAsString(data).replace("{server}", server));
        Set<String> installed = new HashSet<>();
        body.path("installList").forEach(app -> installed.add(app.asText()));
        for (JsonNode list : data) {
            if (list.isArray()) {
                for (Iterator<JsonNode> it = list.iterator(); it.hasNext(); ) {
                    if (installed.contains(it.next().path("appId").asText())) {
                        it.remove();
                    }
                }
            }
        }
        ObjectNode answer = answer(1, "ok");
        answer.set("data", data);
        return StubServer.Response.ok(answer);
    }

    private static ObjectNode answer(int act, String msg) {
        ObjectNode answer = StubServer.JSON.createObjectNode().put("act", act).put("msg", msg);
        if (act != 1) {
            answer.put("data", "");
        }
        return answer;
    }

    private static String key(String appId, String channel, String udid) {
        return appId + "|" + channel + "|" + udid;
    }
}
