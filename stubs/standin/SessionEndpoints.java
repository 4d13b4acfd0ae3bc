package standin;

/**
 * The stand-in's endpoints for the game's session calls: notice, logout, real-name check, role upload, anti-addiction, play time.
 */
class SessionEndpoints {

    private final PlatformServer server;

    SessionEndpoints(PlatformServer server) {
        this.server = server;
    }

    void register() {
    }
}
