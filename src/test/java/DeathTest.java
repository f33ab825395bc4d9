import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 8: at hp 0 the death frames play, event 35's dialog pages and closes on OK, then prompt 35
 * takes OK and fades back to the main menu.
 */
public class DeathTest extends GameHarness {
    @Test
    public void deathDialogPromptThenMenu() {
        toMainMenu();
        newGame();
        defeatAll();
        game().hero.takeDamage(5);
        game().hero.takeDamage(5);
        assertEquals(14, game().hero.hp);
        game().hero.takeDamage(5);
        assertEquals(14, GameCanvas.playerState);
        waitFor(() -> game().dialogActive, "event 35's dialog");
        press(GameCanvas.keyOk);
        waitFor(() -> game().hasPendingAction && !game().script.running, "prompt 35");
        assertEquals(35, game().promptType);
        assertTrue("the dialog closed", !game().dialogActive);
        waitFrames(10, () -> false);
        assertEquals("the prompt waits for OK", 61, GameCanvas.screenState);
        press(GameCanvas.keyOk);
        waitForScreen(2);
    }
}
