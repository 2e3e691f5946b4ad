/*
 * Takes 执行 and then 困难模式 from the title menu, then checks that level 1 starts with the ship active
 * at health 19 and hard mode (1) kept in recordBuffer[2].
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void executeOffersTheTwoModesAndStartsLevelOne() throws Exception {
        GameCanvas g = Phone.start();
        Phone.press(-6, -6); // menu, 执行
        assertTrue(g.newGameModeOpen); // 简易模式/困难模式
        Phone.paint();
        Phone.press(Canvas.KEY_NUM8, -6); // 困难模式
        Phone.waitFor("level 1", () -> g.screenState == 3 && g.levelTimer > 1);
        assertEquals(1, g.currentLevel);
        assertEquals(1, g.recordBuffer[2]);
        assertTrue(g.player.active);
        assertEquals(19, g.player.health);
    }
}
