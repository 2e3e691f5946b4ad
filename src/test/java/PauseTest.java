import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {
    @Test
    public void thePauseMenuAndTheMidletPauseBothComeBackToPlay() throws Exception {
        GameCanvas g = Phone.start();
        Phone.newGame(g, 0);
        Phone.press(-6);
        assertTrue(g.gameOver);
        assertEquals("\u7ee7\u7eed", GameCanvas.pauseMenuItems[g.cursor]);
        int t = g.bossTimer;
        Thread.sleep(500);
        assertEquals(t, g.bossTimer);
        Phone.press(-6); // 继续
        Phone.waitFor("play", () -> g.bossTimer > t);
        assertFalse(g.gameOver);

        // the phone pauses the MIDlet behind another screen (a call), then starts it again
        Midlet m = (Midlet) org.microemu.MIDletBridge.getCurrentMIDlet();
        Midlet.display.setCurrent(new javax.microedition.lcdui.Form("call"));
        m.pauseApp();
        Thread.sleep(200);
        int paused = g.bossTimer;
        Thread.sleep(500);
        assertEquals(paused, g.bossTimer);
        m.startApp();
        Phone.waitFor("the level back", () -> g.cooldown == 3 && g.gameOver);
        Phone.press(-7); // closes the menu that greets the player back
        Phone.waitFor("play", () -> g.bossTimer > paused);
        assertEquals(1, g.difficulty);
        assertTrue(g.player.active);

        // resume after pauseGame brings back the level with its menu
        g.pauseGame();
        g.resume();
        assertEquals(3, g.cooldown);
        assertTrue(g.gameOver);
    }
}
