import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Job 1: sound question, logo, title, OK to the main menu.
 */
public class StartTest extends GameHarness {
    @Test
    public void soundQuestionLogoTitleMenu() {
        boot();
        assertEquals(11, GameCanvas.screenState);
        press(GameCanvas.keySoftLeft);
        assertEquals(1, game().soundOn);
        waitForScreen(0);
        waitForScreen(1);
        press(GameCanvas.keyOk);
        waitForScreen(2);
    }
}
