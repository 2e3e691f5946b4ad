/*
 * Opens 说明 from the title menu, scrolls past the end of the help text and back one line, and
 * returns with -7. Then it opens and leaves 关于 the same way.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpAboutTest {
    @Test
    public void helpScrollsAndBothScreensReturnWithTheRightSoftKey() throws Exception {
        GameCanvas g = Phone.start();
        Phone.press(-6, Canvas.KEY_NUM8, Canvas.KEY_NUM8, -6); // 菜单, 说明
        assertEquals(6, g.screenState);
        Phone.paint();
        // the help text wraps by the font's metrics: scroll down past the end, then back one line
        int most = Math.max(0, g.helpLines.length - (g.statusBarY - 20) / (g.normalFont.getHeight() + 1));
        for (int i = 0; i <= most; i++) {
            Phone.press(Canvas.KEY_NUM8);
        }
        Phone.paint();
        assertEquals(most, helpScroll(g));
        Phone.press(Canvas.KEY_NUM2);
        assertEquals(Math.max(0, most - 1), helpScroll(g));
        Phone.press(-7);
        assertEquals(2, g.screenState);
        Phone.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, -6); // 关于
        assertEquals(7, g.screenState);
        Phone.paint();
        Phone.press(-7);
        assertEquals(2, g.screenState);
    }

    /**
     * helpScroll is private, hence the reflection.
     */
    static int helpScroll(GameCanvas g) throws Exception {
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("helpScroll");
        f.setAccessible(true);
        return f.getInt(g);
    }
}
