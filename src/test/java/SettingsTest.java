import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Job 12: the main menu's settings turn sound on and off and step the speed through 1..5 both
 * ways; the speed is stored in "speeds", which the start reads back.
 */
public class SettingsTest extends GameHarness {
    static int storedSpeed() throws Exception {
        RecordStore store = RecordStore.openRecordStore("speeds", true);
        int speed = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
        store.closeRecordStore();
        return speed;
    }

    @Test
    public void soundAndSpeed() throws Exception {
        toMainMenu();
        for (int i = 0; i < 3; i++) {
            press(-6);
        }
        press(-20);
        waitForScreen(23);
        assertEquals(1, game().soundOn);
        press(-5);
        assertEquals("sound on", 0, game().soundOn);
        press(-2);
        assertEquals("sound off", 1, game().soundOn);

        press(-6);
        assertEquals(3, GameCanvas.speedLevel);
        press(-5);
        press(-5);
        assertEquals(5, GameCanvas.speedLevel);
        assertEquals(80, game().frameDelay);
        press(-5);
        assertEquals("speed wraps to 1", 1, GameCanvas.speedLevel);
        press(-2);
        assertEquals("and back to 5", 5, GameCanvas.speedLevel);
        assertEquals(5, storedSpeed());

        GameCanvas.speedLevel = 1;
        game().loadSpeed();
        assertEquals("the start reads the stored speed", 5, GameCanvas.speedLevel);
        press(-21);
        waitForScreen(2);
    }
}
