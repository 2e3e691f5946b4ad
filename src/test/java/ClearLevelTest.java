import static org.junit.Assert.*;

import org.junit.Test;

public class ClearLevelTest {
    @Test
    public void killingEachFinalBossClearsTheLevelUntilTheTitle() throws Exception {
        GameCanvas g = Phone.start();
        Phone.newGame(g, 0);
        for (int level = 1; level <= 3; level++) {
            final int d = level;
            skipToBoss(g);
            Phone.waitFor("the boss of level " + d, () -> g.flagSpin);
            Actor boss = g.enemies[g.bossIndex];
            assertEquals(new int[] {35, 42, 50}[d - 1], boss.kind);
            if (d == 3) {
                // the two guards must die before the boss can be hurt
                Thread.sleep(1000);
                assertTrue(boss.health > 0);
                g.enemies[g.bossIndex + 1].health = g.enemies[g.bossIndex + 2].health = 1;
                g.enemies[g.bossIndex + 1].x = g.enemies[g.bossIndex + 2].x = g.player.x;
                Phone.waitFor("the guards' deaths", () -> boss.phase >= 2);
            }
            boss.health = 1;
            boss.x = g.player.x;
            Phone.waitFor("闯关成功", () -> g.endingPhase);
            Phone.paint();
            if (d == 1) {
                // the level end asks for the unlock first; it is bought through the SMS stand-in
                Phone.waitFor("the purchase screen", () -> Phone.shown() instanceof PurchaseCanvas);
                org.microemu.cldc.sms.Connection.deliver = true;
                PurchaseCanvas p = (PurchaseCanvas) Phone.shown();
                for (int i = 0; i < 3; i++) {
                    Phone.waitFor("the confirmation", () -> p.screenState == 1);
                    Phone.press(-6);
                }
                Phone.waitFor("购买成功", () -> p.screenState == 3);
                Phone.press(-7);
                // back from the purchase screen the game shows its menu over the tally
                Phone.waitFor("the menu", () -> Phone.shown() == g && g.gameOver);
                int score = g.player.score;
                Thread.sleep(500);
                assertEquals(score, g.player.score);
                Phone.press(-7);
            }
            Phone.waitFor("the tally", () -> Phone.shown() == g && g.cooldown == 4 && g.helpPage > 10);
            Phone.paint();
            Phone.hold(-7);
            Phone.waitFor("the next level or the title", () -> g.cooldown == (d < 3 ? 3 : 2));
            Phone.release(-7);
            if (d < 3) {
                assertEquals(d + 1, g.difficulty);
            }
        }
        assertTrue(g.highScores[0] > 0);
    }

    /** Jumps the level's clock to just before its final boss, with the spawn index beside it. */
    static void skipToBoss(GameCanvas g) throws Exception {
        Phone.waitFor("play", () -> g.cooldown == 3 && g.bossTimer > 1);
        int d = g.difficulty - 1;
        int i = 0;
        while (g.tileMap[d][i + 1] < g.bases[d] - 20) {
            i++;
        }
        g.bossPhase = i + 1;
        g.bossTimer = g.tileMap[d][i] + 1;
    }
}
