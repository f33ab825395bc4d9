/*
 * Opens the main menu's settings, entry 3 on screen 23, and checks the sound toggle, the speed
 * steps and the "speeds" store. storedSpeed reads record 1 of that store as an int through
 * DataInputStream. The test then overwrites speedLevel and calls loadSpeed, so the restored 5 can
 * only come from the store.
 */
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
        // RMS record ids start at 1, and readInt takes the record's first four bytes as a
        // big-endian int.
        int speed = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
        store.closeRecordStore();
        return speed;
    }

    @Test
    public void soundAndSpeed() throws Exception {
        toMainMenu();
        for (int i = 0; i < 3; i++) {
            press(GameCanvas.keyDown);
        }
        press(GameCanvas.keyOk);
        waitForScreen(23);
        // soundOn starts at 1 here. Right sets it to 0 and left sets it back to 1.
        assertEquals(1, game().soundOn);
        press(GameCanvas.keyRight);
        assertEquals("sound on", 0, game().soundOn);
        press(GameCanvas.keyLeft);
        assertEquals("sound off", 1, game().soundOn);

        press(GameCanvas.keyDown);
        // The speed starts at 3, so two rights reach 5, where frameDelay is 80.
        assertEquals(3, GameCanvas.speedLevel);
        press(GameCanvas.keyRight);
        press(GameCanvas.keyRight);
        assertEquals(5, GameCanvas.speedLevel);
        assertEquals(80, game().frameDelay);
        press(GameCanvas.keyRight);
        // Right wraps 5 to 1 and left wraps 1 to 5, and the store then holds the last value, 5.
        assertEquals("speed wraps to 1", 1, GameCanvas.speedLevel);
        press(GameCanvas.keyLeft);
        assertEquals("and back to 5", 5, GameCanvas.speedLevel);
        assertEquals(5, storedSpeed());

        // Setting 1 first shows that the 5 afterwards is read from the store.
        GameCanvas.speedLevel = 1;
        game().loadSpeed();
        assertEquals("the start reads the stored speed", 5, GameCanvas.speedLevel);
        press(GameCanvas.keySoftRight);
        waitForScreen(2);
    }
}
