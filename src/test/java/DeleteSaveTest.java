/*
 * Checks that a new game started over a save asks first. The test writes hero, map and note data
 * directly, leaves play for the main menu (screen 2) with saveFlag at 1, then answers the delete
 * prompt (screen 27) twice: 否 keeps the save, and 是 clears saveFlag both in memory and in what
 * loadDataMode reads back.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Job 11: a new game over a save asks first; "否" returns to the menu, "是" clears the save and
 * starts the story.
 */
public class DeleteSaveTest extends GameHarness {
    @Test
    public void newGameOverASaveAsksFirst() {
        toMainMenu();
        newGame();
        defeatAll();
        game().saveHeroInfo();
        game().saveMapInfo();
        game().saveOverNoteInfo();
        press(GameCanvas.keySoftRight);
        waitForScreen(3);
        waitFor(() -> !game().wiping, "the wipe");
        press(GameCanvas.keyUp);
        press(GameCanvas.keyOk);
        press(GameCanvas.keySoftLeft);
        waitForScreen(2);
        assertEquals(1, game().saveFlag);

        // With a save present, OK opens prompt 27 instead of the story screen 10 that newGame
        // reaches.
        press(GameCanvas.keyOk);
        waitForScreen(27);
        assertEquals("the cursor starts on 否", 1, game().deleteCursor);
        press(GameCanvas.keyOk);
        waitForScreen(2);
        assertEquals(1, game().saveFlag);

        press(GameCanvas.keyOk);
        waitForScreen(27);
        // Up moves the cursor from 否 (1) to 是 (0).
        press(GameCanvas.keyUp);
        assertEquals(0, game().deleteCursor);
        press(GameCanvas.keyOk);
        waitForScreen(10);
        assertEquals(0, game().saveFlag);
        game().loadDataMode();
        assertEquals("the stored flag is cleared too", 0, game().saveFlag);
    }
}
