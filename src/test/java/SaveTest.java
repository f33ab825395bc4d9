/*
 * Covers continue without a save, then a save from the in-game menu and a continue that restores
 * it. records opens a record store, creating it when absent, and counts its records. After saving,
 * each of the four stores must hold exactly one. Before saving, the test changes the stage, place,
 * hp and event value 5. It then zeroes the event value so that continue must restore every one of
 * them.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 10: "continue" without a save says so and any key returns; saving from the in-game menu
 * writes the four stores, and "continue" brings back the stage, place, stats and event values.
 */
public class SaveTest extends GameHarness {
    static int records(String store) throws Exception {
        // With true, a missing store is created empty, so the count is 0 instead of an exception.
        RecordStore rs = RecordStore.openRecordStore(store, true);
        int n = rs.getNumRecords();
        rs.closeRecordStore();
        return n;
    }

    @Test
    public void saveThenContinue() throws Exception {
        toMainMenu();
        press(GameCanvas.keyDown);
        press(GameCanvas.keyOk);
        waitForScreen(22);
        // OK is held for 6 frames before release, and the screen must then be main menu screen 2.
        game().keyPressed(GameCanvas.keyOk);
        waitFrames(6, () -> false);
        game().keyReleased(GameCanvas.keyOk);
        waitFrames(2, () -> false);
        assertEquals("OK held on the box returns once", 2, GameCanvas.screenState);

        // Up moves the cursor from entry 1 back to entry 0 before the new game.
        press(GameCanvas.keyUp);
        newGame();
        // Portal 0 leads to stage 2, so the restored stage differs from the new game's stage 1.
        usePortal(0);
        defeatAll();
        standAt(300, 208);
        game().hero.hp = 28;
        game().script.setEventValue(5, 3);
        press(GameCanvas.keySoftRight);
        waitForScreen(3);
        waitFor(() -> !game().wiping, "the wipe");
        press(GameCanvas.keyDown);
        press(GameCanvas.keyOk);
        assertTrue("the save message shows", Assets.messageTimer > 0);
        for (String store : new String[]{"DataMode", "HeroInfoData", "MapInfoData", "OverNoteInfoData"}) {
            assertEquals(store, 1, records(store));
        }
        waitFor(() -> Assets.messageTimer == 0, "the save message");
        // Three downs from the save entry reach entry 4. OK and left soft then leave for the main
        // menu, after which saveFlag is 1.
        press(GameCanvas.keyDown);
        press(GameCanvas.keyDown);
        press(GameCanvas.keyDown);
        press(GameCanvas.keyOk);
        press(GameCanvas.keySoftLeft);
        waitForScreen(2);
        assertEquals(1, game().saveFlag);

        // Cleared so that the 3 seen after continue can only come from the save.
        EventRunner.eventValues[5] = 0;
        press(GameCanvas.keyDown);
        press(GameCanvas.keyOk);
        // Both screen 61 and the end of loading are needed before the restored fields are read.
        waitFor(() -> GameCanvas.screenState == 61 && !game().loading, "the saved game");
        assertEquals(2, game().tileMap.stageNumber);
        assertEquals(300, game().getWorldX());
        assertEquals(208, game().getWorldY());
        assertEquals(28, game().hero.hp);
        assertEquals(3, EventRunner.eventValues[5]);
    }
}
