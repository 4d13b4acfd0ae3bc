package standin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in platform server's in-memory store (see PlatformServer): what one call writes, the next reads.
 */
public class Store {

    /** The bucket that getOssUploadConfig hands out; PutObject requests land under /OSS_BUCKET/. */
    public static final String OSS_BUCKET = "standin-bucket";

    /** Files served under /files/NAME (the update APK). */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());

    /** The game version the platform offers as an update; null offers none. */
    public volatile String latestVersion;
    /** Whether the offered update is forced ("1") or not ("0"). */
    public volatile String forceUpdate = "0";

    /** A test's (or the operator's) own call: offer an update to version, downloadable as name. */
    public void offerUpdate(String version, String name, byte[] apk) {
        files.put(name, apk);
        latestVersion = version;
        updateFile = name;
    }

    volatile String updateFile;
}
