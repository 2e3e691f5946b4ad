/*
 * Reaches the unlock purchase and checks that an unpaid first message fails without unlocking.
 * Then delivers three more and checks the unlock is stored in LZY2-QX and read back by a new
 * GameCanvas.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class UnlockTest {
    @Test
    public void theUnlockIsRefusedUnpaidAndStoredOnceThreeMessagesAreDelivered() throws Exception {
        GameCanvas g = Phone.toFirstPurchase();
        PurchaseCanvas p = (PurchaseCanvas) Phone.shown();
        Phone.paint();
        Phone.press(-6); // 确定
        Phone.waitFor("发送失败", () -> p.screenState == 2);
        // The failed message is still recorded by the stub before it throws.
        assertEquals(1, Connection.sent.size());
        Connection.Sent sms = (Connection.Sent) Connection.sent.elementAt(0);
        assertEquals("sms://12345678", sms.address);
        assertTrue(sms.text.contains("[1/3]"));
        assertEquals(0, GameCanvas.counter);
        Phone.press(-7); // 返回
        assertEquals(1, p.screenState);

        Connection.deliver = true;
        for (int i = 2; i <= 4; i++) {
            // p.stage stays 1 after the failure and rises by one per delivered message, reaching 4
            // after three.
            final int stage = i;
            Phone.press(-6);
            Phone.waitFor("a delivered message", () -> p.stage == stage);
        }
        Phone.waitFor("购买成功", () -> p.screenState == 3);
        assertEquals(4, Connection.sent.size());
        assertEquals(1, Phone.readInt("LZY2-QX"));

        // the next start reads the unlock back
        GameCanvas.counter = 0;
        new GameCanvas((Midlet) org.microemu.MIDletBridge.getCurrentMIDlet());
        assertEquals(1, GameCanvas.counter);
    }
}
