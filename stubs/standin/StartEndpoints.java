/*
 * Answers the SDK's start calls from the Store: an update is offered only when a latest version is
 * set and differs from the one sent, and the upload config pairs random keys with this server's
 * own URL.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in's endpoints that the SDK's start uses: the update check and the OSS upload config.
 */
class StartEndpoints {

    private final PlatformServer server;

    StartEndpoints(PlatformServer server) {
        this.server = server;
    }

    void register() {
        final Store store = server.store;
        server.route("/Many/isUpdate", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) {
                Map<String, Object> data = new LinkedHashMap<>();
                boolean offered = store.latestVersion != null && !store.latestVersion.equals(p.get("version"));
                data.put("href", offered ? server.url() + "/files/" + store.updateFile : "");
                data.put("isup", offered ? store.forceUpdate : "0");
                return data;
            }
        });
        server.route("/Many/uploadExamOss", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("AccessKeyId", "STS." + UUID.randomUUID());
                data.put("AccessKeySecret", UUID.randomUUID().toString());
                data.put("SecurityToken", UUID.randomUUID().toString());
                data.put("Expiration", "2099-01-01T00:00:00Z");
                data.put("bucketName", Store.OSS_BUCKET);
                data.put("endpoint", server.url());
                data.put("savePath", "portrait/");
                return data;
            }
        });
    }
}
