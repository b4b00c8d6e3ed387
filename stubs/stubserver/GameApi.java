// Part of the vendor stub server (see StubServer): what InitializeApi and GiftCodeDialogFragment
// ask at start and on demand. game_api.json holds each app's record per channel (product info,
// the versions under review, the praise reward parameters, the latest version); gift_codes.json
// the gift codes of each app. A gift code is valid once for the life of this process.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

final class GameApi {
    private static final Set<String> REDEEMED = new HashSet<>();

    private GameApi() {
    }

    static void register() {
        StubServer.route("/app/product_info", request -> app(request, record -> record.get("product")));
        StubServer.route("/app/review_status", request -> app(request, record -> {
            for (JsonNode version : record.path("reviewVersions")) {
                if (version.asText().equals(request.param("version"))) {
                    return StubServer.JSON.getNodeFactory().textNode("Y");
                }
            }
            return StubServer.JSON.getNodeFactory().textNode("N");
        }));
        StubServer.route("/app/praise_reward_param", request -> app(request, record -> record.get("praise")));
        StubServer.route("/app/check_update", request -> app(request, record -> record.get("latest")));
        StubServer.route("/gift_code/redeem", request -> {
            JsonNode body = request.json();
            String appId = body.path("appId").asText();
            String code = body.path("code").asText();
            boolean known = false;
            for (JsonNode c : StubServer.data("gift_codes.json").path(appId)) {
                known |= c.asText().equalsIgnoreCase(code);
            }
            ObjectNode answer = StubServer.JSON.createObjectNode();
            if (!known) {
                return StubServer.Response.ok(answer.put("act", 0).put("msg", "invalid code"));
            }
            synchronized (REDEEMED) {
                if (!REDEEMED.add(appId + "/" + code.toUpperCase())) {
                    return StubServer.Response.ok(answer.put("act", 0).put("msg", "code already used"));
                }
            }
            answer.put("act", 1).put("msg", "ok").putObject("data").put("code", code.toUpperCase());
            return StubServer.Response.ok(answer);
        });
    }

    private interface Part {
        JsonNode of(JsonNode record);
    }

    /** Answers part of the record of the app and channel the request names; act 0 when unknown. */
    private static StubServer.Response app(StubServer.Request request, Part part) throws IOException {
        JsonNode record = StubServer.data("game_api.json").path(request.param("appId")).path(request.param("channel"));
        ObjectNode answer = StubServer.JSON.createObjectNode();
        if (record.isMissingNode()) {
            return StubServer.Response.ok(answer.put("act", 0).put("msg", "unknown app or channel"));
        }
        answer.put("act", 1).put("msg", "ok").set("data", part.of(record));
        return StubServer.Response.ok(answer);
    }
}
