package standin;

/**
 * The stand-in's endpoints for the account tab's lists: wallet, orders, tickets, gifts, sub-account management.
 */
class AccountListEndpoints {

    private final PlatformServer server;

    AccountListEndpoints(PlatformServer server) {
        this.server = server;
    }

    void register() {
    }
}
