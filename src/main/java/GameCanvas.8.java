import com.alcatelonetouchx.CanvasPlus;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

// Game canvas: drawing of enemies and their per-frame effects on the player.
public final class GameCanvas extends CanvasPlus implements Runnable, PlayerListener {

    public static int counter = 0x0;
    public boolean paused = false;
    public boolean running = false;
    PurchaseCanvas audio = null;
    public static int bonusCount = 0x0;
    public int hitCount = 0x0;
    public static final short[] animStepsA = {139, 145, 186};
    public static final short[] accelTable = {143, 86, 218};
    protected byte mode2 = 0;
    public final short[][] tileMap = new short[3][187];
    public final int[] boundsW = {1820, 2240, 2350};
    public final int[] bases = {1617, 2100, 2130};
    public final int[] frameTable = {119, 133, 175};
    public String titleText = null;
    public String bottomText = null;
    public boolean flashing = false;
    public boolean failed = false;
    public boolean checkpointRequested = false;
    public int cooldown = -2000;
    public int flashTimer = 0;
    public String[] menuItems = null;
    public int selectedItem = 0;
    public int cameraX;
    public int[] scores;
    public int combo;
    public int ticks = 0;
    public int bulletY;
    public boolean closeRange = false;
    public Actor player = null;
    public Actor[] enemies = null;
    public boolean invulnerable = false;
    public int dirX;
    public int dirY;
    public int nextX;
    public int nextY;
    public boolean bossDefeated = false;
    public boolean flagSpin = false;
    public int bossIndex;
    /**
     * Case 49 of drawSprites reads each row as an (x, y) pair, and it picks rows modulo 5, so the
     * table must keep exactly five rows.
     */
    public int[][] knockbackTable = { (new int[] {88, -10}), (new int[] {88, -10}), (new int[] {88, -10}), (new int[] {88, -10}), (new int[] {88, -10}) };
    /**
     * Sprites below read indices up to 197, so each slot they use must be loaded before
     * drawSprites runs.
     */
    protected Image[] images = new Image[215];

    /**
     * Draws the current enemy, which is enemies[bulletY], so bulletY must already point at it.
     * Variants below 9 use image 126 and all others use image 193.
     */
    private void drawIdleBody(Graphics graphics, int variant) {
        if (variant < 9) {
            graphics.drawImage(images[126], enemies[bulletY].x - 24, enemies[bulletY].y - 24, 0);
        } else {
            graphics.drawImage(images[193], enemies[bulletY].x - 24, enemies[bulletY].y - 24, 0);
        }
    }

    /**
     * Type 129 draws image 194 and type 143 draws image 196. Every other value draws image 197, so
     * the rail end caps, typed 143 or 144, switch between 196 and 197.
     */
    private void drawMarker(Graphics graphics, int type, int x, int y) {
        if (type == 129) {
            graphics.drawImage(images[194], x, y, 0);
        } else if (type == 143) {
            graphics.drawImage(images[196], x, y, 0);
        } else {
            graphics.drawImage(images[197], x, y, 0);
        }
    }

