// Stand-in for the Google Mobile Ads SDK's initialisation status (shrunk into package "startup"):
// an empty value handed to InitListener; the stand-in has no adapters to report on.
package startup;

public final class AppConfig {
    public AppConfig() {
    }
}
