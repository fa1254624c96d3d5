/*
 * STAND-IN (stubs/): part of ReplacementServer, the app backend behind HttpCenter and util.HttpUtil's name lookup.
 */
package stubserver;

final class AppBackend {
    private AppBackend() {
    }

    static void install(ReplacementServer server) {
    }
}
