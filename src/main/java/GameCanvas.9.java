import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Game screen drawn on a 176x208 area. Every clip reset and HUD position below assumes that size.
 */
public final class GameCanvas extends CanvasPlus implements Runnable, PlayerListener {

    public static int counter = 0;

    public boolean paused = false;
    public boolean running = false;
    PurchaseCanvas audio = null;
    public static int bonusCount = 0;

    public int hitCount = 0;
    protected static byte[][] frameData = (byte[][])null;

    public static final short[] animStepsA = { 139, 145, 186 };

    public static final short[] accelTable = { 143, 86, 218 };
    static final short[] spriteOffsets = { 2367, 3135, 2934 };

    protected byte mode2 = 0;

    public final short[][] tileMap = new short[3][187];

    public final int[] levelMidFrames = { 700, 1040, 1002 };
    public final int[] frameWidths = { 52, 55, 86 };
    public final int[] boundsW = { 1820, 2240, 2350 };
    public final int[] bases = { 1617, 2100, 2130 };
    public final int[] frameTable = { 119, 133, 175 };

    public String titleText = null;

    public String bottomText = null;

    public boolean gameOver2 = false;

    public boolean checkpointRequested = false;

    /**
     * Screen state. keyPressee switches on it, and nextLevel sets it to 1001 while loading, then
     * restores the saved value.
     */
    public int cooldown = -2000;

    public int flashTimer = 0;

    public String[] menuItems = null;

    public int selectedItem = 0;

    public int cameraX;

    public int[] scores;

    public int combo;

    public int ticks = 0;

    public int comboCount = 0;

    public boolean cycleHeld = false;

    public boolean downHeld = false;

    public boolean fireHeld = false;

    public boolean leftHeld = false;

    public boolean fireHeld2 = false;

    public boolean rightHeld = false;

    public boolean downHeld2 = false;

    public int combo2 = 0;

    public boolean animating = false;

    public boolean barrageActive = false;

    public int difficulty;

    public int distance = 0;

    public int bossHp;

    public boolean bossActive = false;

    public boolean dying = false;

    public boolean hasWeapon = false;

    public int blinkTimer = 0;

    public int cameraY = 0;

    public int cursor = 1;

    public boolean gameOver;

    public boolean dialogOpen = false;

    public boolean confirmDialog = false;

    public int bounceCount = 0;

    public boolean boostActive = false;

    public boolean alarmOn = false;

    public boolean bannerVisible = false;

    public int actorIndex;

    public int[] enemyXs;

    public int[] enemyYs;

    /**
     * Shared loop index for drawBullets2, drawEffects and drawScore. None of them may call another
     * while iterating.
     */
    public int bulletY;

    public int bossPhase = 0;

    /**
     * Also reused as the loop index in drawItemSlots.
     */
    public int fadeTimer;

    public int lives = 0;

    public int bossTimer = 0;

    public boolean attacking = false;

    public boolean closeRange = false;

    public boolean fastMode = false;

    /** 玩家类 */
    public Actor player = null;

    public Actor[] enemies = null;

    public Actor[] bullets = null;

    public Actor[] bullets2 = null;

    public Actor[] effects = null;

    public boolean endingPhase = false;

    public boolean invulnerable = false;

    public int mapX;

    public int colCount;

    public boolean bossDefeated = false;

    public boolean flagSpin = false;

    public int bossIndex;

    public boolean cheatEnabled = false;

    public boolean inMenu = false;

    public int alarmFrame;

    public boolean finalLevel = false;

    public Actor[] blocks = null;

    public boolean blocksMoved = false;

    public boolean pendingFlag = false;

    public byte[] recordBuffer = new byte[4];

    protected final Font smallFont = CanvasPlus.getFont(0, 0, 8);

    protected final Font boldFont = CanvasPlus.getFont(0, 1, 16);

    protected Image[] images = new Image[215];

    public boolean showContinuePrompt = false;

    public boolean flagA;

    public boolean flagB;

    public boolean flagC;

    byte[] levelData = null;

    int bossBarBlink = 0;

    int bossBarWidth;

