/*
 * Drives the game for the tests: start boots the MIDlet headless and waits for the title, the key
 * helpers and paint act on whatever Displayable is current, and the rest chain presses and waits
 * into steps such as newGame, skipToBoss, killBoss and toTally. The game loop runs on its own
 * thread, so each step ends in waitFor on a game field rather than counting frames. deliver is
 * shared static state that start clears and toTally sets.
 */
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Assert;

/**
 * Test helper: starts the real Midlet in MicroEmulator without a window (each test class runs in
 * its own JVM, with an empty in-memory record store) and presses keys on whatever canvas is shown.
 */
final class Phone {
    /**
     * Lets a condition throw checked exceptions, so it can call helpers such as SoundTest's music.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    static GameCanvas start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // Every start begins unpaid; only toTally or a test sets it true.
        org.microemu.cldc.sms.Connection.deliver = false;
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "Midlet"});
        waitFor("the title", () -> shown() instanceof GameCanvas && ((GameCanvas) shown()).screenState == 2);
        return (GameCanvas) shown();
    }

    static Displayable shown() {
        return Midlet.display == null ? null : Midlet.display.getCurrent();
    }

    /** The purchase screen is up and the game has paused behind it. */
    static boolean purchaseShown(GameCanvas g) {
        return shown() instanceof PurchaseCanvas && g.screenState == 99;
    }

    /** Presses and releases a key on the shown canvas, as the phone's keypad does. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            hold(key);
            release(key);
        }
    }

    static void hold(int key) throws Exception {
        key("keyPressed", key);
    }

    static void release(int key) throws Exception {
        key("keyReleased", key);
    }

    private static void key(String event, int key) throws Exception {
        // keyPressed and keyReleased are protected in Canvas, so they are called by reflection on
        // the shown canvas.
        Method m = Canvas.class.getDeclaredMethod(event, int.class);
        m.setAccessible(true);
        m.invoke(shown(), key);
        Thread.sleep(200); // longer than a frame, so the game loop sees the key held
    }

    static void waitFor(String what, Condition c) throws Exception {
        // Polls every 20 ms for up to 60 s and fails the test with the given description on
        // timeout.
        long end = System.currentTimeMillis() + 60000;
        while (!c.holds()) {
            Assert.assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Paints the shown canvas into an off-screen image, as the display would: on the display's
     * event thread, so it never runs beside the display's own paint (both use the canvas's fields).
     */
    static void paint() throws Exception {
        Displayable d = shown();
        Method m = d.getClass().getMethod("paint", javax.microedition.lcdui.Graphics.class);
        // The paint runs on another thread: the array carries its exception back and the latch
        // lets this thread wait for it.
        Throwable[] failure = new Throwable[1];
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Midlet.display.callSerially(() -> {
            try {
                // Paints into a fresh 176 × 208 image, so nothing reaches the screen.
                m.invoke(d, Image.createImage(176, 208).getGraphics());
            } catch (Throwable t) {
                failure[0] = t;
            }
            done.countDown();
        });
        Assert.assertTrue("timed out waiting for the paint", done.await(60, java.util.concurrent.TimeUnit.SECONDS));
        if (failure[0] != null) {
            throw new AssertionError("paint failed", failure[0]);
        }
    }

    static int readInt(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        byte[] b = rs.getRecord(1);
        rs.closeRecordStore();
        // The first four bytes of record 1, read as a big-endian int.
        return new java.io.DataInputStream(new java.io.ByteArrayInputStream(b)).readInt();
    }

    /** From the title: opens the menu and starts a new game in the given mode (0 easy, 1 hard). */
    static void newGame(GameCanvas g, int mode) throws Exception {
        press(-7);
        if (mode == 1) {
            press(Canvas.KEY_NUM8);
        }
        press(-6);
        waitFor("level 1", () -> g.screenState == 3 && g.currentLevel == 1 && g.levelTimer > 1);
    }

    /** Puts an enemy shot of the given damage on the ship. */
    static Actor shoot(GameCanvas g, int damage) {
        Actor shot = g.enemyBullets[0];
        shot.setPosition(g.player.x, g.player.y);
        shot.halfWidth = shot.halfHeight = 4;
        shot.damage = damage;
        return shot;
    }

    /** Jumps the level's clock to just before its final boss, with the spawn index beside it. */
    static void skipToBoss(GameCanvas g) throws Exception {
        waitFor("play", () -> g.screenState == 3 && g.levelTimer > 1);
        int d = g.currentLevel - 1;
        int i = 0;
        // Finds the last spawn whose successor is due no earlier than 20 ticks before the boss
        // loop. E.g. times {0, 100, 300, 900} with start 920 stop at i = 2, giving spawnIndex 3
        // and levelTimer 301, so the spawn at 900 comes next.
        while (g.spawnTimes[d][i + 1] < g.finalBossLoopStart[d] - 20) {
            i++;
        }
        g.spawnIndex = i + 1;
        g.levelTimer = g.spawnTimes[d][i] + 1;
        waitFor("the boss", () -> g.finalBossActive);
    }

    /** Kills the final boss under the ship's fire (level 3's guards first) and waits for 闯关成功. */
    static void killBoss(GameCanvas g) throws Exception {
        Actor boss = g.enemies[g.bossIndex];
        // Kind 50 is level 3's boss, which can't be hurt until its two guards die; they follow it
        // in enemies.
        if (boss.kind == 50) {
            for (int i = 1; i <= 2; i++) {
                g.enemies[g.bossIndex + i].health = 1;
                g.enemies[g.bossIndex + i].x = g.player.x;
            }
            waitFor("the guards' deaths", () -> boss.phase >= 2);
        }
        // Health 1 and the ship's x put the boss under automatic fire, so one hit kills it.
        boss.health = 1;
        boss.x = g.player.x;
        waitFor("闯关成功", () -> g.endingPhase);
    }

    /** Starts a game and clears level 1 up to the purchase screen that asks for the unlock. */
    static GameCanvas toFirstPurchase() throws Exception {
        GameCanvas g = start();
        newGame(g, 0);
        skipToBoss(g);
        killBoss(g);
        waitFor("the purchase screen", () -> purchaseShown(g));
        return g;
    }

    /** At a level end: buys the unlock if the purchase screen asks (the test's own delivery). */
    static void toTally(GameCanvas g) throws Exception {
        // && binds before ||, so this waits for either the tally of an unlocked game (counter 1)
        // or the purchase screen.
        waitFor("the level end", () -> GameCanvas.counter == 1 && g.screenState == 4 || purchaseShown(g));
        if (shown() instanceof PurchaseCanvas) {
            org.microemu.cldc.sms.Connection.deliver = true;
            PurchaseCanvas p = (PurchaseCanvas) shown();
            // The unlock takes three delivered messages, each sent after a confirmation in state
            // 1.
            for (int i = 0; i < 3; i++) {
                waitFor("the confirmation", () -> p.screenState == 1);
                press(-6);
            }
            waitFor("购买成功", () -> p.screenState == 3);
            press(-7);
            // back from the purchase screen the game shows its menu over the tally
            waitFor("the menu", () -> shown() == g && g.pauseMenuOpen);
            press(-7);
        }
        waitFor("the tally", () -> g.screenState == 4 && g.resultStep > 10);
    }
}
