import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 9: right soft in play opens the in-game menu: continue, help's four pages, settings, and
 * back to the main menu, where right soft cancels and left soft confirms.
 */
public class GameMenuTest extends GameHarness {
    static MenuScreen menu() {
        return game().gameMenu;
    }

    static void openMenu() {
        press(-21);
        waitForScreen(3);
        waitFor(() -> !game().wiping, "the wipe");
        assertTrue(game().hero.menuShown);
    }

    @Test
    public void continueHelpSettingsAndBackToMainMenu() {
        toMainMenu();
        newGame();
        defeatAll();
        openMenu();
        press(-1);
        assertEquals("up wraps to the last entry", 4, menu().submenu);
        press(-6);
        assertEquals(0, menu().submenu);
        press(-20);
        waitForScreen(61);
        assertFalse(game().hero.menuShown);

        openMenu();
        press(-6);
        press(-6);
        press(-20);
        assertEquals(1, menu().screen);
        for (int page = 2; page <= 4; page++) {
            press(-6);
            assertEquals(page, menu().selectedItem);
        }
        press(-6);
        assertEquals("help pages wrap", 1, menu().selectedItem);
        press(-2);
        assertEquals(4, menu().selectedItem);
        press(-21);
        assertEquals(0, menu().screen);
        assertEquals(1, menu().selectedItem);

        press(-6);
        press(-20);
        assertEquals(2, menu().screen);
        int sound = game().soundOn;
        press(-5);
        assertEquals(1 - sound, game().soundOn);
        press(-6);
        int speed = GameCanvas.speedLevel;
        press(-5);
        assertEquals(speed % 5 + 1, GameCanvas.speedLevel);
        press(-21);
        assertEquals(0, menu().screen);

        press(-6);
        press(-20);
        assertEquals(3, menu().screen);
        press(-21);
        assertEquals("right soft cancels", 0, menu().screen);
        press(-20);
        press(-22);
        waitForScreen(2);
        assertFalse(game().hero.menuShown);
    }
}
