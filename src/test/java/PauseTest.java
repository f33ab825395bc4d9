/*
 * Checks two ways play is held. Making a Form current hides the canvas and sets pauseFlag to 1,
 * and once the canvas is back a move key leaves x unchanged until OK clears the flag. Left soft in
 * play sets menuOpen and closes the music player that was playing. Moves are then ignored until
 * right soft clears menuOpen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 16: hiding the canvas pauses play until OK; left soft in play holds the game and stops the
 * music, right soft releases it.
 */
public class PauseTest extends GameHarness {
    @Test
    public void hiddenCanvasPausesAndLeftSoftHolds() {
        toMainMenu();
        newGame();
        defeatAll();
        Display display = Display.getDisplay(GameCanvas.midlet);
        display.setCurrent(new Form("call"));
        waitFor(() -> game().pauseFlag == 1, "the pause");
        display.setCurrent(game());
        // The keys are sent only after isShown reports the canvas on the display again.
        waitFor(() -> game().isShown(), "the canvas back");
        int x = game().getWorldX();
        press(GameCanvas.KEY_NUM6);
        assertEquals("keys wait for OK", x, game().getWorldX());
        press(GameCanvas.keyOk);
        assertEquals(0, game().pauseFlag);
        press(GameCanvas.KEY_NUM6);
        assertTrue("play goes on", game().getWorldX() > x);

        // soundOn 0 is the sound-on setting, so playMusic(0) gives a player to stop. The reference
        // is kept locally so its state can still be read after left soft.
        game().soundOn = 0;
        game().playMusic(0);
        Player playing = game().musicPlayer;
        press(GameCanvas.keySoftLeft);
        assertTrue(game().menuOpen);
        assertEquals("the music player stopped and closed", Player.CLOSED, playing.getState());
        x = game().getWorldX();
        press(GameCanvas.KEY_NUM6);
        assertEquals("held", x, game().getWorldX());
        press(GameCanvas.keySoftRight);
        assertFalse(game().menuOpen);
        press(GameCanvas.KEY_NUM6);
        assertTrue("released", game().getWorldX() > x);
    }
}
