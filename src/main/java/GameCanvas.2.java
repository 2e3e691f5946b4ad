import com.alcatelonetouchx.CanvasPlus;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends CanvasPlus implements Runnable,
        PlayerListener {

    public static int counter = 0;
    // game states
    public boolean paused = false;
    public boolean running = false;
    PurchaseCanvas audio = null;
    public static int bonusCount = 0;
    public int hitCount = 0;
    /**
     * Each row of tileMap holds one level's spawn times, read from /TIME_SHOW.dat and compared
     * with bossTimer.
     */
    public static final short accelTable[] = {143, 86, 218};
    static final short levelLengths[] = {2367, 3135, 2934};
    protected byte mode2 = 0;
    //playing screen 三个关卡的敌人出现的时间
    public final short tileMap[][] = new short[3][187];
    public final int levelEndFrames[] = new int[]{
        960, 1160, 1195
    };
    public final int levelMidFrames[] = new int[]{
        700, 1040, 1002
    };
    public final int frameWidths[] = new int[]{
        52, 55, 86
    };
    public final int boundsW[] = new int[]{
        1820, 2240, 2350
    };
    public final int bases[] = new int[]{
        1617, 2100, 2130
    };
    public final int frameTable[] = new int[]{
        119, 133, 175
    };
    public String titleText = null, bottomText = null;
    public boolean flashing = false;
    public boolean failed = false;
    public boolean gameOver2 = false;
    public boolean checkpointRequested = false;
    /**
     * run() sets this to 0 before the first pass of its loop.
     */
    public int cooldown = -2000;
    public String menuItems[] = null;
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
    public boolean invincible = false;
    public int coins;
    public int stateTimer = 0;
    public boolean animating = false;
    public int barrageTimer = 0;
    public boolean barrageActive = false;
    public int difficulty; //the level right now.
    public int distance = 0;
    public int bossHp;
    public boolean bossActive = false;
    public boolean dying = false;
    public boolean hasWeapon = false;
    public int blinkTimer = 0;
    public int cameraY = 0;
    public int cursor = 1;
    public int cursorY = 1;
    public boolean gameOver;
    public boolean dialogOpen = false;
    public int bounceCount = 0;
    public boolean boostActive = false;
    public boolean alarmOn = false;
    public boolean bannerVisible = false;
    public int bannerTimer, actorIndex;
    public int bossPhase = 0;//the index of every level tileMap 
    public int shakeAmount;

    public int lives = 0;
    public int bossTimer = 0;
    public int mapMinX, mapMinY;
    public int phaseType = 0;
    public boolean editMode = false;


    public boolean closeRange = false;
    public Actor player = null;
    public int blinkPhase = 0;
    public boolean endingPhase = false;
    public int mapX;
    public int colCount;
    public int damageValue, killValue, minCol, bonusValue;

    public boolean bossDefeated = false;
    public boolean flagSpin = false;
    public int cameraX2, cameraY2;
    public boolean cheatEnabled = false;
    public boolean inMenu = false;
    public int alarmFrame;
    public boolean finalLevel = false;
    public boolean scrolled;
    public byte recordBuffer[] = new byte[4];
    public int helpPage;
    InputStream resourceStream = null;
    /*
     * graphics
     */
    private Image cachedImage = null;
    private Image background = null;
    protected final Font normalFont = CanvasPlus.getFont(0, 0, 0);
    private boolean hasContinue = false;
    private boolean errorShown = false;
    /**
     * Slots 86 to 155 and 171 to 206 belong to the current stage and are reloaded per stage. The
     * title loader fills the other slots it uses.
     */
    protected Image[] images = new Image[215];
    public boolean debugFlag = false;
    int loadProgress = 0;
    private int fadeLevel = 0;

    // frees the stage images and reads those of the given stage from its packed resource
    private void loadStageImages(int stage) {
        // The previous stage's slots (86 to 155 and 171 to 206) are dropped before the new stage's
        // images are decoded, so both sets are never held at once.
        for (int index = 86; index < 156; index++) {
            images[index] = null;
        }
        for (int index = 171; index < 207; index++) {
            images[index] = null;
        }
        System.gc();
        try {
            if (stage == 1) {
                resourceStream = getClass().getResourceAsStream("/part4.png");
                images[86] = readImage(resourceStream, 2868);
                images[87] = readImage(resourceStream, 468);
                images[88] = readImage(resourceStream, 347);
                images[89] = readImage(resourceStream, 376);
                images[90] = readImage(resourceStream, 397);
                images[91] = readImage(resourceStream, 420);
                images[92] = readImage(resourceStream, 472);
                images[93] = readImage(resourceStream, 741);
                images[95] = readImage(resourceStream, 824);
                // loadProgress grows by 80 for stage 1, 70 for stage 2 and 80 for stage 3.
                loadProgress += 20;
                images[97] = readImage(resourceStream, 502);
                images[98] = readImage(resourceStream, 382);
                images[99] = readImage(resourceStream, 259);
                images[100] = readImage(resourceStream, 286);
                images[101] = readImage(resourceStream, 210);
                images[102] = readImage(resourceStream, 214);
                images[103] = readImage(resourceStream, 264);
                images[104] = readImage(resourceStream, 262);
                loadProgress += 20;
                images[171] = readImage(resourceStream, 230);
                images[172] = readImage(resourceStream, 235);
                images[173] = readImage(resourceStream, 233);
                images[174] = readImage(resourceStream, 231);
                images[175] = readImage(resourceStream, 224);
                images[176] = readImage(resourceStream, 233);
                images[177] = readImage(resourceStream, 249);
                images[178] = readImage(resourceStream, 264);
                loadProgress += 20;
                images[179] = readImage(resourceStream, 256);
                images[180] = readImage(resourceStream, 262);
                images[190] = readImage(resourceStream, 245);
                images[191] = readImage(resourceStream, 262);
                loadProgress += 20;
            } else if (stage == 2) {
                resourceStream = getClass().getResourceAsStream("/part5.png");
                images[105] = readImage(resourceStream, 4567);
                images[106] = readImage(resourceStream, 640);
                images[107] = readImage(resourceStream, 552);
                images[110] = readImage(resourceStream, 545);
                images[112] = readImage(resourceStream, 435);
                images[116] = readImage(resourceStream, 248);
                loadProgress += 30;
                // Slot 109 shares the decoded image of slot 110 rather than holding a copy.
                images[109] = images[110];
                repaint();
                images[117] = readImage(resourceStream, 1296);
                images[118] = readImage(resourceStream, 1191);
                images[119] = readImage(resourceStream, 950);
                images[120] = readImage(resourceStream, 850);
                loadProgress += 40;
                repaint();
            } else if (stage == 3) {
                resourceStream = getClass().getResourceAsStream("/part6.png");
                images[121] = readImage(resourceStream, 1491);
                images[123] = readImage(resourceStream, 684);
                images[124] = readImage(resourceStream, 626);
                images[126] = readImage(resourceStream, 657);
                images[127] = readImage(resourceStream, 279);
                images[128] = readImage(resourceStream, 407);
                loadProgress += 20;
                images[129] = readImage(resourceStream, 349);
                images[131] = readImage(resourceStream, 859);
                images[133] = readImage(resourceStream, 400);
                images[147] = readImage(resourceStream, 3014);
                images[134] = readImage(resourceStream, 265);
                images[135] = readImage(resourceStream, 232);
                images[136] = readImage(resourceStream, 133);
                images[138] = readImage(resourceStream, 412);
                images[139] = readImage(resourceStream, 414);
                loadProgress += 20;
                images[143] = readImage(resourceStream, 169);
                images[144] = readImage(resourceStream, 165);
                images[145] = readImage(resourceStream, 136);
                images[146] = readImage(resourceStream, 119);
                images[140] = readImage(resourceStream, 188);
                images[141] = readImage(resourceStream, 225);
                images[142] = readImage(resourceStream, 217);
                images[148] = readImage(resourceStream, 328);
                images[149] = readImage(resourceStream, 226);
                images[150] = readImage(resourceStream, 120);
                images[151] = readImage(resourceStream, 155);
                images[152] = readImage(resourceStream, 151);
                loadProgress += 20;
                images[153] = readImage(resourceStream, 121);
                images[193] = readImage(resourceStream, 657);
                images[194] = readImage(resourceStream, 352);
                images[196] = readImage(resourceStream, 195);
                images[197] = readImage(resourceStream, 192);
                images[198] = readImage(resourceStream, 200);
                images[199] = readImage(resourceStream, 224);
                images[200] = readImage(resourceStream, 228);
                images[201] = readImage(resourceStream, 218);
                images[202] = readImage(resourceStream, 232);
                images[203] = readImage(resourceStream, 233);
                images[204] = readImage(resourceStream, 199);
                images[205] = readImage(resourceStream, 229);
                images[206] = readImage(resourceStream, 229);
                loadProgress += 20;
            }
            resourceStream.close();
            resourceStream = null;
            System.gc();
        } catch (Exception e) {
            System.out.println("stage：：：" + stage + e);
        } finally {
            try {
                if (resourceStream != null) {
                    resourceStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    // reads the next length bytes of the stream as one PNG image
    private static Image readImage(InputStream stream, int length) {
        Image image = null;
        byte[] data = new byte[length];
        try {
            // Each call continues from where the previous read on the same stream stopped. The
            // reads for one packed resource must therefore keep its exact order and lengths, or
            // every later image is misaligned.
            stream.read(data);
            image = Image.createImage(data, 0, length);
        } catch (Exception e) {
            System.out.println("createPngerror:::::" + e);
        }
        System.gc();
        return image;
    }

    private void loadTitleImages() {
        try {
            // actorIndex serves as a progress value from 0 to 100 while the title resources load,
            // and each step repaints so it can be shown.
            actorIndex = 0;
            System.gc();
            sleep(50);
            readShortTable("/TIME_SHOW.dat", tileMap);
            actorIndex = 10;
            repaint();
            images[71] = Image.createImage("/title.png");
            images[74] = Image.createImage("/copyright.png");
            resourceStream = getClass().getResourceAsStream("/part00.png");
            actorIndex = 20;
            repaint();
            images[73] = readImage(resourceStream, 145);
            images[1] = readImage(resourceStream, 340);
            images[3] = readImage(resourceStream, 282);
            images[5] = readImage(resourceStream, 320);
            images[7] = readImage(resourceStream, 365);
            images[9] = readImage(resourceStream, 323);
            // These slots share one decoded image with the slot they are assigned from, so no
            // extra memory is spent on them.
            images[2] = images[1];
            images[4] = images[3];
            images[6] = images[7];
            images[8] = images[9];
            images[12] = readImage(resourceStream, 171);
            images[11] = readImage(resourceStream, 169);
            images[10] = readImage(resourceStream, 164);
            images[15] = readImage(resourceStream, 221);
            images[14] = readImage(resourceStream, 220);
            images[13] = readImage(resourceStream, 216);
            actorIndex = 30;
            repaint();
            images[18] = readImage(resourceStream, 326);
            images[17] = readImage(resourceStream, 327);
            images[16] = readImage(resourceStream, 312);
            images[20] = readImage(resourceStream, 246);
            images[21] = readImage(resourceStream, 305);
            images[22] = readImage(resourceStream, 344);
            images[23] = readImage(resourceStream, 444);
            images[24] = readImage(resourceStream, 366);
            images[25] = readImage(resourceStream, 448);
            images[26] = readImage(resourceStream, 368);
            images[27] = readImage(resourceStream, 421);
            images[28] = readImage(resourceStream, 488);
            images[29] = readImage(resourceStream, 436);
            images[30] = readImage(resourceStream, 469);
            images[31] = readImage(resourceStream, 400);
            images[32] = readImage(resourceStream, 340);
            images[34] = readImage(resourceStream, 347);
            images[35] = readImage(resourceStream, 371);
            images[37] = readImage(resourceStream, 341);
            images[39] = readImage(resourceStream, 226);
            images[41] = readImage(resourceStream, 297);
            images[43] = readImage(resourceStream, 387);
            images[45] = readImage(resourceStream, 231);
            images[46] = readImage(resourceStream, 235);
            images[47] = readImage(resourceStream, 274);
            images[48] = readImage(resourceStream, 272);
            images[19] = images[20];
            images[33] = images[32];
            images[36] = images[35];
            images[38] = images[39];
            images[40] = images[39];
            images[42] = images[41];
            images[44] = images[43];
            actorIndex = 45;
            repaint();
            images[156] = readImage(resourceStream, 203);
            images[157] = readImage(resourceStream, 201);
            images[158] = readImage(resourceStream, 253);
            images[159] = readImage(resourceStream, 253);
            images[160] = readImage(resourceStream, 362);
            images[161] = readImage(resourceStream, 363);
            images[207] = readImage(resourceStream, 465);
            images[208] = readImage(resourceStream, 408);
            images[209] = readImage(resourceStream, 469);
            images[210] = readImage(resourceStream, 505);
            images[211] = readImage(resourceStream, 451);
            images[212] = readImage(resourceStream, 489);
            actorIndex = 60;
            repaint();
            resourceStream.close();
            resourceStream = null;
            resourceStream = getClass().getResourceAsStream("/part01.png");
            images[49] = readImage(resourceStream, 274);
            images[51] = readImage(resourceStream, 188);
            images[52] = readImage(resourceStream, 188);
            images[54] = readImage(resourceStream, 211);
            images[55] = readImage(resourceStream, 195);
            images[57] = readImage(resourceStream, 189);
            images[58] = readImage(resourceStream, 189);
            images[59] = readImage(resourceStream, 127);
            images[60] = readImage(resourceStream, 300);
            images[61] = readImage(resourceStream, 188);
            images[63] = readImage(resourceStream, 221);
            images[64] = readImage(resourceStream, 193);
            images[66] = readImage(resourceStream, 207);
            images[68] = readImage(resourceStream, 165);
            actorIndex = 80;
            repaint();
            images[75] = readImage(resourceStream, 203);
            images[76] = readImage(resourceStream, 167);
            images[77] = readImage(resourceStream, 210);
            images[78] = readImage(resourceStream, 246);
            images[79] = readImage(resourceStream, 305);
            images[80] = readImage(resourceStream, 344);
            images[81] = readImage(resourceStream, 447);
            images[82] = readImage(resourceStream, 335);
            actorIndex = 90;
            repaint();
            images[83] = readImage(resourceStream, 222);
            images[84] = readImage(resourceStream, 231);
            images[85] = readImage(resourceStream, 221);
            images[162] = readImage(resourceStream, 216);
            images[163] = readImage(resourceStream, 228);
            images[164] = readImage(resourceStream, 232);
            images[165] = readImage(resourceStream, 230);
            images[166] = readImage(resourceStream, 233);
            images[167] = readImage(resourceStream, 228);
            images[168] = readImage(resourceStream, 215);
            images[169] = readImage(resourceStream, 232);
            images[170] = readImage(resourceStream, 231);
            actorIndex = 100;
            repaint();
            resourceStream.close();
            resourceStream = null;
            System.gc();
            sleep(10);
        } catch (Exception e) {
            System.out.println(e);
        } finally {
            try {
                if (resourceStream != null) {
                    resourceStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public final void run() {
        cooldown = 0;
        while (true) {
            // debugFlag stays set only while the result screen (state 4) is active.
            if (cooldown != 4) {
                debugFlag = false;
            }
            // cooldown selects the loop state. Only state 2 falls through to the main game step
            // below, and every other state loops with continue.
            switch (cooldown) {
                case 0:
                    repaint();

                    // Before the title resources are read, the cached image is released and a
                    // collection is requested.
                    cachedImage = null;
                    System.gc();
                    menuItems = wrapText(normalFont,
                            "[使用方法]#键升级武器,*键购买武器升级次数,可用次数右下角显示。        [1]移动：方向键或数字键2、4、6、8。  [2]为了使用必杀技而积蓄能量值时按数字键5或操作杆中间键即可。发射时放手即可。每关只能使用3次  [3]选择武器是数字键1，使用武器是数字键3。获得蓝色生命球可以增加体力。  [4]游戏中呼叫菜单为左软键。",
                            154);
                    loadTitleImages();

                    loadRecords(1);

                    blinkPhase = 1;
                    nextLevel();
                    cooldown = 2;
                    continue;
                case 1:
                    repaint();
                    repaint();
                    cooldown = 2;
                    continue;
                case 2:
                    // The title-screen images are released when play starts.
                    if (images[0] != null
                            || background != null) {
                        images[0] = null;
                        background = null;
                        System.gc();
                    }
                    if (gameOver2) {
                        resetLevel();
                        nextLevel();
                        repaint();
                        cursor = 1;
                        gameOver = false;
                        bossTimer = 2;

                        inMenu = false;
                        bossActive = false;
                        gameOver2 = false;

                    }

                    player.y = 300;
                    if (inMenu) {
                        stopTrack();
                    } else {
                        playTrack(0);

                    }
                    if (dialogOpen) {
                        sleep(80);
                        repaint();
                        continue;
                    }
                    break;
                case 3:
                    break;
                case 4:
                    // Unless counter is 1, the purchase canvas is shown instead of the result
                    // screen.
                    if (counter != 1) {
                        audio.purchaseType = 0;
                        audio.screenState = 1;
                        paused = true;
                        Midlet.display.setCurrent(audio);
                        continue;
                    }
                    errorShown = false;
                    if (gameOver) {
                        stopTrack();
                    } else {
                        playTrack(3);
                    }
                    //score
                    if (bossTimer == 0) {
                        // The level total is added only once per result screen: scrollLoop leaves
                        // bossTimer at -1, the main loop's increment makes it 0, and this state
                        // increments it again below. mapX must be non-zero here, or the division
                        // throws. Example: colCount 30, mapX 40, difficulty 2 and player.level 1
                        // give damageValue 75, killValue 15000 and minCol 800.
                        damageValue = colCount * 100 / mapX;
                        killValue = damageValue * 100 * difficulty;
                        minCol = (player.level + 1) * 200 * difficulty;
                        bonusValue = player.score;
                        player.score =
                                (bonusValue + killValue + minCol);
                        // The total is capped at 9999999.
                        if (player.score > 9999999) {
                            player.score = 9999999;
                        }
                        // Setting ticks above 2 makes the first pass advance helpPage at once.
                        // After that, helpPage advances every third pass, about every 300 ms at
                        // the 100 ms sleep.
                        ticks = 7;
                        // Record slots use the same numbering as the loadRecords calls in the
                        // flashing branch: difficulty + 2, or difficulty + 5 when recordBuffer[2]
                        // is non-zero. After the third level, difficulty goes to 4 and slot 1 is
                        // written instead.
                        if (difficulty != 3) {
                            if (recordBuffer[2] == 0) {
                                saveRecord(difficulty + 1 + 1);
                            } else {
                                saveRecord(difficulty + 4 + 1);
                            }
                        } else {
                            difficulty++;
                            finalLevel = true;
                            insertHighScore();
                            saveRecord(1);
                        }
                        debugFlag = true;
                    }
                    if (gameOver) {
                        repaint();
                        sleep(100);
                        continue;
                    }

                    // combo -7 leaves the result screen once helpPage has passed 10. After the
                    // final level the game restarts at state 2, and otherwise the next level
                    // starts at state 3.
                    if (combo == -7 && helpPage > 10) {
                        helpPage = 11;
                        if (finalLevel) {
                            combo = 100;
                            bossActive = false;
                            inMenu = false;
                            cooldown = 2;
                            resetLevel();
                            nextLevel();
                            cursor = 1;
                            gameOver = false;
                            bossTimer = 2;
                        } else {
                            nextLevel();
                            cooldown = 3;
                            bossTimer = -1;
                            playTrack(1);
                        }
                    } else if (combo == -7) {
                        helpPage = 11;
                        combo = 100;
                    }
                    if (ticks > 2) {
                        helpPage++;
                        ticks = 0;
                    }
                    ticks++;
                    bossTimer++;
                    repaint();
                    sleep(100);
                    continue;
                case 6:
                case 7:
                case 8:
                    repaint();
                    sleep(100);
                    continue;
                case 9:
                    sleep(150);
                    continue;
                case 2000:
                    // The fade rises by 5 per pass until it reaches 225 (45 passes), then control
                    // goes to state 0.
                    if (fadeLevel < 225) {
                        fadeLevel += 5;
                        repaint();
                        sleep(10);
                    } else if (fadeLevel >= 220) {
                        cooldown = 0;
                        continue;
                    }
                    repaint();
                    continue;
                default:
                    continue;
            }

            // ------------------------- main loop -------------------------

            if (gameOver) {
                stopTrack();
            }
            if (!gameOver) {

                // cursorY picks the level: difficulty becomes cursorY - 1, and records are loaded
                // from the matching slot.
                if (flashing) {
                    resetLevel();

                    if (recordBuffer[2] == 0) {
                        loadRecords(cursorY + 1);
                    } else {
                        loadRecords(cursorY + 4);
                    }
                    difficulty = cursorY - 1;
                    nextLevel();

                    player.y = 172;

                    flashing = false;
                    playTrack(1);
                }
                if (failed) {
                    resetLevel();

                    nextLevel();

                    gameOver = false;

                    player.y = 172;
                    bossActive = true;
                    phaseType = 0;
                    failed = false;
                    playTrack(1);
                }
                // A pending charge (alarmOn) becomes the banner only if the player is not dying.
                // The charge is dropped in either case.
                if (checkpointRequested) {
                    checkpointRequested = false;
                    if (alarmOn) {
                        if (!player.dying) {
                            bannerVisible = true;
                            bannerTimer = 0;
                            alarmFrame = 0;
                        }
                    }
                    alarmOn = false;
                }

                if (difficulty == 1 && bossTimer == 0
                        && cooldown != 2) {
                    if (!editMode) {
                        bossActive = true;
                        phaseType = 0;
                    }
                    bossTimer++;
                    editMode = false;
                }
                // Reaching these frame counts starts phase 1 for the current level.
                if ((difficulty == 1 && bossTimer == 1615)
                        || (difficulty == 2 && bossTimer == 2095)
                        || (difficulty == 3 && bossTimer == 2128)) {
                    bossActive = true;
                    phaseType = 1;
                    blinkTimer = 0;
                    bossTimer++;
                }

                if (!bossActive) {
                    // Every 48 scrolled frames a new layer is rendered. Example: difficulty 2 at
                    // distance 96 renders layer 2 + 15 + 6 = 23.
                    if (distance % 48 == 0 && distance != 0) {
                        cameraX = 0;
                        renderLayer(difficulty + 15 + distance / 48 * 3);
                    }

                    // At these frame counts the level ends. If the player is no longer alive the
                    // game is over, and otherwise the dying sequence starts.
                    if ((difficulty == 1 && bossTimer == 1510)
                            || (difficulty == 2 && bossTimer == 2000)
                            || (difficulty == 3 && bossTimer == 2007)) {
                        if (!player.alive) {
                            gameOver = true;
                            cursor = 1;
                        } else {
                            dying = true;
                            alarmOn = false;
                            alarmFrame = 0;
                            hasContinue = true;
                            playTrack(2);
                        }
                    }

                    if (dying) {
                        invincible = false;
                        bounceCount = 0;
                        stepPlayer(88, 172);
                    } else if (hasWeapon) {
                        invincible = true;
                        bounceCount = 0;
                        player.y -= 10;
                    } else {
                        handleInput();
                        useWeaponSlot();
                    }

                    updateHero();
                    updateDebris();

                    if (!endingPhase) {
                        // Spawn times are consumed in order through bossPhase. Equal consecutive
                        // entries spawn several times in one frame, and mapX counts every spawn.
                        while (tileMap[difficulty - 1][bossPhase] == bossTimer) {
                            mapX++;
                            spawnEnemies();
                            bossPhase++;
                        }
                    }

                    updateEnemies();
                    resolveCollisions();
                    if (bannerVisible) {
                        drawIndexedImageHelper();
                    }
                    // The animating effect lasts 51 frames, after which cheatEnabled runs for 25
                    // more frames from the player's position at that moment.
                    if (animating) {
                        resolveProximityHits();
                        stateTimer++;
                        if (stateTimer > 50) {
                            cameraX2 = player.x;
                            cameraY2 = player.y;
                            animating = false;
                            cheatEnabled = true;
                            stateTimer = 0;
                            comboCount = -4;
                        }
                    }
                    if (cheatEnabled) {
                        moveProjectiles();
                        stateTimer++;
                        if (stateTimer > 24) {
                            cheatEnabled = false;
                            stateTimer = 0;
                        }
                    }
                    if (barrageActive) {
                        resolveOverheadHitsHelper();
                    }
                    resolveProjectileHits();
                    scrolled = false;
                    scrollLoop();

                    resolveCloseHits();
                    releaseDeadEnemies();

                    checkItemCollision();
                    bossTimer++;
                    if (invincible) {
                        selectedItem++;
                    }
                    comboCount++;
                    mapMinX++;
                    mapMinY++;
                } else if (phaseType == 1) {

                    blinkTimer++;
                    if ((combo != -100) || (blinkTimer > 30)) {
                        if (blinkTimer > 3) {
                            blinkTimer = 0;
                        }
                    }
                    dying = false;
                    bossActive = false;
                } else if (phaseType == 0) {

                    cameraY++;
                    player.y = 172;
                    bossActive = false;
                } else if (phaseType == 2) {
                    cameraY++;
                    // Phase 2 ends once cameraY passes 288 or combo is -7, and play restarts at
                    // state 2.
                    if (cameraY > 288 || combo == -7) {
                        bossActive = false;
                        inMenu = false;
                        cooldown = 2;
                        resetLevel();
                        nextLevel();
                        cursor = 1;
                        gameOver = false;
                        bossTimer = 2;
                    }
                }
                repaint();
                sleep(80);
                continue;
            }
            repaint();
            sleep(100);
        }


    }
    //*************************************************************

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    private void setHelpText(String titleText, String bottomText) {
        this.bottomText = bottomText;
        this.titleText = titleText;
    }

    // advances the scrolling, looping back inside a level section where one is active
    private void scrollLoop() {
        if (bossDefeated) {
            if (bossTimer > levelEndFrames[difficulty - 1]) {
                bossTimer = levelMidFrames[difficulty - 1];
                // bossPhase is rewound together with bossTimer, so the spawn table read in run()
                // resumes at the entry matching the rewound time. For level 1, anything past 960
                // goes back to 700, with the spawn index at 52.
                bossPhase = frameWidths[difficulty - 1];
            }
        } else if (flagSpin) {
            // This is the same rewind for the flagSpin section. For level 1, anything past 1820
            // goes back to 1617, with the spawn index at 119.
            if (bossTimer > boundsW[difficulty - 1]) {
                bossTimer = bases[difficulty - 1];
                bossPhase = frameTable[difficulty - 1];
            }
        } else {
            if (!endingPhase) {
                distance++;
                cameraX++;
                scrolled = true;
                return;
            }
            // During the ending phase bossHp counts frames. After 150 frames hasWeapon lifts the
            // player 10 per frame, and after 175 frames the result screen (state 4) starts.
            bossHp++;
            if (bossHp > 150) {
                hasWeapon = true;
            }
            if (bossHp > 175) {
                hasWeapon = false;
                bossTimer = -1;
                helpPage = 0;
                cooldown = 4;
                if (difficulty == 3) {
                    finalLevel = true;
                }
            }
        }
    }

    private void handleInput() {
        if (player.alive && !player.dying) {
            invincible = false;
            // combo2 must be non-zero before the modulo. Switching only moves onto a non-empty
            // slot, and mapMinX forces at least 5 frames between switches.
            if (cycleHeld && combo2 != 0 && mapMinX > 4
                    && scores[(lives + 1) % combo2] != 0) {
                lives = (lives + 1) % combo2;
                mapMinX = 0;
            }
            if (fireHeld) {
                useSelectedItem();
            }
            if (downHeld) {
                invincible = true;
                // Movement is 6 per frame, and the bound is checked before the step.
                if (player.y > 28) {
                    player.y -= 6;
                }
            }
            if (downHeld2) {
                invincible = true;
                if (player.y < 172) {
                    player.y += 6;
                }
            }
            if (rightHeld) {
                invincible = true;
                if (player.x < 168) {
                    player.x += 6;
                }
            }
            if (leftHeld) {
                invincible = true;
                if (player.x > 8) {
                    player.x -= 6;
                }
            }
            // charging the special attack
            if (hitCount < 3 && fireHeld2) {
                if (bannerVisible || animating || cheatEnabled || barrageActive) {
                    bounceCount = 0;
                    return;
                }
                if (!boostActive) {
                    bounceCount = 0;
                    boostActive = true;
                    return;
                }
                if (bounceCount < 17) {
                    bounceCount++;
                    return;
                }
                alarmOn = true;
            }
        }
    }

    // uses the selected item slot and removes it from the list
    private void useSelectedItem() {
        // mapMinY forces at least 5 frames between uses.
        if (combo2 != 0 && mapMinY > 4) {
            if (scores[lives] == 3) {
                // A blocked use returns before the removal below, so the item is kept.
                if (bannerVisible || animating || cheatEnabled || barrageActive) {
                    return;
                }
                stateTimer = 0;
                animating = true;
            } else if (scores[lives] == 4) {
                if (bannerVisible || animating || cheatEnabled || barrageActive) {
                    return;
                }
                barrageTimer = 0;
                barrageActive = true;
            } else if (scores[lives] == 5) {
                if (closeRange) {
                    return;
                }
                closeRange = true;
                coins = 0;
            }
            // The used slot is removed by shifting later slots left. Example: combo2 3 and lives 0
            // copy slot 1 to 0 and slot 2 to 1, clear slot 2, and leave combo2 at 2.
            if (combo2 == lives + 1) {
                scores[lives] = 0;
                combo2--;
            } else {
                shakeAmount = lives;
                while (shakeAmount < combo2 - 1) {
                    scores[shakeAmount] = scores[shakeAmount + 1];
                    shakeAmount++;
                }
                scores[shakeAmount] = 0;
                combo2--;
            }
            // If the selection now points past the last item, it moves back one.
            if (lives == combo2 && lives != 0) {
                lives--;
            }
            mapMinY = 0;
        }
    }
}
