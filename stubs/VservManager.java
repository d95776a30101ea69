// Stand-in for the ad SDK's VservManager: it shows no ad and goes straight on with the app.
import java.util.Hashtable;

public class VservManager
{
    private GameMIDlet midlet;

    public VservManager(GameMIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    // The start view: no ad, the app goes on at once.
    public void showAtStart() {
        this.midlet.constructorMainApp();
        this.midlet.startMainApp();
    }

    // The end view: no ad, the MIDlet ends.
    public void showAtEnd() {
        this.midlet.notifyDestroyed();
    }
}
