/*
 * STAND-IN (stubs/): part of ReplacementServer, the card-app backend behind NZCardManager (the /card/* paths of UrlConstant).
 */
package stubserver;

final class CardBackend {
    private CardBackend() {
    }

    static void install(ReplacementServer server) {
    }
}
