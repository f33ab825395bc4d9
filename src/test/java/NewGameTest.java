import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Job 3: a new game without a save runs the story, '#' skips it, and the loading bar counts to
 * 100% into play on stage 1.
 */
public class NewGameTest extends GameHarness {
    @Test
    public void storyThenLoadingIntoStageOne() {
        toMainMenu();
        press(GameCanvas.keyOk);
        waitForScreen(10);
        waitFor(() -> game().introTimer > 5, "the story scrolling");
        press(GameCanvas.KEY_POUND);
        waitForScreen(61);
        assertFalse(game().loading);
        assertEquals(100, game().loadingPercent);
        assertEquals(1, game().tileMap.stageNumber);
        assertEquals(25, game().getWorldX());
        assertEquals(208, game().getWorldY());
        assertEquals(3, Hero.lives);
    }
}
