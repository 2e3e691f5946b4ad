/*
 * Dies with a score tied to the second best. Checks that the score is ranked below the tie with
 * the lowest dropped, saved to dragon1 record 2, and shown by 高分榜 from the failed-level menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HighScoreTest {
    @Test
    public void aDeathRanksTheScoreAmongTheFiveBestAndTheMenuShowsThem() throws Exception {
        GameCanvas g = Phone.start();
        Phone.newGame(g, 0);
        g.highScores = new int[] {1500, 1234, 900, 500, 100};
        g.player.score = 1234; // a tie stays below the score it ties
        g.player.health = 0;
        Phone.shoot(g, 3);
        Phone.waitFor("the death", () -> g.player.dying);
        assertArrayEquals(new int[] {1500, 1234, 1234, 900, 500}, g.highScores);
        byte[] kept = javax.microedition.rms.RecordStore.openRecordStore("dragon1", false).getRecord(2);
        // Record 2 holds five big-endian ints; the third spans bytes 8 to 11, and 1234 lies in its
        // two low bytes.
        assertEquals(1234, (kept[10] & 0xff) * 256 + (kept[11] & 0xff)); // third of five ints

        Phone.waitFor("闯关失败", () -> g.levelFailed);
        Phone.press(-6, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, -6); // 菜单, 高分榜
        assertEquals(8, g.screenState);
        Phone.paint();
        Phone.press(-7);
        assertEquals(3, g.screenState);
    }
}
