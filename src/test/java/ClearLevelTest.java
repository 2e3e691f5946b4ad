/*
 * Clears all three levels in one game by jumping each clock to its final boss and killing it. It
 * checks the boss kind per level and that level 3's boss can't die while its guards live. It also
 * checks that the tally adds its total once and that the last clear reaches the title with a high
 * score.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ClearLevelTest {
    @Test
    public void killingEachFinalBossClearsTheLevelUntilTheTitle() throws Exception {
        GameCanvas g = Phone.start();
        Phone.newGame(g, 0);
        for (int level = 1; level <= 3; level++) {
            final int d = level;
            Phone.skipToBoss(g);
            Actor boss = g.enemies[g.bossIndex];
            assertEquals(new int[] {35, 42, 50}[d - 1], boss.kind);
            if (d == 3) {
                // the boss can't be hurt while its two guards live
                boss.health = 1;
                boss.x = g.player.x;
                Thread.sleep(1000);
                assertFalse(boss.dying);
            }
            Phone.killBoss(g);
            Phone.paint();
            Phone.toTally(g);
            if (d == 1) {
                int score = g.player.score;
                Thread.sleep(500);
                assertEquals(score, g.player.score); // the total is added once
            }
            Phone.paint();
            Phone.hold(-7);
            // -7 is held until the screen changes: state 3 is the next level, 2 the title after
            // level 3.
            Phone.waitFor("the next level or the title", () -> g.screenState == (d < 3 ? 3 : 2));
            Phone.release(-7);
            if (d < 3) {
                assertEquals(d + 1, g.currentLevel);
            }
        }
        assertTrue(g.highScores[0] > 0);
    }
}
