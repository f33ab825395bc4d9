/*
 * Opens help and then about from the main menu, pages through each both ways and checks their
 * counters. Help counts pages 1 to 4 in helpPage and about counts 0 to 5 in storyIndex, and
 * leaving either with right soft resets its counter.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Job 13: help has four pages and about six, both paged both ways; right soft returns.
 */
public class HelpAboutTest extends GameHarness {
    @Test
    public void helpAndAboutPage() {
        toMainMenu();
        // Four downs from cursor 0 select entry 4, whose screen is 24.
        for (int i = 0; i < 4; i++) {
            press(GameCanvas.keyDown);
        }
        press(GameCanvas.keyOk);
        waitForScreen(24);
        for (int page = 2; page <= 4; page++) {
            press(GameCanvas.keyRight);
            assertEquals(page, game().helpPage);
        }
        press(GameCanvas.keyRight);
        assertEquals(1, game().helpPage);
        press(GameCanvas.keyLeft);
        assertEquals(4, game().helpPage);
        press(GameCanvas.keySoftRight);
        waitForScreen(2);
        // The help page is back at 1 after the return, so the next visit starts on the first page.
        assertEquals(1, game().helpPage);

        press(GameCanvas.keyDown);
        press(GameCanvas.keyOk);
        waitForScreen(25);
        press(GameCanvas.keyLeft);
        // storyIndex runs from 0 to 5, so two rights go from 5 to 0 and then to 1.
        assertEquals("back from the first page is the sixth", 5, game().storyIndex);
        press(GameCanvas.keyRight);
        press(GameCanvas.keyRight);
        assertEquals(1, game().storyIndex);
        press(GameCanvas.keySoftRight);
        waitForScreen(2);
        assertEquals(0, game().storyIndex);
    }
}
