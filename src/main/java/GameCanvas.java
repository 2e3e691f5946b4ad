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
import javax.microedition.rms.RecordStoreException;
import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

    private static Player musicPlayer = null;
    private int currentMusic = -1;
    public static int counter = 0;
    // game states
    public boolean paused = false;
    public boolean running = false;

    PurchaseCanvas purchaseCanvas = null;

    public static int bonusCount = 0;
    public static int lastScreenState = 0;

    public int specialsUsed = 0;

    protected static byte[][] moveTable = null;

    /**
     * Evaluates to {139,145,186}.
     */
    public static final short[] moveTableRows = new short[]{139,145,145-14+40+15};
    public static final short moveTableCols[] = {143, 86, 218};
    /**
     * The first entry is 2367.
     */
    static final short[] moveFileSizes = new short[]{147*16+15,3135,2934};

    protected byte loadedMoveTable = 0;
    //playing screen 三个关卡的敌人出现的时间
    /**
     * Each row of spawnTimes holds one level's spawn times, read from /TIME_SHOW.dat and compared
     * with levelTimer.
     * The 187 columns match the 187 shorts loadSpawnTimes writes into the third row.
     */
    public final short[][] spawnTimes = new short[3][187];
    /**
     * The last entry is 1195.
     */
    public final int[] midBossLoopEnd = new int[]{960,1160,1230-35};
    /**
     * The first entry is 700.
     */
    public final int[] midBossLoopStart = new int[]{470+230,1040,1002};
    public final int midBossLoopRow[] = new int[]{
        52, 55, 86
    };
    /**
     * Evaluates to {1820,2240,2350}.
     */
    public final int[] finalBossLoopEnd = new int[]{1320+500,2240,1900+450};
    /**
     * Evaluates to {1617,2100,2130}.
     */
    public final int[] finalBossLoopStart = new int[]{1437+180,2100,2110+20};
    /**
     * Evaluates to {119,133,175}.
     */
    public final int[] finalBossLoopRow = new int[]{119,127+6,105+17+53};
    public String leftSoftKey = null;
    public String rightSoftKey = null;
    public boolean loadRequested = false;
    public boolean newGameRequested = false;
    public boolean titleRequested = false;
    public boolean chargeReleased = false;
    /**
     * Screen state. keyPressed switches on it, and nextLevel sets it to 1001 while loading, then
     * restores the saved value. run() sets it to 0 before the first pass of its loop.
     */
    public int screenState = -2000;
    public int returnState = 0;
    public String[] helpLines = null;
    public int playerFrame = 0;

    public int layerScroll;
    public int[] itemSlots;

    public int lastKey;

    public int ticks = 0;
    public int autoFireTimer = 0;

    public boolean cycleHeld = false;
    public boolean upHeld = false;
    public boolean useItemHeld = false;
    public boolean leftHeld = false;
    public boolean chargeHeld = false;
    public boolean rightHeld = false;
    public boolean downHeld = false;

    public int itemCount = 0;
    public boolean moving = false;
    public int shieldTimer;

    public boolean beamActive = false;

    public int barrageTimer = 0;

    public boolean barrageActive = false;

    public int currentLevel;
    //the level right now.
    public int distance = 0;
    public int endingTimer;
    public boolean transitionFrame = false;
    public boolean autoCentering = false;
    public boolean flyingOut = false;

    public int blinkTimer = 0;

    public int cameraY = 0;
    public int cursor = 1;
    public int stageCursor = 1;

    public int soundCursor = 0;

    public boolean pauseMenuOpen;

    public boolean stageListOpen = false;
    public boolean soundDialogOpen = false;

    public int chargeLevel = 0;

    public boolean chargeBegun = false;
    public boolean chargeFull = false;

    public boolean specialActive = false;
    public int specialTimer;

    public int specialStep;

    public int actorIndex;

    public int[] bulletSlots;
    // bullet pool indices; slot 0 is the bullet currently being set up
    public int[] enemyBulletSlots;

    public int enemyBulletIndex;
    /**
     * Shared loop index for drawEnemyBullets, drawPickups and drawScore. None of them may call another
     * while iterating.
     * drawIndex is shared. The draw loops use it as their counter, and drawEnemySmallBlast,
     * drawEnemyBlast, drawShotSprite, drawSwoopPose and spawnEnemyParticle read enemies[drawIndex]
     * or enemyBullets[drawIndex]. The caller must set it to the wanted slot first.
     */
    public int drawIndex;

    public int enemyIndex;

    //the index of every level spawnTimes
    public int spawnIndex = 0;

    public int shotIndex;

    public int hitIndex;

    public int pickupIndex;

    public int selectedSlot = 0;

    public int levelTimer = 0;

    public int switchCooldown;

    public int useCooldown;

    public int loopIndex;

    public int transitionKind = 0;

    public boolean editMode = false;

    public boolean powerUpEffect = false;

    public boolean shieldActive = false;

    public boolean levelFailed = false;

    /** 玩家类 */
    public Actor player = null;
    /**
     * The update loops assume enemies has 24 entries, bullets 25, enemyBullets 40 and pickups 5, all
     * filled before any of them run.
     */
    public Actor[] enemies = null;

    public Actor[] bullets = null;
    public Actor[] enemyBullets = null;

    public Actor[] pickups = null;

    public int blinkPhase = 0;

    public int specialBand;

    public boolean endingPhase = false;

    public int invulnerableTimer = 0;

    public boolean invulnerable = false;

    public int spawnCount;

    public int loopIndex2;

    public int dirX;

    public int dirY;

    public int nextX;



    public int enemiesSpawned;

    public int enemiesKilled;

    public int killPercent;

    public int killBonus;

    public int powerBonus;

    public int scoreBefore;
    public boolean midBossActive = false;
    public boolean finalBossActive = false;

    public int bossIndex;

    public int beamX;

    public int beamY;

    public boolean beamRising = false;

    public boolean inMenu = false;

    public int hitDamage;

    public int lastRailSlot;

    public int chargeBlink;

    public boolean finalLevel = false;

    public int spreadIndex;

    public boolean scrolled;

    public Actor[] particles = null;

    public int newGameModeChoice;

    public boolean newGameModeOpen = false;

    public int loadModeChoice;

    public boolean loadModeOpen = false;
    /**
    * Byte 0 counts the saves in slots 2 to 4 and byte 3 those in slots 5 and up. Byte 2 picks
    * which of these two sizes the load dialog. Byte 1 picks between the on and off labels.
     * Index 1 gates music when it equals 1, and index 2 selects the normal (0) or raised hp
     * scaling in placeEnemy.
     */
    public byte[] recordBuffer = new byte[4];

    public int resultStep;
    public short motionCode;
    public short frameDuration;
    public short frameAction;
    public short currentEnemyType;
    public short lastFrame;
    /**
     * Case 49 of drawEnemies reads each row as an (x, y) pair, and it picks rows modulo 5, so the
     * table must keep exactly five rows.
     */
    public int[][] trailPositions = { (new int[] {88, -10}), (new int[] {88, -10}), (new int[] {88, -10}), (new int[] {88, -10}), (new int[] {88, -10}) };
    // horizontal offsets cycled through by attack action 17
    public final short[] shotOffsetsX = {-27, 12, 35, -35, 19, 27, -12, -4, 4, -19};
    /**
     * Index into shotOffsetsX; action 17 keeps it in 0..9.
     */
    public int shotOffsetIndex;

    public int lastTrack = 0;

    InputStream resourceStream = null;
    /**
     * These are six strip buffers. renderLayer fills a 176 by 48 pixel area in each, and
     * drawLayers stacks them 48 pixels apart.
     */
    private Image[] bufferImages = new Image[6];
    private Graphics[] bufferGraphics = new Graphics[6];
    protected final Font smallFont = Font.getFont(0, 0, 8);
    protected final Font largeFont = Font.getFont(0, 0, 16);
    /**
     * The highest index read here is 212, from drawBarragePart with animFrame 2.
     * Sprites below read indices up to 197, so each slot they use must be loaded before
     * drawEnemies runs.
     * Slots 86 to 155 and 171 to 206 belong to the current stage and are reloaded per stage. The
     * title loader fills the other slots it uses.
     */
    protected Image[] images = new Image[215];
    private Midlet midlet = null;
    private Thread gameThread;
    public boolean active = true;
    public boolean showContinuePrompt = false;
    protected RecordStore recordStore;
    public int[] highScores = new int[5];
    protected static final String[] mainMenuItems;
    protected static final String[] pauseMenuItems;
    protected static final String[] difficultyItems;
    protected static final String[] stageItems;
    protected static final String[] soundOnItems;
    protected static final String[] soundOffItems;

    static {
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
        purchaseCanvas = new PurchaseCanvas(this);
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
            // If the image is absent, background stays null.
            background = Image.createImage("/sp.png");
        } catch (Exception e) {
        }
        this.midlet = midlet;
        // Six 176x48 off-screen buffers, each paired with its own Graphics.
        for (int i = 0; i < 6; i++) {
            bufferImages[i] = Image.createImage(176, 48);
            bufferGraphics[i] = bufferImages[i].getGraphics();
        }
        initActors();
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
        // The index is currentLevel-1, so currentLevel must be 1..3. currentLevel 2 reads into a
        // 1430-byte buffer from /MapTile2.dat.
        byte[] data = new byte[new short[]{1001, 1430, 1430}[currentLevel - 1]];
        resourceStream = getClass().getResourceAsStream("/MapTile" + currentLevel + ".dat");
        try {
            new DataInputStream(resourceStream).readFully(data);
            resourceStream.close();
            resourceStream = null;
        } catch (Exception ex) {
        }
        return data;
    }

    private void loadMoveTable(String resourcePath, byte[][] target, short maxRows, short bufferSize) {
        int srcIndex = 0;

        resourceStream = getClass().getResourceAsStream(resourcePath);
        byte[] rawData = new byte[bufferSize];
        try {
            new DataInputStream(resourceStream).readFully(rawData);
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

    private void loadSpawnTimes(String resourcePath, short[][] outputTableMap) {
        byte[] tmp = new byte[2];
        try {
            resourceStream = getClass().getResourceAsStream(resourcePath);
            int index1 = 0;
            int index2 = 0;
            // 473 big-endian shorts: 140 for the first table, 146 for the second, the rest for the third
            for (int i = 0; i < 473; ++i) {
                new DataInputStream(resourceStream).readFully(tmp);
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
     * kind but sets nothing else.
     */
    private void spawnEnemy() {
        actorIndex = 0;
        while (actorIndex < 24) {
            if (!enemies[actorIndex].active) {
                enemies[actorIndex].kind = moveTable[spawnIndex][3];
                switch (enemies[actorIndex].kind) {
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
                        midBossActive = true;
                        return;
                    case 35:
                        placeEnemy(39, 15, 5, 420, 7, 85000);
                        enemies[actorIndex].boss = true;
                        bossIndex = actorIndex;
                        shotOffsetIndex = 0;
                        finalBossActive = true;
                        enemies[actorIndex].phase = 0;
                        return;
                    case 36:
                        placeEnemy(12, 14, 0, 12, 0, 5000);
                        return;
                    case 37:
                    case 59:
                        placeEnemy(10, 21, 0, 20, 0, 5350);
                        enemies[actorIndex].attackStep = 0;
                        enemies[actorIndex].phase = 0;
                        return;
                    case 38:
                        placeEnemy(11, 16, 3, 15, 0, 5700);
                        enemies[actorIndex].phase = 0;
                        return;
                    case 39:
                        placeEnemy(12, 17, 2, 15, 0, 5930);
                        return;
                    case 40:
                        placeEnemy(5, 12, 10, 5, 7, 5240);
                        enemies[actorIndex].phase = 0;
                        enemies[actorIndex].attackStep = 0;
                        return;
                    case 41:
                        placeEnemy(35, 27, 2, 600, 0, 57000);
                        enemies[actorIndex].boss = true;
                        bossIndex = actorIndex;
                        midBossActive = true;
                        // While levelFailed is set, type 41 leaves the switch for the shared block below, which
                        // places the same slot a second time with the larger values, so only those
                        // values remain.
                        if (!levelFailed) {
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
                        enemies[actorIndex].phase = 0;
                        enemies[actorIndex].attackStep = 0;
                        return;
                    case 45:
                        placeEnemy(6, 6, 2, 13, 0, 6700);
                        enemies[actorIndex].phase = 0;
                        return;
                    case 46:
                        placeEnemy(10, 10, 4, 10, 6, 6390);
                        enemies[actorIndex].phase = 0;
                        return;
                    case 47:
                        placeEnemy(11, 11, 2, 10, 3, 6240);
                        lastRailSlot = actorIndex;
                        enemies[actorIndex].linked = true;
                        return;
                    case 48:
                        placeEnemy(11, 11, 2, 10, 3, 6240);
                        enemies[actorIndex].partner = lastRailSlot;
                        // Type 48 pairs with whichever slot the most recent type 47 stored in
                        // lastRailSlot. The two must spawn in that order, or the link points at an older
                        // slot.
                        enemies[lastRailSlot].partner = actorIndex;
                        enemies[actorIndex].linked = true;
                        return;
                    case 49:
                        placeEnemy(20, 20, 10, 370, 11, 67000);
                        enemies[actorIndex].boss = true;
                        bossIndex = actorIndex;
                        midBossActive = true;
                        enemies[actorIndex].heading = 0;
                        enemies[actorIndex].partner = 0;
                        enemies[actorIndex].attackStep = 0;
                        // While levelFailed is set, type 49 falls into type 50, so the same slot is placed
                        // again with type 50's size, hp and score. The heading and partner
                        // set just above survive because type 50 does not reset them, and
                        // midBossActive stays true.
                        if (!levelFailed) {
                            return;
                        }
                        // while levelFailed is set this falls through to the next boss
                    case 50:
                        placeEnemy(18, 23, 2, 400, 12, 150000);
                        enemies[actorIndex].boss = true;
                        enemies[actorIndex].phase = 0;
                        bossIndex = actorIndex;
                        finalBossActive = true;
                        return;
                    case 55:
                        placeEnemy(17, 11, 2, 300, 12, 50000);
                        enemies[actorIndex].boss = true;
                        enemies[actorIndex].phase = 0;
                        return;
                    case 57:
                        // Size 0x0 and score 0. These types are in group 1, so level scaling
                        // applies, for example 20000 hp at player level 6 or more.
                        placeEnemy(0, 0, 2, 10000, 0, 0);
                        enemies[actorIndex].attackStep = 0;
                        enemies[actorIndex].boss = true;
                        return;
                    case 58:
                        placeEnemy(0, 0, 2, 10000, 0, 0);
                        enemies[actorIndex].attackStep = 0;
                        enemies[actorIndex].boss = true;
                        return;
                    default:
                        return;
                }
                // reached by type 42, and by type 41 while levelFailed is set
                placeEnemy(39, 24, 4, 720, 10, 100000);
                enemies[actorIndex].boss = true;
                bossIndex = actorIndex;
                enemies[actorIndex].phase = 0;
                finalBossActive = true;
                enemies[actorIndex].linked = false;
                enemies[actorIndex].altMode = false;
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
     * groups above 1 skip the level scaling. For baseHealth 15: normal mode at level 4 gives 22,
     * hard mode at level 4 gives 33, and hard mode at level 6 or more gives 45.
     */
    private void placeEnemy(int halfWidth, int halfHeight, int speed, int baseHealth, int damage, int scoreValue) {
        // these spawn points on the first stage are shifted down by 200
        if (currentLevel == 1 && (spawnIndex == 59 || spawnIndex == 60 || spawnIndex == 61 || spawnIndex == 64
                || spawnIndex == 65 || spawnIndex == 66 || spawnIndex == 118)) {
            enemies[actorIndex].setPosition(moveTable[spawnIndex][0]+88, moveTable[spawnIndex][1]+200);
        } else {
            enemies[actorIndex].setPosition(moveTable[spawnIndex][0]+88, moveTable[spawnIndex][1]);
        }
        enemies[actorIndex].drop = moveTable[spawnIndex][4];
        enemies[actorIndex].level = spawnIndex;
        enemies[actorIndex].halfWidth = halfWidth;
        enemies[actorIndex].halfHeight = halfHeight;
        enemies[actorIndex].speed = speed;
        enemies[actorIndex].damage = damage;
        // Integer division, so 4930 becomes 49 and a score value of 0 stays 0.
        enemies[actorIndex].score = scoreValue/100;
        if (recordBuffer[2] == 0) {
            if (getEnemyGroup(enemies[actorIndex].kind) > 1) {
                enemies[actorIndex].health = baseHealth;
                return;
            }
            if (player.level < 3) {
                enemies[actorIndex].health = baseHealth;
                return;
            }
            if (player.level < 6) {
                enemies[actorIndex].health = baseHealth * 3 / 2;
                return;
            }
            enemies[actorIndex].health = baseHealth * 2;
            return;
        }
        if (getEnemyGroup(enemies[actorIndex].kind) > 1) {
            enemies[actorIndex].health = baseHealth * 3 / 2;
            return;
        }
        if (player.level < 3) {
            enemies[actorIndex].health = baseHealth * 3 / 2;
            return;
        }
        if (player.level < 6) {
            enemies[actorIndex].health = baseHealth * 9 / 4;
            return;
        }
        enemies[actorIndex].health = baseHealth * 3;
    }

    /**
     * Moves 3 units along one axis per call, vertical before horizontal. It stops once both
     * offsets are within 2, and a 3-unit gap lands exactly on the target.
     */
    private void stepPlayer(int targetX,int targetY) {
        if (player.y >= targetY + 3) {
            player.y -= 3;
        } else if (player.y <= targetY - 3) {
            player.y += 3;
        } else if (player.x >= targetX + 3) {
            player.x -= 3;
        } else {
            if (player.x <= targetX - 3) {
                player.x += 3;
            }
        }
    }

    /**
     * The player must be within player.halfWidth+40 horizontally and strictly between 15 above
     * and 110 below the enemy's y.
     */
    private boolean isNearTarget() {
        if(absDiff(enemies[enemyIndex].x, player.x)<=player.halfWidth+40
                &&enemies[enemyIndex].y-15 <player.y
                &&enemies[enemyIndex].y+110>player.y) {
            return true;
        }
        return false;
    }

    /**
     * Returns false while the player is dying and player.tick is above 13. When invulnerable, it
     * also returns false on 2 of every 8 non-negative invulnerableTimer values (remainder 0 or 1).
     */
    private boolean isPlayerVisible() {
        if(player.dying&&player.tick>14-1) {
            return false;
        }
        if(!invulnerable) {
            return true;
        }
        if(invulnerableTimer%8<(0*1+0*1+2)) {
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
     * pauseMenuOpen with cursor 1 while levelFailed is set and 0 otherwise.
     */
    protected final void showNotify() {
        if(running){
            running=false;
            return;
        }
        if (!active){
            screenState=lastScreenState;
            switch(screenState) {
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
                    if (!pauseMenuOpen) {
                        pauseMenuOpen = true;
                        if (levelFailed) {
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

        if (screenState==0*1+0*1){
            showContinuePrompt = true;
        }
        try {
            pauseGame();
        } catch (Exception ex) {
        }
    }

    protected final void resume() {
        if(!active){
            screenState=lastScreenState;
            switch(screenState){
                case (0*1+0*1+2)-(0*1+0*1+2)+(0*1+0*1+2):
                    if (!inMenu) {
                        inMenu=true;
                        cursor=0*1+0*1+1;
                    }
                    break;
                case 1+2:
                case 2+2:
                    if (!pauseMenuOpen) {
                        pauseMenuOpen = true;
                        if (levelFailed) {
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
            lastScreenState=screenState;
            screenState=99;
            active = false;
            upHeld =false;
            leftHeld=false;
            chargeHeld=false;
            chargeReleased =true;
            chargeLevel=0*1+0*1;
            rightHeld=false;
            downHeld=false;
            stopTrack();
        }
    }
    public int beamTimer = 0;
    /*
     * graphics
     */
    private Image logoImage = null;
    private Image background = null;
    protected final Font normalFont = Font.getFont(0, 0, 0);
    private boolean bossMusicPlaying = false;
    private boolean clearMusicPlaying = false;
    public boolean resultShown = false;

    // 载入关卡时的进度条长度
    int loadProgress = 0;
    private int splashProgress = 0;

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
            new DataInputStream(stream).readFully(data);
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
            loadSpawnTimes("/TIME_SHOW.dat", spawnTimes);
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
        screenState = 0;
        while (true) {
            // resultShown stays set only while the result screen (state 4) is active.
            if (screenState != 4) {
                resultShown = false;
            }
            // screenState selects the loop state. Only state 2 falls through to the main game step
            // below, and every other state loops with continue.
            switch (screenState) {
                case 0:
                    repaint();

                    // Before the title resources are read, the cached image is released and a
                    // collection is requested.
                    logoImage = null;
                    System.gc();
                    helpLines = wrapText(normalFont,
                            "[使用方法]#键升级武器,*键购买武器升级次数,可用次数右下角显示。        [1]移动：方向键或数字键2、4、6、8。  [2]为了使用必杀技而积蓄能量值时按数字键5或操作杆中间键即可。发射时放手即可。每关只能使用3次  [3]选择武器是数字键1，使用武器是数字键3。获得蓝色生命球可以增加体力。  [4]游戏中呼叫菜单为左软键。",
                            154);
                    loadTitleImages();

                    loadRecords(1);

                    blinkPhase = 1;
                    nextLevel();
                    screenState = 2;
                    continue;
                case 1:
                    repaint();
                    repaint();
                    screenState = 2;
                    continue;
                case 2:
                    // The title-screen images are released when play starts.
                    if (images[0] != null
                            || background != null) {
                        images[0] = null;
                        background = null;
                        System.gc();
                    }
                    if (titleRequested) {
                        resetPlayer();
                        nextLevel();
                        repaint();
                        cursor = 1;
                        pauseMenuOpen = false;
                        levelTimer = 2;

                        inMenu = false;
                        transitionFrame = false;
                        titleRequested = false;

                    }

                    player.y = 300;
                    if (inMenu) {
                        stopTrack();
                    } else {
                        playTrack(0);

                    }
                    if (stageListOpen) {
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
                        purchaseCanvas.purchaseType = 0;
                        purchaseCanvas.screenState = 1;
                        paused = true;
                        Midlet.display.setCurrent(purchaseCanvas);
                        continue;
                    }
                    clearMusicPlaying = false;
                    if (pauseMenuOpen) {
                        stopTrack();
                    } else {
                        playTrack(3);
                    }
                    //score
                    if (levelTimer == 0 && !resultShown) {
                        // The level total is added only once per result screen: scrollLoop leaves
                        // levelTimer at -1, the main loop's increment makes it 0, and this state
                        // increments it again below; resultShown keeps it once while the menu holds
                        // levelTimer at 0. enemiesSpawned must be non-zero here, or the division
                        // throws. Example: enemiesKilled 30, enemiesSpawned 40, currentLevel 2 and player.level 1
                        // give killPercent 75, killBonus 15000 and powerBonus 800.
                        killPercent = enemiesKilled * 100 / enemiesSpawned;
                        killBonus = killPercent * 100 * currentLevel;
                        powerBonus = (player.level + 1) * 200 * currentLevel;
                        scoreBefore = player.score;
                        player.score =
                                (scoreBefore + killBonus + powerBonus);
                        // The total is capped at 9999999.
                        if (player.score > 9999999) {
                            player.score = 9999999;
                        }
                        // Setting ticks above 2 makes the first pass advance resultStep at once.
                        // After that, resultStep advances every third pass, about every 300 ms at
                        // the 100 ms sleep.
                        ticks = 7;
                        // Record slots use the same numbering as the loadRecords calls in the
                        // loadRequested branch: currentLevel + 2, or currentLevel + 5 when recordBuffer[2]
                        // is non-zero. After the third level, currentLevel goes to 4 and slot 1 is
                        // written instead.
                        if (currentLevel != 3) {
                            if (recordBuffer[2] == 0) {
                                saveRecord(currentLevel + 1 + 1);
                            } else {
                                saveRecord(currentLevel + 4 + 1);
                            }
                        } else {
                            currentLevel++;
                            finalLevel = true;
                            insertHighScore();
                            saveRecord(1);
                        }
                        resultShown = true;
                    }
                    if (pauseMenuOpen) {
                        repaint();
                        sleep(100);
                        continue;
                    }

                    // lastKey -7 leaves the result screen once resultStep has passed 10. After the
                    // final level the game restarts at state 2, and otherwise the next level
                    // starts at state 3.
                    if (lastKey == -7 && resultStep > 10) {
                        resultStep = 11;
                        if (finalLevel) {
                            lastKey = 100;
                            transitionFrame = false;
                            inMenu = false;
                            screenState = 2;
                            resetPlayer();
                            nextLevel();
                            cursor = 1;
                            pauseMenuOpen = false;
                            levelTimer = 2;
                        } else {
                            nextLevel();
                            screenState = 3;
                            levelTimer = -1;
                            playTrack(1);
                        }
                    } else if (lastKey == -7) {
                        resultStep = 11;
                        lastKey = 100;
                    }
                    if (ticks > 2) {
                        resultStep++;
                        ticks = 0;
                    }
                    ticks++;
                    levelTimer++;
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
                    if (splashProgress < 225) {
                        splashProgress += 5;
                        repaint();
                        sleep(10);
                    } else if (splashProgress >= 220) {
                        screenState = 0;
                        continue;
                    }
                    repaint();
                    continue;
                default:
                    // Waiting (paused) states sleep too, so the loop sees the state change.
                    sleep(80);
                    continue;
            }

            // ------------------------- main loop -------------------------

            if (pauseMenuOpen) {
                stopTrack();
            }
            if (!pauseMenuOpen) {

                // stageCursor picks the level: currentLevel becomes stageCursor - 1, and records are loaded
                // from the matching slot.
                if (loadRequested) {
                    resetPlayer();

                    if (recordBuffer[2] == 0) {
                        loadRecords(stageCursor + 1);
                    } else {
                        loadRecords(stageCursor + 4);
                    }
                    currentLevel = stageCursor - 1;
                    nextLevel();

                    player.y = 172;

                    loadRequested = false;
                    playTrack(1);
                }
                if (newGameRequested) {
                    resetPlayer();

                    nextLevel();

                    pauseMenuOpen = false;

                    player.y = 172;
                    transitionFrame = true;
                    transitionKind = 0;
                    newGameRequested = false;
                    playTrack(1);
                }
                // A pending charge (chargeFull) starts the special only if the player is not dying.
                // The charge is dropped in either case.
                if (chargeReleased) {
                    chargeReleased = false;
                    if (chargeFull) {
                        if (!player.dying) {
                            specialActive = true;
                            specialTimer = 0;
                            chargeBlink = 0;
                        }
                    }
                    chargeFull = false;
                }

                if (currentLevel == 1 && levelTimer == 0
                        && screenState != 2) {
                    if (!editMode) {
                        transitionFrame = true;
                        transitionKind = 0;
                    }
                    levelTimer++;
                    editMode = false;
                }
                // Reaching these frame counts starts transition kind 1 for the current level.
                if ((currentLevel == 1 && levelTimer == 1615)
                        || (currentLevel == 2 && levelTimer == 2095)
                        || (currentLevel == 3 && levelTimer == 2128)) {
                    transitionFrame = true;
                    transitionKind = 1;
                    blinkTimer = 0;
                    levelTimer++;
                }

                if (!transitionFrame) {
                    // Every 48 scrolled frames a new layer is rendered. Example: currentLevel 2 at
                    // distance 96 renders layer 2 + 15 + 6 = 23.
                    if (distance % 48 == 0 && distance != 0) {
                        layerScroll = 0;
                        renderLayer(currentLevel + 15 + distance / 48 * 3);
                    }

                    // At these frame counts the level ends. If the player is no longer active the
                    // pause menu opens (pauseMenuOpen, cursor 1), and otherwise autoCentering starts.
                    if ((currentLevel == 1 && levelTimer == 1510)
                            || (currentLevel == 2 && levelTimer == 2000)
                            || (currentLevel == 3 && levelTimer == 2007)) {
                        if (!player.active) {
                            pauseMenuOpen = true;
                            cursor = 1;
                        } else {
                            autoCentering = true;
                            chargeFull = false;
                            chargeBlink = 0;
                            bossMusicPlaying = true;
                            playTrack(2);
                        }
                    }

                    if (autoCentering) {
                        moving = false;
                        chargeLevel = 0;
                        stepPlayer(88, 172);
                    } else if (flyingOut) {
                        moving = true;
                        chargeLevel = 0;
                        player.y -= 10;
                    } else {
                        handleInput();
                        firePlayerShots();
                    }

                    animateEnemies();
                    updatePickups();

                    if (!endingPhase) {
                        // Spawn times are consumed in order through spawnIndex. Equal consecutive
                        // entries spawn several times in one frame, and enemiesSpawned counts every spawn.
                        while (spawnTimes[currentLevel - 1][spawnIndex] == levelTimer) {
                            enemiesSpawned++;
                            spawnEnemy();
                            spawnIndex++;
                        }
                    }

                    updateEnemyBullets();
                    resolveCollisions();
                    if (specialActive) {
                        resolveSpecialHits();
                    }
                    // The beam (beamActive) lasts 51 frames, after which beamRising runs for 25
                    // more frames from the player's position at that moment.
                    if (beamActive) {
                        resolveBeamHits();
                        beamTimer++;
                        if (beamTimer > 50) {
                            beamX = player.x;
                            beamY = player.y;
                            beamActive = false;
                            beamRising = true;
                            beamTimer = 0;
                            autoFireTimer = -4;
                        }
                    }
                    if (beamRising) {
                        resolveRisingBeamHits();
                        beamTimer++;
                        if (beamTimer > 24) {
                            beamRising = false;
                            beamTimer = 0;
                        }
                    }
                    if (barrageActive) {
                        resolveBarrageHits();
                    }
                    resolveProjectileHits();
                    scrolled = false;
                    scrollLoop();

                    moveProjectiles();
                    releaseDeadEnemies();

                    checkItemCollision();
                    levelTimer++;
                    if (moving) {
                        playerFrame++;
                    }
                    autoFireTimer++;
                    switchCooldown++;
                    useCooldown++;
                } else if (transitionKind == 1) {

                    blinkTimer++;
                    if ((lastKey != -100) || (blinkTimer > 30)) {
                        if (blinkTimer > 3) {
                            blinkTimer = 0;
                        }
                    }
                    autoCentering = false;
                    transitionFrame = false;
                } else if (transitionKind == 0) {

                    cameraY++;
                    player.y = 172;
                    transitionFrame = false;
                } else if (transitionKind == 2) {
                    cameraY++;
                    // Transition kind 2 ends once cameraY passes 288 or lastKey is -7, and play
                    // restarts at state 2.
                    if (cameraY > 288 || lastKey == -7) {
                        transitionFrame = false;
                        inMenu = false;
                        screenState = 2;
                        resetPlayer();
                        nextLevel();
                        cursor = 1;
                        pauseMenuOpen = false;
                        levelTimer = 2;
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

    private void setSoftKeyLabels(String leftSoftKey, String rightSoftKey) {
        this.rightSoftKey = rightSoftKey;
        this.leftSoftKey = leftSoftKey;
    }

    // advances the scrolling, looping back inside a level section where one is active
    private void scrollLoop() {
        if (midBossActive) {
            if (levelTimer > midBossLoopEnd[currentLevel - 1]) {
                levelTimer = midBossLoopStart[currentLevel - 1];
                // spawnIndex is rewound together with levelTimer, so the spawn table read in run()
                // resumes at the entry matching the rewound time. For level 1, anything past 960
                // goes back to 700, with the spawn index at 52.
                spawnIndex = midBossLoopRow[currentLevel - 1];
            }
        } else if (finalBossActive) {
            // This is the same rewind for the finalBossActive section. For level 1, anything past 1820
            // goes back to 1617, with the spawn index at 119.
            if (levelTimer > finalBossLoopEnd[currentLevel - 1]) {
                levelTimer = finalBossLoopStart[currentLevel - 1];
                spawnIndex = finalBossLoopRow[currentLevel - 1];
            }
        } else {
            if (!endingPhase) {
                distance++;
                layerScroll++;
                scrolled = true;
                return;
            }
            // During the ending phase endingTimer counts frames. After 150 frames flyingOut lifts the
            // player 10 per frame, and after 175 frames the result screen (state 4) starts.
            endingTimer++;
            if (endingTimer > 150) {
                flyingOut = true;
            }
            if (endingTimer > 175) {
                flyingOut = false;
                levelTimer = -1;
                resultStep = 0;
                screenState = 4;
                if (currentLevel == 3) {
                    finalLevel = true;
                }
            }
        }
    }

    private void handleInput() {
        if (player.active && !player.dying) {
            moving = false;
            // itemCount must be non-zero before the modulo. Switching only moves onto a non-empty
            // slot, and switchCooldown forces at least 5 frames between switches.
            if (cycleHeld && itemCount != 0 && switchCooldown > 4
                    && itemSlots[(selectedSlot + 1) % itemCount] != 0) {
                selectedSlot = (selectedSlot + 1) % itemCount;
                switchCooldown = 0;
            }
            if (useItemHeld) {
                useSelectedItem();
            }
            if (upHeld) {
                moving = true;
                // Movement is 6 per frame, and the bound is checked before the step.
                if (player.y > 28) {
                    player.y -= 6;
                }
            }
            if (downHeld) {
                moving = true;
                if (player.y < 172) {
                    player.y += 6;
                }
            }
            if (rightHeld) {
                moving = true;
                if (player.x < 168) {
                    player.x += 6;
                }
            }
            if (leftHeld) {
                moving = true;
                if (player.x > 8) {
                    player.x -= 6;
                }
            }
            // charging the special attack
            if (specialsUsed < 3 && chargeHeld) {
                if (specialActive || beamActive || beamRising || barrageActive) {
                    chargeLevel = 0;
                    return;
                }
                if (!chargeBegun) {
                    chargeLevel = 0;
                    chargeBegun = true;
                    return;
                }
                if (chargeLevel < 17) {
                    chargeLevel++;
                    return;
                }
                chargeFull = true;
            }
        }
    }

    // uses the selected item slot and removes it from the list
    private void useSelectedItem() {
        // useCooldown forces at least 5 frames between uses.
        if (itemCount != 0 && useCooldown > 4) {
            if (itemSlots[selectedSlot] == 3) {
                // A blocked use returns before the removal below, so the item is kept.
                if (specialActive || beamActive || beamRising || barrageActive) {
                    return;
                }
                beamTimer = 0;
                beamActive = true;
            } else if (itemSlots[selectedSlot] == 4) {
                if (specialActive || beamActive || beamRising || barrageActive) {
                    return;
                }
                barrageTimer = 0;
                barrageActive = true;
            } else if (itemSlots[selectedSlot] == 5) {
                if (shieldActive) {
                    return;
                }
                shieldActive = true;
                shieldTimer = 0;
            }
            // The used slot is removed by shifting later slots left. Example: itemCount 3 and selectedSlot 0
            // copy slot 1 to 0 and slot 2 to 1, clear slot 2, and leave itemCount at 2.
            if (itemCount == selectedSlot + 1) {
                itemSlots[selectedSlot] = 0;
                itemCount--;
            } else {
                int slot = selectedSlot;
                while (slot < itemCount - 1) {
                    itemSlots[slot] = itemSlots[slot + 1];
                    slot++;
                }
                itemSlots[slot] = 0;
                itemCount--;
            }
            // If the selection now points past the last item, it moves back one.
            if (selectedSlot == itemCount && selectedSlot != 0) {
                selectedSlot--;
            }
            useCooldown = 0;
        }
    }
    /**
    * Top of the bottom status bar, which is one normal-font line plus 1 px high. Menus and panels
    * are anchored to it.
    */
    int statusBarY = 208 - normalFont.getHeight() - 1;
    int pickupsPlaced;

    /**
     * Fires only after autoFireTimer passes 4, and resets it to 0 on firing.
     */
    private void firePlayerShots() {
        if (!this.beamActive && !this.chargeHeld && !this.specialActive && !this.barrageActive && !this.player.dying) {
            if (this.autoFireTimer <= 4) {
                return;
            }
            for (this.bulletSlots[0] = 0; this.bulletSlots[0] < 25; ++this.bulletSlots[0]) {
                if (!this.bullets[this.bulletSlots[0]].active) {
                    if (this.screenState == 2) {
                        return;
                    }

                    this.spreadIndex = 0;
                    this.autoFireTimer = 0;
                    // player.level modulo 3 picks shot size and damage; the center shot is taller
                    // than wide, side shots are square.
                    if (this.player.level % 3 == 0) {
                        this.aimShot(2, 3, 3);
                    } else if (this.player.level % 3 == 1) {
                        this.aimShot(4, 5, 4);
                    } else if (this.player.level % 3 == 2) {
                        this.aimShot(6, 7, 5);
                    }

                    this.spreadIndex = 1;
                    // player.level divided by 3 picks the spread: 0 gives one shot, 1 gives three
                    // and 2 gives five.
                    if (this.player.level / 3 == 0) {
                        return;
                    }

                    // bulletSlots holds the bullet slot for each spread position, so a five-shot
                    // spread writes up to bulletSlots[5] and the array needs at least six entries.
                    this.bulletSlots[this.spreadIndex] = this.bulletSlots[0] + 1;

                    while (this.bulletSlots[this.spreadIndex] < 25) {
                        if (!this.bullets[this.bulletSlots[this.spreadIndex]].active) {
                            if (this.player.level % 3 == 0) {
                                this.aimShot(2, 2, 3);
                            } else if (this.player.level % 3 == 1) {
                                this.aimShot(4, 4, 4);
                            } else if (this.player.level % 3 == 2) {
                                this.aimShot(6, 6, 5);
                            }

                            this.bulletSlots[this.spreadIndex + 1] = this.bulletSlots[this.spreadIndex] + 1;
                            ++this.spreadIndex;
                            if (this.player.level / 3 == 1 && this.spreadIndex == 3) {
                                return;
                            }

                            if (this.player.level / 3 == 2 && this.spreadIndex == 5) {
                                return;
                            }
                        }

                        this.bulletSlots[this.spreadIndex]++;
                    }
                }
            }
        }

    }



    /**
     * Configures bullets[bulletSlots[spreadIndex]] from spreadIndex, which must be set first; slots above
     * 4 get size and damage but are not spawned or given speed.
     */
    private void aimShot(int halfWidth, int halfHeight, int damage) {
        this.bullets[this.bulletSlots[this.spreadIndex]].level = this.player.level % 3;
        this.bullets[this.bulletSlots[this.spreadIndex]].slot = this.spreadIndex;
        this.bullets[this.bulletSlots[this.spreadIndex]].halfWidth = halfWidth;
        this.bullets[this.bulletSlots[this.spreadIndex]].halfHeight = halfHeight;
        this.bullets[this.bulletSlots[this.spreadIndex]].damage = damage;
        switch (this.spreadIndex) {
            case 0:
                // Slot 0 goes straight up at 14 per frame; slots 1 to 4 fan out in pairs at (∓2,
                // -12) and (∓4, -10), all starting 13 pixels above the player.
                this.bullets[this.bulletSlots[this.spreadIndex]].setPosition(this.player.x, this.player.y - 13);
                this.bullets[this.bulletSlots[this.spreadIndex]].speedX = 0;
                this.bullets[this.bulletSlots[this.spreadIndex]].speedY = -14;
                break;
            case 1:
                this.bullets[this.bulletSlots[this.spreadIndex]].setPosition(this.player.x - 1, this.player.y - 13 + 1);
                this.bullets[this.bulletSlots[this.spreadIndex]].speedX = -2;
                this.bullets[this.bulletSlots[this.spreadIndex]].speedY = -12;
                break;
            case 2:
                this.bullets[this.bulletSlots[this.spreadIndex]].setPosition(this.player.x + 1, this.player.y - 13 + 1);
                this.bullets[this.bulletSlots[this.spreadIndex]].speedX = 2;
                this.bullets[this.bulletSlots[this.spreadIndex]].speedY = -12;
                break;
            case 3:
                this.bullets[this.bulletSlots[this.spreadIndex]].setPosition(this.player.x - 2, this.player.y - 13 + 2);
                this.bullets[this.bulletSlots[this.spreadIndex]].speedX = -4;
                this.bullets[this.bulletSlots[this.spreadIndex]].speedY = -10;
                break;
            case 4:
                this.bullets[this.bulletSlots[this.spreadIndex]].setPosition(this.player.x + 2, this.player.y - 13 + 2);
                this.bullets[this.bulletSlots[this.spreadIndex]].speedX = 4;
                this.bullets[this.bulletSlots[this.spreadIndex]].speedY = -10;
        }

    }



    private void moveProjectiles() {

        for (this.actorIndex = 0; this.actorIndex < 25; ++this.actorIndex) {
            if (this.bullets[this.actorIndex].active) {
                // Bounds are checked before moving, so a shot can sit one step past an edge for a
                // frame before it is dropped.
                if (this.bullets[this.actorIndex].y < 2 || this.bullets[this.actorIndex].x < 2 || this.bullets[this.actorIndex].x > 178 || this.bullets[this.actorIndex].y > this.statusBarY + 20) {
                    this.bullets[this.actorIndex].active = false;
                    continue;
                }
                this.bullets[this.actorIndex].x += this.bullets[this.actorIndex].speedX;
                this.bullets[this.actorIndex].y += this.bullets[this.actorIndex].speedY;
            }
        }

    }


    private void animateEnemies() {
        for (this.enemyIndex = 0; this.enemyIndex < 24; ++this.enemyIndex) {
            if (this.enemies[this.enemyIndex].active && !this.enemies[this.enemyIndex].dying) {
                // Animation frame wraps over 0 to 15.
                this.enemies[this.enemyIndex].timer = (this.enemies[this.enemyIndex].timer + 1) % 16;
                this.updateEnemy();
            }
        }

    }


    private void resolveSpecialHits() {
        for (this.hitIndex = 0; this.hitIndex < 24; ++this.hitIndex) {
            if (this.enemies[this.hitIndex].active && !this.enemies[this.hitIndex].dying && this.player.active && !this.isImmune()) {
                // specialTimer above 15 folds into 13 to 15 by remainder, so 16 becomes 13, 17
                // becomes 14 and 18 becomes 15; a negative value hits the default and checks
                // nothing.
                this.specialBand = this.specialTimer;
                if (this.specialBand > 15 && this.specialBand % 3 == 0) {
                    this.specialBand = 15;
                }

                if (this.specialBand > 15 && this.specialBand % 3 == 1) {
                    this.specialBand = 13;
                }

                if (this.specialBand > 15 && this.specialBand % 3 == 2) {
                    this.specialBand = 14;
                }

                this.hitDamage = 2;
                // Larger specialBand values fall through to the smaller hit boxes
                switch (this.specialBand) {
                    case 0:
                    case 1:
                    case 2:
                        // Values 0 to 2 skip the raised boxes and test only the box just above the
                        // player.
                        break;
                    case 13:
                    case 14:
                    case 15:
                        // Each band checks a box higher above the player, at 84, 60, 30 and
                        // finally 6 pixels above player.y minus 15, and the continue stops an enemy
                        // from being hit by more than one band per pass.
                        if (absDiff(this.player.x, this.enemies[this.hitIndex].x) <= 30 + this.enemies[this.hitIndex].halfWidth && absDiff(this.player.y - 15 - 84, this.enemies[this.hitIndex].y) <= 9 + this.enemies[this.hitIndex].halfHeight) {
                            this.enemies[this.hitIndex].health -= this.hitDamage;
                            this.damageEnemy();
                            continue;
                        }
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        if (absDiff(this.player.x, this.enemies[this.hitIndex].x) <= 25 + this.enemies[this.hitIndex].halfWidth && absDiff(this.player.y - 15 - 60, this.enemies[this.hitIndex].y) <= 8 + this.enemies[this.hitIndex].halfHeight) {
                            this.enemies[this.hitIndex].health -= this.hitDamage;
                            this.damageEnemy();
                            continue;
                        }
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (absDiff(this.player.x, this.enemies[this.hitIndex].x) <= 19 + this.enemies[this.hitIndex].halfWidth && absDiff(this.player.y - 15 - 30, this.enemies[this.hitIndex].y) <= 7 + this.enemies[this.hitIndex].halfHeight) {
                            this.enemies[this.hitIndex].health -= this.hitDamage;
                            this.damageEnemy();
                            continue;
                        }
                        break;
                    default:
                        continue;
                }

                if (absDiff(this.player.x, this.enemies[this.hitIndex].x) <= 13 + this.enemies[this.hitIndex].halfWidth && absDiff(this.player.y - 15 - 6, this.enemies[this.hitIndex].y) <= 5 + this.enemies[this.hitIndex].halfHeight) {
                    this.enemies[this.hitIndex].health -= this.hitDamage;
                    this.damageEnemy();
                }
            }
        }

        for (this.hitIndex = 0; this.hitIndex < 40; ++this.hitIndex) {
            // Type 6 shots are never cancelled by this sweep.
            if (this.enemyBullets[this.hitIndex].active && this.player.active && this.enemyBullets[this.hitIndex].level != 6) {
                this.specialBand = this.specialTimer;
                if (this.specialBand > 15 && this.specialBand % 3 == 0) {
                    this.specialBand = 15;
                }

                if (this.specialBand > 15 && this.specialBand % 3 == 1) {
                    this.specialBand = 13;
                }

                if (this.specialBand > 15 && this.specialBand % 3 == 2) {
                    this.specialBand = 14;
                }

                switch (this.specialBand) {
                    case 0:
                    case 1:
                    case 2:
                        break;
                    case 13:
                    case 14:
                    case 15:
                        if (absDiff(this.player.x, this.enemyBullets[this.hitIndex].x) <= 30 + this.enemyBullets[this.hitIndex].halfWidth && absDiff(this.player.y - 15 - 84, this.enemyBullets[this.hitIndex].y) <= 9 + this.enemyBullets[this.hitIndex].halfHeight) {
                            // Type 4 shots are marked dying but stay active; every other type is
                            // removed at once.
                            if (this.enemyBullets[this.hitIndex].level == 4) {
                                this.enemyBullets[this.hitIndex].dying = true;
                            } else {
                                this.enemyBullets[this.hitIndex].active = false;
                            }
                            continue;
                        }
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        if (absDiff(this.player.x, this.enemyBullets[this.hitIndex].x) <= 25 + this.enemyBullets[this.hitIndex].halfWidth && absDiff(this.player.y - 15 - 60, this.enemyBullets[this.hitIndex].y) <= 8 + this.enemyBullets[this.hitIndex].halfHeight) {
                            if (this.enemyBullets[this.hitIndex].level == 4) {
                                this.enemyBullets[this.hitIndex].dying = true;
                            } else {
                                this.enemyBullets[this.hitIndex].active = false;
                            }
                            continue;
                        }
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (absDiff(this.player.x, this.enemyBullets[this.hitIndex].x) <= 19 + this.enemyBullets[this.hitIndex].halfWidth && absDiff(this.player.y - 15 - 30, this.enemyBullets[this.hitIndex].y) <= 7 + this.enemyBullets[this.hitIndex].halfHeight) {
                            if (this.enemyBullets[this.hitIndex].level == 4) {
                                this.enemyBullets[this.hitIndex].dying = true;
                            } else {
                                this.enemyBullets[this.hitIndex].active = false;
                            }
                            continue;
                        }
                        break;
                    default:
                        continue;
                }

                if (absDiff(this.player.x, this.enemyBullets[this.hitIndex].x) <= 13 + this.enemyBullets[this.hitIndex].halfWidth && absDiff(this.player.y - 15 - 6, this.enemyBullets[this.hitIndex].y) <= 5 + this.enemyBullets[this.hitIndex].halfHeight) {
                    if (this.enemyBullets[this.hitIndex].level == 4) {
                        this.enemyBullets[this.hitIndex].dying = true;
                    } else {
                        this.enemyBullets[this.hitIndex].active = false;
                    }
                }
            }
        }

    }


    private void resolveBeamHits() {
        for (this.hitIndex = 0; this.hitIndex < 24; ++this.hitIndex) {
            // Box centered beamTimer*4 + 8 above the player with half-height beamTimer*4; at beamTimer 3 it is
            // centered 20 above player.y, spanning 12 plus the enemy's half-height each way.
            if (this.enemies[this.hitIndex].active && !this.enemies[this.hitIndex].dying && this.player.active && !this.isImmune() && absDiff(this.player.x, this.enemies[this.hitIndex].x) <= 14 + this.enemies[this.hitIndex].halfWidth && absDiff(this.player.y - 8 - this.beamTimer * 4, this.enemies[this.hitIndex].y) <= this.beamTimer * 4 + this.enemies[this.hitIndex].halfHeight) {
                this.hitDamage = 2;
                this.enemies[this.hitIndex].health -= this.hitDamage;
                this.damageEnemy();
            }
        }

        for (this.hitIndex = 0; this.hitIndex < 40; ++this.hitIndex) {
            if (this.enemyBullets[this.hitIndex].active && this.player.active && absDiff(this.player.x, this.enemyBullets[this.hitIndex].x) <= 14 + this.enemyBullets[this.hitIndex].halfWidth && absDiff(this.player.y - 8 - this.beamTimer * 4, this.enemyBullets[this.hitIndex].y) <= this.beamTimer * 4 + this.enemyBullets[this.hitIndex].halfHeight) {
                if (this.enemyBullets[this.hitIndex].level == 4) {
                    this.enemyBullets[this.hitIndex].dying = true;
                } else {
                    this.enemyBullets[this.hitIndex].active = false;
                }
            }
        }

    }


    private void resolveRisingBeamHits() {
        for (this.hitIndex = 0; this.hitIndex < 24; ++this.hitIndex) {
            // Hits anything in the column at beamX whose y is above beamY - 8*beamTimer plus
            // its half-height, with no upper limit; at beamTimer 2 that line is 16 above beamY.
            if (this.enemies[this.hitIndex].active && !this.enemies[this.hitIndex].dying && this.player.active && !this.isImmune() && absDiff(this.beamX, this.enemies[this.hitIndex].x) <= 14 + this.enemies[this.hitIndex].halfWidth && this.enemies[this.hitIndex].y < this.beamY + this.enemies[this.hitIndex].halfHeight - 8 * this.beamTimer) {
                this.hitDamage = 2;
                this.enemies[this.hitIndex].health -= this.hitDamage;
                this.damageEnemy();
            }
        }

        for (this.hitIndex = 0; this.hitIndex < 40; ++this.hitIndex) {
            if (this.enemyBullets[this.hitIndex].active && this.player.active && absDiff(this.beamX, this.enemyBullets[this.hitIndex].x) <= 14 + this.enemyBullets[this.hitIndex].halfWidth && this.enemyBullets[this.hitIndex].y < this.beamY + this.enemyBullets[this.hitIndex].halfHeight - 8 * this.beamTimer) {
                if (this.enemyBullets[this.hitIndex].level == 4) {
                    this.enemyBullets[this.hitIndex].dying = true;
                } else {
                    this.enemyBullets[this.hitIndex].active = false;
                }
            }
        }

    }


    private void resolveBarrageHits() {
        for (this.hitIndex = 0; this.hitIndex < 24; ++this.hitIndex) {
            // Any one test is enough, so this hits targets in the player's row, in its column or
            // near either diagonal where |dx - dy| is small, not only close ones.
            if (this.enemies[this.hitIndex].active && !this.enemies[this.hitIndex].dying && this.player.active && !this.isImmune() && (absDiff(this.player.x, this.enemies[this.hitIndex].x) < 7 + this.enemies[this.hitIndex].halfWidth || absDiff(this.player.y, this.enemies[this.hitIndex].y) < 7 + this.enemies[this.hitIndex].halfHeight || absDiff(absDiff(this.player.x, this.enemies[this.hitIndex].x), absDiff(this.player.y, this.enemies[this.hitIndex].y)) < 5 + (this.enemies[this.hitIndex].halfWidth + this.enemies[this.hitIndex].halfHeight) / 2)) {
                // This sweep deals 1 damage instead of 2.
                this.hitDamage = 1;
                this.enemies[this.hitIndex].health -= this.hitDamage;
                this.damageEnemy();
            }
        }

        for (this.hitIndex = 0; this.hitIndex < 40; ++this.hitIndex) {
            if (this.enemyBullets[this.hitIndex].active && this.player.active && (absDiff(this.player.x, this.enemyBullets[this.hitIndex].x) < 7 + this.enemyBullets[this.hitIndex].halfWidth || absDiff(this.player.y, this.enemyBullets[this.hitIndex].y) < 7 + this.enemyBullets[this.hitIndex].halfHeight || absDiff(absDiff(this.player.x, this.enemyBullets[this.hitIndex].x), absDiff(this.player.y, this.enemyBullets[this.hitIndex].y)) < 5 + (this.enemyBullets[this.hitIndex].halfWidth + this.enemyBullets[this.hitIndex].halfHeight) / 2)) {
                if (this.enemyBullets[this.hitIndex].level == 4) {
                    this.enemyBullets[this.hitIndex].dying = true;
                } else {
                    this.enemyBullets[this.hitIndex].active = false;
                }
            }
        }

    }


    private void releaseDeadEnemies() {
        for (this.hitIndex = 0; this.hitIndex < 24; ++this.hitIndex) {
            // A dead enemy keeps its slot until its tick passes 12.
            if (this.enemies[this.hitIndex].active && this.enemies[this.hitIndex].dying && this.enemies[this.hitIndex].tick > 12) {
                this.enemies[this.hitIndex].reset();
            }
        }

    }


    private void resolveProjectileHits() {
        for (this.shotIndex = 0; this.shotIndex < 25; ++this.shotIndex) {
            if (this.bullets[this.shotIndex].active) {
                for (this.hitIndex = 0; this.hitIndex < 24; ++this.hitIndex) {
                    // The break lets one shot damage at most one enemy, the first in slot order.
                    if (this.enemies[this.hitIndex].active && !this.enemies[this.hitIndex].dying && this.player.active && !this.isImmune() && absDiff(this.bullets[this.shotIndex].x, this.enemies[this.hitIndex].x) <= this.bullets[this.shotIndex].halfWidth + this.enemies[this.hitIndex].halfWidth && absDiff(this.bullets[this.shotIndex].y, this.enemies[this.hitIndex].y) <= this.bullets[this.shotIndex].halfHeight + this.enemies[this.hitIndex].halfHeight) {
                        this.bullets[this.shotIndex].active = false;
                        this.hitDamage = this.bullets[this.shotIndex].damage;
                        this.enemies[this.hitIndex].health -= this.hitDamage;
                        this.damageEnemy();
                        // The hit flash is set only on survivors and sits at the shot's offset from
                        // the enemy; at 10 pixels apart vertically flashOffsetY is 5, except kinds 15
                        // and 18 keep the full 10.
                        if (!this.enemies[this.hitIndex].dying) {
                            this.enemies[this.hitIndex].flash = true;
                            this.enemies[this.hitIndex].flashTimer = 0;
                            this.enemies[this.hitIndex].flashOffsetX = this.bullets[this.shotIndex].x - this.enemies[this.hitIndex].x;
                            this.enemies[this.hitIndex].flashOffsetY = (this.bullets[this.shotIndex].y - this.enemies[this.hitIndex].y) / 2;
                            if (this.enemies[this.hitIndex].kind == 15 || this.enemies[this.hitIndex].kind == 18) {
                                this.enemies[this.hitIndex].flashOffsetY = this.bullets[this.shotIndex].y - this.enemies[this.hitIndex].y;
                            }
                        }
                        break;
                    }
                }
            }
        }

    }


    /**
     * Reads enemies[hitIndex], so hitIndex must already hold an enemy index below 24 when this runs;
     * the loops over enemyBullets never call it, because there hitIndex indexes shots up to 39.
     */
    private boolean isImmune() {
        if (this.enemies[this.hitIndex].kind == 35 && this.enemies[this.hitIndex].phase > 4 || this.enemies[this.hitIndex].kind == 40 && this.enemies[this.hitIndex].phase > 2) {
            return true;
        } else {
            return this.enemies[this.hitIndex].kind == 50 && this.enemies[this.hitIndex].phase < 2
                    || this.enemies[this.hitIndex].kind == 57
                    || this.enemies[this.hitIndex].kind == 58;
        }
    }

    /**
     * Acts on enemies[hitIndex] and expects hitDamage to equal the health just taken, because kind
     * 46 with phase above 0 adds hitDamage back and so takes no net damage.
     */
    private void damageEnemy() {
        if (this.enemies[this.hitIndex].kind == 46 && this.enemies[this.hitIndex].phase > 0) {
            this.enemies[this.hitIndex].health += this.hitDamage;
        } else {
            // While the player is dead, the health loss stays but no kill is counted, scored or
            // marked, even at zero or less.
            if (this.player.dying) {
                return;
            }
            if (this.enemies[this.hitIndex].health <= 0) {
                this.enemiesKilled++;
                if (this.player.active) {
                    if (this.recordBuffer[2] == 0) {
                        this.player.score += this.enemies[this.hitIndex].score;
                    } else {
                        // Integer math, so a 100-point enemy gives 250 and a 3-point enemy gives
                        // 7.
                        this.player.score += this.enemies[this.hitIndex].score * 5 / 2;
                    }
                }
                this.enemies[this.hitIndex].dying = true;
                // Kinds 55, 57 and 58 are bosses that do not wipe the screen; kind 55 instead
                // advances the phase of the enemy at bossIndex.
                if (this.enemies[this.hitIndex].boss && this.enemies[this.hitIndex].kind != 55 && this.enemies[this.hitIndex].kind != 57 && this.enemies[this.hitIndex].kind != 58) {
                    // Killing this enemy clears every active enemy and enemy shot
                    for (int i = 0; i < 24; ++i) {
                        if (!this.enemies[i].active || this.enemies[i].dying) continue;
                        // Each enemy cleared this way also counts toward enemiesKilled, the same as a
                        // direct kill.
                        this.enemiesKilled++;
                        this.enemies[i].dying = true;
                    }
                    for (int i = 0; i < 40; ++i) {
                        if (!this.enemyBullets[i].active) continue;
                        this.enemyBullets[i].active = false;
                    }

                    // Kinds 35, 42 and 50 start the ending; 34, 41 and 49 instead clear
                    // midBossActive and load their own spawnIndex and levelTimer values.
                    if (this.enemies[this.hitIndex].kind == 35 || this.enemies[this.hitIndex].kind == 42 || this.enemies[this.hitIndex].kind == 50) {
                        this.playTrack(3);
                        this.bossMusicPlaying = false;
                        this.clearMusicPlaying = true;
                        this.finalBossActive = false;
                        this.endingPhase = true;
                    } else if (this.enemies[this.hitIndex].kind == 34) {
                        this.midBossActive = false;
                        this.spawnIndex = 73;
                        this.levelTimer = 1000;
                    } else if (this.enemies[this.hitIndex].kind == 41) {
                        this.midBossActive = false;
                        this.spawnIndex = 68;
                        this.levelTimer = 1200;
                    } else if (this.enemies[this.hitIndex].kind == 49) {
                        this.midBossActive = false;
                        this.spawnIndex = 102;
                        this.levelTimer = 1200;
                    }
                } else if (this.enemies[this.hitIndex].kind == 55) {
                    this.enemies[this.bossIndex].phase++;
                }

                if (this.enemies[this.hitIndex].drop > 0) {
                    this.spawnPickups();
                }

                // A linked 47 or 48 frees its partner so the partner does not stay bound to a dead
                // enemy.
                if ((this.enemies[this.hitIndex].kind == 47 || this.enemies[this.hitIndex].kind == 48) && this.enemies[this.hitIndex].linked) {
                    this.enemies[this.enemies[this.hitIndex].partner].linked = false;
                }
            }

        }
    }

    /**
     * drop below 6 spawns one piece carrying the same drop, 6 to 11 spawns two and 12 or more
     * spawns three, each remapped; if fewer of the 5 pickup slots are free, fewer pieces appear.
     */
    private void spawnPickups() {
        if (this.enemies[this.hitIndex].drop < 6) {
            for (this.pickupIndex = 0; this.pickupIndex < 5; ++this.pickupIndex) {
                if (!this.pickups[this.pickupIndex].active) {
                    this.pickups[this.pickupIndex].setPosition(this.enemies[this.hitIndex].x, this.enemies[this.hitIndex].y);
                    this.pickups[this.pickupIndex].drop = this.enemies[this.hitIndex].drop;
                    // Direction comes from playerFrame: 0 gives speedX 3 and speedY -2, 1 gives -3
                    // and 2.
                    this.pickups[this.pickupIndex].speedX = this.playerFrame % 2 == 0 ? 3 : -3;
                    this.pickups[this.pickupIndex].speedY = this.playerFrame % 3 != 0 ? 2 : -2;
                    // Pieces spawned near the top are forced downward so they do not leave through
                    // the top at once.
                    if (this.pickups[this.pickupIndex].y < 5) {
                        this.pickups[this.pickupIndex].speedY = 2;
                    }

                    // Pieces with drop 2 or less are narrower, 12 against 14.
                    if (this.pickups[this.pickupIndex].drop <= 2) {
                        this.pickups[this.pickupIndex].halfWidth = 12;
                        return;
                    }

                    this.pickups[this.pickupIndex].halfWidth = 14;
                    return;
                }
            }
        } else if (this.enemies[this.hitIndex].drop < 12) {
            // pickupsPlaced counts the pieces placed; it picks each piece's direction and
            // remapped drop.
            this.pickupsPlaced = 0;

            for (this.pickupIndex = 0; this.pickupIndex < 5; ++this.pickupIndex) {
                if (!this.pickups[this.pickupIndex].active) {
                    this.pickups[this.pickupIndex].setPosition(this.enemies[this.hitIndex].x, this.enemies[this.hitIndex].y);
                    this.pickups[this.pickupIndex].speedX = this.pickupsPlaced == 0 ? 3 : -3;
                    this.pickups[this.pickupIndex].speedY = 2;
                    if (this.pickupsPlaced == 0) {
                        switch (this.enemies[this.hitIndex].drop) {
                            case 6:
                                this.pickups[this.pickupIndex].drop = 2;
                                break;
                            case 7:
                                this.pickups[this.pickupIndex].drop = 1;
                                break;
                            case 8:
                                this.pickups[this.pickupIndex].drop = 1;
                                break;
                            case 9:
                                this.pickups[this.pickupIndex].drop = 1;
                                break;
                            case 10:
                                this.pickups[this.pickupIndex].drop = 2;
                                break;
                            case 11:
                                this.pickups[this.pickupIndex].drop = 5;
                        }
                    } else {
                        switch (this.enemies[this.hitIndex].drop) {
                            case 6:
                                this.pickups[this.pickupIndex].drop = 1;
                                break;
                            case 7:
                                this.pickups[this.pickupIndex].drop = 3;
                                break;
                            case 8:
                                this.pickups[this.pickupIndex].drop = 4;
                                break;
                            case 9:
                                this.pickups[this.pickupIndex].drop = 5;
                                break;
                            case 10:
                                this.pickups[this.pickupIndex].drop = 4;
                                break;
                            case 11:
                                this.pickups[this.pickupIndex].drop = 3;
                        }
                    }

                    if (this.pickups[this.pickupIndex].drop <= 2) {
                        this.pickups[this.pickupIndex].halfWidth = 12;
                    } else {
                        this.pickups[this.pickupIndex].halfWidth = 14;
                    }

                    ++this.pickupsPlaced;
                    if (this.pickupsPlaced == 2) {
                        return;
                    }
                }
            }
        } else {
            this.pickupsPlaced = 0;

            for (this.pickupIndex = 0; this.pickupIndex < 5; ++this.pickupIndex) {
                if (!this.pickups[this.pickupIndex].active) {
                    this.pickups[this.pickupIndex].setPosition(this.enemies[this.hitIndex].x, this.enemies[this.hitIndex].y);
                    // The three pieces go left-down, right-up and right-down.
                    this.pickups[this.pickupIndex].speedX = this.pickupsPlaced == 0 ? -3 : 3;
                    this.pickups[this.pickupIndex].speedY = this.pickupsPlaced == 1 ? -2 : 2;
                    if (this.pickupsPlaced == 0) {
                        switch (this.enemies[this.hitIndex].drop) {
                            case 12:
                                this.pickups[this.pickupIndex].drop = 4;
                                break;
                            case 13:
                                this.pickups[this.pickupIndex].drop = 1;
                                break;
                            case 14:
                                this.pickups[this.pickupIndex].drop = 4;
                        }
                    } else if (this.pickupsPlaced == 1) {
                        switch (this.enemies[this.hitIndex].drop) {
                            case 12:
                                this.pickups[this.pickupIndex].drop = 5;
                                break;
                            case 13:
                                this.pickups[this.pickupIndex].drop = 2;
                                break;
                            case 14:
                                this.pickups[this.pickupIndex].drop = 1;
                        }
                    } else {
                        switch (this.enemies[this.hitIndex].drop) {
                            case 12:
                                this.pickups[this.pickupIndex].drop = 2;
                                break;
                            case 13:
                                this.pickups[this.pickupIndex].drop = 3;
                                break;
                            case 14:
                                this.pickups[this.pickupIndex].drop = 2;
                        }
                    }

                    if (this.pickups[this.pickupIndex].drop <= 2) {
                        this.pickups[this.pickupIndex].halfWidth = 12;
                    } else {
                        this.pickups[this.pickupIndex].halfWidth = 14;
                    }

                    ++this.pickupsPlaced;
                    if (this.pickupsPlaced == 3) {
                        return;
                    }
                }
            }
        }

    }


    private void updatePickups() {
        for (this.pickupIndex = 0; this.pickupIndex < 5; ++this.pickupIndex) {
            if (this.pickups[this.pickupIndex].active) {
                this.bouncePickup();
                // Pieces expire once tick reaches 7.
                if (this.pickups[this.pickupIndex].tick >= 7) {
                    this.pickups[this.pickupIndex].active = false;
                    continue;
                }

                this.pickups[this.pickupIndex].x += this.pickups[this.pickupIndex].speedX;
                this.pickups[this.pickupIndex].y += this.pickups[this.pickupIndex].speedY;
            }
        }

    }


    /**
     * The floor always reverses and counts a bounce; side and top walls only push the piece back
     * inward without counting until tick reaches 2, then they reverse and count too.
     */
    private void bouncePickup() {
        if (this.pickups[this.pickupIndex].x <= 0) {
            if (this.pickups[this.pickupIndex].tick < 2) {
                this.pickups[this.pickupIndex].speedX = 3;
            } else {
                this.pickups[this.pickupIndex].speedX = 0 - this.pickups[this.pickupIndex].speedX;
                this.pickups[this.pickupIndex].tick++;
            }
        }

        if (this.pickups[this.pickupIndex].x >= 176) {
            if (this.pickups[this.pickupIndex].tick < 2) {
                this.pickups[this.pickupIndex].speedX = -3;
            } else {
                this.pickups[this.pickupIndex].speedX = 0 - this.pickups[this.pickupIndex].speedX;
                this.pickups[this.pickupIndex].tick++;
            }
        }

        if (this.pickups[this.pickupIndex].y <= 0) {
            if (this.pickups[this.pickupIndex].tick < 2) {
                this.pickups[this.pickupIndex].speedY = 2;
            } else {
                this.pickups[this.pickupIndex].speedY = 0 - this.pickups[this.pickupIndex].speedY;
                this.pickups[this.pickupIndex].tick++;
            }
        }

        if (this.pickups[this.pickupIndex].y >= this.statusBarY) {
            this.pickups[this.pickupIndex].speedY = 0 - this.pickups[this.pickupIndex].speedY;
            this.pickups[this.pickupIndex].tick++;
        }

    }


    private void resolveCollisions() {
        for (this.shotIndex = 0; this.shotIndex < 40; ++this.shotIndex) {
            if (this.enemyBullets[this.shotIndex].active && this.player.active) {
                // With shieldActive on, a fixed 17-pixel half-size replaces the player's box and
                // contact never harms the player.
                if (this.shieldActive) {
                    if (absDiff(this.enemyBullets[this.shotIndex].x, this.player.x) <= this.enemyBullets[this.shotIndex].halfWidth + 17 && absDiff(this.enemyBullets[this.shotIndex].y, this.player.y) <= this.enemyBullets[this.shotIndex].halfHeight + 17) {
                        if (this.enemyBullets[this.shotIndex].level == 4) {
                            this.enemyBullets[this.shotIndex].dying = true;
                        } else {
                            this.enemyBullets[this.shotIndex].active = false;
                        }
                    }
                } else if (absDiff(this.enemyBullets[this.shotIndex].x, this.player.x) <= this.enemyBullets[this.shotIndex].halfWidth + this.player.halfWidth && absDiff(this.enemyBullets[this.shotIndex].y, this.player.y) <= this.enemyBullets[this.shotIndex].halfHeight + this.player.halfHeight) {
                    if (this.enemyBullets[this.shotIndex].level == 4) {
                        this.enemyBullets[this.shotIndex].dying = true;
                    } else {
                        this.enemyBullets[this.shotIndex].active = false;
                    }

                    if (!this.invulnerable) {
                        // When recordBuffer[2] is nonzero every hit costs one more health, so a
                        // 2-damage shot takes 3.
                        if (this.recordBuffer[2] == 0) {
                            this.player.health -= this.enemyBullets[this.shotIndex].damage;
                        } else {
                            this.player.health -= this.enemyBullets[this.shotIndex].damage + 1;
                        }

                        this.handlePlayerHit();
                        if (!this.player.dying) {
                            this.player.flash = true;
                            this.player.flashTimer = 0;
                            // The hit flash sits at half the offset toward the shot on both axes.
                            this.player.flashOffsetX = (this.enemyBullets[this.shotIndex].x - this.player.x) / 2;
                            this.player.flashOffsetY = (this.enemyBullets[this.shotIndex].y - this.player.y) / 2;
                        }
                    }
                }
            }
        }

        for (this.hitIndex = 0; this.hitIndex < 24; ++this.hitIndex) {
            // Only kinds that isStationary accepts are checked for body contact.
            if (this.enemies[this.hitIndex].active && this.player.active && !this.isImmune() && isStationary(this.enemies[this.hitIndex].kind)) {
                if (this.shieldActive) {
                    if (absDiff(this.enemies[this.hitIndex].x, this.player.x) <= this.enemies[this.hitIndex].halfWidth + 17 && absDiff(this.enemies[this.hitIndex].y, this.player.y) <= this.enemies[this.hitIndex].halfHeight + 17 && !this.enemies[this.hitIndex].dying) {
                        this.hitDamage = this.player.damage;
                        this.enemies[this.hitIndex].health -= this.hitDamage;
                        this.damageEnemy();
                    }
                } else if (absDiff(this.enemies[this.hitIndex].x, this.player.x) <= this.enemies[this.hitIndex].halfWidth + this.player.halfWidth && absDiff(this.enemies[this.hitIndex].y, this.player.y) <= this.enemies[this.hitIndex].halfHeight + this.player.halfHeight && !this.enemies[this.hitIndex].dying) {
                    this.hitDamage = this.player.damage;
                    this.enemies[this.hitIndex].health -= this.hitDamage;
                    this.damageEnemy();
                    // Contact trades damage both ways: the enemy takes player.damage and, unless
                    // invulnerable, the player takes the enemy's damage.
                    if (!this.invulnerable) {
                        this.player.health -= this.enemies[this.hitIndex].damage;
                        this.handlePlayerHit();
                    }
                }
            }
        }

    }
    private boolean deathMusicPlaying = false;

    private void handlePlayerHit() {
        // The death sequence runs once: after dying is set, every later call returns here.
        if (player.dying) {
            return;
        }
        // Set on every call for a player that is not dying, before the health check.
        invulnerableTimer = 0;
        invulnerable = true;
        // Health 0 still counts as alive; only a negative value starts the death sequence.
        if (player.health < 0) {
            bossMusicPlaying = false;
            deathMusicPlaying = true;
            playTrack(4);
            player.tick = 0;
            player.dying = true;
            insertHighScore();
            saveRecord(1);
            spawnPlayerParticle(8, 8, 1, 3);
            spawnPlayerParticle(-3, -6, 1, 4);
            spawnPlayerParticle(7, -12, 3, 4);
            spawnPlayerParticle(-9, 5, 4, 3);
            spawnPlayerParticle(5, -13, 5, 4);
            spawnPlayerParticle(-5, -15, 6, 3);
            spawnPlayerParticle(10, 13, 6, 4);
            spawnPlayerParticle(-15, 15, 7, 4);
            spawnPlayerParticle(2, 2, 8, 3);
            spawnPlayerParticle(-2, -1, 9, 4);
            return;
        }
        // Level drops by one per call and stops at 0.
        if (player.level > 0) {
            player.level--;
        }
    }

    private void checkItemCollision() {
        if (!player.active) {
            return;
        }
        pickupIndex = 0;
        while (pickupIndex < 5) {
            // Overlap test with 4 units of slack per axis. With half widths 5 and 6, the item is
            // taken when the centres are within 15 horizontally. Only the first five pickups are
            // checked.
            if (pickups[pickupIndex].active && absDiff(pickups[pickupIndex].x, player.x) <= pickups[pickupIndex].halfWidth + player.halfWidth + 4 && absDiff(pickups[pickupIndex].y, player.y) <= pickups[pickupIndex].halfHeight + player.halfHeight + 4 && player.active) {
                pickups[pickupIndex].active = false;
                // At level 8 a type-1 item is still removed but gives nothing, because the later
                // branches do not match type 1.
                if (pickups[pickupIndex].drop == 1 && player.level < 8) {
                    player.score += 100;
                    player.hitEffect = true;
                    player.timer = 0;
                    player.level++;
                    powerUpEffect = true;
                } else if (pickups[pickupIndex].drop == 2) {
                    player.score += 100;
                    player.hitEffect = true;
                    player.timer = 0;
                    // Health is capped at 19: 10 becomes 18, while 11 or more becomes 19.
                    if (player.health >= 11) {
                        player.health = 19;
                    } else {
                        player.health += 8;
                    }
                } else if (pickups[pickupIndex].drop >= 3 && pickups[pickupIndex].drop <= 5) {
                    player.score += 200;
                    // Types 3 to 5 fill the first empty itemSlots slot, where 0 means empty, so
                    // itemSlots needs five entries. If all five are full, the item is used up with
                    // only the 200 points.
                    for (int slot = 0; slot < 5; ++slot) {
                        if (itemSlots[slot] == 0) {
                            itemCount++;
                            itemSlots[slot] = pickups[pickupIndex].drop;
                            // Returning here stops the scan, so other pickups touching the player
                            // are collected on a later call.
                            return;
                        }
                    }
                }
            }
            ++pickupIndex;
        }
    }

    private void fireSpread7(int pattern) {
        if (pattern < 1 || pattern > 7) {
            return;
        }

        // Uses enemyBulletSlots[0] as the loop variable so setHitbox targets the chosen slot. One call sets
        // up one bullet of the fan and returns.
        for (enemyBulletSlots[0] = 0; enemyBulletSlots[0] < 40; ++enemyBulletSlots[0]) {
            if (enemyBullets[enemyBulletSlots[0]].active) {
                continue;
            }

            // currentEnemyType 57 spawns 17 left of the enemy and any other value 17 right, both 22 above.
            enemyBullets[enemyBulletSlots[0]].setPosition(currentEnemyType == 57 ? enemies[enemyIndex].x - 17 : enemies[enemyIndex].x + 17, enemies[enemyIndex].y - 22);
            // Boss phase below 2 gives the small hitbox (half size 3, level 2); later phases give
            // the large one (half size 6, level 0).
            if (enemies[bossIndex].phase < 2) {
                setHitbox(5, 3, 3, 1);
                enemyBullets[enemyBulletSlots[0]].level = 2;
            } else {
                setHitbox(7, 6, 6, 1);
                enemyBullets[enemyBulletSlots[0]].level = 0;
            }

            // Speeds fan from (6, 4) through (0, 9) to (-6, 4), mirrored around pattern 4.
            switch (pattern) {
                case 1:
                    enemyBullets[enemyBulletSlots[0]].speedX = 6;
                    enemyBullets[enemyBulletSlots[0]].speedY = 4;
                    return;
                case 2:
                    enemyBullets[enemyBulletSlots[0]].speedX = 4;
                    enemyBullets[enemyBulletSlots[0]].speedY = 6;
                    return;
                case 3:
                    enemyBullets[enemyBulletSlots[0]].speedX = 2;
                    enemyBullets[enemyBulletSlots[0]].speedY = 8;
                    return;
                case 4:
                    enemyBullets[enemyBulletSlots[0]].speedX = 0;
                    enemyBullets[enemyBulletSlots[0]].speedY = 9;
                    return;
                case 5:
                    enemyBullets[enemyBulletSlots[0]].speedX = -2;
                    enemyBullets[enemyBulletSlots[0]].speedY = 8;
                    return;
                case 6:
                    enemyBullets[enemyBulletSlots[0]].speedX = -4;
                    enemyBullets[enemyBulletSlots[0]].speedY = 6;
                    return;
                case 7:
                    enemyBullets[enemyBulletSlots[0]].speedX = -6;
                    enemyBullets[enemyBulletSlots[0]].speedY = 4;
                    return;
            }
        }
    }

    private void fireSpread10(int pattern) {
        if (pattern < 1 || pattern > 10) {
            return;
        }

        for (enemyBulletSlots[0] = 0; enemyBulletSlots[0] < 40; ++enemyBulletSlots[0]) {
            if (enemyBullets[enemyBulletSlots[0]].active) {
                continue;
            }

            // Start offset and hitbox come from currentEnemyType; 57 and 58 use the same rules as
            // fireSpread7.
            if (currentEnemyType == 38) {
                enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 5);
                setHitbox(6, 3, 3, 1);
                enemyBullets[enemyBulletSlots[0]].level = 2;
            } else if (currentEnemyType == 41) {
                enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 25);
                setHitbox(6, 3, 3, 1);
                enemyBullets[enemyBulletSlots[0]].level = 2;
            } else if (currentEnemyType == 42) {
                enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 10);
                setHitbox(6, 6, 6, 1);
                enemyBullets[enemyBulletSlots[0]].level = 0;
            } else if (currentEnemyType == 44) {
                enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 5);
                setHitbox(6, 3, 3, 1);
                enemyBullets[enemyBulletSlots[0]].level = 2;
            } else if (currentEnemyType == 57 || currentEnemyType == 58) {
                enemyBullets[enemyBulletSlots[0]].setPosition(currentEnemyType == 57 ? enemies[enemyIndex].x - 17 : enemies[enemyIndex].x + 17, enemies[enemyIndex].y - 22);
                if (enemies[bossIndex].phase < 2) {
                    setHitbox(5, 3, 3, 1);
                    enemyBullets[enemyBulletSlots[0]].level = 2;
                } else {
                    setHitbox(7, 6, 6, 1);
                    enemyBullets[enemyBulletSlots[0]].level = 0;
                }
            }

            // Ten directions from (8, 1) to (-8, 1), symmetric between patterns 5 and 6, with
            // magnitudes between about 7.1 for (5, 5) and 8.1 for (8, 1).
            switch (pattern) {
                case 1:
                    enemyBullets[enemyBulletSlots[0]].speedX = 8;
                    enemyBullets[enemyBulletSlots[0]].speedY = 1;
                    return;
                case 2:
                    enemyBullets[enemyBulletSlots[0]].speedX = 7;
                    enemyBullets[enemyBulletSlots[0]].speedY = 3;
                    return;
                case 3:
                    enemyBullets[enemyBulletSlots[0]].speedX = 5;
                    enemyBullets[enemyBulletSlots[0]].speedY = 5;
                    return;
                case 4:
                    enemyBullets[enemyBulletSlots[0]].speedX = 3;
                    enemyBullets[enemyBulletSlots[0]].speedY = 7;
                    return;
                case 5:
                    enemyBullets[enemyBulletSlots[0]].speedX = 1;
                    enemyBullets[enemyBulletSlots[0]].speedY = 8;
                    return;
                case 6:
                    enemyBullets[enemyBulletSlots[0]].speedX = -1;
                    enemyBullets[enemyBulletSlots[0]].speedY = 8;
                    return;
                case 7:
                    enemyBullets[enemyBulletSlots[0]].speedX = -3;
                    enemyBullets[enemyBulletSlots[0]].speedY = 7;
                    return;
                case 8:
                    enemyBullets[enemyBulletSlots[0]].speedX = -5;
                    enemyBullets[enemyBulletSlots[0]].speedY = 5;
                    return;
                case 9:
                    enemyBullets[enemyBulletSlots[0]].speedX = -7;
                    enemyBullets[enemyBulletSlots[0]].speedY = 3;
                    return;
                case 10:
                    enemyBullets[enemyBulletSlots[0]].speedX = -8;
                    enemyBullets[enemyBulletSlots[0]].speedY = 1;
                    return;
            }
        }
    }

    private void fireRadial8(int pattern) {
        // Accepts 1 to 9 because 9 repeats 1, closing the ring.
        if (pattern < 1 || pattern > 9) {
            return;
        }

        for (enemyBulletSlots[0] = 0; enemyBulletSlots[0] < 40; ++enemyBulletSlots[0]) {
            if (enemyBullets[enemyBulletSlots[0]].active) {
                continue;
            }

            if (currentEnemyType == 59) {
                enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y - 15);
            } else {
                enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y);
            }
            setHitbox(4, 5, 5, 1);
            enemyBullets[enemyBulletSlots[0]].level = 0;

            // Eight directions one step apart around a circle: axis shots at speed 6, diagonals at
            // (4, 4).
            switch (pattern) {
                case 1:
                case 9:
                    enemyBullets[enemyBulletSlots[0]].speedX = 0;
                    enemyBullets[enemyBulletSlots[0]].speedY = 6;
                    return;
                case 2:
                    enemyBullets[enemyBulletSlots[0]].speedX = -4;
                    enemyBullets[enemyBulletSlots[0]].speedY = 4;
                    return;
                case 3:
                    enemyBullets[enemyBulletSlots[0]].speedX = -6;
                    enemyBullets[enemyBulletSlots[0]].speedY = 0;
                    return;
                case 4:
                    enemyBullets[enemyBulletSlots[0]].speedX = -4;
                    enemyBullets[enemyBulletSlots[0]].speedY = -4;
                    return;
                case 5:
                    enemyBullets[enemyBulletSlots[0]].speedX = 0;
                    enemyBullets[enemyBulletSlots[0]].speedY = -6;
                    return;
                case 6:
                    enemyBullets[enemyBulletSlots[0]].speedX = 4;
                    enemyBullets[enemyBulletSlots[0]].speedY = -4;
                    return;
                case 7:
                    enemyBullets[enemyBulletSlots[0]].speedX = 6;
                    enemyBullets[enemyBulletSlots[0]].speedY = 0;
                    return;
                case 8:
                    enemyBullets[enemyBulletSlots[0]].speedX = 4;
                    enemyBullets[enemyBulletSlots[0]].speedY = 4;
                    return;
            }
        }
    }

    private void fireRadial12(int pattern) {
        if (pattern < 1 || pattern > 12) {
            return;
        }

        for (enemyBulletSlots[0] = 0; enemyBulletSlots[0] < 40; ++enemyBulletSlots[0]) {
            if (enemyBullets[enemyBulletSlots[0]].active) {
                continue;
            }

            enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y);
            enemyBullets[enemyBulletSlots[0]].level = 9;
            // direction keeps the pattern number for the bullet.
            enemyBullets[enemyBulletSlots[0]].direction = pattern;

            // Hitbox half sizes turn with the direction: 2 by 8 on a vertical shot, 8 by 2 on a
            // horizontal one, and 3 by 5 or 5 by 3 on the diagonals. Speeds (0, 10), (5, 8) and
            // (8, 5) keep a magnitude between about 9.4 and 10.
            switch (pattern) {
                case 1:
                    setHitbox(4, 2, 8, 1);
                    enemyBullets[enemyBulletSlots[0]].speedX = 0;
                    enemyBullets[enemyBulletSlots[0]].speedY = 10;
                    return;
                case 2:
                    setHitbox(4, 3, 5, 1);
                    enemyBullets[enemyBulletSlots[0]].speedX = -5;
                    enemyBullets[enemyBulletSlots[0]].speedY = 8;
                    return;
                case 3:
                    setHitbox(4, 5, 3, 1);
                    enemyBullets[enemyBulletSlots[0]].speedX = -8;
                    enemyBullets[enemyBulletSlots[0]].speedY = 5;
                    return;
                case 4:
                    setHitbox(4, 8, 2, 1);
                    enemyBullets[enemyBulletSlots[0]].speedX = -10;
                    enemyBullets[enemyBulletSlots[0]].speedY = 0;
                    return;
                case 5:
                    setHitbox(4, 5, 3, 1);
                    enemyBullets[enemyBulletSlots[0]].speedX = -8;
                    enemyBullets[enemyBulletSlots[0]].speedY = -5;
                    return;
                case 6:
                    setHitbox(4, 3, 5, 1);
                    enemyBullets[enemyBulletSlots[0]].speedX = -5;
                    enemyBullets[enemyBulletSlots[0]].speedY = -8;
                    return;
                case 7:
                    setHitbox(4, 2, 8, 1);
                    enemyBullets[enemyBulletSlots[0]].speedX = 0;
                    enemyBullets[enemyBulletSlots[0]].speedY = -10;
                    return;
                case 8:
                    setHitbox(4, 3, 5, 1);
                    enemyBullets[enemyBulletSlots[0]].speedX = 5;
                    enemyBullets[enemyBulletSlots[0]].speedY = -8;
                    return;
                case 9:
                    setHitbox(4, 5, 3, 1);
                    enemyBullets[enemyBulletSlots[0]].speedX = 8;
                    enemyBullets[enemyBulletSlots[0]].speedY = -5;
                    return;
                case 10:
                    setHitbox(4, 8, 2, 1);
                    enemyBullets[enemyBulletSlots[0]].speedX = 10;
                    enemyBullets[enemyBulletSlots[0]].speedY = 0;
                    return;
                case 11:
                    setHitbox(4, 5, 3, 1);
                    enemyBullets[enemyBulletSlots[0]].speedX = 8;
                    enemyBullets[enemyBulletSlots[0]].speedY = 5;
                    return;
                case 12:
                    setHitbox(4, 3, 5, 1);
                    enemyBullets[enemyBulletSlots[0]].speedX = 5;
                    enemyBullets[enemyBulletSlots[0]].speedY = 8;
                    return;
            }
        }
    }

    private void spawnAttack(int enemyType, short action) {
        // Only the first free slot among the 40 is used. If every bullet is alive, nothing is
        // spawned and the enemy-state actions (24 and up) are skipped too. The action switch places
        // and moves the bullet or changes the enemy, then the enemyType switch sets the hitbox of
        // slot enemyBulletSlots[0]. enemyBullets must hold at least 40 actors.
        for (enemyBulletSlots[0] = 0; enemyBulletSlots[0] < 40; ++enemyBulletSlots[0]) {
            if (enemyBullets[enemyBulletSlots[0]].active) {
                continue;
            }

            switch (action) {
                case 1:
                    if (enemyType == 1) {
                        enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 15);
                    } else {
                        enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 5);
                    }
                    enemyBullets[enemyBulletSlots[0]].speedX = 0;
                    enemyBullets[enemyBulletSlots[0]].speedY = 1;
                    spawnCount = 1;
                    // Only enemyType 0 clears the enemy's countUp after this shot.
                    if (enemyType == 0) {
                        enemies[enemyIndex].countUp = false;
                    }
                    break;
                case 2:
                    enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 5);
                    enemyBullets[enemyBulletSlots[0]].speedX = -1;
                    enemyBullets[enemyBulletSlots[0]].speedY = 4;
                    spawnCount = 1;
                    enemyBulletSlots[spawnCount] = enemyBulletSlots[0] + 1;
                    // Searches forward from the slot after enemyBulletSlots[0] for one more free bullet and
                    // records it in enemyBulletSlots[1]. If none is free before 40, only the first bullet
                    // is fired and spawnCount stays 1. The trailing increment lands on the next,
                    // still unused entry, so enemyBulletSlots[1] keeps the slot that was found.
                    while (enemyBulletSlots[spawnCount] < 40 && spawnCount < 2) {
                        if (!enemyBullets[enemyBulletSlots[spawnCount]].active) {
                            enemyBullets[enemyBulletSlots[spawnCount]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 5);
                            enemyBullets[enemyBulletSlots[spawnCount]].speedX = 1;
                            enemyBullets[enemyBulletSlots[spawnCount]].speedY = 4;
                            enemyBulletSlots[spawnCount + 1] = enemyBulletSlots[spawnCount] + 1;
                            spawnCount++;
                        }
                        enemyBulletSlots[spawnCount]++;
                    }
                    break;
                case 3:
                    enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 5);
                    enemyBullets[enemyBulletSlots[0]].speedX = -1;
                    enemyBullets[enemyBulletSlots[0]].speedY = 4;
                    spawnCount = 1;
                    enemyBulletSlots[spawnCount] = enemyBulletSlots[0] + 1;
                    // Same forward search as action 2 but for two more free bullets, giving speedX
                    // -1, 0 and +1 across enemyBulletSlots[0..2]. enemyBulletSlots needs at least four entries
                    // because index spawnCount + 1 reaches 3.
                    while (enemyBulletSlots[spawnCount] < 40 && spawnCount < 3) {
                        if (!enemyBullets[enemyBulletSlots[spawnCount]].active) {
                            enemyBullets[enemyBulletSlots[spawnCount]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 5);
                            if (spawnCount == 1) {
                                enemyBullets[enemyBulletSlots[spawnCount]].speedX = 0;
                                enemyBullets[enemyBulletSlots[spawnCount]].speedY = 4;
                            } else if (spawnCount == 2) {
                                enemyBullets[enemyBulletSlots[spawnCount]].speedX = 1;
                                enemyBullets[enemyBulletSlots[spawnCount]].speedY = 4;
                            }
                            enemyBulletSlots[spawnCount + 1] = enemyBulletSlots[spawnCount] + 1;
                            spawnCount++;
                        }
                        enemyBulletSlots[spawnCount]++;
                    }
                    break;
                case 5:
                    // aimTowardTarget writes to enemyBulletSlots[spawnCount], so spawnCount must be 0 here
                    // to aim the slot just placed. It is set to 1 afterwards as the bullet count.
                    spawnCount = 0;
                    if (enemyType == 37) {
                        enemyBullets[enemyBulletSlots[spawnCount]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y - 15);
                    } else {
                        enemyBullets[enemyBulletSlots[spawnCount]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y);
                    }
                    aimTowardTarget(player.x - enemies[enemyIndex].x, player.y - enemies[enemyIndex].y - 5);
                    spawnCount = 1;
                    break;
                case 12:
                    if (enemyType == 39) {
                        enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 10);
                        enemyBullets[enemyBulletSlots[0]].heading = 0;
                        // Each aim vector subtracts the same offset used for the start position,
                        // so the shot is aimed from where the bullet appears. For example, a start
                        // at y + 19 aims with player.y - enemy.y - 19.
                        steerEnemyBullet(player.x - enemies[enemyIndex].x, player.y - enemies[enemyIndex].y - 10, enemyBulletSlots[0]);
                    } else if (enemyType == 36) {
                        enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x + 5, enemies[enemyIndex].y);
                        enemyBullets[enemyBulletSlots[0]].heading = 0;
                        steerEnemyBullet(player.x - enemies[enemyIndex].x - 5, player.y - enemies[enemyIndex].y, enemyBulletSlots[0]);
                    } else if (enemyType == 50) {
                        enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 19);
                        enemyBullets[enemyBulletSlots[0]].heading = 3;
                        steerEnemyBullet(player.x - enemies[enemyIndex].x, player.y - enemies[enemyIndex].y - 19, enemyBulletSlots[0]);
                    } else {
                        enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y);
                        enemyBullets[enemyBulletSlots[0]].heading = 0;
                        steerEnemyBullet(player.x - enemies[enemyIndex].x, player.y - enemies[enemyIndex].y, enemyBulletSlots[0]);
                    }
                    spawnCount = 1;
                    break;
                case 14:
                    if (enemyType == 50) {
                        enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 19);
                        enemyBullets[enemyBulletSlots[0]].heading = 9;
                        steerEnemyBullet(player.x - enemies[enemyIndex].x, player.y - enemies[enemyIndex].y - 19, enemyBulletSlots[0]);
                    } else {
                        enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y + 5);
                        enemyBullets[enemyBulletSlots[0]].heading = 0;
                        steerEnemyBullet(player.x - enemies[enemyIndex].x, player.y - enemies[enemyIndex].y - 5, enemyBulletSlots[0]);
                    }
                    spawnCount = 1;
                    break;
                case 17:
                    // shotOffsetIndex walks shotOffsetsX 0..9 and wraps to 0, so ten successive shots land
                    // at ten different offsets before repeating. It must start inside 0..9.
                    enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x + shotOffsetsX[shotOffsetIndex], enemies[enemyIndex].y + 10);
                    enemyBullets[enemyBulletSlots[0]].speedX = 0;
                    enemyBullets[enemyBulletSlots[0]].speedY = 1;
                    shotOffsetIndex++;
                    if (shotOffsetIndex > 9) {
                        shotOffsetIndex = 0;
                    }
                    break;
                case 20:
                    enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x - 4, enemies[enemyIndex].y - 17);
                    enemyBullets[enemyBulletSlots[0]].heading = 0;
                    // The start is 4 left of and 17 above the enemy, so the aim vector adds those
                    // back: dx = player.x - (enemy.x - 4).
                    steerEnemyBullet(player.x - enemies[enemyIndex].x + 4, player.y - enemies[enemyIndex].y + 17, enemyBulletSlots[0]);
                    spawnCount = 1;
                    break;
                case 21:
                    enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x + 4, enemies[enemyIndex].y - 17);
                    enemyBullets[enemyBulletSlots[0]].heading = 0;
                    steerEnemyBullet(player.x - enemies[enemyIndex].x - 4, player.y - enemies[enemyIndex].y + 17, enemyBulletSlots[0]);
                    spawnCount = 1;
                    break;
                case 22:
                    enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x - 4, enemies[enemyIndex].y - 10);
                    enemyBullets[enemyBulletSlots[0]].heading = 0;
                    steerEnemyBullet(player.x - enemies[enemyIndex].x + 4, player.y - enemies[enemyIndex].y + 10, enemyBulletSlots[0]);
                    spawnCount = 1;
                    break;
                case 23:
                    enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x + 4, enemies[enemyIndex].y - 10);
                    enemyBullets[enemyBulletSlots[0]].heading = 0;
                    steerEnemyBullet(player.x - enemies[enemyIndex].x - 4, player.y - enemies[enemyIndex].y + 10, enemyBulletSlots[0]);
                    spawnCount = 1;
                    break;
                case 24:
                    enemies[enemyIndex].countUp = true;
                    enemies[enemyIndex].attackStep = 1;
                    enemies[enemyIndex].altMode = false;
                    break;
                case 25:
                    enemies[enemyIndex].countUp = false;
                    enemies[enemyIndex].attackStep = 10;
                    enemies[enemyIndex].altMode = false;
                    break;
                case 26:
                    enemies[enemyIndex].attackStep = 1;
                    enemies[enemyIndex].altMode = true;
                    break;
                case 28:
                    if (enemies[enemyIndex].phase == 0) {
                        enemies[enemyIndex].phase = 2;
                        enemies[enemyIndex].attackStep = 0;
                    }
                    break;
                case 29:
                    enemyBullets[enemyBulletSlots[0]].setPosition(enemies[enemyIndex].x, enemies[enemyIndex].y);
                    enemyBullets[enemyBulletSlots[0]].speedX = 0;
                    enemyBullets[enemyBulletSlots[0]].speedY = 1;
                    spawnCount = 1;
                    // falls through to action 30
                case 30:
                    enemies[enemyIndex].countUp = true;
                    enemies[enemyIndex].attackStep = 1;
                    break;
                case 31:
                    enemies[enemyIndex].countUp = false;
                    enemies[enemyIndex].attackStep = 9;
                    break;
                case 33:
                    enemies[enemyIndex].countUp = true;
                    enemies[enemyIndex].attackStep = 1;
                    enemies[enemyIndex].altMode = false;
                    break;
                case 34:
                    enemies[enemyIndex].countUp = false;
                    enemies[enemyIndex].attackStep = 1;
                    enemies[enemyIndex].altMode = false;
                    break;
                case 35:
                    enemies[enemyIndex].countUp = true;
                    enemies[enemyIndex].attackStep = 1;
                    enemies[enemyIndex].altMode = true;
                    break;
                case 36:
                    enemies[enemyIndex].countUp = false;
                    enemies[enemyIndex].attackStep = 1;
                    enemies[enemyIndex].altMode = true;
                    break;
                case 37:
                    enemies[enemyIndex].phase = 1;
                    enemies[enemyIndex].attackStep = 1;
                    break;
                case 38:
                    enemies[enemyIndex].phase = 4;
                    enemies[enemyIndex].attackStep = 1;
                    break;
                case 39:
                    enemies[enemyIndex].phase = 7;
                    enemies[enemyIndex].attackStep = 1;
                    break;
                case 40:
                    enemies[enemyIndex].phase = 10;
                    enemies[enemyIndex].attackStep = 1;
                    break;
                case 41:
                    enemies[enemyIndex].altMode = true;
                    enemies[enemyIndex].attackStep = 1;
                    break;
                case 42:
                    enemies[enemyIndex].altMode = false;
                    enemies[enemyIndex].attackStep = 1;
                    enemies[enemyIndex].countUp = true;
                    break;
                case 43:
                    enemies[enemyIndex].altMode = false;
                    enemies[enemyIndex].attackStep = 10;
                    enemies[enemyIndex].countUp = false;
                    break;
                case 44:
                    enemies[enemyIndex].countUp = true;
                    enemies[enemyIndex].attackStep = 1;
                    break;
                case 45:
                    enemies[enemyIndex].countUp = false;
                    enemies[enemyIndex].attackStep = 17;
                    break;
                default:
                    break;
            }

            switch (enemyType) {
                case 30:
                case 32:
                    setHitbox(5, 3, 3, 3);
                    enemyBullets[enemyBulletSlots[0]].level = 2;
                    return;
                case 31:
                case 37:
                    setHitbox(5, 6, 6, 3);
                    enemyBullets[enemyBulletSlots[0]].level = 0;
                    return;
                case 33:
                    setHitbox(4, 3, 3, 3);
                    enemyBullets[enemyBulletSlots[0]].level = 2;
                    return;
                case 34:
                    setHitbox(6, 3, 3, 2);
                    enemyBullets[enemyBulletSlots[0]].level = 10;
                    enemyBullets[enemyBulletSlots[0]].timer = 0;
                    enemyBullets[enemyBulletSlots[0]].health = 10;
                    return;
                case 35:
                    setHitbox(10, 5, 5, 3);
                    enemyBullets[enemyBulletSlots[0]].level = 6;
                    enemyBullets[enemyBulletSlots[0]].phase = 0;
                    enemyBullets[enemyBulletSlots[0]].timer = 0;
                    return;
                case 36:
                    setHitbox(3, 3, 3, 2);
                    enemyBullets[enemyBulletSlots[0]].level = 4;
                    enemyBullets[enemyBulletSlots[0]].timer = 0;
                    return;
                case 39:
                    setHitbox(6, 3, 3, 2);
                    enemyBullets[enemyBulletSlots[0]].level = 4;
                    enemyBullets[enemyBulletSlots[0]].timer = 0;
                    return;
                case 45:
                    setHitbox(5, 14, 14, 3);
                    enemyBullets[enemyBulletSlots[0]].level = 8;
                    enemyBullets[enemyBulletSlots[0]].timer = 0;
                    break;
                case 50:
                    setHitbox(7, 3, 3, 2);
                    enemyBullets[enemyBulletSlots[0]].level = 4;
                    enemyBullets[enemyBulletSlots[0]].timer = 0;
                    return;
                case 52:
                case 54:
                    // For these enemy types every bullet spawned by a multi-shot action gets the same
                    // hitbox, reached through loopIndex2, which setSubHitbox reads. spawnCount
                    // must already hold the number spawned by the action switch.
                    for (loopIndex2 = 0; loopIndex2 < spawnCount; loopIndex2++) {
                        setSubHitbox(3, 3, 3, 2);
                        enemyBullets[enemyBulletSlots[loopIndex2]].level = 2;
                    }
                    break;
                case 53:
                    setHitbox(5, 3, 3, 2);
                    enemyBullets[enemyBulletSlots[0]].level = 4;
                    enemyBullets[enemyBulletSlots[0]].timer = 0;
                    return;
            }
            return;
        }
    }

    /**
     * Same fields as setHitbox but for slot enemyBulletSlots[loopIndex2]. The first argument is stored as
     * damage.
     */
    private void setSubHitbox(int damage, int halfWidth, int halfHeight, int speed) {
        enemyBullets[enemyBulletSlots[loopIndex2]].damage = damage;
        enemyBullets[enemyBulletSlots[loopIndex2]].halfWidth = halfWidth;
        enemyBullets[enemyBulletSlots[loopIndex2]].halfHeight = halfHeight;
        enemyBullets[enemyBulletSlots[loopIndex2]].speed = speed;
    }

    /**
     * Writes slot enemyBulletSlots[0], so it must be called only after the spawner has picked that slot.
     * The first argument is stored as damage and the next two as half sizes.
     */
    private void setHitbox(int damage, int halfWidth, int halfHeight, int speed) {
        enemyBullets[enemyBulletSlots[0]].damage = damage;
        enemyBullets[enemyBulletSlots[0]].halfWidth = halfWidth;
        enemyBullets[enemyBulletSlots[0]].halfHeight = halfHeight;
        enemyBullets[enemyBulletSlots[0]].speed = speed;
    }

    // Picks one of five coarse directions toward (dx, dy) for the current bullet.
    private void aimTowardTarget(int dx, int dy) {
        // Signs are split off first so the bands below work on magnitudes; they are put back at
        // the end. The bullet written is enemyBulletSlots[spawnCount], not slot 0.
        if (dx < 0) {
            dirX = -1;
            dx = 0 - dx;
        } else {
            dirX = 1;
        }
        if (dy < 0) {
            dirY = -1;
            dy = 0 - dy;
        } else {
            dirY = 1;
        }
        // Compares |dy|/|dx| against the bands 6, 5/3, 3/5 and 1/6 by cross-multiplying, so dx = 0
        // needs no special case. Example: dx = 10, dy = 20 fails 20 >= 60 but passes 60 >= 50,
        // giving (1, 3). dx = dy = 0 gives (0, 3), because a zero offset counts as positive.
        if (dy >= 6 * dx) {
            enemyBullets[enemyBulletSlots[spawnCount]].speedX = 0;
            enemyBullets[enemyBulletSlots[spawnCount]].speedY = 3;
        } else if (3 * dy >= 5 * dx) {
            enemyBullets[enemyBulletSlots[spawnCount]].speedX = 1;
            enemyBullets[enemyBulletSlots[spawnCount]].speedY = 3;
        } else if (5 * dy >= 3 * dx) {
            enemyBullets[enemyBulletSlots[spawnCount]].speedX = 2;
            enemyBullets[enemyBulletSlots[spawnCount]].speedY = 2;
        } else if (6 * dy >= dx) {
            enemyBullets[enemyBulletSlots[spawnCount]].speedX = 3;
            enemyBullets[enemyBulletSlots[spawnCount]].speedY = 1;
        } else {
            enemyBullets[enemyBulletSlots[spawnCount]].speedX = 3;
            enemyBullets[enemyBulletSlots[spawnCount]].speedY = 0;
        }
        enemyBullets[enemyBulletSlots[spawnCount]].speedX *= dirX;
        enemyBullets[enemyBulletSlots[spawnCount]].speedY *= dirY;
    }
    
    /**
     * Turns shot slot toward the offset (xOfs, yOfs) using 12 directions, 0 straight down and
     * counting clockwise in steps of 30 degrees, with 9 straight right. Example: offset (10, -30)
     * folds to (10, 30), which is direction 11; being above, it becomes (12 - 11 + 6) % 12 = 7, so
     * dx 1 and dy -2.
     */
    private void steerEnemyBullet(int xOfs, int yOfs, int slot) {
        //Restrict to first quadrant
        if (xOfs < 0) { //left
            dirX = -1;
            xOfs = 0 - xOfs;
        } else {
            dirX = 1;

        }

        if (yOfs < 0) { //above
            dirY = -1;
            yOfs = 0 - yOfs;
        } else {
            dirY = 1;

        }

        // Both offsets are non-negative here. A zero offset also lands here, so a shot on top of
        // the player aims straight down.
        if (yOfs >= 5 * xOfs) { //mostly vertical
            enemyBullets[slot].direction = 0;
        } else if (yOfs >= xOfs) {
            enemyBullets[slot].direction = 11;
        } else {
            if (5 * yOfs >= xOfs) {
                enemyBullets[slot].direction = 10;
            } else //straight right
            {
                enemyBullets[slot].direction = 9;
            }
        }

        if (dirX == -1) {
            // Mirrors the right-hand result to the left: 11 becomes 1, 10 becomes 2, 9 becomes 3,
            // and 0 stays 0.
            enemyBullets[slot].direction = (12 - enemyBullets[slot].direction) % 12;
        }

        if (dirY == -1) {
            // Flips the result to point upward: 0 becomes 6, 11 becomes 7, 1 becomes 5.
            enemyBullets[slot].direction = (12 - enemyBullets[slot].direction + 6) % 12;
        }

        //Max change per turn = 1
        if (enemyBullets[slot].heading != enemyBullets[slot].direction) {
            // The new direction may differ from the old heading by only one step per call, taking
            // the shorter way round. A target exactly opposite always turns by -1. Heading and
            // direction are left equal afterwards.
            if (enemyBullets[slot].heading < 6) { //R
                if (((((enemyBullets[slot].heading + 6) % 12)) > enemyBullets[slot].direction) && (enemyBullets[slot].heading < enemyBullets[slot].direction)) {
                    enemyBullets[slot].direction = (enemyBullets[slot].heading + 1) % 12;
                    enemyBullets[slot].heading = enemyBullets[slot].direction;

                } else {
                    enemyBullets[slot].direction = (enemyBullets[slot].heading + 11) % 12;
                    enemyBullets[slot].heading = enemyBullets[slot].direction;
                }
            } else { //L
                if (((((enemyBullets[slot].heading + 6) % 12)) <= enemyBullets[slot].direction) && (enemyBullets[slot].heading >= enemyBullets[slot].direction)) {
                    enemyBullets[slot].direction = (enemyBullets[slot].heading + 11) % 12;
                    enemyBullets[slot].heading = enemyBullets[slot].direction;
                } else {
                    enemyBullets[slot].direction = (enemyBullets[slot].heading + 1) % 12;
                    enemyBullets[slot].heading = enemyBullets[slot].direction;
                }
            }
        }

        //Set velocity from direction
        switch (enemyBullets[slot].direction) {
            // Each vector has |dx| + |dy| = 3, so every direction moves about the same distance.
            // updateEnemyBullets multiplies it by speed.
            case 0:
                enemyBullets[slot].speedX = 0;
                enemyBullets[slot].speedY = 3;
                return;
            case 1:
                enemyBullets[slot].speedX = -1;
                enemyBullets[slot].speedY = 2;
                return;
            case 2:
                enemyBullets[slot].speedX = -2;
                enemyBullets[slot].speedY = 1;
                return;
            case 3:
                enemyBullets[slot].speedX = -3;
                enemyBullets[slot].speedY = 0;
                return;
            case 4:
                enemyBullets[slot].speedX = -2;
                enemyBullets[slot].speedY = -1;
                return;
            case 5:
                enemyBullets[slot].speedX = -1;
                enemyBullets[slot].speedY = -2;
                return;
            case 6:
                enemyBullets[slot].speedX = 0;
                enemyBullets[slot].speedY = -3;
                return;
            case 7:
                enemyBullets[slot].speedX = 1;
                enemyBullets[slot].speedY = -2;
                return;
            case 8:
                enemyBullets[slot].speedX = 2;
                enemyBullets[slot].speedY = -1;
                return;
            case 9:
                enemyBullets[slot].speedX = 3;
                enemyBullets[slot].speedY = 0;
                return;
            case 10:
                enemyBullets[slot].speedX = 2;
                enemyBullets[slot].speedY = 1;
                return;
            case 11:
                enemyBullets[slot].speedX = 1;
                enemyBullets[slot].speedY = 2;
                return;
            default:
                return;
        }
    }

    /**
     * Updates the first 40 enemy shots. enemyBullets needs at least 40 entries and bullets at least
     * 25. enemyBulletIndex is a field, so it also serves as the index passed to steerEnemyBullet.
     */
    private void updateEnemyBullets() {

        for (enemyBulletIndex = 0; enemyBulletIndex < 40; enemyBulletIndex++) {
            if (enemyBullets[enemyBulletIndex].active) {
                // Exploding shots of every type shift down with the scroll.
                if (enemyBullets[enemyBulletIndex].dying && scrolled) {
                    enemyBullets[enemyBulletIndex].y++;
                }

                if (enemyBullets[enemyBulletIndex].level == 4) {
                    // A type 4 shot has no health, so one hero bullet makes it explode. continue
                    // skips the bounds check and movement, so an exploding shot stays put apart
                    // from the scroll shift.
                    if (enemyBullets[enemyBulletIndex].dying) { //exploding

                        continue;
                    } else { //not exploding

                        //if hit by a hero bullet
                        for (int j = 0; j < 25; j++) {
                            // Boxes count as touching within a 2-pixel margin. Hits register only
                            // while the player is active, and several hero bullets can be consumed
                            // in one tick.
                            if (bullets[j].active && player.active && (absDiff(enemyBullets[enemyBulletIndex].x, bullets[j].x) <= (enemyBullets[enemyBulletIndex].halfWidth + bullets[j].halfWidth + 2))
                                    && (absDiff(enemyBullets[enemyBulletIndex].y, bullets[j].y) <= (enemyBullets[enemyBulletIndex].halfHeight + bullets[j].halfHeight + 2))) {
                                enemyBullets[enemyBulletIndex].dying = true;
                                bullets[j].active = false;
                            }
                        }

                        enemyBullets[enemyBulletIndex].timer++;

                        // Re-aims at timer 5, 10, ... 55, which is 11 turns at most. After that
                        // the shot flies straight.
                        if ((enemyBullets[enemyBulletIndex].timer % 5 == 0) && (enemyBullets[enemyBulletIndex].timer < 60) && player.active) {
                            //Re-calculate angle.
                            steerEnemyBullet(player.x - enemyBullets[enemyBulletIndex].x, player.y - enemyBullets[enemyBulletIndex].y, enemyBulletIndex);
                        }
                    }

                } else if (enemyBullets[enemyBulletIndex].level == 10) { //takes damage before exploding

                    if (enemyBullets[enemyBulletIndex].dying) { //exploding
                        continue;
                    }

                    //if hit by a hero bullet
                    for (int j = 0; j < 25; j++) {
                        if (bullets[j].active && player.active && (absDiff(enemyBullets[enemyBulletIndex].x, bullets[j].x) <= (enemyBullets[enemyBulletIndex].halfWidth + bullets[j].halfWidth + 2))
                                && (absDiff(enemyBullets[enemyBulletIndex].y, bullets[j].y) <= (enemyBullets[enemyBulletIndex].halfHeight + bullets[j].halfHeight + 2))) {

                            bullets[j].active = false;
                            // Several hits in one tick all subtract damage.
                            enemyBullets[enemyBulletIndex].health -= bullets[j].damage;

                            if (enemyBullets[enemyBulletIndex].health <= 0)
                            {
                                enemyBullets[enemyBulletIndex].dying = true;
                            }
                        }
                    }

                    enemyBullets[enemyBulletIndex].timer++;

                    if ((enemyBullets[enemyBulletIndex].timer % 5 == 0) && (enemyBullets[enemyBulletIndex].timer < 60) && player.active) {
                        //Re-calculate angle.
                        steerEnemyBullet(player.x - enemyBullets[enemyBulletIndex].x, player.y - enemyBullets[enemyBulletIndex].y, enemyBulletIndex);
                    }

                    //Explosion
                } else if (enemyBullets[enemyBulletIndex].level == 6) {
                    // Explosion animation: phase 0..7 over 46 timer ticks. The hit box grows to 14
                    // and shrinks to 9, and the shot is removed at timer 46.
                    if (enemyBullets[enemyBulletIndex].timer < 15) {
                        enemyBullets[enemyBulletIndex].phase = 0;
                    } else if (enemyBullets[enemyBulletIndex].timer < 22) {
                        enemyBullets[enemyBulletIndex].phase = 1;
                    } else if (enemyBullets[enemyBulletIndex].timer < 25) {
                        enemyBullets[enemyBulletIndex].halfWidth = 7;
                        enemyBullets[enemyBulletIndex].halfHeight = 7;
                        enemyBullets[enemyBulletIndex].phase = 2;
                    } else if (enemyBullets[enemyBulletIndex].timer < 28) {
                        enemyBullets[enemyBulletIndex].halfWidth = 9;
                        enemyBullets[enemyBulletIndex].halfHeight = 9;
                        enemyBullets[enemyBulletIndex].phase = 3;
                    } else if (enemyBullets[enemyBulletIndex].timer < 35) {
                        enemyBullets[enemyBulletIndex].halfWidth = 14;
                        enemyBullets[enemyBulletIndex].halfHeight = 14;
                        enemyBullets[enemyBulletIndex].phase = 4;
                    } else if (enemyBullets[enemyBulletIndex].timer < 40) {
                        enemyBullets[enemyBulletIndex].halfWidth = 12;
                        enemyBullets[enemyBulletIndex].halfHeight = 12;
                        enemyBullets[enemyBulletIndex].phase = 5;
                    } else if (enemyBullets[enemyBulletIndex].timer < 43) {
                        enemyBullets[enemyBulletIndex].halfWidth = 9;
                        enemyBullets[enemyBulletIndex].halfHeight = 9;
                        enemyBullets[enemyBulletIndex].phase = 6;
                    } else if (enemyBullets[enemyBulletIndex].timer < 46) {
                        enemyBullets[enemyBulletIndex].phase = 7;
                    } else {
                        enemyBullets[enemyBulletIndex].active = false;
                    }

                    enemyBullets[enemyBulletIndex].timer++;
                } else if (enemyBullets[enemyBulletIndex].level == 8) {
                    // The box shrinks as timer grows. timer is not advanced in this method.
                    if (enemyBullets[enemyBulletIndex].timer > 11) {
                        enemyBullets[enemyBulletIndex].halfWidth = 4;
                        enemyBullets[enemyBulletIndex].halfHeight = 4;
                    } else if (enemyBullets[enemyBulletIndex].timer > 7) {
                        enemyBullets[enemyBulletIndex].halfWidth = 7;
                        enemyBullets[enemyBulletIndex].halfHeight = 7;
                    } else if (enemyBullets[enemyBulletIndex].timer > 3) {
                        enemyBullets[enemyBulletIndex].halfWidth = 10;
                        enemyBullets[enemyBulletIndex].halfHeight = 10;
                    }
                }
                // The bounds are checked before moving, so a shot that steps outside is removed on
                // the following tick.
                if (enemyBullets[enemyBulletIndex].y > statusBarY || enemyBullets[enemyBulletIndex].x < 0 || enemyBullets[enemyBulletIndex].x > 176 || enemyBullets[enemyBulletIndex].y < 0) {
                    enemyBullets[enemyBulletIndex].active = false;
                } else {
                    enemyBullets[enemyBulletIndex].x += enemyBullets[enemyBulletIndex].speed * enemyBullets[enemyBulletIndex].speedX;
                    enemyBullets[enemyBulletIndex].y += enemyBullets[enemyBulletIndex].speed * enemyBullets[enemyBulletIndex].speedY;
                }

            }
        }
    }

    /**
     * Runs one tick for enemies[enemyIndex]. moveTable row enemies[enemyIndex].level holds the
     * last frame index at byte 2 and the behaviour code at byte 3. Frame f uses bytes 3f+2, 3f+3
     * and 3f+4 for its motion code, its duration and the spawnAttack argument: frame 4 reads bytes
     * 14, 15 and 16. Bytes are signed, so stored values above 127 come out negative.
     */
    private void updateEnemy() {

        // When a boss enemy passes a given frame, it is rewound to a loop frame depending on
        // currentLevel and state. frameTick is reset so the rewound frame plays its full duration.
        if (enemies[enemyIndex].boss) {
            if (currentLevel == 1) {
                if (midBossActive && enemies[enemyIndex].frame > 7) {
                    enemies[enemyIndex].frame = 2;
                    enemies[enemyIndex].frameTick = 0;
                } else if (finalBossActive && enemies[enemyIndex].frame > 44) {
                    enemies[enemyIndex].frame = 5;
                    enemies[enemyIndex].frameTick = 0;
                }
            } else if (currentLevel == 2) {
                if (midBossActive) {
                    if (enemies[enemyIndex].frame > 26) {
                        enemies[enemyIndex].frame = 2;
                        enemies[enemyIndex].frameTick = 0;
                    }
                } else if (finalBossActive) {
                    if (enemies[enemyIndex].frame > 12) {
                        enemies[enemyIndex].frame = 2;
                        enemies[enemyIndex].frameTick = 0;
                    }
                }
            } else if (currentLevel == 3) {
                if (midBossActive && enemies[enemyIndex].frame > 70) {
                    enemies[enemyIndex].frame = 2;
                    enemies[enemyIndex].frameTick = 0;
                } else if (finalBossActive) {
                    if (enemies[enemyIndex].kind == 55 && enemies[enemyIndex].frame > 6) {
                        enemies[enemyIndex].frame = 3;
                        enemies[enemyIndex].frameTick = 0;
                    }

                    if (enemies[enemyIndex].frame > 5) {
                        enemies[enemyIndex].frame = 2;
                        enemies[enemyIndex].frameTick = 0;
                    }
                }
            }
        }

        // read motionCode, frameDuration, frameAction, currentEnemyType and lastFrame from moveTable
        motionCode = moveTable[enemies[enemyIndex].level][enemies[enemyIndex].frame * 3 + 2];
        frameDuration = moveTable[enemies[enemyIndex].level][enemies[enemyIndex].frame * 3 + 3];
        frameAction = moveTable[enemies[enemyIndex].level][enemies[enemyIndex].frame * 3 + 4];
        currentEnemyType = moveTable[enemies[enemyIndex].level][3];
        lastFrame = moveTable[enemies[enemyIndex].level][2];

        // The phase ramps up (34) or down (35) on every odd frameTick, held within 0..5.
        if (motionCode == 34 && (enemies[enemyIndex].frameTick % 2) == 1) {
            enemies[enemyIndex].phase++;
            if (enemies[enemyIndex].phase > 5) {
                enemies[enemyIndex].phase = 5;
            }
        }

        if (motionCode == 35 && (enemies[enemyIndex].frameTick % 2) == 1) {
            enemies[enemyIndex].phase--;
            if (enemies[enemyIndex].phase < 0) {
                enemies[enemyIndex].phase = 0;
            }
        }

        // The motion code was read before this check, so it applies on ticks 0 through frameDuration: a
        // duration of 3 gives 4 moves. On the last frame the enemy is deactivated, and the
        // behaviour and motion steps below are skipped.
        if (enemies[enemyIndex].frameTick == frameDuration) {
            if (frameAction != 0) {
                spawnAttack(currentEnemyType, frameAction);
            }

            if (enemies[enemyIndex].frame == lastFrame) {
                enemies[enemyIndex].active = false;
                return;
            } else {
                enemies[enemyIndex].frame++;
                // Set to -1 so the increment below starts the next frame at 0.
                enemies[enemyIndex].frameTick = -1;
            }
        }

        enemies[enemyIndex].frameTick++;

        // attackStep 0 means idle in every behaviour. A volley starts once it is set above 0 and
        // ends when it is put back to 0.
        switch (currentEnemyType) {
            case 46:

                // Counting up fires steps 1..9 and resets at 10. Counting down stops by itself
                // when the step reaches 0.
                if ((enemies[enemyIndex].attackStep > 0)) {
                    if (enemies[enemyIndex].attackStep > 9) {
                        enemies[enemyIndex].attackStep = 0;
                    } else {
                        enemies[enemyIndex].phase = 2;
                        fireRadial8(enemies[enemyIndex].attackStep);
                        if (enemies[enemyIndex].countUp) {
                            enemies[enemyIndex].attackStep++;
                        }
                        else {
                            enemies[enemyIndex].attackStep--;
                        }
                    }
                } else if (motionCode == 27) {
                    enemies[enemyIndex].phase = 1;
                } else {
                    enemies[enemyIndex].phase = 0;
                }

                break;

            case 44:

                // Phase 0 waits. Once isNearTarget holds, phase 1 starts a swoop from step 0 on this
                // same tick.
                if (enemies[enemyIndex].phase == 0) {
                    if (isNearTarget()) {
                        enemies[enemyIndex].phase = 1;
                        enemies[enemyIndex].attackStep = 0;
                    } else {
                        enemies[enemyIndex].damage = 5;
                    }
                }

                // A swoop moves on steps 0..14, which is 15 ticks x 3 = 45 pixels down. damage is
                // left at 7 even on the last tick, and only a later phase 0 tick without a nearby
                // target sets it back to 5.
                if (enemies[enemyIndex].phase == 1) {
                    if (enemies[enemyIndex].attackStep >= 14) {
                        enemies[enemyIndex].phase = 0;
                        enemies[enemyIndex].damage = 5;
                    }

                    enemies[enemyIndex].y += 3; //Swoop down

                    enemies[enemyIndex].damage = 7;

                    enemies[enemyIndex].attackStep++;
                } else if (enemies[enemyIndex].phase == 2) {
                    if (enemies[enemyIndex].attackStep >= 16) {
                        enemies[enemyIndex].phase = 0;
                    }

                    enemies[enemyIndex].attackStep++;
                    // After the increment, steps 1..8 give 10 down to 3 and steps 9..17 give 1 up
                    // to 9.
                    fireSpread10((enemies[enemyIndex].attackStep < 9) ? (11 - enemies[enemyIndex].attackStep) : (enemies[enemyIndex].attackStep - 8));
                }
                break;

            case 55:

                // From phase 1, the phase goes up at steps 6 and 8 and down at 19 and 21, then
                // resets to 0 at step 23. Nothing here resets attackStep.
                if (enemies[enemyIndex].phase > 0 && enemies[enemyIndex].phase < 13) {
                    if (enemies[enemyIndex].attackStep == 6 || enemies[enemyIndex].attackStep == 8) {
                        enemies[enemyIndex].phase++;
                    } else if (enemies[enemyIndex].attackStep == 19 || enemies[enemyIndex].attackStep == 21) {
                        enemies[enemyIndex].phase--;
                    } else if (enemies[enemyIndex].attackStep == 23) {
                        enemies[enemyIndex].phase = 0;
                    }

                    enemies[enemyIndex].attackStep++;
                }


                break;

            case 42:
            case 41:


                if ((enemies[enemyIndex].attackStep > 0) && enemies[enemyIndex].altMode) {
                    enemies[enemyIndex].attackStep++;

                    if (enemies[enemyIndex].attackStep > 15) {
                        enemies[enemyIndex].attackStep = 0;
                    }

                    // With levelTimer >= 0 this gives 2..9. Example: levelTimer 3 gives 15 % 8 + 2 =
                    // 9.
                    fireSpread10(levelTimer * 5 % 8 + 2);
                }
                //falls through
            case 38:
                // Code 38 always counts here. Codes 41 and 42 count only when not in altMode, so
                // the two branches never both run for one enemy.
                if ((enemies[enemyIndex].attackStep > 0) && ((currentEnemyType == 38) || ((currentEnemyType != 38) && !enemies[enemyIndex].altMode))) {
                    if (enemies[enemyIndex].attackStep > 10) {
                        enemies[enemyIndex].attackStep = 0;
                    } else {
                        fireSpread10(enemies[enemyIndex].attackStep);
                        if (enemies[enemyIndex].countUp) {
                            enemies[enemyIndex].attackStep++;
                        } else {
                            enemies[enemyIndex].attackStep--;
                        }
                    }
                }

                break;


            case 45:

                // The countdown also advances on the tick it starts. The enemy is removed on its
                // 10th tick, when phase reaches 11.
                if (enemies[enemyIndex].phase == 0 && (motionCode == 2)) {
                    enemies[enemyIndex].phase = 1;
                }

                if (enemies[enemyIndex].phase > 0) {
                    enemies[enemyIndex].phase++;
                }

                if (enemies[enemyIndex].phase > 10) {
                    spawnAttack(currentEnemyType, (short) 29);
                    enemies[enemyIndex].active = false;
                }

                break;


            case 47:
            case 48:
                enemies[enemyIndex].y++; //moves down
                break;

            case 49:

                //remember recent positions
                trailPositions[enemies[enemyIndex].heading][0] = enemies[enemyIndex].x;
                trailPositions[enemies[enemyIndex].heading][1] = enemies[enemyIndex].y;


                // trailPositions is a 5-slot ring of recent positions indexed by heading, which
                // must stay within 0..4.
                enemies[enemyIndex].heading = (enemies[enemyIndex].heading + 1) % 5;

                // attackStep rises here whatever countUp is; countUp picks only the angle order.
                // Without altMode, steps 1..5 counting up give 10, 11, 12, 1, 2, and counting down
                // give 4, 3, 2, 1, 12.
                if ((enemies[enemyIndex].attackStep > 0)) {
                    if (!enemies[enemyIndex].altMode) {
                        if (enemies[enemyIndex].countUp) {
                            fireRadial12(((enemies[enemyIndex].attackStep + 8) % 12) + 1);
                        } else {
                            fireRadial12(((16 - enemies[enemyIndex].attackStep) % 12) + 1);
                        }

                        if (enemies[enemyIndex].attackStep >= 5) {
                            enemies[enemyIndex].attackStep = 0;
                        } else {
                            enemies[enemyIndex].attackStep++;
                        }
                    } else {

                        if (enemies[enemyIndex].countUp) {
                            // Steps 1..13 map to 1..12 and then back to 1, and the reverse when
                            // counting down. The argument always stays within 1..12.
                            fireRadial12(((enemies[enemyIndex].attackStep - 1) % 12) + 1);
                        } else {
                            fireRadial12(((13 - enemies[enemyIndex].attackStep) % 12) + 1);
                        }

                        if (enemies[enemyIndex].attackStep >= 13) {
                            enemies[enemyIndex].attackStep = 0;
                        } else {
                            enemies[enemyIndex].attackStep++;
                        }
                    }
                }
                break;

            case 59:

                if ((enemies[enemyIndex].attackStep > 0)) {
                    if (enemies[enemyIndex].attackStep > 17) {
                        enemies[enemyIndex].attackStep = 0;
                    } else {
                        // Steps 1..17 give 1..8, 1..8, then 1. Afterwards control falls into the
                        // phase handling of code 37.
                        fireRadial8(((enemies[enemyIndex].attackStep - 1) % 8) + 1);

                        if (enemies[enemyIndex].countUp) {
                            enemies[enemyIndex].attackStep++;
                        }
                        else {
                            enemies[enemyIndex].attackStep--;
                        }
                    }
                }
                //falls through
            case 37:

                if (motionCode == 30) {
                    enemies[enemyIndex].phase = 1;
                } else if (motionCode == 31) {
                    enemies[enemyIndex].phase = 2;
                } else if (motionCode == 8) {
                    enemies[enemyIndex].phase = 0;
                }
                break;

            case 57:
            case 58:

                // Acts only when levelTimer is a multiple of 3.
                if ((levelTimer % 3 == 0) && (enemies[enemyIndex].attackStep > 0)) {
                    if (enemies[enemyIndex].altMode) {

                        if (enemies[enemyIndex].attackStep >= 10) {
                            // Set to -1 so the increment below leaves 0, which ends the volley.
                            enemies[enemyIndex].attackStep = -1;
                        }

                        // levelTimer is a multiple of 3 here and the result is within 1..7.
                        // Example: levelTimer 3 gives 15 % 7 + 1 = 2.
                        fireSpread7(levelTimer * 5 % 7 + 1);

                        enemies[enemyIndex].attackStep++;

                    } else {
                        if (enemies[enemyIndex].attackStep > 10) {
                            enemies[enemyIndex].attackStep = 0;
                        } else {
                            fireSpread10(enemies[enemyIndex].attackStep);
                            if (enemies[enemyIndex].countUp) {
                                enemies[enemyIndex].attackStep++;
                            } else {
                                enemies[enemyIndex].attackStep--;
                            }
                        }
                    }
                }
                break;
        }

        // Motion codes 0..8 and 27 each add one pixel of downward drift. This cancels it in these
        // states. Negative codes also match but do not move.
        if ((midBossActive || finalBossActive || endingPhase) && (motionCode <= 8 || motionCode == 27)) {
            enemies[enemyIndex].y--;
        }

        //set horizontal and vertical positions
        switch (motionCode) {
            default:
                return;
            case 33:
                return;
            case 0:
                // Codes 0..8 move and also drift down one pixel per tick. Codes 9..25 move without
                // drifting.
                enemies[enemyIndex].x += enemies[enemyIndex].speed;
                enemies[enemyIndex].y++;
                return;

            case 1:
                enemies[enemyIndex].x -= enemies[enemyIndex].speed;
                enemies[enemyIndex].y++;
                return;

            case 2:
            case 30:
            case 31:
            case 32:
                enemies[enemyIndex].y += enemies[enemyIndex].speed;
                enemies[enemyIndex].y++;
                return;

            case 3:
                enemies[enemyIndex].y -= enemies[enemyIndex].speed;
                enemies[enemyIndex].y++;
                return;

            case 4:
                enemies[enemyIndex].x += enemies[enemyIndex].speed - 1;
                enemies[enemyIndex].y += enemies[enemyIndex].speed - 1;
                enemies[enemyIndex].y++;
                return;

            case 5:
                enemies[enemyIndex].x -= enemies[enemyIndex].speed - 1;
                enemies[enemyIndex].y += enemies[enemyIndex].speed - 1;
                enemies[enemyIndex].y++;
                return;

            case 6:
                enemies[enemyIndex].x += enemies[enemyIndex].speed - 1;
                enemies[enemyIndex].y -= enemies[enemyIndex].speed - 1;
                enemies[enemyIndex].y++;
                return;

            case 7:
                enemies[enemyIndex].x -= enemies[enemyIndex].speed - 1;
                enemies[enemyIndex].y -= enemies[enemyIndex].speed - 1;
                enemies[enemyIndex].y++;
                return;

            case 8:
            case 34:
                enemies[enemyIndex].y++;
                return;

            case 10:
                enemies[enemyIndex].x -= enemies[enemyIndex].speed;
                return;

            case 9:
                enemies[enemyIndex].x += enemies[enemyIndex].speed;
                return;

            case 12:
                enemies[enemyIndex].y -= enemies[enemyIndex].speed;
                return;

            case 11:
                enemies[enemyIndex].y += enemies[enemyIndex].speed;
                return;

            case 13:
                enemies[enemyIndex].x += enemies[enemyIndex].speed - 1;
                enemies[enemyIndex].y += enemies[enemyIndex].speed - 1;
                return;
            case 14:
                enemies[enemyIndex].x -= enemies[enemyIndex].speed - 1;
                enemies[enemyIndex].y += enemies[enemyIndex].speed - 1;
                return;
            case 15:
                enemies[enemyIndex].x += enemies[enemyIndex].speed - 1;
                enemies[enemyIndex].y -= enemies[enemyIndex].speed - 1;
                return;
            case 16:
                enemies[enemyIndex].x -= enemies[enemyIndex].speed - 1;
                enemies[enemyIndex].y -= enemies[enemyIndex].speed - 1;
                return;

            case 18:
                // These are uneven diagonals: with speed 4, one axis moves 1 and the other moves
                // 3.
                enemies[enemyIndex].x += enemies[enemyIndex].speed - 3;
                enemies[enemyIndex].y += enemies[enemyIndex].speed - 1;
                return;
            case 19:
                enemies[enemyIndex].x += enemies[enemyIndex].speed - 1;
                enemies[enemyIndex].y += enemies[enemyIndex].speed - 3;
                return;
            case 20:
                enemies[enemyIndex].x -= enemies[enemyIndex].speed - 3;
                enemies[enemyIndex].y += enemies[enemyIndex].speed - 1;
                return;
            case 21:
                enemies[enemyIndex].x -= enemies[enemyIndex].speed - 1;
                enemies[enemyIndex].y += enemies[enemyIndex].speed - 3;
                return;
            case 22:
                enemies[enemyIndex].x += enemies[enemyIndex].speed - 3;
                enemies[enemyIndex].y -= enemies[enemyIndex].speed - 1;
                return;
            case 23:
                enemies[enemyIndex].x += enemies[enemyIndex].speed - 1;
                enemies[enemyIndex].y -= enemies[enemyIndex].speed - 3;
                return;
            case 24:
                enemies[enemyIndex].x -= enemies[enemyIndex].speed - 3;
                enemies[enemyIndex].y -= enemies[enemyIndex].speed - 1;
                return;
            case 25:
                enemies[enemyIndex].x -= enemies[enemyIndex].speed - 1;
                enemies[enemyIndex].y -= enemies[enemyIndex].speed - 3;
                return;

            case 17:
                if (currentEnemyType == 4) {
                    // This timer wraps within 0..15.
                    enemies[enemyIndex].timer = (enemies[enemyIndex].timer + 4) % 16;
                }

                return;

            case 27:
                if (currentEnemyType == 1) {
                    enemies[enemyIndex].timer = (enemies[enemyIndex].timer + 1) % 16;
                }
                enemies[enemyIndex].y++;
                return;

            case 35:
                enemies[enemyIndex].y--;
                return;

            case 38:
                enemies[enemyIndex].timer = (enemies[enemyIndex].timer + 4) % 16;
                return;
        }
    }

    /**
     * slot below 2 loads the high scores. Any other slot loads a saved game from record slot + 1,
     * so slot 2 reads record 3.
     */
    private void loadRecords(int slot) {
        System.gc();

        try {
            recordStore = RecordStore.openRecordStore("dragon1", true);
            byte[] defaultSave = new byte[40];
            byte[] data = new byte[20];

            //Create the default records on first run
            if (recordStore.getNumRecords() < 2) {
                // A fresh store gets 8 records: record 1 is 4 bytes, record 2 holds 5 high scores
                // 4 bytes apart, and records 3..8 are 40 bytes each. Nothing is read back on this
                // path.
                recordBuffer[0] = 1;
                recordBuffer[1] = 1;
                recordBuffer[2] = 0;
                recordBuffer[3] = 1;
                for (int k = defaultSave.length - 1; k >= 0; k--) {
                    defaultSave[k] = 0;
                }
                recordStore.addRecord(recordBuffer, 0, recordBuffer.length);
                recordStore.addRecord(data, 0, data.length);
                recordStore.addRecord(defaultSave, 0, defaultSave.length);
                recordStore.addRecord(defaultSave, 0, defaultSave.length);
                recordStore.addRecord(defaultSave, 0, defaultSave.length);
                recordStore.addRecord(defaultSave, 0, defaultSave.length);
                recordStore.addRecord(defaultSave, 0, defaultSave.length);
                recordStore.addRecord(defaultSave, 0, defaultSave.length);
                // Ten values 4 bytes apart, in the order read below: level, score, five itemSlots,
                // itemCount, selectedSlot and health.
                writeInt(defaultSave, 0, 6);
                writeInt(defaultSave, 4, 0);
                writeInt(defaultSave, 8, 3);
                writeInt(defaultSave, 12, 4);
                writeInt(defaultSave, 16, 5);
                writeInt(defaultSave, 20, 0);
                writeInt(defaultSave, 24, 0);
                writeInt(defaultSave, 28, 3);
                writeInt(defaultSave, 32, 0);
                writeInt(defaultSave, 36, 19);
                // Only records 3 and 6 get this default save, which is what slots 2 and 5 read.
                recordStore.setRecord(3, defaultSave, 0, defaultSave.length);
                recordStore.setRecord(6, defaultSave, 0, defaultSave.length);
            } else {
                if (slot < 2) { //Get best scores
                    // recordBuffer is replaced with whatever length record 1 has.
                    recordBuffer = recordStore.getRecord(1);
                    data = recordStore.getRecord(2);
                    for (int k = 0; k < 5; k++) {
                        highScores[k] = readInt(data, k * 4);
                    }
                } else { //Load a saved game
                    data = recordStore.getRecord(slot + 1);
                    player.level = readInt(data, 0);
                    player.score = readInt(data, 4);
                    itemSlots[0] = readInt(data, 8);
                    itemSlots[1] = readInt(data, 12);
                    itemSlots[2] = readInt(data, 16);
                    itemSlots[3] = readInt(data, 20);
                    itemSlots[4] = readInt(data, 24);
                    itemCount = readInt(data, 28);
                    selectedSlot = readInt(data, 32);
                    player.health = readInt(data, 36);
                    // The stored score is read and then overridden, so a load always starts at
                    // score 0.
                    player.score = 0;
                }
            }

            // A RecordStoreException is dropped silently, leaving the fields as they were before
            // the failing call.
            recordStore.closeRecordStore();
        } catch (RecordStoreException exception1) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
   protected final Font boldFont = Font.getFont(0, 1, 16);
   private int helpScroll;

   /**
    * Writes one record of the "dragon1" store. Slot 0 stores recordBuffer as record 1, slot 1
    * stores the high scores as record 2, and every other slot stores a 40-byte game state as
    * record slot + 1. Store errors are never reported to the caller.
    */
   private void saveRecord(int slot) {
      if(slot < 2) {
         try {
            this.recordStore = RecordStore.openRecordStore("dragon1", true);
            if(slot == 0) {
               this.recordStore.setRecord(1, this.recordBuffer, 0, this.recordBuffer.length);
            } else {
               // Five big-endian ints, 4 bytes each, in rank order.
               byte[] data = new byte[20];

               for(int index = 0; index < 5; ++index) {
                  writeInt(data, 4 * index, this.highScores[index]);
               }

               this.recordStore.setRecord(2, data, 0, data.length);
            }

            this.recordStore.closeRecordStore();
            return;
         } catch (RecordStoreException e) {
            try {
               this.recordStore.closeRecordStore();
            } catch (Exception closeError) {
            }
            return;
         }
      } else if(slot < 5) {
         // recordBuffer[0] rises by at most one per save, only when saving to a slot beyond the
         // current count, and never above 3. For example, with a count of 0, saving to slot 4
         // makes it 1, not 3.
         if(this.recordBuffer[0] < slot - 1 && this.recordBuffer[0] < 3) {
            this.recordBuffer[0] = (byte)(this.recordBuffer[0] + 1);

            try {
               this.recordStore = RecordStore.openRecordStore("dragon1", true);
               this.recordStore.setRecord(1, this.recordBuffer, 0, this.recordBuffer.length);
               this.recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
               try {
                  this.recordStore.closeRecordStore();
               } catch (Exception closeError) {
               }
            }
         }

         // The record layout: offsets 0 level, 4 score, 8 to 24 itemSlots[0..4], 28 itemCount,
         // 32 selectedSlot and 36 health.

         try {
            this.recordStore = RecordStore.openRecordStore("dragon1", true);
            byte[] data = new byte[40];
            writeInt(data, 0, this.player.level);
            writeInt(data, 4, this.player.score);
            writeInt(data, 8, this.itemSlots[0]);
            writeInt(data, 12, this.itemSlots[1]);
            writeInt(data, 16, this.itemSlots[2]);
            writeInt(data, 20, this.itemSlots[3]);
            writeInt(data, 24, this.itemSlots[4]);
            writeInt(data, 28, this.itemCount);
            writeInt(data, 32, this.selectedSlot);
            writeInt(data, 36, this.player.health);
            this.recordStore.setRecord(slot + 1, data, 0, data.length);
            this.recordStore.closeRecordStore();
            return;
         } catch (RecordStoreException e) {
            try {
               this.recordStore.closeRecordStore();
            } catch (Exception closeError) {
            }
            return;
         }
      } else {
         // Same rule as slots 2 to 4, but counted in recordBuffer[3]. Slot 5 needs a count below
         // 1, slot 6 below 2 and slot 7 below 3.
         if(this.recordBuffer[3] < slot - 4 && this.recordBuffer[3] < 3) {
            this.recordBuffer[3] = (byte)(this.recordBuffer[3] + 1);

            try {
               this.recordStore = RecordStore.openRecordStore("dragon1", true);
               this.recordStore.setRecord(1, this.recordBuffer, 0, this.recordBuffer.length);
               this.recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
               try {
                  this.recordStore.closeRecordStore();
               } catch (Exception closeError) {
               }
            }
         }


         try {
            this.recordStore = RecordStore.openRecordStore("dragon1", true);
            byte[] data = new byte[40];
            writeInt(data, 0, this.player.level);
            writeInt(data, 4, this.player.score);
            writeInt(data, 8, this.itemSlots[0]);
            writeInt(data, 12, this.itemSlots[1]);
            writeInt(data, 16, this.itemSlots[2]);
            writeInt(data, 20, this.itemSlots[3]);
            writeInt(data, 24, this.itemSlots[4]);
            writeInt(data, 28, this.itemCount);
            writeInt(data, 32, this.selectedSlot);
            writeInt(data, 36, this.player.health);
            this.recordStore.setRecord(slot + 1, data, 0, data.length);
            this.recordStore.closeRecordStore();
         } catch (RecordStoreException e) {
            try {
               this.recordStore.closeRecordStore();
            } catch (Exception closeError) {
            }
         }
      }

   }

   /**
    * Keeps highScores in descending order. The new score goes above the first entry it strictly
    * beats, and the lowest entry falls off.
    */
   private void insertHighScore() {
      for(int rank = 0; rank < 5; ++rank) {
         // A tie does not displace an entry. For example, with {500,400,300,200,100}, 350 lands at
         // rank 2, {300,200} move to ranks 3 and 4, and 100 is dropped. A score that beats nothing
         // leaves the table unchanged.
         if(this.highScores[rank] < this.player.score) {
            if(4 != rank) {
               int[] tail = new int[4 - rank];
               System.arraycopy(this.highScores, rank, tail, 0, tail.length);
               System.arraycopy(tail, 0, this.highScores, rank + 1, tail.length);
            }

            this.highScores[rank] = this.player.score;
            return;
         }
      }

   }

   /**
    * Inverse of writeInt. Reads 4 bytes big-endian from data[offset..offset+3].
    */
   private static int readInt(byte[] data, int offset) {
      return (data[0 + offset] & 255) << 24 | (data[1 + offset] & 255) << 16 | (data[2 + offset] & 255) << 8 | (data[3 + offset] & 255) << 0;
   }

   /**
    * Big-endian, most significant byte first. For example, 258 becomes 00 00 01 02.
    */
   private static void writeInt(byte[] data, int offset, int value) {
      data[0 + offset] = (byte)(value >> 24 & 255);
      data[1 + offset] = (byte)(value >> 16 & 255);
      data[2 + offset] = (byte)(value >> 8 & 255);
      data[3 + offset] = (byte)(value >> 0 & 255);
   }

   /**
    * screenState selects the screen. A value with no case, such as the initial -2000, draws only the
    * continue prompt.
    */
   public final void paint(Graphics g) {
      // Soft keys are left alone on the splash screen. On the result screen they are left alone
      // until paintLevelResult has set resultShown.
      if((this.screenState != 2000 && this.screenState != 4 || this.screenState == 4 && this.resultShown) ) {
         this.updateSoftKeys();
      }

      g.setClip(0, 0, 176, 208);
      switch(this.screenState) {
      case 0:
      case 1:
         this.paintBackground(g);
         break;
      case 2:
         this.drawLayers(g);
         this.drawEnemies(g);
         this.drawPickups(g);
         this.paintTitleImages(g);
         if(this.inMenu) {
            this.drawMenuList(g, mainMenuItems, this.cursor, 1, mainMenuItems.length - 1, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
            this.paintPopupMenus(g);
         }

         this.paintStatusBar(g);
         break;
      case 3:
         if(!this.pauseMenuOpen) {
            // While transitionFrame is set and transitionKind is not 1, nothing of the play screen is
            // redrawn.
            if(!this.transitionFrame || this.transitionKind == 1) {
               if(this.currentLevel == 1 && this.levelTimer == 0) {
                  clearScreen(g);
                  break;
               }

               this.drawLayers(g);
               if(!this.transitionFrame || this.currentLevel == 3) {
                  this.drawEnemies(g);
                  this.updateParticles(g);
               }

               if(!this.player.dying) {
                  if(this.specialActive) {
                     this.drawSpinner(g);
                  }

                  if(this.beamActive) {
                     this.drawBeam(g);
                  }

                  if(this.beamRising) {
                     this.drawRisingBeam(g);
                  }

                  if(this.barrageActive) {
                     this.drawBarrage(g);
                  }
               }

               this.drawPlayerShots(g);
               this.drawPickups(g);
               if(!this.transitionFrame) {
                  this.drawEnemyBullets(g);
               }

               if(!this.levelFailed) {
                  if(!this.transitionFrame) {
                     this.drawPlayer(g);
                  }

                  if(this.endingPhase) {
                     this.drawClearBanner(g);
                  }

                  if(this.distance < 25) {
                     this.drawStartBanner(g);
                  }
               }

               this.drawScore(g);
               if(!this.transitionFrame) {
                  this.drawItemSlots(g);
                  this.drawSlotMarker(g);
               }

               this.drawHudLabels(g);
               this.drawHealthBar(g);
               if(!this.transitionFrame) {
                  this.drawFireGauge(g);
               }

               if(this.levelFailed) {
                  this.drawFailBanner(g);
               }
            }
         } else {
            this.drawMenuList(g, pauseMenuItems, this.cursor, this.levelFailed?1:0, this.levelFailed?pauseMenuItems.length - 1:pauseMenuItems.length, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
            this.paintPopupMenus(g);
            this.paintStatusBar(g);
         }

         if(!this.pauseMenuOpen && (!this.transitionFrame || this.transitionKind == 1) ) {
            g.setFont(this.smallFont);
            g.setColor(16777215);
            g.drawString("*\u952e\u4e70\u6b66\u5668", 174, 168, 40);
            g.drawString(new StringBuffer().append("\u53ef\u7528").append(bonusCount).append("\u6b21").toString(), 174, 183, 40);
         }
         break;
      case 4:
         this.paintLevelResult(g, this.resultStep);
         if(this.pauseMenuOpen) {
            this.drawMenuList(g, pauseMenuItems, this.cursor, 0, pauseMenuItems.length, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
            this.paintPopupMenus(g);
         }

         this.paintStatusBar(g);
         break;
      case 6:
         this.paintHelp(g);
         this.paintStatusBar(g);
         break;
      case 7:
         this.paintAbout(g);
         this.paintStatusBar(g);
         break;
      case 8:
         this.paintHighScores(g);
         this.paintStatusBar(g);
         break;
      case 1001:
         g.setColor(16777215);
         g.fillRect(0, 0, 176, 208);
         g.setColor(0);
         g.drawString("载入中，请稍等", 88, 134, 17);
         g.setColor(0);
         // The border leaves a 120 px interior, so loadProgress fills it at 120.
         g.drawRect(28, 154, 121, 10);
         g.setColor(16711680);
         g.fillRect(29, 155, this.loadProgress, 9);
         break;
      case 2000:
         this.paintSplash(g);
      }

      if(this.showContinuePrompt) {
         this.drawOutlinedText(g, "按任意键继续", 88, 104, 16711680, 16777215, 17, this.normalFont);
      }

   }

   private static void clearScreen(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 176, 208);
   }

   private void paintHighScores(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 176, 208);
      g.setFont(this.boldFont);
      g.setColor(16711680);
      g.drawString("高分榜", 88, 20, 17);
      g.setFont(this.normalFont);
      g.setColor(16777215);

      for(int rank = 0; rank < 5; ++rank) {
         g.drawString((new StringBuffer()).append(String.valueOf(rank + 1)).append(".").toString(), 16, 50 + rank * 28, 0);
         g.drawString((new StringBuffer()).append(this.highScores[rank]).append(" ").append("分").toString(), 32, 50 + rank * 28, 0);
      }

   }

   private void paintAbout(Graphics g) {
      int textColor = 16777215;
      g.setColor(0);
      g.fillRect(0, 0, 176, 208);
      g.setFont(this.smallFont);
      g.setColor(16711680);
      g.drawString("关于", 88, 8, 17);
      this.drawOutlinedText(g, "公司名称", 88, 34 + (this.normalFont.getHeight() + 2) * 0, 0, textColor, 17, this.normalFont);
      this.drawOutlinedText(g, "示例软件公司", 88, 34 + (this.normalFont.getHeight() + 2) * 1, 0, textColor, 17, this.normalFont);
      this.drawOutlinedText(g, "客服", 88, 34 + (this.normalFont.getHeight() + 2) * 2, 0, textColor, 17, this.normalFont);
      this.drawOutlinedText(g, "000-00000000", 88, 34 + (this.normalFont.getHeight() + 2) * 3, 0, textColor, 17, this.normalFont);
      this.drawOutlinedText(g, "service@studio.example", 88, 34 + (this.normalFont.getHeight() + 2) * 4, 0, textColor, 17, this.normalFont);
      this.drawOutlinedText(g, "www.studio.example", 88, 34 + (this.normalFont.getHeight() + 2) * 5, 0, textColor, 17, this.normalFont);
   }

   /**
    * Draws the text at the 8 surrounding 1 px offsets in outlineColor, then on top in textColor.
    * It resets the clip and leaves normalFont selected.
    */
   private void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int textColor, int anchor, Font font) {
      g.setClip(0, 0, 176, 208);
      g.setFont(font);
      g.setColor(outlineColor);
      g.drawString(text, x - 1, y - 1, anchor);
      g.drawString(text, x, y - 1, anchor);
      g.drawString(text, x + 1, y - 1, anchor);
      g.drawString(text, x - 1, y + 1, anchor);
      g.drawString(text, x, y + 1, anchor);
      g.drawString(text, x + 1, y + 1, anchor);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x + 1, y, anchor);
      g.setColor(textColor);
      g.drawString(text, x, y, anchor);
      g.setFont(this.normalFont);
   }

   private void paintStatusBar(Graphics g) {
      // The bar is drawn only when both labels are set. Anchor 36 is bottom-left and 40 is
      // bottom-right.
      if(this.leftSoftKey != null && this.rightSoftKey != null) {
         g.setClip(0, 0, 176, 208);
         g.setColor(4821136);
         g.fillRect(0, this.statusBarY, 176, 208 - this.statusBarY);
         g.setColor(0);
         g.setFont(this.normalFont);
         if(this.leftSoftKey != null) {
            g.drawString(this.leftSoftKey, 2, 206, 36);
         }

         if(this.rightSoftKey != null) {
            g.drawString(this.rightSoftKey, 174, 206, 40);
         }

      }
   }

   private void paintHelp(Graphics g) {
      int scrollOffset = this.helpScroll * (this.normalFont.getHeight() + 3);
      int visibleLines = (this.statusBarY - 30) / this.normalFont.getHeight() - 1;
      g.setClip(0, 0, 176, 208);
      g.setColor(0);
      g.fillRect(0, 0, 176, 208);
      g.setFont(this.normalFont);
      // helpLines holds the help lines here and must not be empty, since its length divides in
      // drawScrollBar.
      drawScrollBar(g, 208, 8, this.helpScroll, this.helpScroll + visibleLines, this.helpLines.length, 0, 12632256, 255);
      g.setColor(16711680);
      g.drawString("说明", 88, 4 - scrollOffset, 17);
      g.setColor(16777215);
      // The clip stops text at x 166, short of the scroll bar at x 168, and above the status bar.
      g.setClip(0, 0, 166, this.statusBarY);
      drawLinesRange(g, 0, this.statusBarY - 20, this.normalFont, this.helpLines, 10, 20 - scrollOffset, 20);
   }

   /**
    * Draws only lines whose top y lies in [top, bottom). Each line takes font height + 1. Returns
    * the y just below the last line, whether or not it was drawn.
    */
   private static int drawLinesRange(Graphics g, int top, int bottom, Font font, String[] lines, int x, int y, int anchor) {
      int lineHeight = font.getHeight() + 1;

      for(int index = 0; index < lines.length; ++index) {
         if(top <= y && y < bottom) {
            g.drawString(lines[index], x, y, anchor);
         }

         y += lineHeight;
      }

      return y;
   }

   /**
    * total must be non-zero because it is a divisor. For example, height 208 with first 3 of 20
    * puts the thumb top at 31. last is clamped to total so the thumb ends at the track bottom.
    */
   private static void drawScrollBar(Graphics g, int height, int width, int first, int last, int total, int borderColor, int trackColor, int thumbColor) {
      int thumbTop = height * first / total;
      if(last > total) {
         last = total;
      }

      g.setColor(borderColor);
      g.fillRect(176 - width, 0, width, height);
      g.setColor(trackColor);
      g.fillRect(177 - width, 1, width - 2, height - 2);
      g.setColor(thumbColor);
      g.fillRect(177 - width, thumbTop + 1, width - 2, height * last / total - thumbTop);
   }

   private void paintPopupMenus(Graphics g) {
      if(this.newGameModeOpen) {
         this.drawMenuList(g, difficultyItems, this.newGameModeChoice, 0, 2, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
      }

      if(this.loadModeOpen) {
         this.drawMenuList(g, difficultyItems, this.loadModeChoice, 0, 2, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
      }

      if(this.stageListOpen) {
         this.drawMenuList(g, stageItems, this.stageCursor, 0, this.recordBuffer[2] == 0?this.recordBuffer[0] + 1:this.recordBuffer[3] + 1, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
      }

      if(this.soundDialogOpen) {
         this.drawMenuList(g, this.recordBuffer[1] == 1?soundOnItems:soundOffItems, this.soundCursor, 0, 2, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
      }

   }

   /**
    * The panel grows upward from statusBarY, with one font height per row plus 7 px of frame.
    * items must hold indices from first to first + count - 1. A selectedStyle of -1 skips
    * redrawing the selected row in frameColor.
    */
   private void drawMenuList(Graphics g, String[] items, int selected, int first, int count, int frameColor, int shadowColor, int edgeColor, int backColor, int textColor, int highlightColor, int selectedStyle) {
      int panelHeight = count * this.normalFont.getHeight() + 7;
      if(selected < first) {
         selected = first;
      }

      // Shrink the list to what fits above the status bar and scroll to the selection
      if(panelHeight > this.statusBarY) {
         // For example, with a font height of 16 and statusBarY 191, (191 - 7) / 16 gives 11 rows and
         // a panel of 183 px.
         panelHeight = (count = (this.statusBarY - 7) / this.normalFont.getHeight()) * this.normalFont.getHeight() + 7;
         if(selected - first >= count) {
            // Moves the window so the selected row is the last visible one.
            first = selected - count + 1;
         }
      }

      drawPanel(g, this.statusBarY, panelHeight, frameColor, shadowColor, edgeColor, backColor);
      g.setColor(highlightColor);
      g.fillRect(3, this.statusBarY - panelHeight + 3 + this.normalFont.getHeight() * (selected - first), 169, this.normalFont.getHeight());
      g.setFont(this.normalFont);
      g.setColor(textColor);
      int lineTop = this.statusBarY - panelHeight + 3;

      for(int index = first; index < first + count; ++index) {
         g.drawString(items[index], 10, lineTop, 20);
         lineTop += this.normalFont.getHeight();
      }

      if(selectedStyle != -1) {
         g.setColor(frameColor);
         g.drawString(items[selected], 10, this.statusBarY - panelHeight + 3 + this.normalFont.getHeight() * (selected - first), 20);
      }

   }

   /**
    * Layers the frame, a shadow offset 2 px right and down, the edge, and the background. The
    * background is inset 3 px on each side, giving an inner width of 169 px.
    */
   private static void drawPanel(Graphics g, int bottom, int height, int frameColor, int shadowColor, int edgeColor, int backColor) {
      g.setClip(0, 0, 176, 208);
      g.setColor(frameColor);
      g.fillRect(0, bottom - height, 176, height);
      g.setColor(shadowColor);
      g.fillRect(4, bottom - height + 4, 171, height - 5);
      g.setColor(edgeColor);
      g.fillRect(2, bottom - height + 2, 171, height - 5);
      g.setColor(backColor);
      g.fillRect(3, bottom - height + 3, 169, height - 7);
   }

   private void paintLevelResult(Graphics g, int step) {
      if(step > 11) {
         step = 11;
      }

      if(step < 1) {
         return;
      }

      g.setColor(0);
      // Clipped to 203 rows, so the lowest 5 screen rows are not cleared.
      g.setClip(0, 0, 176, 203);
      g.fillRect(0, 0, 176, 203);
      // Enables soft-key updates in paint for the result screen. This only happens once a step of
      // at least 1 has been drawn.
      this.resultShown = true;
      g.setFont(this.smallFont);
      // Cases fall through so that each step also draws all earlier lines
      switch(step) {
      case 11:
         paintNumber(g, 129, 161, this.player.score);
      case 10:
         drawShadowText(g, 30, 160, "合计 : ", 16719872, 7942929);
      case 9:
         paintNumber(g, 129, 141, this.scoreBefore);
      case 8:
         drawShadowText(g, 32, 140, "分数 : ", 7339884, 230144);
      case 7:
         drawShadowText(g, 75, 118, "=", 7339884, 230144);
         paintNumber(g, 129, 120, this.powerBonus);
      case 6:
         paintHealthBar(g);
      case 5:
         drawShadowText(g, 32, 105, "生命力", 7339884, 230144);
      case 4:
         drawShadowText(g, 75, 83, "=", 7339884, 230144);
         paintNumber(g, 129, 85, this.killBonus);
      case 3:
         paintNumber(g, 115, 71, this.killPercent);
         g.drawImage(this.images[73], 129, 72, 0);
      case 2:
         drawShadowText(g, 32, 70, "杀伤力", 7339884, 230144);
      case 1:
         g.setFont(this.largeFont);
         // currentLevel 3 draws no level title.
         switch(this.currentLevel) {
         case 1:
            drawShadowText(g, 40, 30, "第四关", 16579836, 254);
            break;
         case 2:
            drawShadowText(g, 40, 30, "第五关", 16579836, 254);
            break;
         case 3:
         default:
            break;
         case 4:
            drawShadowText(g, 40, 30, "第六关", 16579836, 254);
         }

         drawShadowText(g, 100, 30, "成绩", 16579836, 254);
      default:
      }
   }

   private void paintHealthBar(Graphics g) {
      // Clamps player.health to 0 in place, so the fill width is never negative.
      if(this.player.health < 0) {
         this.player.health = 0;
      }

      g.drawImage(this.images[51], 77, 107, 0);
      g.setColor(458496);
      // Each health point is 3 px of a 57 px bar, so 19 points fill it. The rest of the bar is
      // drawn in the second color.
      g.fillRect(80, 110, this.player.health * 3, 2);
      g.setColor(8407092);
      g.fillRect(80 + this.player.health * 3, 110, 57 - this.player.health * 3, 2);
   }

   private static void drawShadowText(Graphics g, int x, int y, String text, int color, int shadowColor) {
      g.setColor(shadowColor);
      g.drawString(text, x - 1, y, 0);
      g.drawString(text, x + 1, y, 0);
      g.drawString(text, x, y + 1, 0);
      g.drawString(text, x, y - 1, 0);
      g.setColor(color);
      g.drawString(text, x, y, 0);
   }

   private void paintNumber(Graphics g, int x, int y, int value) {
      int remaining = value;

      // Digits are drawn right to left from the digit strip image
      for(this.drawIndex = 0; this.drawIndex < 7; ++this.drawIndex) {
         if(remaining == 0) {
            if(this.drawIndex == 0) {
               // A value of 0 still shows a single zero digit.
               drawRegion(g, x - 8 * this.drawIndex, y, this.images[60], 72, 0, 8, 10);
            }

            return;
         }

         // In the strip, digit d from 1 to 9 starts at x (d - 1) * 8, and zero sits at x 72. For
         // example, 305 draws 5 at x, 0 at x - 8 and 3 at x - 16.
         if(remaining % 10 != 0) {
            drawRegion(g, x - 8 * this.drawIndex, y, this.images[60], remaining % 10 * 8 - 8, 0, 8, 10);
         } else {
            drawRegion(g, x - 8 * this.drawIndex, y, this.images[60], 72, 0, 8, 10);
         }

         remaining /= 10;
      }

   }

   private void paintBackground(Graphics g) {
      g.setColor(16777215);
      g.fillRect(0, 0, 176, 208);
      g.drawImage(this.background, 0, 0, 20);
      if(this.blinkPhase == 0) {
         g.setColor(0);
         // The border leaves a 100 px interior for actorIndex.
         g.drawRect(38, 134, 101, 10);
         g.setColor(16711680);
         g.fillRect(39, 135, this.actorIndex, 9);
      }

   }

   private void paintTitleImages(Graphics g) {
      g.drawImage(this.images[71], 4, 49, 0);
      g.drawImage(this.images[74], 47, 172, 0);
   }
    private byte layerIndex = 0;
    byte[] levelData = null;
    private int animFrame = 0;


    // Draws three rows of map tiles into one of the six strip buffers.
    private void renderLayer(int layer) {

        if (levelData == null) {
            levelData = loadMapTile();
        }

        try {
            // The layer's remainder mod 3 picks the tile sheet. Remainder 1 uses images[86] with
            // 16 tiles per sheet row, 2 uses images[105] with 14, and 0 uses images[121] with 10.
            if (layer % 3 == 1) {
                Graphics graphics;
                // The strip buffer advances once every three layers and wraps after six. Layers 1,
                // 2 and 3 all draw into buffer 0, layer 4 into buffer 1, and layer 19 back into
                // buffer 0.
                layerIndex = (byte) (((layer - 1) / 3) % 6);
                // Each strip holds three map rows of 11 tiles, so the row window steps back by
                // three per strip. Layer 1 reads rows 88 to 90 and layer 4 reads rows 85 to 87.
                int startRow = 88 - (3 * ((layer - 1) / 3));
                for (int row = 2; row >= 0; row--) {
                    for (int col = 10; col >= 0; col--) {
                        byte tileIndex = levelData[(row + startRow) * 11 + col];
                        int srcX = (tileIndex % 16) * 16;
                        int srcY = (tileIndex / 16) * 16;
                        graphics = bufferGraphics[layerIndex];
                        drawRegion(graphics,col * 16, row * 16, images[86], srcX, srcY, 16, 16);
                    }
                }

            } else if (layer % 3 == 2) {
                Graphics graphics;
                layerIndex = (byte) (((layer - 1) / 3) % 6);
                // The second and third layers both start at row 127, so layer 2 and layer 3 both
                // read rows 127 to 129.
                int startRow = 127 - (3 * ((layer - 2) / 3));
                for (int row = 2; row >= 0; row--) {
                    for (int col = 10; col >= 0; col--) {
                        byte tileIndex = levelData[(row + startRow) * 11 + col];
                        int srcX = (tileIndex % 14) * 16;
                        int srcY = (tileIndex / 14) * 16;
                        graphics = bufferGraphics[layerIndex];
                        drawRegion(graphics,col * 16, row * 16, images[105], srcX, srcY, 16, 16);
                    }
                }

            } else if (layer % 3 == 0) {
                Graphics graphics;
                layerIndex = (byte) (((layer - 1) / 3) % 6);
                int startRow = 127 - (3 * ((layer - 3) / 3));
                for (int row = 2; row >= 0; row--) {
                    for (int col = 10; col >= 0; col--) {
                        byte tileIndex = levelData[(row + startRow) * 11 + col];
                        int srcX = (tileIndex % 10) * 16;
                        int srcY = (tileIndex / 10) * 16;
                        graphics = bufferGraphics[layerIndex];
                        drawRegion(graphics,col * 16, row * 16, images[121], srcX, srcY, 16, 16);
                    }
                }

            }
        } catch (Exception e) {
            levelData = null;
        }

        // levelData is dropped after every call, including after an exception, so each call
        // reloads the map through loadMapTile.
        levelData = null;

    }


	private void drawLayers(Graphics graphics) 
	{
		graphics.setColor(0);
		graphics.setClip(0,0,176,208);
		graphics.fillRect(0, 0,176,208);

		// An inactive player ends any barrage, so the blink stops once the dying sequence in
		// drawPlayer clears player.active.
		if (!player.active) {
			barrageActive = false;
		}
		// blink the background while the barrage is running
		if (barrageActive
				&& ((barrageTimer % 16 == 0) || (barrageTimer % 16 == 1) || (barrageTimer % 16 == 4) 
						|| (barrageTimer % 16 == 5) || (barrageTimer % 16 == 6) || (barrageTimer % 16 == 7) 
						|| (barrageTimer % 16 == 10) || (barrageTimer % 16 == 11)))
			return;
		// This is reached on the other 8 of every 16 barrage ticks (2, 3, 8, 9 and 12 to 15). On
		// the rest only the black fill shows.
		for (drawIndex = 5; drawIndex >= 0; drawIndex--) {
			// Strip i lands at ((6 - i + layerIndex) % 6) * 48, all shifted by layerScroll - 80. The
			// strip renderLayer wrote last (i == layerIndex) sits at offset 0, and the others
			// follow 48 pixels apart. Six strips span 288 pixels against the 208-pixel screen.
			graphics.drawImage(bufferImages[drawIndex], 0,  (6 - drawIndex + layerIndex) % 6 * 48+ layerScroll-80, 0);
		}
	}

	private void drawPlayer(Graphics graphics) 
	{
		// playerFrame cycles 0 to 11 as a 12-frame player animation. Frames 0 to 3 draw image
		// 1 + 3 * (player.level / 3), 4 to 5 image 2 + 3 * (player.level / 3), 6 to 10 image
		// 3 + 3 * (player.level / 3), and 11 image 2 + 3 * (player.level / 3) again.
		playerFrame++;
		if (playerFrame >= 12) {
			playerFrame = 0;
		}
		if (playerFrame < 4 && isPlayerVisible()) {
			graphics.drawImage(images[1 + 3 * (player.level / 3)], player.x - 16, player.y - 16, 0);
		} else if (playerFrame < 6 && isPlayerVisible()) {
			graphics.drawImage(images[2 + 3 * (player.level / 3)], player.x - 16, player.y - 16, 0);
		} else if (playerFrame < 11 && isPlayerVisible()) {
			graphics.drawImage(images[3 + 3 * (player.level / 3)], player.x - 16, player.y - 16, 0);
		} else if (playerFrame <= 12 && isPlayerVisible()) {
			graphics.drawImage(images[2 + 3 * (player.level / 3)], player.x - 16, player.y - 16, 0);
		}

		if (invulnerable) {
			// invulnerableTimer is set to -1 and then incremented, so it is back at 0 when
			// invulnerability ends. Starting from 0, the flag lasts 23 calls.
			if (invulnerableTimer > 22) {
				invulnerable = false;
				invulnerableTimer = -1;
			}
			invulnerableTimer++;
		}

		// In the powerUpEffect branch the hit images are 32 to 34, and both flags clear after 15
		// ticks. The other branch uses images 35 to 37 and leaves hitEffect set, so player.timer
		// keeps counting without drawing.
		if (powerUpEffect && player.hitEffect) {
			if (player.timer < 15) {
				graphics.drawImage(images[32 + player.timer / 5], player.x - 20, player.y - 20, 0);
			} else {
				player.hitEffect = false;
				powerUpEffect = false;
			}
			player.timer++;
		} else {
			if (player.hitEffect) {
				if (player.timer < 15) {
					graphics.drawImage(images[35 + player.timer / 5], player.x - 20, player.y - 20, 0);
				} else {
					powerUpEffect = false;
				}
				player.timer++;
			}
		}
		if (player.dying) {
			player.tick++;
			// After 35 dying ticks the player goes inactive, which also stops any barrage in
			// drawLayers.
			if (player.tick >= 35) {
				player.active = false;
				deathMusicPlaying = false;
				levelFailed = true;
			}
		}

		if (shieldActive) {
			// shieldTimer times the shield here. images[31] shows below 82, at 85 to 87,
			// at 91 to 93 and from 97 on, so the sprite flickers through three gaps before
			// shieldActive clears at 100.
			if ((shieldTimer < 82 )) {
				graphics.drawImage(images[31], player.x - 24, player.y - 24, 0);
			} else if (shieldTimer >= 85) {
				
				if (shieldTimer < 88) {
					graphics.drawImage(images[31], player.x - 24, player.y - 24, 0);
				} else if (shieldTimer >= 91) {
					if (shieldTimer < 94) {
						graphics.drawImage(images[31], player.x - 24, player.y - 24, 0);
					} else if (shieldTimer >= 97) {					
							graphics.drawImage(images[31], player.x - 24, player.y - 24, 0);
					}
				}
			}
			if (shieldTimer >= 100) {
				shieldActive = false;
			}
			shieldTimer++;
		}
		if (player.flash) {
			// The hit flash draws only while player.flashTimer is 2, 3, 6 or 7 (frames 66 and 68).
			// It ends after 8 ticks with player.flashTimer reset to 0.
			int frame = 65 + player.flashTimer / 2;
			if (frame == 66 || frame == 68) {
				graphics.drawImage(images[frame], player.x + player.flashOffsetX - 8, player.y + player.flashOffsetY - 8, 0);
			}
			player.flashTimer++;
			if (player.flashTimer > 7) {
				player.flash = false;
				player.flashTimer = 0;
			}
		}

	}

	private void drawSpinner(Graphics graphics) 
	{
		specialStep = specialTimer;
		// Above 15 the count is clamped to 13, 14 or 15 according to its remainder mod 3, so
		// stepping by 3 below keeps the same phase. For specialTimer 20 the pairs are drawn at 14,
		// 11, 8, 5 and 2.
		if (specialStep > 15 && (specialStep % 3) == 0) {
			specialStep = 15;
		}
		if (specialStep > 15 && (specialStep % 3) == 1) {
			specialStep = 13;
		}
		if (specialStep > 15 && (specialStep % 3) == 2) {
			specialStep = 14;
		}
		while (specialStep >= 0) {
			// Each pair is mirrored 7 + specialStep pixels either side of the player and rises 6
			// pixels per step, so higher pairs also spread wider.
			graphics.drawImage(images[spinnerImage(specialStep)], player.x - 7 - specialStep - 16, player.y - 31 - specialStep * 6, 0);
			graphics.drawImage(images[ spinnerImage(specialStep)], player.x + 7 + specialStep - 16, player.y - 31 - specialStep * 6, 0);
			specialStep -= 3;
		}
		specialTimer++;
		// The special lasts 51 calls before specialTimer resets.
		if (specialTimer > 50) {
			specialActive = false;
			specialTimer = 0;
		}
	}

	/**
	 * Buckets 0 to 2, 3 to 7, 8 to 12 and 13 to 15 map to images 19 to 22, and negative values
	 * fall in the first bucket. Anything above 15 returns 0, which drawSpinner never passes
	 * because of its clamp.
	 */
	private static int spinnerImage(int step) {
		if (step <= 2) {
			return 19;
		} else if (step <= 7) {
			return 20;
		} else if (step <= 12) {
			return 21;
		} else if (step <= 15) {
			return 22;
		}

		return 0;
	}


	private void drawPlayerShots(Graphics graphics) 
	{
		for (drawIndex = 0; drawIndex < 25; drawIndex++) {
			if (bullets[drawIndex].active) {
				// The remainder picks both the sprite base and the position offset. A negative
				// level gives a negative remainder and draws nothing.
				switch (bullets[drawIndex].level % 3) {
					case 0:
						drawSpriteVariant(graphics, 0xa, bullets[drawIndex].slot, bullets[drawIndex].x - 4, bullets[drawIndex].y - 4);
						break;
					case 1:
						drawSpriteVariant(graphics, 0xd, bullets[drawIndex].slot, bullets[drawIndex].x - 8, bullets[drawIndex].y - 8);
						break;
					case 2:
						drawSpriteVariant(graphics, 0x10, bullets[drawIndex].slot, bullets[drawIndex].x - 16, bullets[drawIndex].y - 16);
						break;
				}
			}
		}
	}


	private void drawBeam(Graphics graphics) 
	{
		loopIndex = beamTimer;
		// loopIndex counts 8-pixel units, and each whole images[24] covers 4 of them. With
		// beamTimer 10 the first call gets height 80, and one whole piece is drawn 56 pixels up
		// at loopIndex 6. The remaining 2 units pass height 16 to the final call.
		drawRegion(graphics,player.x - 16, player.y - loopIndex * 8 - 8, images[0x17],0, 0, 32, loopIndex * 8);
		// With beamTimer 4 or less, only the first call is made.
		if (loopIndex <= 4) {
			return;
		}
		loopIndex -= 4;
		while (loopIndex > 4)
		{
			graphics.drawImage(images[24], player.x - 16, player.y - loopIndex * 8 - 8, 0);
			loopIndex -= 4;
		}
		
		drawRegion(graphics,player.x - 16, player.y - loopIndex * 8 - 8, images[24],0, 0 ,32 ,loopIndex * 8);
    }
	
	
	  
    private void drawRisingBeam(Graphics graphics) 
    {
    	for(loopIndex = 0; loopIndex < 6; loopIndex++)
       { 
    	   // Six pieces are stacked 32 pixels apart, and the whole stack is lifted by beamTimer *
    	   // 8 pixels.
    	   graphics.drawImage(images[24], beamX  - 16, beamY - loopIndex * 32 - 32 - beamTimer * 8,0 );
       }
    }

    
    private void drawBarrage(Graphics graphics) 
    {
    	// The barrage runs 36 ticks, 0 to 35, then clears barrageActive.
    	if(barrageTimer>=36)
    	{
    		barrageActive = false;
    		return ;
    	}
    		
    	// animFrame also steers drawBarragePart, so it must be set before any part is drawn.
    	animFrame = barrageTimer % 3;
    
    	// The added and subtracted constants do not all cancel. The first ring places parts 20
    	// pixels below and 92 above the player. Each further ring moves 72 pixels out on the axes
    	// and 56 on the diagonals.
    	drawBarragePart(graphics, 0x19, player.x - 12, player.y + 20 + 36 - 36);
        drawBarragePart(graphics, 0x19, player.x - 12, player.y - 20 - 36 - 36);
        graphics.drawImage(images[ 0x19 + animFrame], player.x + 24 + 36 - 36, player.y - 12, 0);
        graphics.drawImage(images[ 0x19 + animFrame], player.x - 24 - 36 - 36, player.y - 12, 0);
        graphics.drawImage(images[0x1c + animFrame], player.x + 16 + 28 - 28, player.y + 12 + 28 - 28, 0);
        drawBarragePart(graphics, 0x1c, player.x - 16 - 28 - 28, player.y + 12 + 28 - 28);
        drawBarragePart(graphics, 0x1c, player.x + 16 + 28 - 28, player.y - 12 - 28 - 28);
        graphics.drawImage(images[0x1c + animFrame], player.x - 16 - 28 - 28, player.y - 12 - 28 - 28, 0);
        
        drawBarragePart(graphics, 0x19, player.x - 12, player.y + 20 + 36 - 36 + 72);
        drawBarragePart(graphics, 0x19, player.x - 12, player.y - 20 - 36 - 36- 72);
        graphics.drawImage(images[ 0x19 + animFrame], player.x + 24 + 36 - 36 + 72, player.y - 12, 0);
        graphics.drawImage(images[ 0x19 + animFrame], player.x - 24 - 36 - 36- 72, player.y - 12, 0);
        graphics.drawImage(images[0x1c + animFrame], player.x + 16 + 28 - 28 + 56, player.y + 12 + 28 - 28+56, 0);
        drawBarragePart(graphics, 0x1c, player.x - 16 - 28 - 28- 56, player.y + 12 + 28 - 28+ 56);
        drawBarragePart(graphics, 0x1c, player.x + 16 + 28 - 28 + 56, player.y - 12 - 28 - 28- 56);
        graphics.drawImage(images[0x1c + animFrame], player.x - 16 - 28 - 28- 56, player.y - 12 - 28 - 28- 56, 0);
       
        drawBarragePart(graphics, 0x19, player.x - 12, player.y + 20 + 36 - 36 + 72 + 72);
        drawBarragePart(graphics, 0x19, player.x - 12, player.y - 20 - 36 - 36- 72- 72);
        graphics.drawImage(images[0x1c + animFrame], player.x + 16 + 28 - 28 + 56+56, player.y + 12 + 28 - 28+56+56, 0);
        drawBarragePart(graphics, 0x1c, player.x - 16 - 28 - 28- 56- 56, player.y + 12 + 28 - 28+ 56+56);
        drawBarragePart(graphics, 0x1c, player.x + 16 + 28 - 28 + 56+56, player.y - 12 - 28 - 28- 56-56);
        graphics.drawImage(images[0x1c + animFrame], player.x - 16 - 28 - 28- 56-56, player.y - 12 - 28 - 28- 56-56, 0);
        barrageTimer++;
    }

	
	private void drawEnemySmallBlast(Graphics graphics, int offX, int offY) 
	{
		// The frame windows share their end points, so at tick 4 and 8 two frames are drawn on
		// the same tick. When scrolled, the sprite also sinks one pixel per tick.
		if (0 <= enemies[drawIndex].tick && enemies[drawIndex].tick <= 4) {
            graphics.drawImage(images[0x26], enemies[drawIndex].x - 8 + offX, (scrolled?enemies[drawIndex].y - 8 + offY + enemies[drawIndex].tick:enemies[drawIndex].y - 8 + offY), 0);
        }
        if (4 <= enemies[drawIndex].tick && enemies[drawIndex].tick <= 8) {
           graphics.drawImage(images[0x27], enemies[drawIndex].x - 8 + offX, (scrolled?enemies[drawIndex].y - 8 + offY + enemies[drawIndex].tick:enemies[drawIndex].y - 8 + offY), 0 );
        }
        if (8 <= enemies[drawIndex].tick && enemies[drawIndex].tick <= 12) {
        	graphics.drawImage(images[0x28], enemies[drawIndex].x - 8 + offX, (scrolled?enemies[drawIndex].y - 8 + offY + enemies[drawIndex].tick:enemies[drawIndex].y - 8 + offY), 0 );
        }
    }

	
	private void drawEnemyBlast(Graphics graphics, int offX, int offY) 
	{
		// The windows overlap at 4, 6 and 9 in the same way.
		if (0 <= enemies[drawIndex].tick && enemies[drawIndex].tick <= 4) {
            graphics.drawImage(images[0x29], enemies[drawIndex].x - 16 + offX, (scrolled?enemies[drawIndex].y - 16 + offY + enemies[drawIndex].tick:enemies[drawIndex].y - 16 + offY), 0);
        }
        if (4 <= enemies[drawIndex].tick && enemies[drawIndex].tick <= 6) {
        	 graphics.drawImage(images[0x2a], enemies[drawIndex].x - 16+ offX, (scrolled?enemies[drawIndex].y - 16  + offY+ enemies[drawIndex].tick:enemies[drawIndex].y - 16 + offY), 0);
        }
        if (6 <= enemies[drawIndex].tick && enemies[drawIndex].tick <= 9) {
        	 graphics.drawImage(images[0x2b], enemies[drawIndex].x - 16 + offX, (scrolled?enemies[drawIndex].y - 16  + offY+ enemies[drawIndex].tick:enemies[drawIndex].y - 16 + offY), 0);
        }
        if (9 <= enemies[drawIndex].tick && enemies[drawIndex].tick <= 12) {
        	 graphics.drawImage(images[0x2c], enemies[drawIndex].x -16  + offX, (scrolled?enemies[drawIndex].y - 16 + offY + enemies[drawIndex].tick:enemies[drawIndex].y - 16 + offY), 0);
        }
    }

	
	private void spawnEnemyParticle(int offX, int offY, int delay, int kind) 
	{
		// The first free slot of 30 is taken. When all slots are busy, the particle is dropped.
		for (int i = 0; i < 30; i++) 
		{
			if (!particles[i].active) 
			{
                particles[i].x = enemies[drawIndex].x + offX;
                particles[i].y = enemies[drawIndex].y + offY;
                particles[i].active = true;
                // A negative tick keeps the particle hidden for delay ticks. The last argument is
                // stored in kind, which picks the small flash for 1 or 3 and the large blast
                // otherwise.
                particles[i].tick = 0 - delay;
                particles[i].kind = kind;
                return;
			}
        }
	}
	
	private void spawnPlayerParticle(int offX, int offY, int delay, int kind) 
	{
		for (int i = 0; i < 30; i++) 
		{
			if (!particles[i].active) 
			{
                particles[i].x = player.x + offX;
                particles[i].y = player.y + offY;
                particles[i].active = true;
                particles[i].tick = 0 - delay;
                particles[i].kind = kind;
                return;
			}
        }
	}
	
	
	private void updateParticles(Graphics graphics) 
	{
		for (drawIndex = 0; drawIndex < 30; drawIndex++) 
		{
			if (particles[drawIndex].active) 
			{
                // Kinds below 3 drift with the scroll, even during their delay.
                if (scrolled && particles[drawIndex].kind < 3) 
				{
                    particles[drawIndex].y++;
				}
                // a negative tick delays the particle before it is shown
                if (particles[drawIndex].tick < 0) 
				{
                    particles[drawIndex].tick++;
				 } else {
                    if (particles[drawIndex].kind == 1 || particles[drawIndex].kind == 3) 
					{
                        if (0 <= particles[drawIndex].tick && particles[drawIndex].tick <= 4) {
                            graphics.drawImage(images[0x26], particles[drawIndex].x - 8, particles[drawIndex].y - 8, 0);
                        }
                        if (4 <= particles[drawIndex].tick && particles[drawIndex].tick <= 8) {
                           graphics.drawImage(images[0x27], particles[drawIndex].x - 8, particles[drawIndex].y - 8, 0);
                        }
                        if (8 <= particles[drawIndex].tick && particles[drawIndex].tick <= 12) {
                            graphics.drawImage(images[0x28], particles[drawIndex].x - 8, particles[drawIndex].y - 8, 0);
                        }
                    } 
					else 
					{
                        if (0 <= particles[drawIndex].tick && particles[drawIndex].tick <= 4) {
                            graphics.drawImage(images[0x29], particles[drawIndex].x - 16, particles[drawIndex].y - 16, 0);
                        }
                        if (4 <= particles[drawIndex].tick && particles[drawIndex].tick <= 6) {
                        	 graphics.drawImage(images[0x2a], particles[drawIndex].x - 16, particles[drawIndex].y - 16, 0);
                        }
                        if (6 <= particles[drawIndex].tick && particles[drawIndex].tick <= 9) {
                        	 graphics.drawImage(images[0x2b], particles[drawIndex].x - 16, particles[drawIndex].y - 16, 0);
                        }
                        if (9 <= particles[drawIndex].tick && particles[drawIndex].tick <= 12) {
                        	graphics.drawImage(images[0x2c], particles[drawIndex].x - 16, particles[drawIndex].y - 16, 0);
                        }
                    }
                    
                    particles[drawIndex].tick++;
                    // Ticks 0 to 12 are drawn, so a particle shows for 13 ticks after its delay.
                    if (particles[drawIndex].tick > 12) 
					{
                        particles[drawIndex].active = false;
                    }
                }
            }
        }
	}
	
	
	private void drawIndexedImage(Graphics graphics, int index, int x, int y) 
	{
		graphics.drawImage(images[index], x, y, 0);
	}

	private void drawBarragePart(Graphics graphics,int part, int x, int y) 
	{
	        // Part 25 maps to images 207 to 209, and every other value to 210 to 212, selected by
	        // animFrame.
	        if (part == 25) 
		{
	            graphics.drawImage(images[207 + animFrame], x, y, 0);
	        } 
	        else 
	        {
	            graphics.drawImage(images[210 + animFrame], x, y, 0);
	        }
	}
	
	
	private void drawFacingSprite(Graphics graphics,int index, int direction, int x, int y) 
	{
	        switch (direction) 
			{
	            case 0:
	                graphics.drawImage(images[index], x, y, 0);
	                break;
	            case 1:
	            	graphics.drawImage(images[index+1], x, y, 0);
	                break;
	            case 2:
	                // Directions 2 to 7 use separate tables. Base 0x65 uses 171 to 176; any other
	                // base uses 177 to 180, 190 and 191, drawn 2 pixels higher. Directions above 7
	                // draw nothing.
	                if (index == 0x65) 
					{
	                	graphics.drawImage(images[171], x, y, 0);
	                }
					 else 
					{
	                	graphics.drawImage(images[177], x, y - 2, 0);
	                }
	                break;
	            case 3:
	                if (index == 0x65) 
					{
	                	graphics.drawImage(images[172], x, y, 0);
	                } 
					else 
					{
	                	graphics.drawImage(images[178], x, y - 2, 0);
	                }
	                break;
	            case 4:
	                if (index == 0x65) 
					{
	                	graphics.drawImage(images[173], x, y, 0);
	                } 
					else
					{
	                	graphics.drawImage(images[179], x, y - 2, 0);
	                }
	                break;
	            case 5:
	                if (index == 0x65) 
					{
	                	graphics.drawImage(images[174], x, y, 0);
	                } 
					else
					{
	                	graphics.drawImage(images[180], x, y - 2, 0);
	                }
	                break;
	            case 6:
	                if (index == 0x65) 
					{
	                	graphics.drawImage(images[175], x, y, 0);
	                } 
					else 
					{
	                	graphics.drawImage(images[190], x, y - 2, 0);
	                }
	                break;
	            case 7:
	                if (index == 0x65) 
					{
	                	graphics.drawImage(images[176], x, y, 0);
	                } 
					else
					{
	                	graphics.drawImage(images[191], x, y - 2, 0);
	                }
	                break;
	        }
	}

	
	private void drawShotSprite(Graphics graphics, int index, int offset, int direction) 
	{		
	        switch (direction) 
			{
	            case 0:
	            	 graphics.drawImage(images[ index], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                break;
	            case 1:
	            	 graphics.drawImage(images[ index + 1], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                break;
	            case 2:
	                graphics.drawImage(images[ index + 2], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                break;
	            case 3:
	                // For directions 3 to 11, base 0x53 uses 0xa2 to 0xaa and any other base uses
	                // 0xc6 to 0xce. Directions above 11 draw nothing.
	                if (index == 0x53) 
					{
	                	graphics.drawImage(images[ 0xa2], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                } 
					 else 
					{
	                	 graphics.drawImage(images[ 0xc6], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                }
	                break;
	            case 4:
	                if (index == 0x53) 
					{
	                	graphics.drawImage(images[ 0xa3], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                } 
					else 
					{
	                	graphics.drawImage(images[ 0xc7], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                }
	                break;
	            case 5:
	                if (index == 0x53) 
					{
	                	graphics.drawImage(images[ 0xa4], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                } 
					else 
					{
	                	graphics.drawImage(images[ 0xc8], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                }
	                break;
	            case 6:
	                if (index == 0x53) 
					{
	                	 graphics.drawImage(images[ 0xa5], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                } 
					else 
					{
	                	 graphics.drawImage(images[ 0xc9], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                }
	                break;
	            case 7:
	                 if (index == 0x53) 
					{
	                	 graphics.drawImage(images[ 0xa6], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                 } 
					 else                                                         
					{
	                	 graphics.drawImage(images[ 0xca], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                }
	                break;
	            case 8:
	                if (index == 0x53) 
					{
	                	graphics.drawImage(images[ 0xa7], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                } 
					else 
					{
	                	graphics.drawImage(images[ 0xcb], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                }
	                break;
	            case 9:
	                if (index == 0x53) 
					{
	                	 graphics.drawImage(images[ 0xa8], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                } 
					else 
					{
	                	graphics.drawImage(images[ 0xcc], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                }
	                break;
	            case 10:
	                if (index == 0x53) 
					{
	                	 graphics.drawImage(images[ 0xa9], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                } 
					 else 
					{
	                    graphics.drawImage(images[ 0xcd], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                }
	                break;
	            case 11:
	                if (index == 0x53) 
					{
	                	 graphics.drawImage(images[ 0xaa], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                } 
					 else 
					{
	                	 graphics.drawImage(images[ 0xce], enemyBullets[drawIndex].x - offset, enemyBullets[drawIndex].y - offset, 0);
	                }
	                break;
	        }
	}

	
	private void drawSpriteVariant(Graphics graphics, int index, int variant, int x, int y) 
	{
	        switch (variant) 
			{
	            case 0:
	                graphics.drawImage(images[ index], x, y, 0);
	                break;
	            case 1:
	                graphics.drawImage(images[ index + 1], x, y, 0);
	                break;
	            case 2:
	                // Variants 2 and 4 use their own entries per base, and a base other than 0xa,
	                // 0xd or 0x10 draws nothing for them. Variant 3 returns to index + 2, and any
	                // other variant draws nothing.
	                if (index == 0xa) 
					{
	                	graphics.drawImage(images[ 0x9d], x, y, 0);
	                } 
					else if (index == 0xd) 
					{
	                	graphics.drawImage(images[ 0x9e], x, y, 0);
	                } 
					else if (index == 0x10) 
					{
	                	graphics.drawImage(images[ 0xa1], x, y, 0);
	                }
	                break;
	            case 3:
	            	graphics.drawImage(images[ index + 2], x, y, 0);
	                break;
	            case 4:
	                if (index == 0xa) 
					{
	                    graphics.drawImage(images[ 0x9c], x, y, 0);
	                } 
					else if (index == 0xd) 
					{
	                    graphics.drawImage(images[ 0x9f], x, y, 0);
	                } 
					else if (index == 0x10) 
					{
	                	 graphics.drawImage(images[ 0xa0], x, y, 0);
	                }
	                break;
	        }
	}

	private void drawSwoopPose(Graphics graphics, int step) 
	{
	       // Steps below 8 use 0x7e and the rest use 0xc1, both drawn 24 pixels up and left of the
	       // enemy position.
	       if (step < 8) 
		{
	           graphics.drawImage(images[ 0x7e], enemies[drawIndex].x - 24, enemies[drawIndex].y - 24, 0);
	       } 
		else 
		{
	           graphics.drawImage(images[ 0xc1], enemies[drawIndex].x - 24, enemies[drawIndex].y - 24, 0);
	       }
    }

    /**
     * Draws the current enemy, which is enemies[drawIndex], so drawIndex must already point at it.
     * Steps below 9 use image 126 and all others use image 193.
     */
    private void drawFiringPose(Graphics graphics, int step) {
        if (step < 9) {
            graphics.drawImage(images[126], enemies[drawIndex].x - 24, enemies[drawIndex].y - 24, 0);
        } else {
            graphics.drawImage(images[193], enemies[drawIndex].x - 24, enemies[drawIndex].y - 24, 0);
        }
    }

    /**
     * Index 129 draws image 194 and index 143 draws image 196. Every other value draws image 197,
     * so the rail end caps, passed 143 or 144, switch between 196 and 197.
     */
    private void drawMarker(Graphics graphics, int index, int x, int y) {
        if (index == 129) {
            graphics.drawImage(images[194], x, y, 0);
        } else if (index == 143) {
            graphics.drawImage(images[196], x, y, 0);
        } else {
            graphics.drawImage(images[197], x, y, 0);
        }
    }

    /**
     * Drawing also moves the game forward. It advances tick, flashTimer and case 42's timer,
     * and the rail and spike helpers take player health. Calling this more than once per frame
     * speeds animations and multiplies damage.
     */
    private void drawEnemies(Graphics graphics) {
        // drawIndex is both the loop index and the hidden parameter read by drawFiringPose, setFacing
        // and the rail and spike helpers. Those helpers must only be called inside these loops.
        // The bound of 24 needs at least 24 non-null entries in enemies.
        drawIndex = 0;
        while (drawIndex < 24) {
            if (enemies[drawIndex].active) {
                if (!isStationary(enemies[drawIndex].kind)) {
                    switch (enemies[drawIndex].kind) {
                        case 21:
                        case 30:
                            if (!enemies[drawIndex].dying) {
                                // setFacing writes enemies[drawIndex].direction, which
                                // drawFacingSprite then reads, so the call must come first.
                                setFacing(player.x - enemies[drawIndex].x, player.y - enemies[drawIndex].y);
                                graphics.drawImage(images[88], enemies[drawIndex].x - 12, enemies[drawIndex].y - 12, 0);
                                drawFacingSprite(graphics, 101, enemies[drawIndex].direction, enemies[drawIndex].x - 12, enemies[drawIndex].y - 12);
                            } else {
                                // While dying, the body sprite is replaced by the blast. Its
                                // progress is tracked by tick, which counts up once per drawn
                                // frame.
                                drawEnemyBlast(graphics, 0, 0);
                                enemies[drawIndex].tick++;
                            }
                            break;
                        case 22:
                        case 31:
                            if (!enemies[drawIndex].dying) {
                                setFacing(player.x - enemies[drawIndex].x, player.y - enemies[drawIndex].y);
                                graphics.drawImage(images[89], enemies[drawIndex].x - 16, enemies[drawIndex].y - 16, 0);
                                drawFacingSprite(graphics, 103, enemies[drawIndex].direction, enemies[drawIndex].x - 16, enemies[drawIndex].y - 16);
                            } else {
                                drawEnemyBlast(graphics, 0, 0);
                                enemies[drawIndex].tick++;
                            }
                            break;
                        case 34:
                            if (!enemies[drawIndex].dying) {
                                graphics.drawImage(images[93], enemies[drawIndex].x - 24, enemies[drawIndex].y - 28, 0);
                            } else {
                                drawEnemySmallBlast(graphics, 0, 0);
                                if (enemies[drawIndex].tick == 0) {
                                    // Particles spawn only while tick is 0, so each burst fires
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
                                enemies[drawIndex].tick++;
                                // midBossActive is cleared on every frame this enemy spends dying,
                                // not just the first.
                                midBossActive = false;
                            }
                            break;
                        case 36:
                            if (!enemies[drawIndex].dying) {
                                graphics.drawImage(images[106], enemies[drawIndex].x - 20, enemies[drawIndex].y - 16, 0);
                            } else {
                                drawEnemyBlast(graphics, 0, 0);
                                if (enemies[drawIndex].tick == 0) {
                                    spawnEnemyParticle(-10, -3, 1, 1);
                                    spawnEnemyParticle(4, 5, 4, 2);
                                    spawnEnemyParticle(-8, 2, 5, 2);
                                }
                                enemies[drawIndex].tick++;
                            }
                            break;
                        case 37:
                        case 59:
                            if (!enemies[drawIndex].dying) {
                                graphics.drawImage(images[107], enemies[drawIndex].x - 20, enemies[drawIndex].y - 24, 0);
                            } else {
                                drawEnemyBlast(graphics, 0, 10);
                                if (enemies[drawIndex].tick == 0) {
                                    spawnEnemyParticle(-3, 10, 1, 1);
                                    spawnEnemyParticle(4, 3, 3, 2);
                                    spawnEnemyParticle(-2, -2, 5, 2);
                                }
                                enemies[drawIndex].tick++;
                            }
                            break;
                        case 38:
                            if (!enemies[drawIndex].dying) {
                                // The image switches between 109 and 110 every 4 timer steps: steps
                                // 0 to 3 give 109, steps 4 to 7 give 110, and so on.
                                graphics.drawImage(images[(enemies[drawIndex].timer / 4 % 2) + 109], enemies[drawIndex].x - 16, enemies[drawIndex].y - 20, 0);
                            } else {
                                drawEnemyBlast(graphics, 0, 0);
                                if (enemies[drawIndex].tick == 0) {
                                    spawnEnemyParticle(3, 6, 1, 1);
                                    spawnEnemyParticle(-4, 4, 2, 2);
                                    spawnEnemyParticle(-3, -4, 4, 2);
                                }
                                enemies[drawIndex].tick++;
                            }
                            break;
                        case 39:
                            if (!enemies[drawIndex].dying) {
                                graphics.drawImage(images[112], enemies[drawIndex].x - 16, enemies[drawIndex].y - 20, 0);
                            } else {
                                drawEnemyBlast(graphics, 0, 0);
                                if (enemies[drawIndex].tick == 0) {
                                    spawnEnemyParticle(-3, 8, 1, 1);
                                    spawnEnemyParticle(4, -5, 2, 2);
                                    spawnEnemyParticle(-3, -3, 4, 2);
                                    spawnEnemyParticle(3, 5, 6, 2);
                                }
                                enemies[drawIndex].tick++;
                            }
                            break;
                        case 41:
                            if (!enemies[drawIndex].dying) {
                                // Dividing by 2 instead of 4 makes this sprite switch between 117
                                // and 118 twice as fast as the others.
                                graphics.drawImage(images[(enemies[drawIndex].timer / 2 % 2) + 117], enemies[drawIndex].x - 48, enemies[drawIndex].y - 36, 0);
                            } else {
                                drawEnemyBlast(graphics, 0, 0);
                                if (enemies[drawIndex].tick == 0) {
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
                                enemies[drawIndex].tick++;
                                midBossActive = false;
                            }
                            break;
                    }
                    // The hit flash stays for 8 drawn frames. flashTimer goes from 0 to 7 while
                    // drawn, and on reaching 8 the flash is cleared and the timer reset.
                    if (enemies[drawIndex].flash) {
                        graphics.drawImage(images[61], enemies[drawIndex].x + enemies[drawIndex].flashOffsetX - 8, enemies[drawIndex].y + enemies[drawIndex].flashOffsetY - 12, 0);
                        enemies[drawIndex].flashTimer++;
                        if (enemies[drawIndex].flashTimer > 7) {
                            enemies[drawIndex].flash = false;
                            enemies[drawIndex].flashTimer = 0;
                        }
                    }
                }
            }
            drawIndex++;
        }
        // The second pass draws stationary types after moving ones, so stationary enemies always
        // appear on top.
        drawIndex = 0;
        while (drawIndex < 24) {
            if (enemies[drawIndex].active && isStationary(enemies[drawIndex].kind)) {
                switch (enemies[drawIndex].kind) {
                    case 29:
                        if (!enemies[drawIndex].dying) {
                            graphics.drawImage(images[87], enemies[drawIndex].x - 24, enemies[drawIndex].y - 24, 0);
                            graphics.drawImage(images[(enemies[drawIndex].timer / 4 % 2) + 99], enemies[drawIndex].x - 16, enemies[drawIndex].y - 20, 0);
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            if (enemies[drawIndex].tick == 0) {
                                spawnEnemyParticle(1, 13, 1, 1);
                                spawnEnemyParticle(-23, -8, 1, 2);
                                spawnEnemyParticle(17, -8, 3, 2);
                                spawnEnemyParticle(0, -8, 3, 1);
                            }
                            enemies[drawIndex].tick++;
                        }
                        break;
                    case 32:
                    case 52:
                    case 53:
                        if (!enemies[drawIndex].dying) {
                            graphics.drawImage(images[(enemies[drawIndex].timer % 2) + 90], enemies[drawIndex].x - 16, enemies[drawIndex].y - 16, 0);
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            enemies[drawIndex].tick++;
                        }
                        break;
                    case 33:
                    case 54:
                        if (!enemies[drawIndex].dying) {
                            drawIndexedImage(graphics, 92, enemies[drawIndex].x - 16, enemies[drawIndex].y - 20);
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            enemies[drawIndex].tick++;
                        }
                        break;
                    case 35:
                        if (!enemies[drawIndex].dying) {
                            // Phases 0 and 1 use the indexed image. Phase 2 gives images[97],
                            // phase 3 gives images[98], and every later phase also stays on 98.
                            if (enemies[drawIndex].phase < 2) {
                                drawIndexedImage(graphics, 95, enemies[drawIndex].x - 48, enemies[drawIndex].y - 24);
                            } else if (enemies[drawIndex].phase < 4) {
                                graphics.drawImage(images[enemies[drawIndex].phase + 94 + 1], enemies[drawIndex].x - 48, enemies[drawIndex].y - 24, 0);
                            } else {
                                graphics.drawImage(images[98], enemies[drawIndex].x - 48, enemies[drawIndex].y - 24, 0);
                            }
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            if (enemies[drawIndex].tick == 0) {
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
                            enemies[drawIndex].tick++;
                            // finalBossActive is cleared on every frame this enemy spends dying.
                            finalBossActive = false;
                        }
                        break;
                    case 40:
                        if (!enemies[drawIndex].dying) {
                            if (enemies[drawIndex].phase < 3) {
                                graphics.drawImage(images[116], enemies[drawIndex].x - 8, enemies[drawIndex].y - 16, 0);
                            } else {
                                graphics.drawImage(images[116], enemies[drawIndex].x - 8, enemies[drawIndex].y - 16, 0);
                            }
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            if (enemies[drawIndex].tick == 0) {
                                spawnEnemyParticle(2, 4, 1, 1);
                                spawnEnemyParticle(-1, -3, 3, 1);
                            }
                            enemies[drawIndex].tick++;
                        }
                        break;
                    case 42:
                        // Unlike the other types, case 42 advances its own timer here, once per
                        // drawn frame.
                        enemies[drawIndex].timer++;
                        // The step wraps at 16, so the images switch 119, 120, 119, 120 at 4 steps
                        // each within one cycle.
                        enemies[drawIndex].timer %= 4 * 4;
                        if (!enemies[drawIndex].dying) {
                            graphics.drawImage(images[(enemies[drawIndex].timer / 4 % 2) + 119], enemies[drawIndex].x - 64, enemies[drawIndex].y - 40, 0);
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            if (enemies[drawIndex].tick == 0) {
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
                            enemies[drawIndex].tick++;
                            finalBossActive = false;
                        }
                        break;
                    case 43:
                        if (!enemies[drawIndex].dying) {
                            drawIndexedImage(graphics, 123, enemies[drawIndex].x - 32, enemies[drawIndex].y - 20);
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            if (enemies[drawIndex].tick == 0) {
                                spawnEnemyParticle(17, -3, 3, 2);
                                spawnEnemyParticle(-21, 6, 4, 2);
                            }
                            enemies[drawIndex].tick++;
                        }
                        break;
                    case 44:
                        if (!enemies[drawIndex].dying) {
                            // Only phases 0 to 2 draw a body. Any other phase draws nothing,
                            // although the flash below can still appear.
                            switch (enemies[drawIndex].phase) {
                                case 0:
                                    graphics.drawImage(images[124], enemies[drawIndex].x - 24, enemies[drawIndex].y - 24, 0);
                                    break;
                                case 1:
                                    drawSwoopPose(graphics, enemies[drawIndex].attackStep);
                                    break;
                                case 2:
                                    drawFiringPose(graphics, enemies[drawIndex].attackStep);
                                    break;
                            }
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            if (enemies[drawIndex].tick == 0) {
                                spawnEnemyParticle(4, 1, 1, 1);
                                spawnEnemyParticle(-5, -6, 1, 2);
                                spawnEnemyParticle(10, -12, 3, 1);
                                spawnEnemyParticle(-9, 8, 4, 2);
                            }
                            enemies[drawIndex].tick++;
                        }
                        break;
                    case 45:
                        if (!enemies[drawIndex].dying) {
                            // The sprite is drawn only on even phases, so stepping phase makes it
                            // blink.
                            if (enemies[drawIndex].phase % 2 == 0) {
                                graphics.drawImage(images[127], enemies[drawIndex].x - 8, enemies[drawIndex].y - 8, 0);
                            }
                        } else {
                            drawEnemySmallBlast(graphics, 0, 0);
                            enemies[drawIndex].tick++;
                        }
                        break;
                    case 46:
                        if (!enemies[drawIndex].dying) {
                            graphics.drawImage(images[128], enemies[drawIndex].x - 16, enemies[drawIndex].y - 16, 0);
                            switch (enemies[drawIndex].phase) {
                                case 1:
                                case 2:
                                    graphics.drawImage(images[(enemies[drawIndex].timer / 4 % 2) + 138], enemies[drawIndex].x - 24, enemies[drawIndex].y - 24, 0);
                                    break;
                            }
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            enemies[drawIndex].tick++;
                        }
                        break;
                    case 47:
                        if (!enemies[drawIndex].dying) {
                            // When linked, the rail runs to the enemy at partner.
                            // Otherwise it runs to x 178.
                            if (enemies[drawIndex].linked) {
                                drawLeftRail(graphics);
                            } else {
                                drawFullRail(graphics);
                            }
                            graphics.drawImage(images[129], enemies[drawIndex].x - 16, enemies[drawIndex].y - 16, 0);
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            enemies[drawIndex].tick++;
                        }
                        break;
                    case 48:
                        if (!enemies[drawIndex].dying) {
                            // When linked, only the marker is drawn and no rail does damage.
                            if (!enemies[drawIndex].linked) {
                                drawRightRail(graphics);
                            }
                            drawMarker(graphics, 129, enemies[drawIndex].x - 16, enemies[drawIndex].y - 16);
                        } else {
                            drawEnemyBlast(graphics, 0, 0);
                            enemies[drawIndex].tick++;
                        }
                        break;
                    case 49:
                        if (!enemies[drawIndex].dying) {
                            // nextX is reused here as scratch for heading. heading must not be
                            // negative, or the modulo below gives a negative index and the array
                            // access throws.
                            nextX = enemies[drawIndex].heading;
                            // The two extra copies are drawn at the table rows one and two after
                            // heading, wrapping at 5. For example, heading 4 uses rows 0 and 1.
                            drawIndexedImage(graphics, 133, trailPositions[(nextX + 1) % 5][0] - 24, trailPositions[(nextX + 1) % 5][1] - 24);
                            drawIndexedImage(graphics, 133, trailPositions[(nextX + 2) % 5][0] - 24, trailPositions[(nextX + 2) % 5][1] - 24);
                            drawIndexedImage(graphics, 131, enemies[drawIndex].x - 24, enemies[drawIndex].y - 24);
                        } else {
                            drawEnemySmallBlast(graphics, 0, 0);
                            if (enemies[drawIndex].tick == 0) {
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
                            enemies[drawIndex].tick++;
                        }
                        break;
                    case 50:
                        if (!enemies[drawIndex].dying) {
                            drawIndexedImage(graphics, 147, enemies[drawIndex].x - 88, enemies[drawIndex].y - 48);
                        } else {
                            drawEnemySmallBlast(graphics, 0, 0);
                            if (enemies[drawIndex].tick == 0) {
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
                            enemies[drawIndex].tick++;
                        }
                        break;
                    case 55:
                        if (!enemies[drawIndex].dying) {
                            drawSpikeColumn(graphics);
                        } else {
                            // Type 55 draws no blast, only repeating particle bursts.
                            if (enemies[drawIndex].tick == 0) {
                                spawnEnemyParticle(13, 0, 1, 2);
                                spawnEnemyParticle(-5, 2, 2, 1);
                                spawnEnemyParticle(0, -7, 4, 1);
                                spawnEnemyParticle(0, 7, 6, 2);
                                spawnEnemyParticle(5, -2, 8, 1);
                                spawnEnemyParticle(-13, 0, 10, 2);
                            }
                            enemies[drawIndex].tick++;
                            // tick runs 0 to 11, jumps to -6, then counts back up to 0. The burst
                            // above therefore repeats every 18 drawn frames for as long as the
                            // enemy stays dying.
                            if (enemies[drawIndex].tick > 11) {
                                enemies[drawIndex].tick = -6;
                            }
                            // A dying type 55 is removed only when the enemy at bossIndex is no
                            // longer active.
                            if (!enemies[bossIndex].active) {
                                enemies[drawIndex].active = false;
                            }
                        }
                        break;
                }
                if (enemies[drawIndex].flash) {
                    // For type 46, the flash image is shown only at phase 0, but the flash timer
                    // still runs down at other phases.
                    if (enemies[drawIndex].kind != 46 || enemies[drawIndex].phase == 0) {
                        graphics.drawImage(images[61], enemies[drawIndex].x + enemies[drawIndex].flashOffsetX - 8, enemies[drawIndex].y + enemies[drawIndex].flashOffsetY - 12, 0);
                    }
                    enemies[drawIndex].flashTimer++;
                    if (enemies[drawIndex].flashTimer > 7) {
                        enemies[drawIndex].flash = false;
                        enemies[drawIndex].flashTimer = 0;
                    }
                }
            }
            drawIndex++;
        }
    }

    private void drawSpikeColumn(Graphics graphics) {
        // Only phases 1 to 12 draw or do damage. Phase 0 and phases above 12 draw nothing.
        if (enemies[drawIndex].phase > 0 && enemies[drawIndex].phase <= 12) {
            int groupEnd, dx, dy;
            // The phases form four groups of three, each with its own offset: 1–3 (-13, 0), 4–6
            // (0, -7), 7–9 (0, 7), 10–12 (13, 0).
            if (enemies[drawIndex].phase < 4) {
                groupEnd = 3;
                dx = -13;
                dy = 0;
            } else if (enemies[drawIndex].phase < 7) {
                groupEnd = 6;
                dx = 0;
                dy = -7;
            } else if (enemies[drawIndex].phase < 10) {
                groupEnd = 9;
                dx = 0;
                dy = 7;
            } else {
                groupEnd = 12;
                dx = 13;
                dy = 0;
            }
            // groupEnd minus phase is 2, 1 or 0 inside each group, so the head image is 150, 149 or
            // 148 and the body image is 153, 152 or 151. For example, phase 1 gives 3 + 145 - 1 +
            // 3 = 150.
            graphics.drawImage(images[groupEnd + 145 - enemies[drawIndex].phase + 3], enemies[drawIndex].x + dx - 24, enemies[drawIndex].y + dy + 2, 0);
            graphics.drawImage(images[groupEnd + 145 - enemies[drawIndex].phase + 6], enemies[drawIndex].x + dx - 24, enemies[drawIndex].y + dy + 34, 0);
            int segment = 0;
            // 15 more segments are placed every 8 pixels, so the lowest one sits at y + dy + 154.
            while (segment < 15) {
                graphics.drawImage(images[groupEnd + 145 - enemies[drawIndex].phase + 6], enemies[drawIndex].x + dx - 24, enemies[drawIndex].y + dy + 42 + segment * 8, 0);
                segment++;
            }
            // The first phase of each group (1, 4, 7 and 10) never does damage, and neither
            // shieldActive nor invulnerable lets any damage through.
            if (!shieldActive && !invulnerable && enemies[drawIndex].phase % 3 != 1) {
                // The last phase of a group reaches halfWidth + 20 to each side and the middle
                // phase reaches only halfWidth + 7.
                if (absDiff(player.x, enemies[drawIndex].x + dx) <= (enemies[drawIndex].phase % 3 == 0 ? player.halfWidth + 20 : player.halfWidth + 7)) {
                    if (player.y > enemies[drawIndex].y + dy) {
                        // Damage is 14 per drawn frame for as long as the player stays below the
                        // spike's origin and within reach.
                        player.health -= 14;
                        handlePlayerHit();
                    }
                }
            }
        }
    }

    private void drawLeftRail(Graphics graphics) {
        nextX = enemies[drawIndex].x + 32;
        // partner must name a valid enemy slot, and its x marks where the rail ends. If that x
        // is not more than 64 past this enemy, no segments are drawn.
        while (nextX < enemies[enemies[drawIndex].partner].x - 32) {
            graphics.drawImage(images[enemies[drawIndex].timer / 4 % 2 + 145], nextX, enemies[drawIndex].y - 4, 0);
            nextX += 8;
        }
        graphics.drawImage(images[enemies[drawIndex].timer / 4 % 2 + 143], enemies[drawIndex].x + 16, enemies[drawIndex].y - 4, 0);
        // The end cap is passed index 143 or 144, so drawMarker shows image 196 or 197 in step with
        // the rail animation.
        drawMarker(graphics, enemies[drawIndex].timer / 4 % 2 + 143, enemies[enemies[drawIndex].partner].x - 32, enemies[drawIndex].y - 4);
        if (!shieldActive && !invulnerable) {
            // Both x bounds are strict, so a player standing exactly on either enemy's x takes no
            // damage.
            if (player.x < enemies[enemies[drawIndex].partner].x && player.x > enemies[drawIndex].x) {
                if (absDiff(player.y, enemies[drawIndex].y) < player.halfHeight + 8) {
                    // Damage is 3 per drawn frame while the player overlaps the rail vertically by
                    // less than halfHeight + 8.
                    player.health -= 3;
                    handlePlayerHit();
                }
            }
        }
    }

    private void drawFullRail(Graphics graphics) {
        nextX = enemies[drawIndex].x + 32;
        // Segments run every 8 pixels from x + 32 up to a fixed limit of x 178.
        while (nextX < 178) {
            graphics.drawImage(images[enemies[drawIndex].timer / 4 % 2 + 145], nextX, enemies[drawIndex].y - 4, 0);
            nextX += 8;
        }
        graphics.drawImage(images[enemies[drawIndex].timer / 4 % 2 + 143], enemies[drawIndex].x + 16, enemies[drawIndex].y - 4, 0);
        if (!shieldActive && !invulnerable) {
            if (player.x > enemies[drawIndex].x) {
                if (absDiff(player.y, enemies[drawIndex].y) < player.halfHeight + 8) {
                    player.health -= 3;
                    handlePlayerHit();
                }
            }
        }
    }

    private void drawRightRail(Graphics graphics) {
        // The rail is drawn from x 0 up to 32 short of this enemy, and it hurts any player to the
        // left of the enemy.
        nextX = 0;
        while (nextX < enemies[drawIndex].x - 32) {
            graphics.drawImage(images[enemies[drawIndex].timer / 4 % 2 + 145], nextX, enemies[drawIndex].y - 4, 0);
            nextX += 8;
        }
        drawMarker(graphics, enemies[drawIndex].timer / 4 % 2 + 143, enemies[drawIndex].x - 32, enemies[drawIndex].y - 4);
        if (!shieldActive && !invulnerable) {
            if (player.x < enemies[drawIndex].x) {
                if (absDiff(player.y, enemies[drawIndex].y) < player.halfHeight + 8) {
                    player.health -= 3;
                    handlePlayerHit();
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
            enemies[drawIndex].direction = 0;
        } else if (5 * diffY >= 2 * diffX) {
            enemies[drawIndex].direction = 7;
        } else {
            enemies[drawIndex].direction = 6;
        }
        // Mirroring for negative x maps 0 to 0, 7 to 1 and 6 to 2.
        if (dirX == -1) {
            enemies[drawIndex].direction = (8 - enemies[drawIndex].direction) % 8;
        }
        // Flipping for negative y maps d to (12 - d) % 8, so 0 becomes 4, 1 becomes 3, 7 becomes
        // 5, and 2 and 6 stay the same. Together this covers all eight directions.
        if (dirY == -1) {
            enemies[drawIndex].direction = (8 - enemies[drawIndex].direction + 4) % 8;
        }
    }

    public boolean stage1ImagesLoaded;

    public boolean stage2ImagesLoaded;

    public boolean stage3ImagesLoaded;

    int bossBarBlink = 0;

    int bossBarWidth;

    int healthBlink = 0;

    /**
     * Only entries 0..39 are drawn, and enemyBullets holds 41. Explosion and level 8 animations
     * advance here, once per paint, so their speed follows the repaint rate.
     */
    private void drawEnemyBullets(Graphics graphics) {
        drawIndex = 0;
        while (drawIndex < 40) {
            if (enemyBullets[drawIndex].active) {
                switch (enemyBullets[drawIndex].level) {
                    case 0:
                        graphics.drawImage(images[75], enemyBullets[drawIndex].x - 8, enemyBullets[drawIndex].y - 8, 0);
                        break;
                    case 2:
                        graphics.drawImage(images[76], enemyBullets[drawIndex].x - 4, enemyBullets[drawIndex].y - 4, 0);
                        break;
                    case 4:
                    case 10:
                        if (!enemyBullets[drawIndex].dying) {
                            drawShotSprite(graphics, 83, 8, enemyBullets[drawIndex].direction);
                            break;
                        }
                        // 被击中后播放爆炸动画
                        enemyBullets[drawIndex].tick++;
                        // The step ranges share their edges, so at steps 4 and 8 two frames are
                        // drawn on top of each other. The entry is deactivated once the step
                        // reaches 12.
                        if (0 <= enemyBullets[drawIndex].tick && enemyBullets[drawIndex].tick <= 4) {
                            graphics.drawImage(images[38], enemyBullets[drawIndex].x - 8, enemyBullets[drawIndex].y - 8, 0);
                        }
                        if (4 <= enemyBullets[drawIndex].tick && enemyBullets[drawIndex].tick <= 8) {
                            graphics.drawImage(images[39], enemyBullets[drawIndex].x - 8, enemyBullets[drawIndex].y - 8, 0);
                        }
                        if (8 <= enemyBullets[drawIndex].tick && enemyBullets[drawIndex].tick <= 12) {
                            graphics.drawImage(images[40], enemyBullets[drawIndex].x - 8, enemyBullets[drawIndex].y - 8, 0);
                        }
                        if (enemyBullets[drawIndex].tick >= 12) {
                            enemyBullets[drawIndex].active = false;
                        }
                        break;
                    case 6:
                        // Phase 0 always shows images[77]. Phase 1 shows it only while timer is even
                        // and draws nothing on odd timer values, which makes it blink. Phases 2..7
                        // pick their own images, and any other phase draws nothing.
                        if (enemyBullets[drawIndex].phase != 0 && (enemyBullets[drawIndex].phase != 1 || enemyBullets[drawIndex].timer % 2 != 0)) {
                            if (enemyBullets[drawIndex].phase == 2) {
                                graphics.drawImage(images[78], enemyBullets[drawIndex].x - 16, enemyBullets[drawIndex].y - 16, 0);
                                break;
                            }
                            if (enemyBullets[drawIndex].phase != 3 && enemyBullets[drawIndex].phase != 6) {
                                if (enemyBullets[drawIndex].phase == 4) {
                                    graphics.drawImage(images[81], enemyBullets[drawIndex].x - 16, enemyBullets[drawIndex].y - 16, 0);
                                    break;
                                }
                                if (enemyBullets[drawIndex].phase == 5) {
                                    graphics.drawImage(images[82], enemyBullets[drawIndex].x - 16, enemyBullets[drawIndex].y - 16, 0);
                                    break;
                                }
                                if (enemyBullets[drawIndex].phase == 7) {
                                    graphics.drawImage(images[80], enemyBullets[drawIndex].x - 16, enemyBullets[drawIndex].y - 16, 0);
                                }
                                break;
                            }
                            graphics.drawImage(images[79], enemyBullets[drawIndex].x - 16, enemyBullets[drawIndex].y - 16, 0);
                            break;
                        }
                        graphics.drawImage(images[77], enemyBullets[drawIndex].x - 16, enemyBullets[drawIndex].y - 16, 0);
                        break;
                    case 8:
                        // Lives for 16 draws (timer 0..15). The image cycles every 3 ticks, for
                        // example timer 7 gives 7/3%3 = 2, which is images[136].
                        if (enemyBullets[drawIndex].timer > 15) {
                            enemyBullets[drawIndex].active = false;
                            break;
                        }
                        graphics.drawImage(images[134 + enemyBullets[drawIndex].timer / 3 % 3], enemyBullets[drawIndex].x - 16, enemyBullets[drawIndex].y - 16, 0);
                        enemyBullets[drawIndex].timer++;
                        break;
                    case 9:
                        drawShotSprite(graphics, 140, 8, enemyBullets[drawIndex].direction - 1);
                        break;
                    default:
                        break;
                }
            }
            drawIndex++;
        }
    }

    private void drawPickups(Graphics graphics) {
        drawIndex = 0;
        while (drawIndex < 5) {
            if (pickups[drawIndex].active) {
                // drop starts at 1, so drop 1 is images[45]. The sprite is offset by
                // halfWidth-2 from its centre.
                graphics.drawImage(images[45 + pickups[drawIndex].drop - 1], pickups[drawIndex].x - pickups[drawIndex].halfWidth + 2, pickups[drawIndex].y - pickups[drawIndex].halfWidth + 2, 0);
            }
            drawIndex++;
        }
    }

    // 从右往左逐位绘制分数
    private void drawScore(Graphics graphics) {
        // Clamped to seven digits, the most the HUD has room for.
        if (player.score > 9999999) {
            player.score = 9999999;
        }
        int value = player.score;
        drawIndex = 0;
        // Digits run right to left from x=152, 8 px apart. Digit d uses source x (d-1)*8, and 0
        // uses source x 72. For example 305 draws 5 (src 32) at 152, 0 (src 72) at 144 and 3 (src
        // 16) at 136. The loop stops when the value runs out, so no leading zeros are drawn, and a
        // score of 0 draws a single zero.
        while (drawIndex < 7) {
            if (value == 0) {
                if (drawIndex == 0) {
                    drawRegion(graphics, 152 - 8 * drawIndex, 3, images[60], 72, 0, 8, 10);
                }
                return;
            }
            if (value % 10 != 0) {
                drawRegion(graphics, 152 - 8 * drawIndex, 3, images[60], value % 10 * 8 - 8, 0, 8, 10);
            } else {
                drawRegion(graphics, 152 - 8 * drawIndex, 3, images[60], 72, 0, 8, 10);
            }
            value /= 10;
            drawIndex++;
        }
    }

    /**
     * Drawn over the slot with index selectedSlot, spaced like drawItemSlots.
     */
    private void drawSlotMarker(Graphics graphics) {
        if (itemCount != 0) {
            graphics.drawImage(images[59], 176 - 17 * (selectedSlot + 1), 185, 0);
        }
    }

    private void drawItemSlots(Graphics graphics) {
        int slot = 0;
        while (slot < 5) {
            // 0 marks an empty slot. Value v uses images[44+v], so the starting items 3, 4 and 5
            // use images 47, 48 and 49. Slot i sits at x = 176-17*(i+1).
            if (itemSlots[slot] != 0) {
                graphics.drawImage(images[47 + itemSlots[slot] - 3], 176 - 17 * (slot + 1), 185, 0);
            }
            slot++;
        }
    }

    private void drawHudLabels(Graphics graphics) {
        if (!transitionFrame) {
            drawOutlinedText(graphics, "\u706b\u7130", 18, 186, 0, 16734843, 17, smallFont);
        }
        drawOutlinedText(graphics, "\u4f53\u529b", 18, 3, 0, 8674047, 17, smallFont);
        if ((midBossActive || finalBossActive) && !levelFailed) {
            drawOutlinedText(graphics, "", 14, 16, 0, 16549720, 17, smallFont);
            drawBossBar(graphics);
        }
    }

    // 首领血条，长度按关卡换算
    private void drawBossBar(Graphics graphics) {
        // Converts boss hp into a bar width out of 120 px. For example, level 1 not yet defeated
        // with hp 140 gives 140*2/7 = 40. Level 3 adds the hp of the two actors after bossIndex
        // while they are active, so bossIndex+2 must be a valid enemy index. The width is not
        // clamped here.
        switch (currentLevel) {
            case 1:
                if (midBossActive) {
                    bossBarWidth = enemies[bossIndex].health / 3;
                    break;
                }
                bossBarWidth = enemies[bossIndex].health * 2 / 7;
                break;
            case 2:
                if (midBossActive) {
                    bossBarWidth = enemies[bossIndex].health / 5;
                    break;
                }
                bossBarWidth = enemies[bossIndex].health / 6;
                break;
            case 3:
                if (midBossActive) {
                    bossBarWidth = enemies[bossIndex].health * 12 / 37;
                    break;
                }
                bossBarWidth = (enemies[bossIndex].health + (enemies[bossIndex + 1].active ? enemies[bossIndex + 1].health : 0) + (enemies[bossIndex + 2].active ? enemies[bossIndex + 2].health : 0)) * 6 / 50;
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
        // player.health is kept in 0..19 at 3 px per point, so a full bar is 57 px wide.
        if (player.health > 19) {
            player.health = 19;
        }
        if (player.health < 0) {
            player.health = 0;
        }
        healthBlink = (healthBlink + 1) % 8;
        // At 4 hp or less the bar uses the alternate image on 3 of every 8 frames, but only while
        // the player is active.
        if (player.health <= 4 && healthBlink >= 5 && player.active) {
            graphics.drawImage(images[52], 38, 4, 0);
            graphics.setColor(16736308);
            graphics.fillRect(40 + player.health * 3, 7, 57 - player.health * 3, 2);
        } else {
            graphics.drawImage(images[51], 38, 4, 0);
            graphics.setColor(8407092);
            graphics.fillRect(40 + player.health * 3, 7, 57 - player.health * 3, 2);
        }
        graphics.setColor(458496);
        graphics.fillRect(40, 7, player.health * 3, 2);
    }

    private void drawFireGauge(Graphics graphics) {
        if (!chargeFull) {
            // 17 segments, 3 px each. The first chargeLevel segments use source x 0 and the rest
            // use source x 30.
            for (int segment = 0; segment < 17; segment++) {
                if (segment < chargeLevel) {
                    drawRegion(graphics, 36 + segment * 3, 193, images[54], 0, 0, 3, 8);
                } else {
                    drawRegion(graphics, 36 + segment * 3, 193, images[54], 30, 0, 3, 8);
                }
            }
        } else {
            // While chargeFull is set, all segments flash, 4 frames with images[55] and 4 with
            // images[54].
            chargeBlink = (chargeBlink + 1) % 8;
            if (chargeBlink < 4) {
                for (int segment = 0; segment < 17; segment++) {
                    drawRegion(graphics, 36 + segment * 3, 193, images[55], 0, 0, 3, 8);
                }
            } else {
                for (int segment = 0; segment < 17; segment++) {
                    drawRegion(graphics, 36 + segment * 3, 193, images[54], 0, 0, 3, 8);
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
        paintStatusBar(graphics);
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
        enemyBullets = new Actor[41];
        pickups = new Actor[6];
        particles = new Actor[31];
        itemSlots = new int[5];
        bulletSlots = new int[26];
        enemyBulletSlots = new int[41];
        player.halfWidth = 2;
        player.halfHeight = 2;
        player.damage = 2;
        player.dying = false;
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
            enemyBullets[actorIndex] = new Actor();
            actorIndex++;
        }
        actorIndex = 0;
        while (actorIndex < 6) {
            pickups[actorIndex] = new Actor();
            actorIndex++;
        }
        actorIndex = 0;
        while (actorIndex < 31) {
            particles[actorIndex] = new Actor();
            actorIndex++;
        }
        actorIndex = 0;
        while (actorIndex < 5) {
            itemSlots[actorIndex] = 0;
            actorIndex++;
        }
        currentLevel = 0;
    }

    private void resetPlayer() {
        player.active = true;
        player.level = 6;
        player.health = 19;
        player.dying = false;
        player.score = 0;
        // The player starts with items 3, 4 and 5 in the first three slots, and the other two
        // slots are empty.
        itemSlots[0] = 3;
        itemSlots[1] = 4;
        itemSlots[2] = 5;
        actorIndex = 3;
        while (actorIndex < 5) {
            itemSlots[actorIndex] = 0;
            actorIndex++;
        }
        currentLevel = 0;
        selectedSlot = 0;
        itemCount = 3;
        finalLevel = false;
    }

    private void loadLevel() {
        // Skips reloading the movement table when loadedMoveTable already records the current level.
        // currentLevel must be 1..3 because it indexes the tables at currentLevel-1.
        if (loadedMoveTable == 1 && currentLevel == 1 || loadedMoveTable == 16 && currentLevel == 2 || loadedMoveTable == 256 && currentLevel == 3) {
            return;
        }
        // Dropping the old table first lets it be collected before the new one is allocated.
        moveTable = null;
        moveTable = new byte[moveTableRows[currentLevel - 1]][moveTableCols[currentLevel - 1]];
        try {
        	// Loads a file such as /Move4.dat for level 1. Any exception is swallowed, which
        	// leaves moveTable allocated but unfilled.
        	loadMoveTable("/Move" + (currentLevel + 3) + ".dat", moveTable, moveTableRows[currentLevel - 1], moveFileSizes[currentLevel - 1]);
        }
        catch (Exception e) {
        }
        if (currentLevel == 1) {
            loadedMoveTable = 1;
        } else if (currentLevel == 2) {
            loadedMoveTable = 16;
        } else if (currentLevel == 3) {
            loadedMoveTable = 0;
        }
        levelData = loadMapTile();
        System.gc();
        sleep(10);
    }

    private void nextLevel() {
        specialsUsed = 0;

        currentLevel = currentLevel + 1;
        System.gc();
        // The current state is saved here and restored at the end. In between, a non-zero state is
        // replaced by the loading screen 1001, so the progress repaints happen only when the state
        // was not 0.
        int savedState = screenState;

        // 1001 为载入画面状态
        if (screenState != 0) 
        	screenState = 1001;
        loadProgress = 0;
        if (screenState == 1001) {
             // serviceRepaints blocks until the paint has finished, so the progress bar shows
             // during this synchronous load. Progress goes 0, 10, 20 and then 120.
             repaint();
            serviceRepaints();
        }
        if (currentLevel == 1) {
            // stage1ImagesLoaded, stage2ImagesLoaded and stage3ImagesLoaded record which level's image set is loaded. The other two are
            // cleared so that returning to those levels loads their sets again.
            stage2ImagesLoaded = false;
            stage3ImagesLoaded = false;
            if (!stage1ImagesLoaded) {
            	loadStageImages( 1);
                stage1ImagesLoaded = true;
            }
        } 
        else if (currentLevel == 2) {
            stage1ImagesLoaded = false;
            stage3ImagesLoaded = false;
            if (!stage2ImagesLoaded) {
            	loadStageImages(2);
                stage2ImagesLoaded = true;
            }
        } 
        else if (currentLevel == 3) {
            stage2ImagesLoaded = false;
            stage1ImagesLoaded = false;
            if (!stage3ImagesLoaded) {
                loadStageImages(3);
                stage3ImagesLoaded = true;
            }
        }
        loadLevel();
        if (screenState== 1001) {
            loadProgress = loadProgress + 10;
            repaint();
            serviceRepaints();
        }
        for (int strip = 0; strip < 6; strip++) {
            // Renders layers currentLevel, currentLevel+3, up to currentLevel+15. For example, level 1
            // renders layers 1, 4, 7, 10, 13 and 16.
            renderLayer(currentLevel + 3 * strip);
        }
        if (screenState== 1001) {
            loadProgress = loadProgress + 10;
            repaint();
            serviceRepaints();
        }
        distance = 0;
        // The player restarts at the horizontal centre near the bottom of the screen.
        player.x = 88;
        player.y = 172;
        spawnIndex = 0;

        levelTimer = 0;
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
            enemyBullets[actorIndex].active = false;
            actorIndex++;
        }
        actorIndex = 0;
        while (actorIndex < 5) {
            pickups[actorIndex].active = false;
            actorIndex++;
        }
        actorIndex = 0;
        while (actorIndex < 30) {
            particles[actorIndex].active = false;
            actorIndex++;
        }
        beamActive = false;

        beamRising = false;
        barrageActive = false;

        midBossActive = false;
        finalBossActive = false;

        chargeBegun = false;

        specialActive = false;

        powerUpEffect = false;
        shieldActive = false;

        levelFailed = false;

        endingPhase = false;
        invulnerable = false;

        chargeFull = false;

        chargeBlink = 0;
        chargeReleased = false;

        chargeLevel = 0;
        transitionFrame = false;
        autoCentering = false;
        flyingOut = false;

        blinkTimer = 0;
        cameraY = 0;

        pauseMenuOpen = false;
        stageListOpen = false;

        enemiesSpawned = 0;
        enemiesKilled = 0;
        lastKey = -100;
        endingTimer = 0;
        layerScroll = 0;
        player.hitEffect = false;
        if (screenState == 1001) {
            loadProgress = 120;
            repaint();
            serviceRepaints();
        }
        screenState = savedState;
    }

    // 按宽度拆行：'&' 强制换行，'~' 为可断行位置且不显示
    private static String[] wrapText(Font font, String text, int maxWidth) {
        // '&' forces a line break. '~' marks a break point and is removed from the output, but
        // only the first '~' on each line is removed.
        int length = text.length();
        int capacity;
        int tmp = font.stringWidth(text);
        // First guess at the line count is 3 lines per maxWidth of total width, with a minimum of
        // 10. For example, 500 px at maxWidth 160 gives 9, which is raised to 10. The array
        // doubles when it fills.
        capacity = tmp/maxWidth * 3;
        if(capacity < 10)
        	capacity = 10;
        String[] lines = new String[capacity];
        boolean forceBreak = false;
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
                int nextTilde = text.indexOf("~", pos + 1);
                wordEnd = text.indexOf(' ', pos + 1);
                if (-1 == wordEnd) {
                    wordEnd = length;
                }
                if (nextTilde != -1 && nextTilde < wordEnd) {
                    wordEnd = nextTilde;
                }
                if (ampIndex != length) {
                    int nextAmp = text.indexOf('&', pos + 1);
                    if (nextAmp < wordEnd) {
                        wordEnd = nextAmp;
                    }
                }
            }
            if (ampIndex <= pos) {
                forceBreak = true;
                pos = ampIndex;
                ampIndex = text.indexOf('&', ampIndex + 1);
                if (-1 == ampIndex) {
                    ampIndex = length;
                }
            }
            if (forceBreak || maxWidth < font.substringWidth(text, lineStart, wordEnd - lineStart)) {
                forceBreak = false;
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
                    int lineTilde;
                    if ((lineTilde = lines[lineCount].indexOf('~')) != -1) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(lines[lineCount].substring(0, lineTilde));
                        sb.append(lines[lineCount].substring(lineTilde + 1));
                        lines[lineCount] = sb.toString();
                    }
                }
                lineCount++;
                if (lineCount >= capacity) {
                    String[] temp = new String[capacity];
                    System.arraycopy(lines, 0, temp, 0, capacity);
                    capacity *= 2;
                    lines = new String[capacity];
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

    protected final void keyPressed(int keyCode) {
        // While the continue prompt is shown, any key only dismisses it.
        if (showContinuePrompt) {
            showContinuePrompt = false;
            return;
        }
        switch (screenState) {
            case 1:
                repaint();
                break;
            case 2:
            	// Open dialogs take the key first, in the order newGameModeOpen, loadModeOpen,
            	// stageListOpen, then soundDialogOpen.
            	if(loadModeOpen || soundDialogOpen || newGameModeOpen || stageListOpen) {
		                    if (newGameModeOpen) {
		                        handleNewGameModeKey( keyCode);
		                    } else {
		                        if (loadModeOpen) {
		                            handleLoadModeKey( keyCode);
		                        } else {
		                            if (stageListOpen) {
		                                handleStageListKey( keyCode);
		                            } else {
		                                handleSoundOptionKey( keyCode);
		                            }
		                        }
		                    }
		                } 
		                else if ((keyCode == -7 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) && !inMenu) {
	                        openNewGameModeDialog();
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
		                if (pauseMenuOpen) {
		                    if (loadModeOpen || soundDialogOpen || newGameModeOpen || stageListOpen) {
		                        if (newGameModeOpen) {
		                            handleNewGameModeKey( keyCode);
		                        } else {
		                            if (loadModeOpen) {
		                                handleLoadModeKey( keyCode);
		                            } else {
		                                if (stageListOpen) {
		                                    handleStageListKey( keyCode);
		                                } else {
		                                    handleSoundOptionKey( keyCode);
		                                }
		                            }
		                        }
		                    } else if (levelFailed) {
		                        handleCursorKey(keyCode);
		                    } else {
		                        handlePauseMenuKey(keyCode);
		                    }
		                } 
		                else {
		                	// Each press of '#' spends one bonusCount to raise player.level, up to
		                	// 8.
		                	if(keyCode == Canvas.KEY_POUND) {
		                		if(bonusCount > 0)
		                			if(player.level < 8) {
		                				player.level++;
		                				bonusCount--;
		                			}
		                	}
		                    
		                    // purchaseCanvas must be set before '*' is pressed. The game pauses and shows
		                    // the purchase screen.
		                    if(keyCode == Canvas.KEY_STAR)
		                    {
		                    	purchaseCanvas.purchaseType = 1;
		                    	purchaseCanvas.screenState = 1;
		                    	paused = true;
		                    	Midlet.display.setCurrent(purchaseCanvas);
		                    }
		                    // Keeps the last key pressed. The cases below only set held flags, and
		                    // none of them is cleared here.
		                    lastKey = keyCode;
		                    switch (keyCode) {
		                        case Canvas.KEY_NUM1:
		                            cycleHeld = true;
		                            break;
		                        case -6:
		                            pauseMenuOpen = true;
		                            if (levelFailed) {
		                                cursor = 1;
		                            } else {
		                                cursor = 0;
		                            }
		                            break;
		                        case -5:
		                        case Canvas.KEY_NUM5:
		                            chargeHeld = true;
		                            break;
		                        case -4:
		                        case Canvas.KEY_NUM6:
		                            rightHeld = true;
		                            break;
		                        case -3:
		                        case Canvas.KEY_NUM4:
		                            leftHeld = true;
		                            break;
		                        case -2:
		                        case Canvas.KEY_NUM8:
		                            downHeld = true;
		                            break;
		                        case -1:
		                        case Canvas.KEY_NUM2:
		                            upHeld = true;
		                            break;
		                        case Canvas.KEY_NUM3:
		                            useItemHeld = true;
		                    }
		                }
		                
		                break;
		            case 4:
		                if (pauseMenuOpen) {
		                    if (loadModeOpen || soundDialogOpen || newGameModeOpen || stageListOpen) {
		                        if (newGameModeOpen) {
		                            handleNewGameModeKey( keyCode);
		                        } else {
		                            if (loadModeOpen) {
		                                handleLoadModeKey( keyCode);
		                            } else {
		                                if (stageListOpen) {
		                                    handleStageListKey( keyCode);
		                                } else {
		                                    handleSoundOptionKey( keyCode);
		                                }
		                            }
		                        }
		                    } else {
		                        handlePauseMenuKey( keyCode);
		                    }
		                } else {
		                    // Key -6 pauses this state only while levelTimer is non-zero.
		                    if (keyCode == -6 && levelTimer != 0) {
		                        pauseMenuOpen = true;
		                        cursor = 0;
		                    }
		                    lastKey = keyCode;
		                }
		                break;
		            case 6:
		                handleScrollKey( keyCode);
		                break;
		            case 7:
		            case 8:
		                // Keys -7 and -5 return to the state stored in returnState.
		                if (keyCode == -7 || keyCode == -5) {
		                    screenState = returnState;
		                }
		                break;
		            case 2000:
		                screenState = 0;
		                break;
	        }
    	}

	// Sets the soft-key labels for the current screen state.
	private final void updateSoftKeys() {
		switch (screenState) {

		case 1:
			this.setSoftKeyLabels(null, null);
			break;

		case 6:
		case 7:
		case 8:
			this.setSoftKeyLabels("  ", "返回");
			break;

		case 3:
			if (this.pauseMenuOpen) {
				if (this.soundDialogOpen) {
					this.setSoftKeyLabels("变更", "返回");
					break;
				} else if (this.newGameModeOpen || this.loadModeOpen
						|| this.stageListOpen) {
					this.setSoftKeyLabels("选择", "返回");
					break;
				} else {
					this.setSoftKeyLabels("选择", this.levelFailed ? "  " : "返回");
					break;
				}
			} else if (this.levelFailed) {
				this.setSoftKeyLabels("菜单", " ");
				break;
			} else {
				this.setSoftKeyLabels(null, null);
				break;
			}

		case 2:
			if (this.inMenu) {
				if (this.soundDialogOpen) {
					this.setSoftKeyLabels("变更", "返回");
					break;
				} else {
					this.setSoftKeyLabels("选择", "返回");
					break;
				}
			} else {
				this.setSoftKeyLabels("菜单", "执行");
				break;
			}

		case 4:
			if (this.pauseMenuOpen) {
				if (this.soundDialogOpen) {
					this.setSoftKeyLabels("变更", "返回");
					break;
				}

				this.setSoftKeyLabels("选择", "返回");
				break;
			} else {
				if (this.resultStep > 10) {
					if (this.finalLevel) {
						this.setSoftKeyLabels("菜单", "标题");
					} else {
						this.setSoftKeyLabels("菜单", "下一关");
					}
				} else {
					this.setSoftKeyLabels("菜单", "跳过");
				}
				break;
			}

		case 2000:
			break;
		}

	}

	/**
	 * KEY_NUM2 and KEY_NUM8, the '2' and '8' keys, paired with -1 and -2; both pairs toggle
	 * newGameModeChoice between 0 and 1.
	 */
	private void handleNewGameModeKey(int key) {
		switch (key) {
		case -1:
		case Canvas.KEY_NUM2:
			if (this.newGameModeChoice == 0) {
				this.newGameModeChoice = 1;
			} else {
				this.newGameModeChoice = 0;
			}
			return;
		case -7:
			this.newGameModeOpen = false;
			return;
		case -5:
		case -6:
		case Canvas.KEY_NUM5:
			// newGameModeChoice is only ever 0 or 1 here, so the byte cast loses nothing.
			this.recordBuffer[2] = (byte) this.newGameModeChoice;
			this.saveRecord(0);
			this.screenState = 3;
			this.pauseMenuOpen = false;
			this.newGameModeOpen = false;
			this.newGameRequested = true;
			return;
		case -2:
		case Canvas.KEY_NUM8:
			if (this.newGameModeChoice == 0) {
				this.newGameModeChoice = 1;
			} else {
				this.newGameModeChoice = 0;
			}
		default:
			return;
		}
	}

	private void handleScrollKey(int key) {
		int itemHeight = normalFont.getHeight() + 1;
		// Rows that fit between a 20-pixel top margin and statusBarY, each one font line plus one
		// pixel.
		int maxVisible = (statusBarY - 20) / itemHeight;
		switch (key) {
		case -1:
		case Canvas.KEY_NUM2:
			if (this.helpScroll > 0) {
				--this.helpScroll;
				this.repaint();
			}
			return;
		case -7:
		case -5:
		case Canvas.KEY_NUM5:
			this.screenState = this.returnState;
			return;
		case -2:
		case Canvas.KEY_NUM8:
			// The bound is negative when every item fits, so scrolling down then never happens.
			if (this.helpScroll < this.helpLines.length - maxVisible) {
				++this.helpScroll;
				this.repaint();
			}
		default:
			return;
		}
	}

	private void handleCursorKey(int key) {
		switch (key) {
		case -1:
		case Canvas.KEY_NUM2:
			--this.cursor;
			if (this.cursor == 0) {
				this.cursor = 7;
			}
			return;
		case -7:
			if (this.screenState == 2) {
				this.inMenu = false;
			}
			return;
		case -5:
		case -6:
		case Canvas.KEY_NUM5:
			this.activateItem();
			return;
		case -2:
		case Canvas.KEY_NUM8:
			++this.cursor;
			if (this.cursor == 8) {
				this.cursor = 1;
			}
		default:
			return;
		}
	}

	/**
	 * This menu wraps the cursor over 0..7, where 0 is the resume entry; handleCursorKey wraps
	 * over 1..7 and has no entry 0.
	 */
	private void handlePauseMenuKey(int key) {
		switch (key) {
		case -1:
		case Canvas.KEY_NUM2:
			--this.cursor;
			if (this.cursor == -1) {
				this.cursor = 7;
			}
			return;
		case -7:
			this.pauseMenuOpen = false;
			// The track chosen on resume goes by the first set flag in this order; activateItem's
			// entry 0 repeats the same chain, so the two must stay in step.
			if (this.screenState == 3) {
				if (this.bossMusicPlaying) {
					this.playTrack(2);
				} else if (this.deathMusicPlaying) {
					this.playTrack(4);
				} else if (this.clearMusicPlaying) {
					this.playTrack(3);
				} else {
					this.playTrack(1);
				}

				return;
			} else if (this.screenState == 4) {
				this.playTrack(3);
			}
			return;
		case -5:
		case -6:
		case Canvas.KEY_NUM5:
			this.activateItem();
			return;
		case -2:
		case Canvas.KEY_NUM8:
			++this.cursor;
			if (this.cursor == 8) {
				this.cursor = 0;
			}
			return;
		}
	}

	// Runs the menu entry under the cursor.
	private void activateItem() {
		if (this.cursor == 0) {
			this.pauseMenuOpen = false;
			if (this.screenState == 3) {
				if (this.bossMusicPlaying) {
					this.playTrack(2);
				} else if (this.deathMusicPlaying) {
					this.playTrack(4);
				} else if (this.clearMusicPlaying) {
					this.playTrack(3);
				} else {
					this.playTrack(1);
				}
			} else if (this.screenState == 4) {
				this.playTrack(3);
			}
		} else if (this.cursor == 1) {
			this.openNewGameModeDialog();
		} else if (this.cursor == 2) {
			this.loadModeChoice = 0;
			this.loadModeOpen = true;
		} else if (this.cursor == 3) {
			this.helpScroll = 0;
			// returnState keeps the screen state to return to; handleScrollKey copies it back into
			// screenState when the help screen is left.
			this.returnState = this.screenState;
			this.screenState = 6;
		} else if (this.cursor == 4) {
			this.returnState = this.screenState;
			this.screenState = 8;
		} else if (this.cursor == 5) {
			this.soundCursor = 0;
			this.soundDialogOpen = true;
		} else if (this.cursor == 6) {
			this.returnState = this.screenState;
			this.screenState = 7;
		} else if (this.cursor == 7) {
			// Entry 7 exits the app only from state 2; elsewhere it paints one frame of state 1001
			// before showMenu sets state 2.
			if (this.screenState == 2) {
				this.midlet.destroyApp(false);
				this.midlet.notifyDestroyed();
				return;
			}

			this.loadProgress = 0;
			this.screenState = 1001;
			this.repaint();
			// serviceRepaints blocks until that frame is painted, so state 1001 is shown before it
			// is overwritten.
			this.serviceRepaints();
			this.showMenu();
		}

	}

	private void openNewGameModeDialog() {
		this.newGameModeChoice = 0;
		this.newGameModeOpen = true;
	}

	private void handleLoadModeKey(int key) {
		switch (key) {
		case -1:
		case Canvas.KEY_NUM2:
			if (this.loadModeChoice == 0) {
				this.loadModeChoice = 1;
			} else {
				this.loadModeChoice = 0;
			}
			return;
		case -7:
			this.loadModeOpen = false;
			return;
		case -5:
		case -6:
		case Canvas.KEY_NUM5:
			// The choice goes into the same record byte as newGameModeChoice in handleNewGameModeKey, then the
			// dialog opens at entry 0.
			this.recordBuffer[2] = (byte) this.loadModeChoice;
			this.saveRecord(0);
			this.loadModeOpen = false;
			this.stageListOpen = true;
			this.stageCursor = 0;
			return;
		case -2:
		case Canvas.KEY_NUM8:
			if (this.loadModeChoice == 0) {
				this.loadModeChoice = 1;
			} else {
				this.loadModeChoice = 0;
			}
		default:
			return;
		}
	}

	private void handleStageListKey(int key) {
		byte max;
		// recordBuffer[2] was just written by handleNewGameModeKey or handleLoadModeKey (0 or 1)
		// and picks which stored byte is the last selectable index.
		if (this.recordBuffer[2] == 0) {
			max = this.recordBuffer[0];
		} else {
			max = this.recordBuffer[3];
		}

		switch (key) {
		case -1:
		case Canvas.KEY_NUM2:
			--this.stageCursor;
			if (this.stageCursor == -1) {
				this.stageCursor = max;
			}
			return;
		case -7:
			this.stageListOpen = false;
			return;
		case -5:
		case -6:
		case Canvas.KEY_NUM5:
			if (this.stageCursor > 0) {
				this.screenState = 3;
				this.loadRequested = true;

				this.pauseMenuOpen = false;
			}

			this.stageListOpen = false;
			return;
		case -2:
		case Canvas.KEY_NUM8:
			++this.stageCursor;
			// stageCursor wraps within 0..max, so the list has max + 1 entries; choosing entry 0 only
			// closes the dialog.
			if (this.stageCursor == max + 1) {
				this.stageCursor = 0;
			}
		default:
			return;
		}
	}

	private void handleSoundOptionKey(int key) {
		switch (key) {
		case -7:
			this.soundDialogOpen = false;
			this.saveRecord(0);
			return;
		case -5:
		case -6:
		case Canvas.KEY_NUM5:
			// Flips the stored option between 0 and 1; it is only saved when the dialog is closed
			// with -7.
			this.recordBuffer[1] = (byte) (1 - this.recordBuffer[1]);
		default:
			return;
		}
	}

	public final void showMenu() {
		this.screenState = 2;
		this.titleRequested = true;
	}

	protected final void keyRepeated(int key) {
	}

	// Clears the held state of the released key.
	protected final void keyReleased(int key) {

		switch (key) {

		case -5:
		case Canvas.KEY_NUM5:
			// Must run before chargeLevel is cleared below, or the count of 17 is lost.
			if (this.chargeLevel == 17) {
				++this.specialsUsed;
			}

			this.chargeHeld = false;
			this.moving = false;
			this.chargeReleased = true;
			this.chargeLevel = 0;
			break;

		case -4:
		case Canvas.KEY_NUM6:
			this.rightHeld = false;
			break;

		case -3:
		case Canvas.KEY_NUM4:
			this.leftHeld = false;
			break;

		case -2:
		case Canvas.KEY_NUM8:
			this.downHeld = false;
			break;

		case -1:
		case Canvas.KEY_NUM2:
			this.upHeld = false;
			break;

		case Canvas.KEY_NUM1:
			this.cycleHeld = false;
			break;

		case Canvas.KEY_NUM3:
			this.useItemHeld = false;
			break;

		default:
			break;
		}

		// Every release, including unlisted keys, sets lastKey back to 16.
		this.lastKey = 16;
	}

	private void paintSplash(Graphics g) {
		g.setColor(16777215);
		g.fillRect(0, 0, 176, 208);
		if (this.splashProgress >= 115) {
			g.translate(0, 0);
			g.setClip(0, 0, 176, 208);
			g.drawImage(this.logoImage,
					(176 - this.logoImage.getWidth()) / 2,
					(this.getHeight() - this.logoImage.getHeight()) / 2 - 20,
					20);
		}
		// splashProgress is the clip width, so the line is revealed from the left as it grows; the
		// image shows once it reaches 115.
		g.setClip(0, 148, this.splashProgress, 30);
		g.setFont(this.normalFont);
		g.setColor(16711680);
		g.drawString("\u79fb\u52a8\u4e92\u8fde \u65e0\u9650\u53ef\u80fd",
				this.getWidth() / 2 - 1, 148, 17);
		g.setClip(0, 0, 176, 208);
	}

	static {
		counter = 0;
	}
}
