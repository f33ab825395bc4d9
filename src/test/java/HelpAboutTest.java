import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Job 13: help has four pages and about six, both paged both ways; right soft returns.
 */
public class HelpAboutTest extends GameHarness {
    @Test
    public void helpAndAboutPage() {
        toMainMenu();
        for (int i = 0; i < 4; i++) {
            press(-6);
        }
        press(-20);
        waitForScreen(24);
        for (int page = 2; page <= 4; page++) {
            press(-5);
            assertEquals(page, game().helpPage);
        }
        press(-5);
        assertEquals(1, game().helpPage);
        press(-2);
        assertEquals(4, game().helpPage);
        press(-21);
        waitForScreen(2);
        assertEquals(1, game().helpPage);

        press(-6);
        press(-20);
        waitForScreen(25);
        press(-2);
        assertEquals("back from the first page is the sixth", 5, game().storyIndex);
        press(-5);
        press(-5);
        assertEquals(1, game().storyIndex);
        press(-21);
        waitForScreen(2);
        assertEquals(0, game().storyIndex);
    }
}
