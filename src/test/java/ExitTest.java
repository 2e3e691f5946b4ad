/*
 * Sets the upgrade count to 7, picks 退出 from the title menu, waits until the emulator's current
 * MIDlet is no longer this one, then reads 7 back from the LZY2-SJ store.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitOnTheTitleEndsTheMidletAndKeepsTheUpgradeCount() throws Exception {
        GameCanvas g = Phone.start();
        Object midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        GameCanvas.bonusCount = 7;
        Phone.press(-6, Canvas.KEY_NUM2, -6); // 菜单, 退出
        Phone.waitFor("the end", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != midlet);
        assertEquals(7, Phone.readInt("LZY2-SJ"));
    }
}
