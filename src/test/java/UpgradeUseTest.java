/*
 * '#' spends one bought upgrade per weapon level: none at first, then with 12 bought the level
 * goes 6 → 7 → 8. At the cap of 8 a further press keeps the count at 10.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class UpgradeUseTest {
    @Test
    public void poundSpendsOneUpgradePerWeaponLevelUpToTheCap() throws Exception {
        GameCanvas g = Phone.start();
        Phone.newGame(g, 0);
        assertEquals(6, g.player.level);
        Phone.press(Canvas.KEY_POUND);
        assertEquals(6, g.player.level); // none to spend
        Connection.deliver = true;
        UpgradeBuyTest.buy(g, 1);
        Phone.press(Canvas.KEY_POUND);
        assertEquals(7, g.player.level);
        assertEquals(11, GameCanvas.bonusCount);
        Phone.paint(); // the HUD shows 可用11次
        Phone.press(Canvas.KEY_POUND, Canvas.KEY_POUND);
        assertEquals(8, g.player.level);
        assertEquals(10, GameCanvas.bonusCount);
    }
}
