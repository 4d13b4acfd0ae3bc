package standin;

/**
 * The stand-in's endpoints for login, registration, SMS codes, passwords and sub-accounts of the login flow.
 */
class LoginEndpoints {

    private final PlatformServer server;

    LoginEndpoints(PlatformServer server) {
        this.server = server;
    }

    void register() {
    }
}
