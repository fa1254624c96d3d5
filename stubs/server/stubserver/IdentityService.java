/*
 * STAND-IN (stubs/): part of ReplacementServer, the identity service behind AuthSDK (signed XML).
 */
package stubserver;

final class IdentityService {
    private IdentityService() {
    }

    static void install(ReplacementServer server) {
    }
}
