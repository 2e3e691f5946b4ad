/*
 * Starts an easy game, never moves the ship and waits up to three minutes for enemies to destroy
 * it, failing if the final boss appears first; x 88 is where the ship starts.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FailUnderFireTest {
    @Test
    public void aShipLeftWhereItStartsIsRammedAndShotDownBeforeLevel1sBoss() throws Exception {
        GameCanvas g = Phone.start();
        Phone.newGame(g, 0);
        long end = System.currentTimeMillis() + 180000;
        while (!(g.levelFailed && !g.player.active)) { // 闯关失败
            assertFalse("the ship lived to the boss", g.finalBossActive);
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        assertEquals(88, g.player.x);
    }
}
