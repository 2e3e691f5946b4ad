/*
 * Kills the ship at zero health with one shot and waits for the failed level. Then picks 重新开始 and
 * 简易模式 from the pause menu and checks that level 1 starts over at health 19 with the flag cleared.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FailTest {
    @Test
    public void runningOutOfHealthFailsTheLevelAndTheMenuStartsItOver() throws Exception {
        GameCanvas g = Phone.start();
        Phone.newGame(g, 0);
        g.player.health = 0;
        Phone.shoot(g, 3);
        Phone.waitFor("闯关失败", () -> g.levelFailed && !g.player.active);
        Phone.paint();
        Phone.press(-6); // 菜单
        assertTrue(g.pauseMenuOpen);
        assertEquals("\u91cd\u65b0\u5f00\u59cb", GameCanvas.pauseMenuItems[g.cursor]);
        Phone.paint();
        Phone.press(-6, -6); // 重新开始, 简易模式
        Phone.waitFor("level 1 again", () -> g.screenState == 3 && g.player.active && !g.pauseMenuOpen);
        assertEquals(1, g.currentLevel);
        assertEquals(19, g.player.health);
        assertFalse(g.levelFailed);
    }
}