    int healthBlink = 0;

    // 载入关卡时的进度条长度
    int loadProgress = 0;

    /**
     * Only entries 0..39 are drawn, and bullets2 holds 41. Explosion and kind 8 animations advance
     * here, once per paint, so their speed follows the repaint rate.
     */
    private void drawBullets2(Graphics graphics) {
        bulletY = 0;
        while (bulletY < 40) {
            if (bullets2[bulletY].active) {
                switch (bullets2[bulletY].kind) {
                    case 0:
                        graphics.drawImage(images[75], bullets2[bulletY].x - 8, bullets2[bulletY].y - 8, 0);
                        break;
                    case 2:
                        graphics.drawImage(images[76], bullets2[bulletY].x - 4, bullets2[bulletY].y - 4, 0);
                        break;
                    case 4:
                    case 10:
                        if (!bullets2[bulletY].destroyed) {
                            drawFrame(graphics, 83, 8, bullets2[bulletY].frame);
                            break;
                        }
                        // 被击中后播放爆炸动画
                        bullets2[bulletY].animStep++;
                        // The step ranges share their edges, so at steps 4 and 8 two frames are
                        // drawn on top of each other. The entry is deactivated once the step
                        // reaches 12.
                        if (0 <= bullets2[bulletY].animStep && bullets2[bulletY].animStep <= 4) {
                            graphics.drawImage(images[38], bullets2[bulletY].x - 8, bullets2[bulletY].y - 8, 0);
                        }
                        if (4 <= bullets2[bulletY].animStep && bullets2[bulletY].animStep <= 8) {
                            graphics.drawImage(images[39], bullets2[bulletY].x - 8, bullets2[bulletY].y - 8, 0);
                        }
                        if (8 <= bullets2[bulletY].animStep && bullets2[bulletY].animStep <= 12) {
                            graphics.drawImage(images[40], bullets2[bulletY].x - 8, bullets2[bulletY].y - 8, 0);
                        }
                        if (bullets2[bulletY].animStep >= 12) {
                            bullets2[bulletY].active = false;
                        }
                        break;
                    case 6:
                        // State 0 always shows images[77]. State 1 shows it only on even ticks and
                        // draws nothing on odd ticks, which makes it blink. States 2..7 pick their
                        // own images, and any other state draws nothing.
                        if (bullets2[bulletY].state != 0 && (bullets2[bulletY].state != 1 || bullets2[bulletY].tick % 2 != 0)) {
                            if (bullets2[bulletY].state == 2) {
                                graphics.drawImage(images[78], bullets2[bulletY].x - 16, bullets2[bulletY].y - 16, 0);
                                break;
                            }
                            if (bullets2[bulletY].state != 3 && bullets2[bulletY].state != 6) {
                                if (bullets2[bulletY].state == 4) {
                                    graphics.drawImage(images[81], bullets2[bulletY].x - 16, bullets2[bulletY].y - 16, 0);
                                    break;
                                }
                                if (bullets2[bulletY].state == 5) {
                                    graphics.drawImage(images[82], bullets2[bulletY].x - 16, bullets2[bulletY].y - 16, 0);
                                    break;
                                }
                                if (bullets2[bulletY].state == 7) {
                                    graphics.drawImage(images[80], bullets2[bulletY].x - 16, bullets2[bulletY].y - 16, 0);
                                }
                                break;
                            }
                            graphics.drawImage(images[79], bullets2[bulletY].x - 16, bullets2[bulletY].y - 16, 0);
                            break;
                        }
                        graphics.drawImage(images[77], bullets2[bulletY].x - 16, bullets2[bulletY].y - 16, 0);
                        break;
                    case 8:
                        // Lives for 16 draws (ticks 0..15). The image cycles every 3 ticks, for
                        // example tick 7 gives 7/3%3 = 2, which is images[136].
                        if (bullets2[bulletY].tick > 15) {
                            bullets2[bulletY].active = false;
                            break;
                        }
                        graphics.drawImage(images[134 + bullets2[bulletY].tick / 3 % 3], bullets2[bulletY].x - 16, bullets2[bulletY].y - 16, 0);
                        bullets2[bulletY].tick++;
                        break;
                    case 9:
                        drawFrame(graphics, 140, 8, bullets2[bulletY].frame - 1);
                        break;
                    default:
                        break;
                }
            }
            bulletY++;
        }
    }

