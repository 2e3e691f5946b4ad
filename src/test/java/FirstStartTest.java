/*
 * Starts on an empty store and checks dragon1's defaults: eight records, settings {1,1,0,1},
 * twenty zero high-score bytes, first-stage saves, and no unlock or upgrades.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class FirstStartTest {
    @Test
    public void anEmptyStoreGetsItsDefaultsAndNothingIsBought() throws Exception {
        GameCanvas g = Phone.start();
        RecordStore rs = RecordStore.openRecordStore("dragon1", false);
        assertEquals(8, rs.getNumRecords());
        assertArrayEquals(new byte[] {1, 1, 0, 1}, rs.getRecord(1)); // one stage each mode, sound on
        assertArrayEquals(new byte[20], rs.getRecord(2)); // no high scores
        // Records 3 and 6 start easy and hard; bytes 3, 31 and 39 of a save hold the weapon level,
        // item count and health.
        for (int r : new int[] {3, 6}) { // the first stage of each mode: weapon 6, three items, health 19
            byte[] save = rs.getRecord(r);
            assertEquals(6, save[3]);
            assertEquals(3, save[31]);
            assertEquals(19, save[39]);
        }
        assertArrayEquals(new int[5], g.highScores);
        assertEquals(0, GameCanvas.counter);
        assertEquals(0, GameCanvas.bonusCount);
    }
}
