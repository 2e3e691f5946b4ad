/*
 * Plays one easy level through its basic actions in order. It moves, kills the first enemy with
 * automatic fire, and loses 3 health to a shot, then regains it from a health ball. It then uses
 * and cycles items, fires with every extra player-shot slot filled, and charges the special with a
 * held '5'.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {
    @Test
    public void movesFiresKillsTakesDamagePicksItemsAndCharges() throws Exception {
        GameCanvas g = Phone.start();
        Phone.newGame(g, 0);
        int x = g.player.x;
        Phone.hold(Canvas.KEY_NUM6);
        // 400 ms spans at least two frames, since 200 ms already exceeds one.
        Thread.sleep(400);
        Phone.release(Canvas.KEY_NUM6);
        assertTrue(g.player.x > x);

        // automatic fire hits the first enemy once the ship is under it
        Phone.waitFor("an enemy", () -> g.enemies[0].active);
        Phone.waitFor("a kill", () -> {
            g.player.x = g.enemies[0].x;
            return g.player.score > 0;
        });
        Phone.paint();

        // an enemy shot on the ship takes health
        Phone.shoot(g, 3);
        Phone.waitFor("the hit", () -> g.player.health == 16);

        // a health ball gives it back; the ship starts with a beam, a barrage and a shield:
        // '3' uses the selected one, '1' selects the next, a picked-up item fills a free slot
        pickUp(g, 2);
        Phone.waitFor("health", () -> g.player.health == 19);
        Phone.press(Canvas.KEY_NUM3);
        Phone.waitFor("the beam", () -> g.beamActive);
        // Using the beam empties slot 0 and the other two items move up, leaving the barrage and
        // shield in slots 0 and 1.
        assertArrayEquals(new int[] {4, 5, 0, 0, 0}, g.itemSlots);
        pickUp(g, 3);
        Phone.waitFor("the item", () -> g.itemSlots[2] == 3);
        Phone.press(Canvas.KEY_NUM1);
        assertEquals(1, g.selectedSlot);

        // with every side slot in use, the spread fires its centre shot and play goes on
        Phone.waitFor("the beam to end", () -> !g.beamActive && !g.beamRising);
        // Fills bullets 1 to 24 with still shots near the top right so no side shot finds a free
        // slot.
        for (int i = 1; i < 25; i++) {
            g.bullets[i].setPosition(150, 5);
            g.bullets[i].speedX = g.bullets[i].speedY = 0;
        }
        int t = g.levelTimer;
        Phone.waitFor("play to go on", () -> g.levelTimer > t + 20);
        for (int i = 1; i < 25; i++) {
            g.bullets[i].active = false;
        }

        // holding '5' charges the special, releasing it fires
        Phone.waitFor("the beam to end", () -> !g.beamActive && !g.beamRising);
        Phone.hold(Canvas.KEY_NUM5);
        Thread.sleep(3000);
        Phone.release(Canvas.KEY_NUM5);
        assertEquals(1, g.specialsUsed);
        Phone.waitFor("the special", () -> g.specialActive);
        Phone.paint();
    }

    static void pickUp(GameCanvas g, int item) {
        // Pool slot 4, placed with setPosition on the ship so the next collision check picks it
        // up.
        Actor a = g.pickups[4];
        a.setPosition(g.player.x, g.player.y);
        a.halfWidth = a.halfHeight = 5;
        a.drop = item;
    }
}
