/*
 * Reaches the unlock purchase after level 1, cancels it, and checks the game returns to the title
 * still locked at level 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class UnlockCancelTest {
    @Test
    public void cancellingThePurchaseReturnsToTheTitle() throws Exception {
        GameCanvas g = Phone.toFirstPurchase();
        Phone.press(-7); // 取消
        Phone.waitFor("the title", () -> Phone.shown() == g && g.screenState == 2 && !g.titleRequested);
        assertEquals(1, g.currentLevel);
        assertEquals(0, GameCanvas.counter);
    }
}
