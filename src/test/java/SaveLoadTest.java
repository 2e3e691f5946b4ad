/*
 * Clears hard level 1 with a changed weapon level, health and items, then checks the save for
 * level 2 and the stage count. It then returns to the title and loads that stage through 读取 and
 * 困难模式, expecting the same values back.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SaveLoadTest {
    @Test
    public void aClearedLevelIsSavedAndLoadsWithItsWeaponItemsAndHealth() throws Exception {
        GameCanvas g = Phone.start();
        Phone.newGame(g, 1); // hard mode saves apart from easy mode
        Phone.skipToBoss(g);
        // Values unlike the fresh 6 and 19, so a load can be told from a new start.
        g.player.level = 5;
        g.player.health = 12;
        // Items stay packed from slot 0, with itemCount counting the filled ones.
        g.itemSlots[0] = 5; // only the shield left
        g.itemSlots[1] = g.itemSlots[2] = 0;
        g.itemCount = 1;
        Phone.killBoss(g);
        Phone.toTally(g);
        // Record 7 is hard mode's second stage: records 3 to 5 are easy stages, 6 to 8 hard ones.
        byte[] saved = RecordStore.openRecordStore("dragon1", false).getRecord(1 + 5 + 1);
        assertEquals(5, saved[3]); // weapon level at offset 0
        assertEquals(12, saved[39]); // health at offset 36
        assertEquals(2, g.recordBuffer[3]); // hard mode now lists two stages

        // from the next level back to the title, then 读取, 困难模式, the second stage
        Phone.hold(-7);
        Phone.waitFor("level 2", () -> g.screenState == 3 && g.currentLevel == 2);
        Phone.release(-7);
        Phone.press(-6, Canvas.KEY_NUM2, -6); // 菜单, 退出
        Phone.waitFor("the title", () -> g.screenState == 2 && !g.titleRequested);
        Phone.press(-6, Canvas.KEY_NUM8, -6); // 菜单, 读取
        assertTrue(g.loadModeOpen);
        Phone.press(Canvas.KEY_NUM8, -6); // 困难模式
        assertTrue(g.stageListOpen);
        Phone.paint();
        Phone.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, -6);
        Phone.waitFor("the saved stage", () -> g.screenState == 3 && !g.loadRequested && g.levelTimer > 1);
        assertEquals(2, g.currentLevel);
        assertEquals(5, g.player.level);
        assertEquals(12, g.player.health);
        assertArrayEquals(new int[] {5, 0, 0, 0, 0}, g.itemSlots);
        assertEquals(1, g.itemCount);
    }
}
