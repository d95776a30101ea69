/*
 * Drives the MIDlet lifecycle. The first startApp builds a config table and calls
 * VservManager.showAtStart. Later startApp calls go to startMainApp, which makes one StageScreen
 * lazily, resumes it and shows it. pauseApp pauses and then releases that screen. destroyApp
 * builds the same table and calls showAtEnd.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet
{
    public Display display;
    private StageScreen canvas;
    static Hashtable configHashTable;
    /**
     * Static, so it stays set across startApp calls; only the first call takes the VservManager
     * branch.
     */
    static boolean isStartInstanceRunning = false;

    public final void startMainApp() {
        this.display = Display.getDisplay(this);
        try {
            if (this.canvas == null) {
                this.canvas = new StageScreen(this);
            }
            // Runs on every call, so the screen also resumes after pauseApp has released it. Any
            // exception here is swallowed, and the canvas is then simply left unshown.
            this.canvas.resumeScreen();
            this.display.setCurrent(this.canvas);
        }
        catch (Exception ex) {
        }
    }
    
    /**
     * The platform may pause while the start view is shown, before startMainApp has made the canvas.
     */
    public final void pauseApp() {
        if (this.canvas == null) {
            return;
        }
        this.canvas.pauseScreen();
        this.canvas.releaseScreen();
    }
    
    public final void destroyApp(final boolean b) {
       this.showEndAd();
    }
    
    public final void showEndAd() {
       GameMIDlet.configHashTable = new Hashtable();
       GameMIDlet.configHashTable.put("showAt", "both");
       GameMIDlet.configHashTable.put("appId", "YOUR_APP_ID");
       GameMIDlet.configHashTable.put("viewMandatory", "true");
       final VservManager vservManager = new VservManager(this, GameMIDlet.configHashTable);
       vservManager.showAtEnd();
    }
    
    public void constructorMainApp() {
        this.display = null;
        this.canvas = null;
    }
    
    protected void startApp() {
        if (GameMIDlet.isStartInstanceRunning) {
            this.startMainApp();
        }
        else {
            GameMIDlet.isStartInstanceRunning = true;
            GameMIDlet.configHashTable = new Hashtable();
            GameMIDlet.configHashTable.put("showAt", "both");
            GameMIDlet.configHashTable.put("appId", "YOUR_APP_ID");
            GameMIDlet.configHashTable.put("viewMandatory", "true");
            final VservManager vservManager = new VservManager(this, GameMIDlet.configHashTable);
            vservManager.showAtStart();
        }
    }
}
