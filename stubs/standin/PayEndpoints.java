package standin;

/**
 * The stand-in's endpoints for payment: orders, vouchers, coupons, balance and the pay password.
 */
class PayEndpoints {

    private final PlatformServer server;

    PayEndpoints(PlatformServer server) {
        this.server = server;
    }

    void register() {
    }
}
