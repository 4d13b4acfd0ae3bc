package standin;

/**
 * The stand-in's endpoints for the personal center's tabs: messages, games, customer service, welfare.
 */
class CenterEndpoints {

    private final PlatformServer server;

    CenterEndpoints(PlatformServer server) {
        this.server = server;
    }

    void register() {
    }
}
