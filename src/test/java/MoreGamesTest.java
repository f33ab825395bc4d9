import org.junit.Test;

/**
 * Job 15: "more games" returns to the menu on right soft; left soft makes the platform request
 * and quits.
 */
public class MoreGamesTest extends GameHarness {
    @Test
    public void moreGamesBackOrQuit() {
        toMainMenu();
        press(-6);
        press(-6);
        press(-20);
        waitForScreen(13);
        press(-21);
        waitForScreen(2);
        press(-20);
        waitForScreen(13);
        press(-22);
        waitFor(() -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof FightMIDlet), "the MIDlet destroyed");
    }
}
