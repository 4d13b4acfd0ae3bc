package standin;

/**
 * The stand-in's endpoints for the personal center's account tab: user info, nickname, portrait, phone, passwords, real name.
 */
class AccountEndpoints {

    private final PlatformServer server;

    AccountEndpoints(PlatformServer server) {
        this.server = server;
    }

    void register() {
    }
}