    /**
     * Drawing also moves the game forward. It advances frame, flashTimer and the case-42 animStep,
     * and the rail and spike helpers take player health. Calling this more than once per frame
     * speeds animations and multiplies damage.
     */
    private void drawSprites(Graphics graphics) {
        // bulletY is both the loop index and the hidden parameter read by drawIdleBody, setFacing
        // and the rail and spike helpers. Those helpers must only be called inside these loops.
        // The bound of 24 needs at least 24 non-null entries in enemies.
        bulletY = 0;
        while (bulletY < 24) {
            if (enemies[bulletY].active) {
                if (!isStationary(enemies[bulletY].type)) {
                    switch (enemies[bulletY].type) {
                        case 21:
                        case 30:
                            if (!enemies[bulletY].dying) {
                                // setFacing writes enemies[bulletY].direction, which
                                // drawTypedSprite then reads, so the call must come first.
                                setFacing(player.x - enemies[bulletY].x, player.y - enemies[bulletY].y);
                                graphics.drawImage(images[88], enemies[bulletY].x - 12, enemies[bulletY].y - 12, 0);
                                drawTypedSprite(graphics, 101, enemies[bulletY].direction, enemies[bulletY].x - 12, enemies[bulletY].y - 12);
                            } else {
                                // While dying, the body sprite is replaced by the blast. Its
                                // progress is tracked by frame, which counts up once per drawn
                                // frame.
                                drawEnemyBlast(graphics, 0, 0);
                                enemies[bulletY].frame++;
                            }
                            break;
                        case 22:
                        case 31:
                            if (!enemies[bulletY].dying) {
                                setFacing(player.x - enemies[bulletY].x, player.y - enemies[bulletY].y);
                                graphics.drawImage(images[89], enemies[bulletY].x - 16, enemies[bulletY].y - 16, 0);
                                drawTypedSprite(graphics, 103, enemies[bulletY].direction, enemies[bulletY].x - 16, enemies[bulletY].y - 16);
                            } else {
                                drawEnemyBlast(graphics, 0, 0);
                                enemies[bulletY].frame++;
                            }
                            break;
                        case 34:
                            if (!enemies[bulletY].dying) {
                                graphics.drawImage(images[93], enemies[bulletY].x - 24, enemies[bulletY].y - 28, 0);
                            } else {
                                drawEnemyFlash(graphics, 0, 0);
                                if (enemies[bulletY].frame == 0) {
                                    // Particles spawn only while frame is 0, so each burst fires
                                    // once per death even though this branch runs every frame.
                                    spawnEnemyParticle(14, 18, 1, 1);
                                    spawnEnemyParticle(-23, -16, 1, 2);
                                    spawnEnemyParticle(7, -22, 3, 2);
                                    spawnEnemyParticle(-1, 20, 4, 1);
                                    spawnEnemyParticle(20, 0, 5, 2);
                                    spawnEnemyParticle(9, -13, 5, 2);
                                    spawnEnemyParticle(-22, 18, 8, 1);
                                    spawnEnemyParticle(-2, -23, 9, 2);
                                    spawnEnemyParticle(2, 5, 9, 2);
                                    spawnEnemyParticle(-4, 11, 10, 1);
                                    spawnEnemyParticle(0, 20, 12, 2);
                                    spawnEnemyParticle(-7, -14, 14, 1);
                                }
                                enemies[bulletY].frame++;
                                // bossDefeated is cleared on every frame this enemy spends dying,
                                // not just the first.
                                bossDefeated = false;
                            }
                            break;
                        case 36:
                            if (!enemies[bulletY].dying) {
                                graphics.drawImage(images[106], enemies[bulletY].x - 20, enemies[bulletY].y - 16, 0);
                            } else {
                                drawEnemyBlast(graphics, 0, 0);
                                if (enemies[bulletY].frame == 0) {
                                    spawnEnemyParticle(-10, -3, 1, 1);
                                    spawnEnemyParticle(4, 5, 4, 2);
                                    spawnEnemyParticle(-8, 2, 5, 2);
                                }
                                enemies[bulletY].frame++;
                            }
                            break;
                        case 37:
                        case 59:
                            if (!enemies[bulletY].dying) {
                                graphics.drawImage(images[107], enemies[bulletY].x - 20, enemies[bulletY].y - 24, 0);
                            } else {
                                drawEnemyBlast(graphics, 0, 10);
                                if (enemies[bulletY].frame == 0) {
                                    spawnEnemyParticle(-3, 10, 1, 1);
                                    spawnEnemyParticle(4, 3, 3, 2);
                                    spawnEnemyParticle(-2, -2, 5, 2);
                                }
                                enemies[bulletY].frame++;
                            }
                            break;
                        case 38:
                            if (!enemies[bulletY].dying) {
                                // The image switches between 109 and 110 every 4 animSteps: steps
                                // 0 to 3 give 109, steps 4 to 7 give 110, and so on.
                                graphics.drawImage(images[(enemies[bulletY].animStep / 4 % 2) + 109], enemies[bulletY].x - 16, enemies[bulletY].y - 20, 0);
                            } else {
                                drawEnemyBlast(graphics, 0, 0);
                                if (enemies[bulletY].frame == 0) {
                                    spawnEnemyParticle(3, 6, 1, 1);
                                    spawnEnemyParticle(-4, 4, 2, 2);
                                    spawnEnemyParticle(-3, -4, 4, 2);
                                }
                                enemies[bulletY].frame++;
                            }
                            break;
                        case 39:
                            if (!enemies[bulletY].dying) {
                                graphics.drawImage(images[112], enemies[bulletY].x - 16, enemies[bulletY].y - 20, 0);
                            } else {
                                drawEnemyBlast(graphics, 0, 0);
                                if (enemies[bulletY].frame == 0) {
                                    spawnEnemyParticle(-3, 8, 1, 1);
                                    spawnEnemyParticle(4, -5, 2, 2);
                                    spawnEnemyParticle(-3, -3, 4, 2);
                                    spawnEnemyParticle(3, 5, 6, 2);
                                }
                                enemies[bulletY].frame++;
                            }
                            break;
                        case 41:
                            if (!enemies[bulletY].dying) {
                                // Dividing by 2 instead of 4 makes this sprite switch between 117
                                // and 118 twice as fast as the others.
                                graphics.drawImage(images[(enemies[bulletY].animStep / 2 % 2) + 117], enemies[bulletY].x - 48, enemies[bulletY].y - 36, 0);
                            } else {
                                drawEnemyBlast(graphics, 0, 0);
                                if (enemies[bulletY].frame == 0) {
                                    spawnEnemyParticle(14, -18, 1, 1);
                                    spawnEnemyParticle(-23, 16, 2, 2);
                                    spawnEnemyParticle(2, -22, 4, 2);
                                    spawnEnemyParticle(-1, 20, 5, 1);
                                    spawnEnemyParticle(15, 0, 5, 2);
                                    spawnEnemyParticle(9, -12, 5, 2);
                                    spawnEnemyParticle(-22, 18, 8, 1);
                                    spawnEnemyParticle(-20, -14, 9, 2);
                                    spawnEnemyParticle(2, 15, 9, 2);
                                    spawnEnemyParticle(-3, 8, 10, 1);
                                    spawnEnemyParticle(0, 14, 12, 2);
                                    spawnEnemyParticle(-1, -11, 14, 1);
                                }
                                enemies[bulletY].frame++;
                                bossDefeated = false;
                            }
                            break;
                    }
                    // The hit flash stays for 8 drawn frames. flashTimer goes from 0 to 7 while
                    // drawn, and on reaching 8 the flash is cleared and the timer reset.
                    if (enemies[bulletY].flash) {
                        graphics.drawImage(images[61], enemies[bulletY].x + enemies[bulletY].flashOffsetX - 8, enemies[bulletY].y + enemies[bulletY].flashOffsetY - 12, 0);
                        enemies[bulletY].flashTimer++;
                        if (enemies[bulletY].flashTimer > 7) {
                            enemies[bulletY].flash = false;
                            enemies[bulletY].flashTimer = 0;
                        }
                    }
                }
            }
            bulletY++;
        }
        // The second pass draws stationary types after moving ones, so stationary enemies always
        // appear on top.
        bulletY = 0;
        while (bulletY < 24) {
            if (enemies[bulletY].active && isStationary(enemies[bulletY].type)) {
                switch (enemies[bulletY].type) {
                    case 29:
                        if (!enemies[bulletY].dying) {
                            graphics.drawImage(images[87], enemies[bulletY].x - 24, enemies[bulletY].y - 24, 0);
                            graphics.drawImage(images[(enemies[bulletY].animStep / 4 % 2) + 99], enemies[bulletY].x - 16, enemies[bulletY].y - 20, 0);
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            if (enemies[bulletY].frame == 0) {
                                spawnEnemyParticle(1, 13, 1, 1);
                                spawnEnemyParticle(-23, -8, 1, 2);
                                spawnEnemyParticle(17, -8, 3, 2);
                                spawnEnemyParticle(0, -8, 3, 1);
                            }
                            enemies[bulletY].frame++;
                        }
                        break;
                    case 32:
                    case 52:
                    case 53:
                        if (!enemies[bulletY].dying) {
                            graphics.drawImage(images[(enemies[bulletY].animStep % 2) + 90], enemies[bulletY].x - 16, enemies[bulletY].y - 16, 0);
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            enemies[bulletY].frame++;
                        }
                        break;
                    case 33:
                    case 54:
                        if (!enemies[bulletY].dying) {
                            drawIndexedImage(graphics, 92, enemies[bulletY].x - 16, enemies[bulletY].y - 20);
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            enemies[bulletY].frame++;
                        }
                        break;
                    case 35:
                        if (!enemies[bulletY].dying) {
                            // Stages 0 and 1 use the indexed image. Stage 2 gives images[97],
                            // stage 3 gives images[98], and every later stage also stays on 98.
                            if (enemies[bulletY].stage < 2) {
                                drawIndexedImage(graphics, 95, enemies[bulletY].x - 48, enemies[bulletY].y - 24);
                            } else if (enemies[bulletY].stage < 4) {
                                graphics.drawImage(images[enemies[bulletY].stage + 94 + 1], enemies[bulletY].x - 48, enemies[bulletY].y - 24, 0);
                            } else {
                                graphics.drawImage(images[98], enemies[bulletY].x - 48, enemies[bulletY].y - 24, 0);
                            }
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            if (enemies[bulletY].frame == 0) {
                                spawnEnemyParticle(30, 10, 1, 1);
                                spawnEnemyParticle(-30, -8, 1, 2);
                                spawnEnemyParticle(3, -21, 3, 2);
                                spawnEnemyParticle(-21, 8, 4, 1);
                                spawnEnemyParticle(0, 12, 5, 2);
                                spawnEnemyParticle(5, -15, 5, 2);
                                spawnEnemyParticle(4, -4, 8, 1);
                                spawnEnemyParticle(-4, 4, 9, 2);
                                spawnEnemyParticle(26, 8, 9, 2);
                                spawnEnemyParticle(-24, 7, 10, 1);
                                spawnEnemyParticle(1, 7, 12, 2);
                            }
                            enemies[bulletY].frame++;
                            // flagSpin is cleared on every frame this enemy spends dying.
                            flagSpin = false;
                        }
                        break;
                    case 40:
                        if (!enemies[bulletY].dying) {
                            if (enemies[bulletY].stage < 3) {
                                graphics.drawImage(images[116], enemies[bulletY].x - 8, enemies[bulletY].y - 16, 0);
                            } else {
                                graphics.drawImage(images[116], enemies[bulletY].x - 8, enemies[bulletY].y - 16, 0);
                            }
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            if (enemies[bulletY].frame == 0) {
                                spawnEnemyParticle(2, 4, 1, 1);
                                spawnEnemyParticle(-1, -3, 3, 1);
                            }
                            enemies[bulletY].frame++;
                        }
                        break;
                    case 42:
                        // Unlike the other types, case 42 advances its own animStep here, once per
                        // drawn frame.
                        enemies[bulletY].animStep++;
                        // The step wraps at 16, so the images switch 119, 120, 119, 120 at 4 steps
                        // each within one cycle.
                        enemies[bulletY].animStep %= 4 * 4;
                        if (!enemies[bulletY].dying) {
                            graphics.drawImage(images[(enemies[bulletY].animStep / 4 % 2) + 119], enemies[bulletY].x - 64, enemies[bulletY].y - 40, 0);
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            if (enemies[bulletY].frame == 0) {
                                spawnEnemyParticle(5, 13, 1, 1);
                                spawnEnemyParticle(-43, -6, 1, 2);
                                spawnEnemyParticle(40, 5, 3, 2);
                                spawnEnemyParticle(25, -20, 4, 1);
                                spawnEnemyParticle(1, -4, 5, 2);
                                spawnEnemyParticle(-5, 10, 5, 2);
                                spawnEnemyParticle(-38, 4, 8, 1);
                                spawnEnemyParticle(40, 3, 9, 2);
                                spawnEnemyParticle(2, 5, 9, 2);
                                spawnEnemyParticle(-4, 11, 10, 1);
                                spawnEnemyParticle(0, -30, 12, 2);
                                spawnEnemyParticle(-7, -14, 14, 1);
                            }
                            enemies[bulletY].frame++;
                            flagSpin = false;
                        }
                        break;
                    case 43:
                        if (!enemies[bulletY].dying) {
                            drawIndexedImage(graphics, 123, enemies[bulletY].x - 32, enemies[bulletY].y - 20);
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            if (enemies[bulletY].frame == 0) {
                                spawnEnemyParticle(17, -3, 3, 2);
                                spawnEnemyParticle(-21, 6, 4, 2);
                            }
                            enemies[bulletY].frame++;
                        }
                        break;
                    case 44:
                        if (!enemies[bulletY].dying) {
                            // Only stages 0 to 2 draw a body. Any other stage draws nothing,
                            // although the flash below can still appear.
                            switch (enemies[bulletY].stage) {
                                case 0:
                                    graphics.drawImage(images[124], enemies[bulletY].x - 24, enemies[bulletY].y - 24, 0);
                                    break;
                                case 1:
                                    drawEnemyIcon(graphics, enemies[bulletY].variant);
                                    break;
                                case 2:
                                    drawIdleBody(graphics, enemies[bulletY].variant);
                                    break;
                            }
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            if (enemies[bulletY].frame == 0) {
                                spawnEnemyParticle(4, 1, 1, 1);
                                spawnEnemyParticle(-5, -6, 1, 2);
                                spawnEnemyParticle(10, -12, 3, 1);
                                spawnEnemyParticle(-9, 8, 4, 2);
                            }
                            enemies[bulletY].frame++;
                        }
                        break;
                    case 45:
                        if (!enemies[bulletY].dying) {
                            // The sprite is drawn only on even stages, so stepping stage makes it
                            // blink.
                            if (enemies[bulletY].stage % 2 == 0) {
                                graphics.drawImage(images[127], enemies[bulletY].x - 8, enemies[bulletY].y - 8, 0);
                            }
                        } else {
                            drawEnemyFlash(graphics, 0, 0);
                            enemies[bulletY].frame++;
                        }
                        break;
                    case 46:
                        if (!enemies[bulletY].dying) {
                            graphics.drawImage(images[128], enemies[bulletY].x - 16, enemies[bulletY].y - 16, 0);
                            switch (enemies[bulletY].stage) {
                                case 1:
                                case 2:
                                    graphics.drawImage(images[(enemies[bulletY].animStep / 4 % 2) + 138], enemies[bulletY].x - 24, enemies[bulletY].y - 24, 0);
                                    break;
                            }
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            enemies[bulletY].frame++;
                        }
                        break;
                    case 47:
                        if (!enemies[bulletY].dying) {
                            // When facing right, the rail runs to the enemy at targetIndex.
                            // Otherwise it runs to x 178.
                            if (enemies[bulletY].facingRight) {
                                drawLeftRail(graphics);
                            } else {
                                drawFullRail(graphics);
                            }
                            graphics.drawImage(images[129], enemies[bulletY].x - 16, enemies[bulletY].y - 16, 0);
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            enemies[bulletY].frame++;
                        }
                        break;
                    case 48:
                        if (!enemies[bulletY].dying) {
                            // When facing right, only the marker is drawn and no rail does damage.
                            if (!enemies[bulletY].facingRight) {
                                drawRightRail(graphics);
                            }
                            drawMarker(graphics, 129, enemies[bulletY].x - 16, enemies[bulletY].y - 16);
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            enemies[bulletY].frame++;
                        }
                        break;
                    case 49:
                        if (!enemies[bulletY].dying) {
                            // nextX is reused here as scratch for group. group must not be
                            // negative, or the modulo below gives a negative index and the array
                            // access throws.
                            nextX = enemies[bulletY].group;
                            // The two extra copies are drawn at the table rows one and two after
                            // group, wrapping at 5. For example, group 4 uses rows 0 and 1.
                            drawIndexedImage(graphics, 133, knockbackTable[(nextX + 1) % 5][0] - 24, knockbackTable[(nextX + 1) % 5][1] - 24);
                            drawIndexedImage(graphics, 133, knockbackTable[(nextX + 2) % 5][0] - 24, knockbackTable[(nextX + 2) % 5][1] - 24);
                            drawIndexedImage(graphics, 131, enemies[bulletY].x - 24, enemies[bulletY].y - 24);
                        } else {
                            drawEnemyFlash(graphics, 0, 0);
                            if (enemies[bulletY].frame == 0) {
                                spawnEnemyParticle(14, 18, 1, 1);
                                spawnEnemyParticle(-15, -14, 1, 2);
                                spawnEnemyParticle(7, -14, 3, 2);
                                spawnEnemyParticle(-1, 5, 4, 1);
                                spawnEnemyParticle(10, 0, 5, 2);
                                spawnEnemyParticle(9, -12, 5, 2);
                                spawnEnemyParticle(-12, 8, 8, 1);
                                spawnEnemyParticle(-2, -16, 9, 2);
                                spawnEnemyParticle(2, 5, 9, 2);
                                spawnEnemyParticle(-4, 6, 10, 1);
                                spawnEnemyParticle(0, 10, 12, 2);
                                spawnEnemyParticle(-7, -10, 14, 1);
                            }
                            enemies[bulletY].frame++;
                        }
                        break;
                    case 50:
                        if (!enemies[bulletY].dying) {
                            drawIndexedImage(graphics, 147, enemies[bulletY].x - 88, enemies[bulletY].y - 48);
                        } else {
                            drawEnemyFlash(graphics, 0, 0);
                            if (enemies[bulletY].frame == 0) {
                                spawnEnemyParticle(54, 18, 1, 1);
                                spawnEnemyParticle(-23, -36, 1, 2);
                                spawnEnemyParticle(17, -25, 3, 2);
                                spawnEnemyParticle(-65, 10, 4, 1);
                                spawnEnemyParticle(7, -42, 3, 2);
                                spawnEnemyParticle(-34, 10, 4, 1);
                                spawnEnemyParticle(50, 0, 5, 2);
                                spawnEnemyParticle(59, -43, 5, 2);
                                spawnEnemyParticle(-32, 18, 8, 1);
                                spawnEnemyParticle(-22, -23, 9, 2);
                                spawnEnemyParticle(23, 5, 9, 2);
                                spawnEnemyParticle(-21, -23, 9, 2);
                                spawnEnemyParticle(2, -32, 9, 2);
                                spawnEnemyParticle(-14, 11, 10, 1);
                                spawnEnemyParticle(40, 20, 12, 2);
                                spawnEnemyParticle(-67, -34, 14, 1);
                                spawnEnemyParticle(20, 20, 12, 2);
                                spawnEnemyParticle(-7, -24, 14, 1);
                            }
                            enemies[bulletY].frame++;
                        }
                        break;
                    case 55:
                        if (!enemies[bulletY].dying) {
                            drawSpikeRow(graphics);
                        } else {
                            // Type 55 draws no blast, only repeating particle bursts.
                            if (enemies[bulletY].frame == 0) {
                                spawnEnemyParticle(13, 0, 1, 2);
                                spawnEnemyParticle(-5, 2, 2, 1);
                                spawnEnemyParticle(0, -7, 4, 1);
                                spawnEnemyParticle(0, 7, 6, 2);
                                spawnEnemyParticle(5, -2, 8, 1);
                                spawnEnemyParticle(-13, 0, 10, 2);
                            }
                            enemies[bulletY].frame++;
                            // frame runs 0 to 11, jumps to -6, then counts back up to 0. The burst
                            // above therefore repeats every 18 drawn frames for as long as the
                            // enemy stays dying.
                            if (enemies[bulletY].frame > 11) {
                                enemies[bulletY].frame = -6;
                            }
                            // A dying type 55 is removed only when the enemy at bossIndex is no
                            // longer active.
                            if (!enemies[bossIndex].active) {
                                enemies[bulletY].active = false;
                            }
                        }
                        break;
                }
                if (enemies[bulletY].flash) {
                    // For type 46, the flash image is shown only at stage 0, but the flash timer
                    // still runs down at other stages.
                    if (enemies[bulletY].type != 46 || enemies[bulletY].stage == 0) {
                        graphics.drawImage(images[61], enemies[bulletY].x + enemies[bulletY].flashOffsetX - 8, enemies[bulletY].y + enemies[bulletY].flashOffsetY - 12, 0);
                    }
                    enemies[bulletY].flashTimer++;
                    if (enemies[bulletY].flashTimer > 7) {
                        enemies[bulletY].flash = false;
                        enemies[bulletY].flashTimer = 0;
                    }
                }
            }
            bulletY++;
        }
    }