    private void drawEffects(Graphics graphics) {
        bulletY = 0;
        while (bulletY < 5) {
            if (effects[bulletY].active) {
                // variant starts at 1, so variant 1 is images[45]. The sprite is offset by
                // halfSize-2 from its centre.
                graphics.drawImage(images[45 + effects[bulletY].variant - 1], effects[bulletY].x - effects[bulletY].halfSize + 2, effects[bulletY].y - effects[bulletY].halfSize + 2, 0);
            }
            bulletY++;
        }
    }

    // 从右往左逐位绘制分数
    private void drawScore(Graphics graphics) {
        // Clamped to seven digits, the most the HUD has room for.
        if (player.score > 9999999) {
            player.score = 9999999;
        }
        int value = player.score;
        bulletY = 0;
        // Digits run right to left from x=152, 8 px apart. Digit d uses source x (d-1)*8, and 0
        // uses source x 72. For example 305 draws 5 (src 32) at 152, 0 (src 72) at 144 and 3 (src
        // 16) at 136. The loop stops when the value runs out, so no leading zeros are drawn, and a
        // score of 0 draws a single zero.
        while (bulletY < 7) {
            if (value == 0) {
                if (bulletY == 0) {
                    drawRegion(graphics, 152 - 8 * bulletY, 3, images[60], 72, 0, 8, 10);
                }
                return;
            }
            if (value % 10 != 0) {
                drawRegion(graphics, 152 - 8 * bulletY, 3, images[60], value % 10 * 8 - 8, 0, 8, 10);
            } else {
                drawRegion(graphics, 152 - 8 * bulletY, 3, images[60], 72, 0, 8, 10);
            }
            value /= 10;
            bulletY++;
        }
    }

    /**
     * Drawn over the slot with index lives, spaced like drawItemSlots.
     */
    private void drawSlotMarker(Graphics graphics) {
        if (combo2 != 0) {
            graphics.drawImage(images[59], 176 - 17 * (lives + 1), 185, 0);
        }
    }

    private void drawItemSlots(Graphics graphics) {
        fadeTimer = 0;
        while (fadeTimer < 5) {
            // 0 marks an empty slot. Value v uses images[44+v], so the starting items 3, 4 and 5
            // use images 47, 48 and 49. Slot i sits at x = 176-17*(i+1).
            if (scores[fadeTimer] != 0) {
                graphics.drawImage(images[47 + scores[fadeTimer] - 3], 176 - 17 * (fadeTimer + 1), 185, 0);
            }
            fadeTimer++;
        }
    }

    private void drawHudLabels(Graphics graphics) {
        if (!bossActive) {
            a(graphics, "\u706b\u7130", 18, 186, 0, 16734843, 17, smallFont);
        }
        a(graphics, "\u4f53\u529b", 18, 3, 0, 8674047, 17, smallFont);
        if ((bossDefeated || flagSpin) && !fastMode) {
            a(graphics, "", 14, 16, 0, 16549720, 17, smallFont);
            drawBossBar(graphics);
        }
    }

