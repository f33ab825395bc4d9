import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Job 1's other answer: right soft at the sound question turns sound on before the logo.
 */
public class SoundOnStartTest extends GameHarness {
    @Test
    public void rightSoftTurnsSoundOn() {
        boot();
        press(GameCanvas.keySoftRight);
        assertEquals(0, game().soundOn);
        waitForScreen(0);
    }
}