    private void drawSpikeRow(Graphics graphics) {
        // Only stages 1 to 12 draw or do damage. Stage 0 and stages above 12 draw nothing.
        if (enemies[bulletY].stage > 0 && enemies[bulletY].stage <= 12) {
            int part, dx, dy;
            // The stages form four groups of three, each with its own offset: 1–3 (-13, 0), 4–6
            // (0, -7), 7–9 (0, 7), 10–12 (13, 0).
            if (enemies[bulletY].stage < 4) {
                part = 3;
                dx = -13;
                dy = 0;
            } else if (enemies[bulletY].stage < 7) {
                part = 6;
                dx = 0;
                dy = -7;
            } else if (enemies[bulletY].stage < 10) {
                part = 9;
                dx = 0;
                dy = 7;
            } else {
                part = 12;
                dx = 13;
                dy = 0;
            }
            // part minus stage is 2, 1 or 0 inside each group, so the head image is 150, 149 or
            // 148 and the body image is 153, 152 or 151. For example, stage 1 gives 3 + 145 - 1 +
            // 3 = 150.
            graphics.drawImage(images[part + 145 - enemies[bulletY].stage + 3], enemies[bulletY].x + dx - 24, enemies[bulletY].y + dy + 2, 0);
            graphics.drawImage(images[part + 145 - enemies[bulletY].stage + 6], enemies[bulletY].x + dx - 24, enemies[bulletY].y + dy + 34, 0);
            nextY = 0;
            // 15 more segments are placed every 8 pixels, so the lowest one sits at y + dy + 154.
            while (nextY < 15) {
                graphics.drawImage(images[part + 145 - enemies[bulletY].stage + 6], enemies[bulletY].x + dx - 24, enemies[bulletY].y + dy + 42 + nextY * 8, 0);
                nextY++;
            }
            // The first stage of each group (1, 4, 7 and 10) never does damage, and neither
            // closeRange nor invulnerable lets any damage through.
            if (!closeRange && !invulnerable && enemies[bulletY].stage % 3 != 1) {
                // The last stage of a group reaches halfWidth + 20 to each side and the middle
                // stage reaches only halfWidth + 7.
                if (absDiff(player.x, enemies[bulletY].x + dx) <= (enemies[bulletY].stage % 3 == 0 ? player.halfWidth + 20 : player.halfWidth + 7)) {
                    if (player.y > enemies[bulletY].y + dy) {
                        // Damage is 14 per drawn frame for as long as the player stays below the
                        // spike's origin and within reach.
                        player.health -= 14;
                        updatePlayerState();
                    }
                }
            }
        }
    }