    // 首领血条，长度按关卡换算
    private void drawBossBar(Graphics graphics) {
        // Converts boss hp into a bar width out of 120 px. For example, level 1 not yet defeated
        // with hp 140 gives 140*2/7 = 40. Level 3 adds the hp of the two actors after bossIndex
        // while they are alive, so bossIndex+2 must be a valid enemy index. The width is not
        // clamped here.
        switch (difficulty) {
            case 1:
                if (bossDefeated) {
                    bossBarWidth = enemies[bossIndex].hp / 3;
                    break;
                }
                bossBarWidth = enemies[bossIndex].hp * 2 / 7;
                break;
            case 2:
                if (bossDefeated) {
                    bossBarWidth = enemies[bossIndex].hp / 5;
                    break;
                }
                bossBarWidth = enemies[bossIndex].hp / 6;
                break;
            case 3:
                if (bossDefeated) {
                    bossBarWidth = enemies[bossIndex].hp * 12 / 37;
                    break;
                }
                bossBarWidth = (enemies[bossIndex].hp + (enemies[bossIndex + 1].alive ? enemies[bossIndex + 1].hp : 0) + (enemies[bossIndex + 2].alive ? enemies[bossIndex + 2].hp : 0)) * 6 / 50;
                break;
            default:
                bossBarWidth = 0;
                break;
        }
        // Scales the width to two thirds, for example 60 becomes 40.
        if (recordBuffer[2] != 0) {
            bossBarWidth *= 2;
            bossBarWidth /= 3;
        }
        // The counter cycles 0..7, so a bar of 20 px or less switches to the alternate image on 3
        // of every 8 frames.
        bossBarBlink = (bossBarBlink + 1) % 8;
        if (bossBarWidth <= 20 && bossBarBlink >= 5) {
            graphics.drawImage(images[58], 32, 16, 0);
            graphics.setColor(16739952);
            // Track from the bar's end to x=156. It stays non-negative only while the width is 120
            // or less.
            graphics.fillRect(36 + bossBarWidth, 19, 120 - bossBarWidth, 2);
        } else {
            graphics.drawImage(images[57], 34, 16, 0);
            graphics.setColor(5462384);
            graphics.fillRect(36 + bossBarWidth, 19, 120 - bossBarWidth, 2);
        }
        graphics.setColor(16773120);
        graphics.fillRect(36, 19, bossBarWidth, 2);
    }

    private void drawHealthBar(Graphics graphics) {
        // hp is kept in 0..19 at 3 px per point, so a full bar is 57 px wide.
        if (player.hp > 19) {
            player.hp = 19;
        }
        if (player.hp < 0) {
            player.hp = 0;
        }
        healthBlink = (healthBlink + 1) % 8;
        // At 4 hp or less the bar uses the alternate image on 3 of every 8 frames, but only while
        // the player is active.
        if (player.hp <= 4 && healthBlink >= 5 && player.active) {
            graphics.drawImage(images[52], 38, 4, 0);
            graphics.setColor(16736308);
            graphics.fillRect(40 + player.hp * 3, 7, 57 - player.hp * 3, 2);
        } else {
            graphics.drawImage(images[51], 38, 4, 0);
            graphics.setColor(8407092);
            graphics.fillRect(40 + player.hp * 3, 7, 57 - player.hp * 3, 2);
        }
        graphics.setColor(458496);
        graphics.fillRect(40, 7, player.hp * 3, 2);
    }

    private void drawFireGauge(Graphics graphics) {
        if (!alarmOn) {
            // 17 segments, 3 px each. The first bounceCount segments use source x 0 and the rest
            // use source x 30.
            for (int slot = 0; slot < 17; slot++) {
                if (slot < bounceCount) {
                    drawRegion(graphics, 36 + slot * 3, 193, images[54], 0, 0, 3, 8);
                } else {
                    drawRegion(graphics, 36 + slot * 3, 193, images[54], 30, 0, 3, 8);
                }
            }
        } else {
            // While the alarm is on, all segments flash, 4 frames with images[55] and 4 with
            // images[54].
            alarmFrame = (alarmFrame + 1) % 8;
            if (alarmFrame < 4) {
                for (int slot = 0; slot < 17; slot++) {
                    drawRegion(graphics, 36 + slot * 3, 193, images[55], 0, 0, 3, 8);
                }
            } else {
                for (int slot = 0; slot < 17; slot++) {
                    drawRegion(graphics, 36 + slot * 3, 193, images[54], 0, 0, 3, 8);
                }
            }
        }
    }

