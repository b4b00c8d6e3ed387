// Part of the vendor stub server (see StubServer): the ad rules of an app on a channel, from
// ad_rules.json (appId, then channel). An app or channel the file does not name answers act 0.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class AdRules {

    private AdRules() {
    }

    static void register() {
        StubServer.route("/ad_management/app/ad_manage_info/v0806", request -> {
            JsonNode rules = StubServer.data("ad_rules.json").path(request.param("appId")).path(request.param("channel"));
            ObjectNode answer = StubServer.JSON.createObjectNode();
            if (rules.isMissingNode()) {
                return StubServer.Response.ok(answer.put("act", 0).put("msg", "no rules for this app and channel"));
            }
            ObjectNode data = answer.put("act", 1).put("msg", "ok").putObject("data");
            data.set("adSwitch", rules.get("adSwitch"));
            data.set("awardSwitch", rules.get("awardSwitch"));
            data.put("channelManageInfo", StubServer.JSON.writeValueAsString(rules.get("channelManageInfo")));
            return StubServer.Response.ok(answer);
        });
    }
}
