/*
 * Checks the title's demo level, that -6 opens the main menu on 执行 and -7 closes it, and that NUM2
 * from the first item wraps to 退出, the last.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
    @Test
    public void loadsToTheTitleAndOpensTheMainMenu() throws Exception {
        GameCanvas g = Phone.start();
        assertFalse(g.inMenu);
        assertEquals(1, g.currentLevel); // the title runs level 1 as its demo
        Phone.paint();
        Phone.press(-6);
        assertTrue(g.inMenu);
        assertEquals("\u6267\u884c", GameCanvas.mainMenuItems[g.cursor]);
        Phone.paint();
        // the menu runs from 1 (执行) to 7 (退出) and wraps
        Phone.press(Canvas.KEY_NUM2);
        assertEquals("\u9000\u51fa", GameCanvas.mainMenuItems[g.cursor]);
        Phone.press(-7);
        assertFalse(g.inMenu);
    }
}