    private void drawLeftRail(Graphics graphics) {
        nextX = enemies[bulletY].x + 32;
        // targetIndex must name a valid enemy slot, and its x marks where the rail ends. If that x
        // is not more than 64 past this enemy, no segments are drawn.
        while (nextX < enemies[enemies[bulletY].targetIndex].x - 32) {
            graphics.drawImage(images[enemies[bulletY].animStep / 4 % 2 + 145], nextX, enemies[bulletY].y - 4, 0);
            nextX += 8;
        }
        graphics.drawImage(images[enemies[bulletY].animStep / 4 % 2 + 143], enemies[bulletY].x + 16, enemies[bulletY].y - 4, 0);
        // The end cap is passed type 143 or 144, so drawMarker shows image 196 or 197 in step with
        // the rail animation.
        drawMarker(graphics, enemies[bulletY].animStep / 4 % 2 + 143, enemies[enemies[bulletY].targetIndex].x - 32, enemies[bulletY].y - 4);
        if (!closeRange && !invulnerable) {
            // Both x bounds are strict, so a player standing exactly on either enemy's x takes no
            // damage.
            if (player.x < enemies[enemies[bulletY].targetIndex].x && player.x > enemies[bulletY].x) {
                if (absDiff(player.y, enemies[bulletY].y) < player.halfHeight + 8) {
                    // Damage is 3 per drawn frame while the player overlaps the rail vertically by
                    // less than halfHeight + 8.
                    player.health -= 3;
                    updatePlayerState();
                }
            }
        }
    }