    // 屏幕中央绘制带描边的文字
    private void drawBanner(Graphics graphics, String text, int textColor, int outlineColor) {
        graphics.setFont(boldFont);
        // Draws the outline by offsetting the text by 1 px in four directions before drawing the
        // text itself on top. Anchor 17 is TOP|HCENTER, so 88 is the horizontal centre of the
        // screen.
        graphics.setColor(outlineColor);
        graphics.drawString(text, 87, 104, 17);
        graphics.drawString(text, 89, 104, 17);
        graphics.drawString(text, 88, 105, 17);
        graphics.drawString(text, 88, 103, 17);
        graphics.setColor(textColor);
        graphics.drawString(text, 88, 104, 17);
    }

    private void drawStartBanner(Graphics graphics) {
        drawBanner(graphics, "\u5f00\u59cb", 16579836, 254);
    }

    private void drawFailBanner(Graphics graphics) {
        drawBanner(graphics, "\u95ef\u5173\u5931\u8d25", 16719872, 7942929);
        drawFailOptions(graphics);
    }

    private void drawClearBanner(Graphics graphics) {
        drawBanner(graphics, "\u95ef\u5173\u6210\u529f", 16579836, 254);
    }

    // 只绘制图片中 (srcX, srcY) 起的一块区域
    private static void drawRegion(Graphics graphics, int x, int y, Image image, int srcX, int srcY, int width, int height) {
        // The clip limits drawing to width x height, and shifting the image by (srcX, srcY) places
        // that region at (x, y). The clip is then reset to the full screen, which discards any
        // clip the caller had set.
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 0);
        graphics.setClip(0, 0, 176, 208);
    }

    private void initActors() {
        player = new Actor();
        // Each pool has one more entry than the loops in nextLevel and the draw methods walk, so
        // the last entry is never reset or drawn by them.
        bullets = new Actor[26];
        enemies = new Actor[25];
        bullets2 = new Actor[41];
        effects = new Actor[6];
        blocks = new Actor[31];
        scores = new int[5];
        enemyXs = new int[26];
        enemyYs = new int[41];
        player.halfSize = 2;
        player.halfSizeY = 2;
        player.speed = 2;
        player.destroyed = false;
        actorIndex = 0;
        while (actorIndex < 26) {
            bullets[actorIndex] = new Actor();
            actorIndex++;
        }
        actorIndex = 0;
        while (actorIndex < 25) {
            enemies[actorIndex] = new Actor();
            actorIndex++;
        }
        actorIndex = 0;
        while (actorIndex < 41) {
            bullets2[actorIndex] = new Actor();
            actorIndex++;
        }
        actorIndex = 0;
        while (actorIndex < 6) {
            effects[actorIndex] = new Actor();
            actorIndex++;
        }
        actorIndex = 0;
        while (actorIndex < 31) {
            blocks[actorIndex] = new Actor();
            actorIndex++;
        }
        actorIndex = 0;
        while (actorIndex < 5) {
            scores[actorIndex] = 0;
            actorIndex++;
        }
        difficulty = 0;
    }

    private void resetPlayer() {
        player.active = true;
        player.kind = 6;
        player.hp = 19;
        player.destroyed = false;
        player.score = 0;
        // The player starts with items 3, 4 and 5 in the first three slots, and the other two
        // slots are empty.
        scores[0] = 3;
        scores[1] = 4;
        scores[2] = 5;
        actorIndex = 3;
        while (actorIndex < 5) {
            scores[actorIndex] = 0;
            actorIndex++;
        }
        difficulty = 0;
        lives = 0;
        combo2 = 3;
        finalLevel = false;
    }

    private void loadLevel() {
        // Skips reloading the movement table when mode2 already records the current level.
        // difficulty must be 1..3 because it indexes the tables at difficulty-1.
        if (mode2 == 1 && difficulty == 1 || mode2 == 16 && difficulty == 2 || mode2 == 256 && difficulty == 3) {
            return;
        }
        // Dropping the old table first lets it be collected before the new one is allocated.
        frameData = (byte[][])null;
        frameData = new byte[(int)animStepsA[difficulty - 1]][(int)accelTable[difficulty - 1]];
        try {
        	// Loads a file such as /Move4.dat for level 1. Any exception is swallowed, which
        	// leaves frameData allocated but unfilled.
        	loadTileSet("/Move" + (difficulty + 3) + ".dat", frameData, animStepsA[difficulty - 1], spriteOffsets[difficulty - 1]);
        }
        catch (Exception _ex) {
        }
        if (difficulty == 1) {
            mode2 = 1;
        } else if (difficulty == 2) {
            mode2 = 16;
        } else if (difficulty == 3) {
            mode2 = 0;
        }
        levelData = loadMapTile();
        System.gc();
        sleep(10);
    }

    private void nextLevel() {
        hitCount = 0;

        difficulty = difficulty + 1;
        System.gc();
        // The current state is saved here and restored at the end. In between, a non-zero state is
        // replaced by the loading screen 1001, so the progress repaints happen only when the state
        // was not 0.
        int mode1 = cooldown;

        // 1001 为载入画面状态
        if (cooldown != 0) 
        	cooldown = 1001;
        loadProgress = 0;
        if (cooldown == 1001) {
             // serviceRepaints blocks until the paint has finished, so the progress bar shows
             // during this synchronous load. Progress goes 0, 10, 20 and then 120.
             repaint();
            serviceRepaints();
        }
        if (difficulty == 1) {
            // flagA, flagB and flagC record which level's image set is loaded. The other two are
            // cleared so that returning to those levels loads their sets again.
            flagB = false;
            flagC = false;
            if (!flagA) {
            	loadStageImages( 1);
                flagA = true;
            }
        } 
        else if (difficulty == 2) {
            flagA = false;
            flagC = false;
            if (!flagB) {
            	loadStageImages(2);
                flagB = true;
            }
        } 
        else if (difficulty == 3) {
            flagB = false;
            flagA = false;
            if (!flagC) {
                loadStageImages(3);
                flagC = true;
            }
        }
        loadLevel();
        if (cooldown== 1001) {
            loadProgress = loadProgress + 10;
            repaint();
            serviceRepaints();
        }
        for (int slot = 0; slot < 6; slot++) {
            // Renders layers difficulty, difficulty+3, up to difficulty+15. For example, level 1
            // renders layers 1, 4, 7, 10, 13 and 16.
            renderLayer(difficulty + 3 * slot);
        }
        if (cooldown== 1001) {
            loadProgress = loadProgress + 10;
            repaint();
            serviceRepaints();
        }
        distance = 0;
        // The player restarts at the horizontal centre near the bottom of the screen.
        player.x = 88;
        player.y = 172;
        bossPhase = 0;

        bossTimer = 0;
        actorIndex = 0;
        while (actorIndex < 25) {
            bullets[actorIndex].active = false;
            actorIndex++;
        }
        actorIndex = 0;
        while (actorIndex < 24) {
            enemies[actorIndex].active = false;
            actorIndex++;
        }
        actorIndex = 0;
        while (actorIndex < 40) {
            bullets2[actorIndex].active = false;
            actorIndex++;
        }
        actorIndex = 0;
        while (actorIndex < 5) {
            effects[actorIndex].active = false;
            actorIndex++;
        }
        actorIndex = 0;
        while (actorIndex < 30) {
            blocks[actorIndex].active = false;
            actorIndex++;
        }
        animating = false;

        cheatEnabled = false;
        barrageActive = false;

        bossDefeated = false;
        flagSpin = false;

        boostActive = false;

        bannerVisible = false;

        attacking = false;
        closeRange = false;

        fastMode = false;

        endingPhase = false;
        invulnerable = false;

        alarmOn = false;

        alarmFrame = 0;
        checkpointRequested = false;

        bounceCount = 0;
        bossActive = false;
        dying = false;
        hasWeapon = false;

        blinkTimer = 0;
        cameraY = 0;

        gameOver = false;
        dialogOpen = false;

        mapX = 0;
        colCount = 0;
        combo = -100;
        bossHp = 0;
        cameraX = 0;
        player.blocksMoved = false;
        if (cooldown == 1001) {
            loadProgress = 120;
            repaint();
            serviceRepaints();
        }
        cooldown = mode1;
    }

    // 按宽度拆行：'&' 强制换行，'~' 为可断行位置且不显示
    private static String[] wrapText(Font font, String text, int maxWidth) {
        // '&' forces a line break. '~' marks a break point and is removed from the output, but
        // only the first '~' on each line is removed.
        int length = text.length();
        int k;
        int tmp = font.stringWidth(text);
        // First guess at the line count is 3 lines per maxWidth of total width, with a minimum of
        // 10. For example, 500 px at maxWidth 160 gives 9, which is raised to 10. The array
        // doubles when it fills.
        k = tmp/maxWidth * 3;
        if(k < 10)
        	k = 10;
        String[] lines = new String[k];
        boolean _continuation_ = false;
        int lineCount = 0;
        int lineStart = 0;
        int pos = 0;
        int wordEnd = 0;
        int ampIndex = text.indexOf('&');
        
        if (-1 == ampIndex) {
            ampIndex = length;
        }
        do {
            int tildeIndex = text.indexOf("~", pos + 1);
            pos = text.indexOf(' ', pos + 1);
            if (-1 == pos) {
                pos = length;
            }
            if (tildeIndex != -1 && tildeIndex < pos) {
                pos = tildeIndex;
            }
            if (-1 != pos) {
                int indexOf2 = text.indexOf("~", pos + 1);
                wordEnd = text.indexOf(' ', pos + 1);
                if (-1 == wordEnd) {
                    wordEnd = length;
                }
                if (indexOf2 != -1 && indexOf2 < wordEnd) {
                    wordEnd = indexOf2;
                }
                if (ampIndex != length) {
                    int indexOf3 = text.indexOf('&', pos + 1);
                    if (indexOf3 < wordEnd) {
                        wordEnd = indexOf3;
                    }
                }
            }
            if (ampIndex <= pos) {
                _continuation_ = true;
                pos = ampIndex;
                ampIndex = text.indexOf('&', ampIndex + 1);
                if (-1 == ampIndex) {
                    ampIndex = length;
                }
            }
            if (_continuation_ || maxWidth < font.substringWidth(text, lineStart, wordEnd - lineStart)) {
                _continuation_ = false;
                // A word wider than the line is cut mid-word, backing off until the part fits
                // within maxWidth-10.
                if (maxWidth < font.substringWidth(text, lineStart, pos - lineStart)) {
                    do {
                        pos--;
                    } while ((maxWidth - 10) < font.substringWidth(text, lineStart, pos - lineStart));
                    lines[lineCount] = text.substring(lineStart, pos);
                    pos--;
                } else {
                    lines[lineCount] = text.substring(lineStart, pos);
                    int indexOf2;
                    if ((indexOf2 = lines[lineCount].indexOf('~')) != -1) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(lines[lineCount].substring(0, indexOf2));
                        sb.append(lines[lineCount].substring(indexOf2 + 1));
                        lines[lineCount] = sb.toString();
                    }
                }
                lineCount++;
                if (lineCount >= k) {
                    String[] temp = new String[k];
                    System.arraycopy(lines, 0, temp, 0, k);
                    k *= 2;
                    lines = new String[k];
                    System.arraycopy(temp, 0, lines, 0, temp.length);
                }
                pos++;
                lineStart = pos;
            }
        } while (pos < length);
        // Returns an array exactly as long as the number of lines produced.
        String[] trimmed = new String[lineCount];
        System.arraycopy(lines, 0, trimmed, 0, lineCount);
        return trimmed;
    }

    protected final void keyPressee(int keyCode) {
        // While the continue prompt is shown, any key only dismisses it.
        if (showContinuePrompt) {
            showContinuePrompt = false;
            return;
        }
        switch (cooldown) {
            case 1:
                repaint();
                break;
            case 2:
            	// Open dialogs take the key first, in the order blocksMoved, pendingFlag,
            	// dialogOpen, then the confirm options.
            	if(pendingFlag || confirmDialog || blocksMoved || dialogOpen) {
		                    if (blocksMoved) {
		                        handleToggleKey( keyCode);
		                    } else {
		                        if (pendingFlag) {
		                            handleSecondToggleKey( keyCode);
		                        } else {
		                            if (dialogOpen) {
		                                handleSubCursorKey( keyCode);
		                            } else {
		                                handleOptionKey( keyCode);
		                            }
		                        }
		                    }
		                } 
		                else if ((keyCode == -7 || keyCode == -5 || keyCode == 53) && !inMenu) {
	                        startSelect();
	                        inMenu = true;
	                        cursor = 1;
		                    System.out.println(cursor);
	                        
	                    }
		                else if(inMenu)
	                    {
	                        handleCursorKey(keyCode);
	                    }
		                else {
	                        if (keyCode == -6) {
	                            inMenu = true;
	                        }	
	                    }
		                break;
		            case 3:
		                if (gameOver) {
		                    if (pendingFlag || confirmDialog || blocksMoved || dialogOpen) {
		                        if (blocksMoved) {
		                            handleToggleKey( keyCode);
		                        } else {
		                            if (pendingFlag) {
		                                handleSecondToggleKey( keyCode);
		                            } else {
		                                if (dialogOpen) {
		                                    handleSubCursorKey( keyCode);
		                                } else {
		                                    handleOptionKey( keyCode);
		                                }
		                            }
		                        }
		                    } else if (fastMode) {
		                        handleCursorKey(keyCode);
		                    } else {
		                        handleMenuKey(keyCode);
		                    }
		                } 
		                else {
		                	// Each press of '#' spends one bonusCount to raise player.kind, up to
		                	// 8.
		                	if(keyCode == Canvas.KEY_POUND) {
		                		if(bonusCount > 0)
		                			if(player.kind < 8) {
		                				player.kind++;
		                				bonusCount--;
		                			}
		                	}
		                    
		                    // audio must be set before '*' is pressed. The game pauses and shows
		                    // the purchase screen.
		                    if(keyCode == Canvas.KEY_STAR)
		                    {
		                    	audio.purchaseType = 1;
		                    	audio.screenState = 1;
		                    	paused = true;
		                    	Midlet.display.setCurrent(audio);
		                    }
		                    // Keeps the last key pressed. The cases below only set held flags, and
		                    // none of them is cleared here.
		                    combo = keyCode;
		                    switch (keyCode) {
		                        case 49:
		                            cycleHeld = true;
		                            break;
		                        case -6:
		                            gameOver = true;
		                            if (fastMode) {
		                                cursor = 1;
		                            } else {
		                                cursor = 0;
		                            }
		                            break;
		                        case -5:
		                        case 53:
		                            fireHeld2 = true;
		                            break;
		                        case -4:
		                        case 54:
		                            rightHeld = true;
		                            break;
		                        case -3:
		                        case 52:
		                            leftHeld = true;
		                            break;
		                        case -2:
		                        case 56:
		                            downHeld2 = true;
		                            break;
		                        case -1:
		                        case 50:
		                            downHeld = true;
		                            break;
		                        case 51:
		                            fireHeld = true;
		                    }
		                }
		                
		                break;
		            case 4:
		                if (gameOver) {
		                    if (pendingFlag || confirmDialog || blocksMoved || dialogOpen) {
		                        if (blocksMoved) {
		                            handleToggleKey( keyCode);
		                        } else {
		                            if (pendingFlag) {
		                                handleSecondToggleKey( keyCode);
		                            } else {
		                                if (dialogOpen) {
		                                    handleSubCursorKey( keyCode);
		                                } else {
		                                    handleOptionKey( keyCode);
		                                }
		                            }
		                        }
		                    } else {
		                        handleMenuKey( keyCode);
		                    }
		                } else {
		                    // Key -6 pauses this state only while bossTimer is non-zero.
		                    if (keyCode == -6 && bossTimer != 0) {
		                        gameOver = true;
		                        cursor = 0;
		                    }
		                    combo = keyCode;
		                }
		                break;
		            case 6:
		                handleScrollKey( keyCode);
		                break;
		            case 7:
		            case 8:
		                // Keys -7 and -5 return to the state stored in flashTimer.
		                if (keyCode == -7 || keyCode == -5) {
		                    cooldown = flashTimer;
		                }
		                break;
		            case 2000:
		                cooldown = 0;
		                break;
	        }
    	}
}
