import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Job 14: exit asks, left soft goes on to the promotion step, left soft again ends the run loop
 * and the MIDlet is destroyed.
 */
public class ExitTest extends GameHarness {
    @Test
    public void exitEndsTheGame() {
        toMainMenu();
        press(GameCanvas.keyUp);
        press(GameCanvas.keyOk);
        waitForScreen(12);
        assertEquals(GameCanvas.EXIT_STEP_ASK, game().menuState);
        press(GameCanvas.keySoftLeft);
        assertEquals(GameCanvas.EXIT_STEP_PROMOTION, game().menuState);
        press(GameCanvas.keySoftLeft);
        waitFor(() -> !game().gameThread.isAlive(), "the run loop to end");
        assertFalse(game().gameRunning);
        waitFor(() -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof FightMIDlet), "the MIDlet destroyed");
    }
}