    private void drawFullRail(Graphics graphics) {
        nextX = enemies[bulletY].x + 32;
        // Segments run every 8 pixels from x + 32 up to a fixed limit of x 178.
        while (nextX < 178) {
            graphics.drawImage(images[enemies[bulletY].animStep / 4 % 2 + 145], nextX, enemies[bulletY].y - 4, 0);
            nextX += 8;
        }
        graphics.drawImage(images[enemies[bulletY].animStep / 4 % 2 + 143], enemies[bulletY].x + 16, enemies[bulletY].y - 4, 0);
        if (!closeRange && !invulnerable) {
            if (player.x > enemies[bulletY].x) {
                if (absDiff(player.y, enemies[bulletY].y) < player.halfHeight + 8) {
                    player.health -= 3;
                    updatePlayerState();
                }
            }
        }
    }

    private void drawRightRail(Graphics graphics) {
        // The rail is drawn from x 0 up to 32 short of this enemy, and it hurts any player to the
        // left of the enemy.
        nextX = 0;
        while (nextX < enemies[bulletY].x - 32) {
            graphics.drawImage(images[enemies[bulletY].animStep / 4 % 2 + 145], nextX, enemies[bulletY].y - 4, 0);
            nextX += 8;
        }
        drawMarker(graphics, enemies[bulletY].animStep / 4 % 2 + 143, enemies[bulletY].x - 32, enemies[bulletY].y - 4);
        if (!closeRange && !invulnerable) {
            if (player.x < enemies[bulletY].x) {
                if (absDiff(player.y, enemies[bulletY].y) < player.halfHeight + 8) {
                    player.health -= 3;
                    updatePlayerState();
                }
            }
        }
    }

