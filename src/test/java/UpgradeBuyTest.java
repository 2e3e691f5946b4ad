/*
 * Buys upgrades from play with '*'. An unpaid try adds nothing, then delivered purchases add 5 and
 * 12, each total written to LZY2-SJ: 5 + 12 = 17.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class UpgradeBuyTest {
    @Test
    public void starBuysFiveOrTwelveUpgradesWhenDelivered() throws Exception {
        GameCanvas g = Phone.start();
        Phone.newGame(g, 0);
        buy(g, 0);
        assertEquals(0, GameCanvas.bonusCount); // unpaid: nothing
        Connection.deliver = true;
        buy(g, 0); // 一元5次
        assertEquals(5, GameCanvas.bonusCount);
        assertEquals(5, Phone.readInt("LZY2-SJ"));
        buy(g, 1); // 两元12次
        assertEquals(17, GameCanvas.bonusCount);
        assertEquals(17, Phone.readInt("LZY2-SJ"));
    }

    /** '*' in play, picks an offer and confirms it; comes back to play whatever the answer. */
    static void buy(GameCanvas g, int offer) throws Exception {
        Phone.press(Canvas.KEY_STAR);
        Phone.waitFor("the purchase screen", () -> Phone.purchaseShown(g));
        PurchaseCanvas p = (PurchaseCanvas) Phone.shown();
        Phone.paint();
        if (offer == 1) {
            Phone.press(Canvas.KEY_NUM8);
        }
        // State 1 comes back as the confirmation when the offer needs another message; 2 (failure)
        // and 3 (success) end the loop.
        do { // 两元12次 takes two messages
            Phone.press(-6);
            Phone.waitFor("the answer", () -> p.screenState != 0);
        } while (p.screenState == 1);
        Phone.press(-7);
        // After a failure -7 goes back to the confirmation (state 1), so a second -7 leaves the
        // screen.
        if (p.screenState == 1) {
            Phone.press(-7);
        }
        Phone.waitFor("the menu greeting the player back", () -> Phone.shown() == g && g.pauseMenuOpen);
        Phone.press(-7);
    }
}
