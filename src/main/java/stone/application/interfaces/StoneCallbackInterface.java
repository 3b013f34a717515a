package stone.application.interfaces;

/**
 * Outcome of a provider, called on the main thread once its task has finished.
 */
public interface StoneCallbackInterface {

    void onSuccess();

    void onError();
}
