/*
 * In hard mode a damage-3 shot costs 4 health and a weapon level, and the first kill scores two
 * and a half times 43.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HardModeTest {
    @Test
    public void hardModeHitsCostOneMoreAndKillsScoreTwoAndAHalfTimes() throws Exception {
        GameCanvas g = Phone.start();
        Phone.newGame(g, 1);
        Actor shot = Phone.shoot(g, 3);
        Phone.waitFor("the hit", () -> !shot.active);
        assertEquals(19 - 4, g.player.health);
        assertEquals(5, g.player.level); // a hit costs a weapon level

        Phone.waitFor("an enemy", () -> g.enemies[0].active);
        Phone.waitFor("a kill", () -> {
            g.player.x = g.enemies[0].x;
            return g.player.score > 0;
        });
        // 43 * 5 / 2 is 215 / 2, which integer division rounds down to 107.
        assertEquals(43 * 5 / 2, g.player.score);
    }
}
