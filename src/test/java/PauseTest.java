/*
 * Checks three ways back to play. 继续 on the pause menu restarts the frozen level clock. A MIDlet
 * pause behind another screen freezes the clock until startApp returns to the level under its
 * menu. resume after pauseGame restores state 3 with the menu open.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {
    @Test
    public void thePauseMenuAndTheMidletPauseBothComeBackToPlay() throws Exception {
        GameCanvas g = Phone.start();
        Phone.newGame(g, 0);
        Phone.press(-6);
        assertTrue(g.pauseMenuOpen);
        assertEquals("\u7ee7\u7eed", GameCanvas.pauseMenuItems[g.cursor]);
        int t = g.levelTimer;
        Thread.sleep(500);
        assertEquals(t, g.levelTimer);
        Phone.press(-6); // 继续
        Phone.waitFor("play", () -> g.levelTimer > t);
        assertFalse(g.pauseMenuOpen);

        // the phone pauses the MIDlet behind another screen (a call), then starts it again
        Midlet m = (Midlet) org.microemu.MIDletBridge.getCurrentMIDlet();
        Midlet.display.setCurrent(new javax.microedition.lcdui.Form("call"));
        m.pauseApp();
        // Gives the game loop time to stop before the clock is sampled, so the later comparison
        // sees no further frame.
        Thread.sleep(200);
        int paused = g.levelTimer;
        Thread.sleep(500);
        assertEquals(paused, g.levelTimer);
        m.startApp();
        Phone.waitFor("the level back", () -> g.screenState == 3 && g.pauseMenuOpen);
        Phone.press(-7); // closes the menu that greets the player back
        Phone.waitFor("play", () -> g.levelTimer > paused);
        assertEquals(1, g.currentLevel);
        assertTrue(g.player.active);

        // resume after pauseGame brings back the level with its menu
        g.pauseGame();
        g.resume();
        assertEquals(3, g.screenState);
        assertTrue(g.pauseMenuOpen);
    }
}
