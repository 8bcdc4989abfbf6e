// Stand-in for the Google Mobile Ads SDK's initialisation listener (shrunk into package
// "startup"): told once when the ad service stand-in has finished starting.
package startup;

public interface InitListener {
    void onInitialized(AppConfig config);
}
