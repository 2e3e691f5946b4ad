import static org.junit.Assert.*;

import org.junit.Test;

public class HighScoreTest {
    @Test
    public void aDeathEntersTheScoreAmongTheFiveBestAndTheMenuShowsThem() throws Exception {
        GameCanvas g = Phone.start();
        Phone.newGame(g, 0);
        g.player.score = 1234;
        g.player.health = 0;
        Actor shot = g.bullets2[0];
        shot.setPosition(g.player.x, g.player.y);
        shot.halfWidth = shot.halfHeight = 4;
        shot.damage = 3;
        Phone.waitFor("the death", () -> g.player.dying);
        assertArrayEquals(new int[] {1234, 0, 0, 0, 0}, g.highScores);
        byte[] kept = javax.microedition.rms.RecordStore.openRecordStore("dragon1", false).getRecord(2);
        assertEquals(1234, (kept[2] & 0xff) * 256 + (kept[3] & 0xff));

        Phone.waitFor("闯关失败", () -> g.fastMode);
        Phone.press(-6, 56, 56, 56, -6); // 菜单, 高分榜
        assertEquals(8, g.cooldown);
        Phone.paint();
        Phone.press(-7);
        assertEquals(3, g.cooldown);
    }
}
