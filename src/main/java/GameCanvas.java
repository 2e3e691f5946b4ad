import com.alcatelonetouchx.CanvasPlus;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends CanvasPlus implements Runnable, PlayerListener {

    private static Player musicPlayer = null;
    private int currentMusic = -1;
    public static int counter = 0;

    public boolean paused = false;
    public boolean running = false;

    PurchaseCanvas audio = null;

    public static int bonusCount = 0;
    public static int lastScreenState = 0;

    public int hitCount = 0;

    protected static byte[][] frameData = null;

    /**
     * Evaluates to {139,145,186}.
     */
    public static final short[] animStepsA = new short[]{139,145,145-14+40+15};
    public static final short[] accelTable = new short[]{143,86,218};
    /**
     * The first entry is 2367.
     */
    static final short[] spriteOffsets = new short[]{147*16+15,3135,2934};

    protected byte mode2 = 0;
    /**
     * The 187 columns match the 187 shorts loadTable writes into the third row.
     */
    public final short[][] tileMap = new short[3][187];
    /**
     * The last entry is 1195.
     */
    public final int[] levelEndFrames = new int[]{960,1160,1230-35};
    /**
     * The first entry is 700.
     */
    public final int[] levelMidFrames = new int[]{470+230,1040,1002};
    public final int[] frameWidths = new int[]{52,55,86};
    /**
     * Evaluates to {1820,2240,2350}.
     */
    public final int[] boundsW = new int[]{1320+500,2240,1900+450};
    /**
     * Evaluates to {1617,2100,2130}.
     */
    public final int[] bases = new int[]{1437+180,2100,2110+20};
    /**
     * Evaluates to {119,133,175}.
     */
    public final int[] frameTable = new int[]{119,127+6,105+17+53};
    public String titleText = null;
    public String bottomText = null;
    public boolean flashing = false;
    public boolean failed = false;
    public boolean gameOver2 = false;
    public boolean checkpointRequested = false;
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
    public boolean invincible = false;
    public int coins;
    public int spawnTimer = 0;

    public boolean animating = false;

    public int barrageTimer = 0;

    public boolean barrageActive = false;

    public int difficulty;

    public int distance = 0;
    public int bossHp;
    public boolean bossActive = false;
    public boolean dying = false;
    public boolean hasWeapon = false;

    public int blinkTimer = 0;

    public int cameraY = 0;
    public int cursor = 0*1+0*1+1;
    public int cursorY = 0*1+0*1+1;

    public int cursorIndex = 0;

    public boolean gameOver;

    public boolean dialogOpen = false;
    public boolean confirmDialog = false;

    public int bounceCount = 0;

    public boolean boostActive = false;
    public boolean alarmOn = false;

    public boolean bannerVisible = false;
    public int bannerTimer;

    public int bannerCount;

    public int actorIndex;

    public int[] enemyXs;

    public int[] enemyYs;

    public int bulletX;

    public int bulletY;

    public int currentIndex;

    public int bossPhase = 0;

    public int scrollX;

    public int scrollY;

    public int bulletIndex;
    public int fadeTarget;
    public int fadeTimer;
    public int shakeAmount;

    public int lives = 0;

    public int bossTimer = 0;

    public int mapMinX;

    public int mapMinY;

    public int loopIndex;

    public int phaseType = 0;

    public boolean editMode = false;

    public boolean attacking = false;

    public boolean closeRange = false;

    public boolean fastMode = false;

    public Actor player = null;

    public Actor[] enemies = null;

    public Actor[] bullets = null;
    public Actor[] bullets2 = null;

    public Actor[] effects = null;

    public int blinkPhase = 0;

    public int brickCount;

    public boolean endingPhase = false;

    public int fireCooldown = 0;

    public boolean invulnerable = false;

    public int spawnCount;

    public int loopIndex2;

    public int dirX;

    public int dirY;

    public int nextX;

    public int nextY;

    public int randomValue;

    public int mapX;

    public int colCount;

    public int damageValue;

    public int killValue;

    public int minCol;

    public int bonusValue;
    public boolean bossDefeated = false;
    public boolean flagSpin = false;

    public int bossIndex;

    public int cameraX2;

    public int cameraY2;

    public boolean cheatEnabled = false;

    public boolean inMenu = false;

    public int hitDamage;

    public int sparkY;

    public int alarmFrame;

    public boolean finalLevel = false;

    public int slotDepth;

    public boolean scrolled;

    public Actor[] blocks = null;

    public int blockCount;

    public boolean blocksMoved = false;

    public int rightCount;

    public boolean pendingFlag = false;

    /**
     * Index 1 gates music when it equals 1, and index 2 selects the normal (0) or raised hp
     * scaling in placeEnemy.
     */
    public byte[] recordBuffer = new byte[4];

    public int helpPage;
    public short bonusA;
    public short bonusB;
    public short bonusC;
    public short bonusD;
    public short bonusE;

    public int[][] knockbackTable = new int[][]{
            {88,-10},{88,-10},{88,-10},{88,-10},{88,-10}
    };
    public final short[] jumpTable = new short[]{-27,12,35,-35,19,27,-12,-4,4,-19};

    public int jumpHeight;

    public int lastTrack = 0;

    InputStream resourceStream = null;
    private Image[] bufferImages = new Image[6];
    private Graphics[] bufferGraphics = new Graphics[6];
    protected final Font smallFont = CanvasPlus.getFont(0, 0, 8);
    protected final Font mediumFont = CanvasPlus.getFont(0, 0, 0);
    protected final Font largeFont = CanvasPlus.getFont(0, 0, 16);
    protected final Font largeBoldFont = CanvasPlus.getFont(0, 1, 16);
    /**
     * Places one line of medium text so it ends one pixel above y=208.
     */
    int softKeyY = 208 - mediumFont.getHeight() - 1;
    private boolean paintPending = false;
    private boolean loadPending = false;
    private boolean keyLocked = false;
    protected Image[] images = new Image[215];
    private Midlet midlet = null;
    private Thread gameThread;
    public boolean active = true;
    public boolean showContinuePrompt = false;
    private Image logoImage = null;
    private Image splashImage = null;
    public boolean pendingPause;
    public boolean pendingResume;
    public boolean pendingExit;
    int loadStep;
    protected RecordStore recordStore;
    protected int savedStage;
    protected int savedScore;
    protected int savedLives;
    protected int savedPower;
    protected int savedBombs;
    protected int savedWeapon;
    protected int savedPosX;
    protected int savedPosY;
    protected int savedHp;
    protected int savedTime;
    public int[] highScores = new int[5];
    protected static final String[] mainMenuItems;
    protected static final String[] pauseMenuItems;
    protected static final String[] difficultyItems;
    protected static final String[] stageItems;
    protected static final String[] soundOnItems;
    protected static final String[] soundOffItems;
    public boolean loadingDone = false;
    private int frameCounter;
    private byte keyState = 0;
    byte[] saveData = null;
    private int tickCount = 0;
    int textScroll = 0;
    int textLines;
    int textOffsetX = 0;
    int textOffsetY = 0;
    private int idleTimer = 0;

    static {
        byte[][] pattern = {{1, 0, 0, 0, 1, 0, 0, 2, 1, 2, 2, 2, 0, 2, 2, 1, 2, 2, 8},
                {0, 1, 1, 2, 0, 2, 2, 0, 2, 2, 1, 2, 2, 1, 0, 0, 1, 0, 8},
                {0, 2, 0, 2, 2, 0, 2, 0, 0, 2, 2, 0, 0, 0, 0, 1, 1, 8}};
        mainMenuItems = new String[]{"\u7ee7\u7eed", "\u6267\u884c", "\u8bfb\u53d6", "\u8bf4\u660e", "\u9ad8\u5206\u699c",
                "\u9009\u9879", "\u5173\u4e8e", "\u9000\u51fa"};
        pauseMenuItems = new String[]{"\u7ee7\u7eed", "\u91cd\u65b0\u5f00\u59cb", "\u8bfb\u53d6", "\u8bf4\u660e",
                "\u9ad8\u5206\u699c", "\u9009\u9879", "\u5173\u4e8e", "\u9000\u51fa"};
        difficultyItems = new String[]{"\u7b80\u6613\u6a21\u5f0f", "\u56f0\u96be\u6a21\u5f0f"};
        stageItems = new String[]{"\u83dc\u5355", "\u7b2c\u56db\u5173", "\u7b2c\u4e94\u5173", "\u7b2c\u516d\u5173"};
        soundOnItems = new String[]{"\u9009\u9879", "\u58f0\u97f3 \u5f00"};
        soundOffItems = new String[]{"\u9009\u9879", "\u58f0\u97f3 \u5173"};
    }

    /**
     * Both stores are opened with create=true, so on first run they exist but are empty and
     * nothing is read. counter becomes 1 only if the first int is exactly 1, and bonusCount is
     * replaced only by a nonzero value. Any read error is printed and the defaults stay.
     */
    public GameCanvas(Midlet midlet) {
        setFullScreenMode(true);
        audio = new PurchaseCanvas(this);
        try {
            RecordStore store = RecordStore.openRecordStore("LZY2-QX", true);
            if (store.getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                if (in.readInt() == 1) {
                    counter = 1;
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            RecordStore store = RecordStore.openRecordStore("LZY2-SJ", true);
            if (store.getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                int value = in.readInt();
                if (value != 0) {
                    bonusCount = value;
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("property:" + counter);
        try {
            // If the image is absent, splashImage stays null.
            splashImage = Image.createImage("/sp.png");
        } catch (Exception e) {
        }
        this.midlet = midlet;
        // Six 176x48 off-screen buffers, each paired with its own Graphics.
        for (int i = 0; i < 6; i++) {
            bufferImages[i] = Image.createImage(176, 48);
            bufferGraphics[i] = bufferImages[i].getGraphics();
        }
        initialize();
    }

    /**
     * Music plays only when recordBuffer[1] is 1 and the canvas is active, and asking for the
     * current track does not restart it. currentMusic is set only after createPlayer succeeds, so
     * a failed load is tried again on the next call.
     */
    private void playTrack(int track) {
        if (recordBuffer[1]==1&&active) {
            try {
                if (currentMusic != track) {
                    stopTrack();
                    InputStream stream=getClass().getResourceAsStream("/" + track + ".mid");
                    musicPlayer = Manager.createPlayer(stream, "audio/midi");
                    currentMusic = track;
                    // Tracks 0..2 get a loop count of 255 and all others play once.
                    if (currentMusic < 0*1+0*1+3) {
                        musicPlayer.setLoopCount(0*1+0*1+256-1);
                    } else {
                        musicPlayer.setLoopCount(0*1+0*1+2-1);
                    }
                    musicPlayer.start();
                    System.out.println("Playing " + track + ".mid");
                }
            } catch (Exception e) {
            }
        }
    }

    private void stopTrack() {
        try {
            // The condition means a track is loaded (currentMusic > -1), a player exists and sound
            // is on.
            if (currentMusic > 0*1-1&& musicPlayer != null&&recordBuffer[1]==1) {
                lastTrack=currentMusic;

                // currentMusic is reset before stop() and close(), so if either throws, the next
                // playTrack still builds a fresh player.
                currentMusic = 0*1+0*1-1;
                musicPlayer.stop();

                musicPlayer.close();
                System.out.println("stopped sound::" + lastTrack + ".mid");
                musicPlayer = null;
            }
        } catch (Exception e) {
        }
    }

    public final void playerUpdate(Player source, String event, Object data) {
    }

    private byte[] loadMapTile() {
        // The index is difficulty-1, so difficulty must be 1..3. Difficulty 2 reads into a
        // 1430-byte buffer from /MapTile2.dat.
        byte[] data = new byte[new short[]{1001, 1430, 1430}[difficulty - 1]];
        resourceStream = getClass().getResourceAsStream("/MapTile" + difficulty + ".dat");
        try {
            resourceStream.read(data);
            resourceStream.close();
            resourceStream = null;
        } catch (Exception ex) {
        }
        return data;
    }

    private void loadTileSet(String resourcePath, byte[][] target, short maxRows, short bufferSize) {
        int srcIndex = 0;

        resourceStream = getClass().getResourceAsStream(resourcePath);
        byte[] rawData = new byte[bufferSize];
        try {
            resourceStream.read(rawData);
            resourceStream.close();
            resourceStream = null;
        } catch (Exception ex) {
        }

        int totalLength = rawData.length;

        // rows are separated by the byte -101
        for(int row = 0*1+0*1; row < maxRows && srcIndex < totalLength; ++row) {
            int currentCol;
            for(currentCol = 0*1+0*1; srcIndex < totalLength; ++currentCol) {
                // The separator byte is consumed and not stored, so the next row begins at the
                // byte after it. Columns past a row's last stored byte keep their previous
                // contents.
                if (rawData[srcIndex] == -101) {
                    ++srcIndex;
                    break;
                }
                target[row][currentCol] = rawData[srcIndex++];
            }
        }
    }

    private static short readShort(byte[] data,int offset) {
        // Masking with 0xFF stops sign extension before the shift. Bytes 0x01,0xFF give 511, and
        // 0xFF,0xFF give -1 after the cast to short.
        return (short) (((data[0+offset]&0x00FF)<<8)|(data[1+offset]&0x00FF));
    }

    private void loadTable(String resourcePath, short[][] outputTableMap) {
        byte[] tmp = new byte[2];
        int count = 0;
        try {
            resourceStream = getClass().getResourceAsStream(resourcePath);
            int index1 = 0;
            int index2 = 0;
            // 473 big-endian shorts: 140 for the first table, 146 for the second, the rest for the third
            for (int i = 0; i < 473; ++i) {
                resourceStream.read(tmp);
                short value = readShort(tmp, 0);
                if (i < 140) {
                    outputTableMap[0][i] = value;
                } else if (i >= 140 && i < 286) {
                    outputTableMap[1][index1++] = value;
                } else {
                    outputTableMap[2][index2++] = value;
                }
            }
            resourceStream.close();
            resourceStream = null;
        } catch (Exception ex) {
        }
    }

    /**
     * Scans the 24 enemy slots and fills only the first inactive one, so at most one enemy spawns
     * per call and none when all slots are active. An unlisted type still overwrites the slot's
     * type but sets nothing else.
     */
    private void spawnEnemies() {
        actorIndex = 0;
        while (actorIndex < 24) {
            if (!enemies[actorIndex].active) {
                enemies[actorIndex].type = frameData[bossPhase][3];
                switch (enemies[actorIndex].type) {
                    case 29:
                        placeEnemy(16, 8, 4, 13, 4, 4000);
                        return;
                    case 30:
                        placeEnemy(8, 10, 2, 9, 0, 4370);
                        return;
                    case 31:
                        placeEnemy(9, 11, 2, 12, 0, 4700);
                        return;
                    case 32:
                    case 52:
                    case 53:
                        placeEnemy(13, 13, 3, 7, 6, 4930);
                        return;
                    case 33:
                    case 54:
                        placeEnemy(9, 11, 4, 7, 6, 4240);
                        return;
                    case 34:
                        placeEnemy(20, 18, 2, 360, 0, 40000);
                        enemies[actorIndex].boss = true;
                        bossIndex = actorIndex;
                        bossDefeated = true;
                        return;
                    case 35:
                        placeEnemy(39, 15, 5, 420, 7, 85000);
                        enemies[actorIndex].boss = true;
                        bossIndex = actorIndex;
                        jumpHeight = 0;
                        flagSpin = true;
                        enemies[actorIndex].frame = 0;
                        return;
                    case 36:
                        placeEnemy(12, 14, 0, 12, 0, 5000);
                        return;
                    case 37:
                    case 59:
                        placeEnemy(10, 21, 0, 20, 0, 5350);
                        enemies[actorIndex].state = 0;
                        enemies[actorIndex].frame = 0;
                        return;
                    case 38:
                        placeEnemy(11, 16, 3, 15, 0, 5700);
                        enemies[actorIndex].frame = 0;
                        return;
                    case 39:
                        placeEnemy(12, 17, 2, 15, 0, 5930);
                        return;
                    case 40:
                        placeEnemy(5, 12, 10, 5, 7, 5240);
                        enemies[actorIndex].frame = 0;
                        enemies[actorIndex].state = 0;
                        return;
                    case 41:
                        placeEnemy(35, 27, 2, 600, 0, 57000);
                        enemies[actorIndex].boss = true;
                        bossIndex = actorIndex;
                        bossDefeated = true;
                        // In fast mode type 41 leaves the switch for the shared block below, which
                        // places the same slot a second time with the larger values, so only those
                        // values remain.
                        if (!fastMode) {
                            return;
                        }
                        break;
                    case 42:
                        break;
                    case 43:
                        placeEnemy(23, 17, 1, 15, 5, 6000);
                        return;
                    case 44:
                        placeEnemy(17, 17, 2, 15, 5, 6350);
                        enemies[actorIndex].frame = 0;
                        enemies[actorIndex].state = 0;
                        return;
                    case 45:
                        placeEnemy(6, 6, 2, 13, 0, 6700);
                        enemies[actorIndex].frame = 0;
                        return;
                    case 46:
                        placeEnemy(10, 10, 4, 10, 6, 6390);
                        enemies[actorIndex].frame = 0;
                        return;
                    case 47:
                        placeEnemy(11, 11, 2, 10, 3, 6240);
                        sparkY = actorIndex;
                        enemies[actorIndex].linked = true;
                        return;
                    case 48:
                        placeEnemy(11, 11, 2, 10, 3, 6240);
                        enemies[actorIndex].partner = sparkY;
                        // Type 48 pairs with whichever slot the most recent type 47 stored in
                        // sparkY. The two must spawn in that order, or the link points at an older
                        // slot.
                        enemies[sparkY].partner = actorIndex;
                        enemies[actorIndex].linked = true;
                        return;
                    case 49:
                        placeEnemy(20, 20, 10, 370, 11, 67000);
                        enemies[actorIndex].boss = true;
                        bossIndex = actorIndex;
                        bossDefeated = true;
                        enemies[actorIndex].phase = 0;
                        enemies[actorIndex].partner = 0;
                        enemies[actorIndex].state = 0;
                        // In fast mode type 49 falls into type 50, so the same slot is placed
                        // again with type 50's size, hp and score. The phase, partner and state
                        // set just above survive because type 50 does not reset them, and
                        // bossDefeated stays true.
                        if (!fastMode) {
                            return;
                        }
                        // in fast mode this falls through to the next boss
                    case 50:
                        placeEnemy(18, 23, 2, 400, 12, 150000);
                        enemies[actorIndex].boss = true;
                        enemies[actorIndex].frame = 0;
                        bossIndex = actorIndex;
                        flagSpin = true;
                        return;
                    case 55:
                        placeEnemy(17, 11, 2, 300, 12, 50000);
                        enemies[actorIndex].boss = true;
                        enemies[actorIndex].frame = 0;
                        return;
                    case 57:
                        // Size 0x0 and score 0. These types are in group 1, so level scaling
                        // applies, for example 20000 hp at player level 6 or more.
                        placeEnemy(0, 0, 2, 10000, 0, 0);
                        enemies[actorIndex].state = 0;
                        enemies[actorIndex].boss = true;
                        return;
                    case 58:
                        placeEnemy(0, 0, 2, 10000, 0, 0);
                        enemies[actorIndex].state = 0;
                        enemies[actorIndex].boss = true;
                        return;
                    default:
                        return;
                }
                // reached by type 42, and by type 41 in fast mode
                placeEnemy(39, 24, 4, 720, 10, 100000);
                enemies[actorIndex].boss = true;
                bossIndex = actorIndex;
                enemies[actorIndex].frame = 0;
                flagSpin = true;
                enemies[actorIndex].linked = false;
                enemies[actorIndex].moving = false;
                return;
            }
            actorIndex++;
        }
    }

    /**
     * Groups 2 and 3 keep their base hp regardless of player.level in placeEnemy, and all unlisted
     * types fall into group 0.
     */
    private static int getEnemyGroup(int enemyId) {
        switch(enemyId) {
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 36:
            case 37:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 52:
            case 53:
            case 54:
            case 57:
            case 58:
            case 59:
                return 1;
            case 34:
            case 35:
            case 49:
            case 50:
            // 19+36 is type 55.
            case 19+36:
                return 3;
            case 38:
            case 39:
            case 40:
                return 0;
            case 41:
            case 42:
                return 2;
            default:
                return 0;
        }
    }

    private static boolean isStationary(int enemyType) {
        switch(enemyType) {
            case 29:
            case 32:
            case 33:
            case 35:
            case 40:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 52:
            case 53:
            case 54:
            case 19+36:
            case 56:
            case 57:
            case 58:
                return true;
            case 30:
            case 31:
            case 34:
            case 36:
            case 37:
            case 38:
            case 39:
            case 41:
            case 59:
                return false;
            default:
                return false;
        }
    }

    /**
     * x is shifted by 88 from the spawn data. hp depends on recordBuffer[2] and player.level;
     * groups above 1 skip the level scaling. For lifespan 15: normal mode at level 4 gives 22,
     * hard mode at level 4 gives 33, and hard mode at level 6 or more gives 45.
     */
    private void placeEnemy(int width, int height, int approachMode, int lifespan, int shootMode, int scoreValue) {
        // these spawn points on the first stage are shifted down by 200
        if (difficulty == 1 && (bossPhase == 59 || bossPhase == 60 || bossPhase == 61 || bossPhase == 64
                || bossPhase == 65 || bossPhase == 66 || bossPhase == 118)) {
            enemies[actorIndex].setPosition(frameData[bossPhase][0]+88, frameData[bossPhase][1]+200);
        } else {
            enemies[actorIndex].setPosition(frameData[bossPhase][0]+88, frameData[bossPhase][1]);
        }
        enemies[actorIndex].direction = frameData[bossPhase][4];
        enemies[actorIndex].level = bossPhase;
        enemies[actorIndex].width = width;
        enemies[actorIndex].height = height;
        enemies[actorIndex].moveMode = approachMode;
        enemies[actorIndex].shotType = shootMode;
        // Integer division, so 4930 becomes 49 and a score value of 0 stays 0.
        enemies[actorIndex].score = scoreValue/100;
        if (recordBuffer[2] == 0) {
            if (getEnemyGroup(enemies[actorIndex].type) > 1) {
                enemies[actorIndex].hp = lifespan;
                return;
            }
            if (player.level < 3) {
                enemies[actorIndex].hp = lifespan;
                return;
            }
            if (player.level < 6) {
                enemies[actorIndex].hp = lifespan * 3 / 2;
                return;
            }
            enemies[actorIndex].hp = lifespan * 2;
            return;
        }
        if (getEnemyGroup(enemies[actorIndex].type) > 1) {
            enemies[actorIndex].hp = lifespan * 3 / 2;
            return;
        }
        if (player.level < 3) {
            enemies[actorIndex].hp = lifespan * 3 / 2;
            return;
        }
        if (player.level < 6) {
            enemies[actorIndex].hp = lifespan * 9 / 4;
            return;
        }
        enemies[actorIndex].hp = lifespan * 3;
    }

    /**
     * Moves 3 units along one axis per call, vertical before horizontal. It stops once both
     * offsets are within 2, and a 3-unit gap lands exactly on the target.
     */
    private void stepPlayer(int targetX,int targetY) {
        if (player.posY >= targetY + 3) {
            player.posY -= 3;
        } else if (player.posY <= targetY - 3) {
            player.posY += 3;
        } else if (player.posX >= targetX + 3) {
            player.posX -= 3;
        } else {
            if (player.posX <= targetX - 3) {
                player.posX += 3;
            }
        }
    }

    /**
     * The player must be within width+40 horizontally and strictly between 15 above and 110 below
     * the enemy's y.
     */
    private boolean isNearTarget() {
        if(absDiff(enemies[currentIndex].posX, player.posX)<=player.width+40
                &&enemies[currentIndex].posY-15 <player.posY
                &&enemies[currentIndex].posY+110>player.posY) {
            return true;
        }
        return false;
    }

    /**
     * Returns false while the hurt timer is above 13. When invulnerable, it also returns false on
     * 2 of every 8 non-negative fireCooldown values (remainder 0 or 1).
     */
    private boolean canAct() {
        if(player.hurt&&player.hurtTimer>14-1) {
            return false;
        }
        if(!invulnerable) {
            return true;
        }
        if(fireCooldown%8<(0*1+0*1+2)) {
            return false;
        }
        return true;
    }

    private static int absDiff(int a,int b) {
        if(a>=b) {
            return a-b;
        }
        return b-a;
    }

    /**
     * A true running flag is consumed here once and returns without touching active. Otherwise the
     * state saved by pauseGame is restored: 2 reopens the menu with cursor 1, while 3 and 4 enter
     * gameOver with cursor 1 in fast mode and 0 otherwise.
     */
    protected final void showNotify() {
        if(running){
            running=false;
            return;
        }
        if (!active){
            cooldown=lastScreenState;
            switch(cooldown) {
                // The expression evaluates to 2.
                case (0*1+0*1+2)-(0*1+0*1+2)+(0*1+0*1+2):
                    if (!inMenu) {
                        inMenu=true;
                        cursor=0*1+0*1+1;
                    }
                    break;
                // Together with the next case this matches states 3 and 4.
                case 1+2:
                case 2+2:
                    if (!gameOver) {
                        gameOver = true;
                        if (fastMode) {
                            cursor=0*1+0*1+1;
                        } else {
                            cursor=0*1+0*1;
                        }
                    }
                    break;
            }
        }
        active = true;
    }

    /**
     * A paused state of 0 raises the continue prompt. Any exception from pauseGame is dropped so
     * hiding never fails.
     */
    protected final void hideNotify() {

        if (cooldown==0*1+0*1){
            showContinuePrompt = true;
        }
        try {
            pauseGame();
        } catch (Exception ex) {
        }
    }

    protected final void resume() {
        if(!active){
            cooldown=99;
            switch(cooldown){
                case (0*1+0*1+2)-(0*1+0*1+2)+(0*1+0*1+2):
                    if (!inMenu) {
                        inMenu=true;
                        cursor=0*1+0*1+1;
                    }
                    break;
                case 1+2:
                case 2+2:
                    if (!gameOver) {
                        gameOver = true;
                        if (fastMode) {
                            cursor=0*1+0*1+1;
                        } else {
                            cursor=0*1+0*1;
                        }
                    }
                    break;
            }
        }
        // The game thread is created only while gameThread is null, so repeated resumes do not
        // start a second loop.
        if (gameThread==null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
        active = true;
    }

    /**
     * The body runs only while active, so a second call cannot overwrite lastScreenState with 99.
     * Held inputs are cleared so no key stays latched when play resumes.
     */
    protected final void pauseGame() throws Exception {
        if (active){
            lastScreenState=cooldown;
            cooldown=99;
            active = false;
            downHeld =false;
            leftHeld=false;
            fireHeld2=false;
            checkpointRequested =true;
            bounceCount=0*1+0*1;
            rightHeld=false;
            downHeld2=false;
            stopTrack();
        }
    }

}