    // Picks one of eight facing directions for the current enemy from the offset (diffX, diffY).
    private void setFacing(int diffX, int diffY) {
        // dirX and dirY are left set as fields, so later code can read them. An offset of 0 counts
        // as positive.
        if (diffX < 0) {
            dirX = -1;
            diffX = 0 - diffX;
        } else {
            dirX = 1;
        }
        if (diffY < 0) {
            dirY = -1;
            diffY = 0 - diffY;
        } else {
            dirY = 1;
        }
        // With both values made non-negative, a steep slope (diffY at least 2.5 times diffX) gives
        // 0. A slope of at least 0.4 gives the diagonal 7, and anything flatter gives 6. For
        // example, (10, 30) gives 0, (10, 10) gives 7 and (30, 10) gives 6. (0, 0) gives 0.
        if (2 * diffY >= 5 * diffX) {
            enemies[bulletY].direction = 0;
        } else if (5 * diffY >= 2 * diffX) {
            enemies[bulletY].direction = 7;
        } else {
            enemies[bulletY].direction = 6;
        }
        // Mirroring for negative x maps 0 to 0, 7 to 1 and 6 to 2.
        if (dirX == -1) {
            enemies[bulletY].direction = (8 - enemies[bulletY].direction) % 8;
        }
        // Flipping for negative y maps d to (12 - d) % 8, so 0 becomes 4, 1 becomes 3, 7 becomes
        // 5, and 2 and 6 stay the same. Together this covers all eight directions.
        if (dirY == -1) {
            enemies[bulletY].direction = (8 - enemies[bulletY].direction + 4) % 8;
        }
    }
}
