/*
 * Drives the in-game menu with key presses and checks its cursor, screen and page fields after
 * each step. openMenu opens the menu from play and reads its state only after screen 3 is reached
 * and the wipe has ended. The single test goes through continue, help, settings and the return to
 * the main menu in that order. Each later section starts from the entry the previous one left
 * selected, so the key counts depend on that order.
 */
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
        press(GameCanvas.keySoftRight);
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
        // The cursor starts at 0 on opening. Up from 0 gives 4, so the menu has entries 0 to 4,
        // and down from 4 wraps back to 0.
        press(GameCanvas.keyUp);
        assertEquals("up wraps to the last entry", 4, menu().submenu);
        press(GameCanvas.keyDown);
        assertEquals(0, menu().submenu);
        press(GameCanvas.keyOk);
        // OK on entry 0 returns to screen 61 with the menu hidden.
        waitForScreen(61);
        assertFalse(game().hero.menuShown);

        openMenu();
        // Two downs from entry 0 reach entry 2, which opens menu screen 1, the help pages.
        press(GameCanvas.keyDown);
        press(GameCanvas.keyDown);
        press(GameCanvas.keyOk);
        assertEquals(1, menu().screen);
        // Help pages are numbered 1 to 4 in selectedItem. Down steps forward and wraps from 4 to
        // 1, and left steps back from 1 to 4.
        for (int page = 2; page <= 4; page++) {
            press(GameCanvas.keyDown);
            assertEquals(page, menu().selectedItem);
        }
        press(GameCanvas.keyDown);
        assertEquals("help pages wrap", 1, menu().selectedItem);
        press(GameCanvas.keyLeft);
        assertEquals(4, menu().selectedItem);
        press(GameCanvas.keySoftRight);
        assertEquals(0, menu().screen);
        assertEquals(1, menu().selectedItem);

        // One down from entry 2 reaches entry 3, which opens screen 2, the settings.
        press(GameCanvas.keyDown);
        press(GameCanvas.keyOk);
        assertEquals(2, menu().screen);
        int sound = game().soundOn;
        press(GameCanvas.keyRight);
        // 1 - sound flips the value between 0 and 1.
        assertEquals(1 - sound, game().soundOn);
        press(GameCanvas.keyDown);
        int speed = GameCanvas.speedLevel;
        press(GameCanvas.keyRight);
        // speed % 5 + 1 steps the speed through 1 to 5 and wraps, for example 3 to 4 and 5 to 1.
        assertEquals(speed % 5 + 1, GameCanvas.speedLevel);
        press(GameCanvas.keySoftRight);
        assertEquals(0, menu().screen);

        press(GameCanvas.keyDown);
        press(GameCanvas.keyOk);
        assertEquals(3, menu().screen);
        press(GameCanvas.keySoftRight);
        assertEquals("right soft cancels", 0, menu().screen);
        // OK on entry 4 reopens screen 3, and left soft then confirms, ending on main menu screen
        // 2 with the menu hidden.
        press(GameCanvas.keyOk);
        press(GameCanvas.keySoftLeft);
        waitForScreen(2);
        assertFalse(game().hero.menuShown);
    }
}
