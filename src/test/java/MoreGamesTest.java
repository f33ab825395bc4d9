import org.junit.Test;

/**
 * Job 15: "more games" returns to the menu on right soft; left soft makes the platform request
 * and quits.
 */
public class MoreGamesTest extends GameHarness {
    @Test
    public void moreGamesBackOrQuit() {
        toMainMenu();
        press(GameCanvas.keyDown);
        press(GameCanvas.keyDown);
        press(GameCanvas.keyOk);
        waitForScreen(13);
        press(GameCanvas.keySoftRight);
        waitForScreen(2);
        press(GameCanvas.keyOk);
        waitForScreen(13);
        press(GameCanvas.keySoftLeft);
        waitFor(() -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof FightMIDlet), "the MIDlet destroyed");
    }
}
