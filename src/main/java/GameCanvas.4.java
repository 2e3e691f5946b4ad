import com.alcatelonetouchx.CanvasPlus;
import javax.microedition.media.PlayerListener;

// Game canvas: player state update, item pickups and the enemy attack spawners
// that fill the bullet pool and set each bullet's hitbox and velocity.
public final class GameCanvas extends CanvasPlus implements Runnable, PlayerListener {

    public static int counter = 0;
    public boolean paused = false;
    public boolean running = false;
    PurchaseCanvas audio = null;
    public static int bonusCount = 0;
    public int hitCount = 0;
    protected static byte[][] frameData = null;
    public static final short[] AT_NPC_RZ = {139, 145, 186};
    public static final short[] AT_NPC_SL = {143, 86, 218};
    static final short[] SPIDER_ATCK = {2367, 3135, 2934};
    protected byte mode2 = 0;
    public final int[] FRAMES_TIMES = {960, 1160, 1195};
    public final int[] BOSS_HEALTHS = {700, 1040, 1002};
    public final int[] CAMERA_SPEEDS = {52, 55, 86};
    public final int[] CANVAS_WIDTHS = {1820, 2240, 2350};
    public final int[] COLLISION_BASES = {1617, 2100, 2130};
    public String bottomText = null;
    public boolean flashing = false;
    public boolean gameOver2 = false;
    public int cooldown = -2000;
    public int selectedItem = 0;
    public int cameraX;
    public int[] scores;
    public int combo;
    public int ticks = 0;
    public int combo2 = 0;
    // bullet pool indices; slot 0 is the bullet currently being set up
    public int[] enemyYs;
    public int currentIndex;
    public int bulletIndex;
    public int fadeTarget;
    public boolean attacking = false;
    public Actor player = null;
    public Actor[] enemies = null;
    public Actor[] bullets2 = null;
    public Actor[] effects = null;
    public int fireCooldown = 0;
    public boolean invulnerable = false;
    public int spawnCount;
    public int loopIndex2;
    public int dirX;
    public int dirY;
    public int bossIndex;
    public short bonusD;
    // horizontal offsets cycled through by attack kind 17
    public final short[] jumpTable = {-27, 12, 35, -35, 19, 27, -12, -4, 4, -19};
    /**
     * Index into jumpTable; kind 17 keeps it in 0..9.
     */
    public int jumpHeight;
    private boolean hasContinue = false;
    private boolean bossMode = false;

    private void updatePlayerState() {
        // The death sequence runs once: after dying is set, every later call returns here.
        if (player.dying) {
            return;
        }
        // Set on every call for a player that is not dying, before the health check.
        fireCooldown = 0;
        invulnerable = true;
        // Health 0 still counts as alive; only a negative value starts the death sequence.
        if (player.health < 0) {
            hasContinue = false;
            bossMode = true;
            playTrack(4);
            player.frame = 0;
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
        if (!player.alive) {
            return;
        }
        bulletIndex = 0;
        while (bulletIndex < 5) {
            // Overlap test with 4 units of slack per axis. With half widths 5 and 6, the item is
            // taken when the centres are within 15 horizontally. Only the first five effects are
            // checked.
            if (effects[bulletIndex].alive && absDiff(effects[bulletIndex].x, player.x) <= effects[bulletIndex].halfWidth + player.halfWidth + 4 && absDiff(effects[bulletIndex].y, player.y) <= effects[bulletIndex].halfHeight + player.halfHeight + 4 && player.alive) {
                effects[bulletIndex].alive = false;
                // At level 8 a type-1 item is still removed but gives nothing, because the later
                // branches do not match type 1.
                if (effects[bulletIndex].itemType == 1 && player.level < 8) {
                    player.score += 100;
                    player.blinking = true;
                    player.timer = 0;
                    player.level++;
                    attacking = true;
                } else if (effects[bulletIndex].itemType == 2) {
                    player.score += 100;
                    player.blinking = true;
                    player.timer = 0;
                    // Health is capped at 19: 10 becomes 18, while 11 or more becomes 19.
                    if (player.health >= 11) {
                        player.health = 19;
                    } else {
                        player.health += 8;
                    }
                } else if (effects[bulletIndex].itemType >= 3 && effects[bulletIndex].itemType <= 5) {
                    player.score += 200;
                    // Types 3 to 5 fill the first empty scores slot, where 0 means empty, so
                    // scores needs five entries. If all five are full, the item is used up with
                    // only the 200 points.
                    for (fadeTarget = 0; fadeTarget < 5; ++fadeTarget) {
                        if (scores[fadeTarget] == 0) {
                            combo2++;
                            scores[fadeTarget] = effects[bulletIndex].itemType;
                            // Returning here stops the scan, so other effects touching the player
                            // are collected on a later call.
                            return;
                        }
                    }
                }
            }
            ++bulletIndex;
        }
    }

    private void fireSpread7(int pattern) {
        if (pattern < 1 || pattern > 7) {
            return;
        }

        // Uses enemyYs[0] as the loop variable so setHitbox targets the chosen slot. One call sets
        // up one bullet of the fan and returns.
        for (enemyYs[0] = 0; enemyYs[0] < 40; ++enemyYs[0]) {
            if (bullets2[enemyYs[0]].alive) {
                continue;
            }

            // bonusD 57 spawns 17 left of the enemy and any other value 17 right, both 22 above.
            bullets2[enemyYs[0]].setPosition(bonusD == 57 ? enemies[currentIndex].x - 17 : enemies[currentIndex].x + 17, enemies[currentIndex].y - 22);
            // Boss phase below 2 gives the small hitbox (half size 3, level 2); later phases give
            // the large one (half size 6, level 0).
            if (enemies[bossIndex].phase < 2) {
                setHitbox(5, 3, 3, 1);
                bullets2[enemyYs[0]].level = 2;
            } else {
                setHitbox(7, 6, 6, 1);
                bullets2[enemyYs[0]].level = 0;
            }

            // Speeds fan from (6, 4) through (0, 9) to (-6, 4), mirrored around pattern 4.
            switch (pattern) {
                case 1:
                    bullets2[enemyYs[0]].speedX = 6;
                    bullets2[enemyYs[0]].speedY = 4;
                    return;
                case 2:
                    bullets2[enemyYs[0]].speedX = 4;
                    bullets2[enemyYs[0]].speedY = 6;
                    return;
                case 3:
                    bullets2[enemyYs[0]].speedX = 2;
                    bullets2[enemyYs[0]].speedY = 8;
                    return;
                case 4:
                    bullets2[enemyYs[0]].speedX = 0;
                    bullets2[enemyYs[0]].speedY = 9;
                    return;
                case 5:
                    bullets2[enemyYs[0]].speedX = -2;
                    bullets2[enemyYs[0]].speedY = 8;
                    return;
                case 6:
                    bullets2[enemyYs[0]].speedX = -4;
                    bullets2[enemyYs[0]].speedY = 6;
                    return;
                case 7:
                    bullets2[enemyYs[0]].speedX = -6;
                    bullets2[enemyYs[0]].speedY = 4;
                    return;
            }
        }
    }

    private void fireSpread10(int pattern) {
        if (pattern < 1 || pattern > 10) {
            return;
        }

        for (enemyYs[0] = 0; enemyYs[0] < 40; ++enemyYs[0]) {
            if (bullets2[enemyYs[0]].alive) {
                continue;
            }

            // Start offset and hitbox come from bonusD; 57 and 58 use the same rules as
            // fireSpread7.
            if (bonusD == 38) {
                bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y + 5);
                setHitbox(6, 3, 3, 1);
                bullets2[enemyYs[0]].level = 2;
            } else if (bonusD == 41) {
                bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y + 25);
                setHitbox(6, 3, 3, 1);
                bullets2[enemyYs[0]].level = 2;
            } else if (bonusD == 42) {
                bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y + 10);
                setHitbox(6, 6, 6, 1);
                bullets2[enemyYs[0]].level = 0;
            } else if (bonusD == 44) {
                bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y + 5);
                setHitbox(6, 3, 3, 1);
                bullets2[enemyYs[0]].level = 2;
            } else if (bonusD == 57 || bonusD == 58) {
                bullets2[enemyYs[0]].setPosition(bonusD == 57 ? enemies[currentIndex].x - 17 : enemies[currentIndex].x + 17, enemies[currentIndex].y - 22);
                if (enemies[bossIndex].phase < 2) {
                    setHitbox(5, 3, 3, 1);
                    bullets2[enemyYs[0]].level = 2;
                } else {
                    setHitbox(7, 6, 6, 1);
                    bullets2[enemyYs[0]].level = 0;
                }
            }

            // Ten directions from (8, 1) to (-8, 1), symmetric between patterns 5 and 6, with
            // magnitudes between about 7.1 for (5, 5) and 8.1 for (8, 1).
            switch (pattern) {
                case 1:
                    bullets2[enemyYs[0]].speedX = 8;
                    bullets2[enemyYs[0]].speedY = 1;
                    return;
                case 2:
                    bullets2[enemyYs[0]].speedX = 7;
                    bullets2[enemyYs[0]].speedY = 3;
                    return;
                case 3:
                    bullets2[enemyYs[0]].speedX = 5;
                    bullets2[enemyYs[0]].speedY = 5;
                    return;
                case 4:
                    bullets2[enemyYs[0]].speedX = 3;
                    bullets2[enemyYs[0]].speedY = 7;
                    return;
                case 5:
                    bullets2[enemyYs[0]].speedX = 1;
                    bullets2[enemyYs[0]].speedY = 8;
                    return;
                case 6:
                    bullets2[enemyYs[0]].speedX = -1;
                    bullets2[enemyYs[0]].speedY = 8;
                    return;
                case 7:
                    bullets2[enemyYs[0]].speedX = -3;
                    bullets2[enemyYs[0]].speedY = 7;
                    return;
                case 8:
                    bullets2[enemyYs[0]].speedX = -5;
                    bullets2[enemyYs[0]].speedY = 5;
                    return;
                case 9:
                    bullets2[enemyYs[0]].speedX = -7;
                    bullets2[enemyYs[0]].speedY = 3;
                    return;
                case 10:
                    bullets2[enemyYs[0]].speedX = -8;
                    bullets2[enemyYs[0]].speedY = 1;
                    return;
            }
        }
    }

    private void fireRadial8(int pattern) {
        // Accepts 1 to 9 because 9 repeats 1, closing the ring.
        if (pattern < 1 || pattern > 9) {
            return;
        }

        for (enemyYs[0] = 0; enemyYs[0] < 40; ++enemyYs[0]) {
            if (bullets2[enemyYs[0]].alive) {
                continue;
            }

            if (bonusD == 59) {
                bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y - 15);
            } else {
                bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y);
            }
            setHitbox(4, 5, 5, 1);
            bullets2[enemyYs[0]].level = 0;

            // Eight directions one step apart around a circle: axis shots at speed 6, diagonals at
            // (4, 4).
            switch (pattern) {
                case 1:
                case 9:
                    bullets2[enemyYs[0]].speedX = 0;
                    bullets2[enemyYs[0]].speedY = 6;
                    return;
                case 2:
                    bullets2[enemyYs[0]].speedX = -4;
                    bullets2[enemyYs[0]].speedY = 4;
                    return;
                case 3:
                    bullets2[enemyYs[0]].speedX = -6;
                    bullets2[enemyYs[0]].speedY = 0;
                    return;
                case 4:
                    bullets2[enemyYs[0]].speedX = -4;
                    bullets2[enemyYs[0]].speedY = -4;
                    return;
                case 5:
                    bullets2[enemyYs[0]].speedX = 0;
                    bullets2[enemyYs[0]].speedY = -6;
                    return;
                case 6:
                    bullets2[enemyYs[0]].speedX = 4;
                    bullets2[enemyYs[0]].speedY = -4;
                    return;
                case 7:
                    bullets2[enemyYs[0]].speedX = 6;
                    bullets2[enemyYs[0]].speedY = 0;
                    return;
                case 8:
                    bullets2[enemyYs[0]].speedX = 4;
                    bullets2[enemyYs[0]].speedY = 4;
                    return;
            }
        }
    }

    private void fireRadial12(int pattern) {
        if (pattern < 1 || pattern > 12) {
            return;
        }

        for (enemyYs[0] = 0; enemyYs[0] < 40; ++enemyYs[0]) {
            if (bullets2[enemyYs[0]].alive) {
                continue;
            }

            bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y);
            bullets2[enemyYs[0]].level = 9;
            // direction keeps the pattern number for the bullet.
            bullets2[enemyYs[0]].direction = pattern;

            // Hitbox half sizes turn with the direction: 2 by 8 on a vertical shot, 8 by 2 on a
            // horizontal one, and 3 by 5 or 5 by 3 on the diagonals. Speeds (0, 10), (5, 8) and
            // (8, 5) keep a magnitude between about 9.4 and 10.
            switch (pattern) {
                case 1:
                    setHitbox(4, 2, 8, 1);
                    bullets2[enemyYs[0]].speedX = 0;
                    bullets2[enemyYs[0]].speedY = 10;
                    return;
                case 2:
                    setHitbox(4, 3, 5, 1);
                    bullets2[enemyYs[0]].speedX = -5;
                    bullets2[enemyYs[0]].speedY = 8;
                    return;
                case 3:
                    setHitbox(4, 5, 3, 1);
                    bullets2[enemyYs[0]].speedX = -8;
                    bullets2[enemyYs[0]].speedY = 5;
                    return;
                case 4:
                    setHitbox(4, 8, 2, 1);
                    bullets2[enemyYs[0]].speedX = -10;
                    bullets2[enemyYs[0]].speedY = 0;
                    return;
                case 5:
                    setHitbox(4, 5, 3, 1);
                    bullets2[enemyYs[0]].speedX = -8;
                    bullets2[enemyYs[0]].speedY = -5;
                    return;
                case 6:
                    setHitbox(4, 3, 5, 1);
                    bullets2[enemyYs[0]].speedX = -5;
                    bullets2[enemyYs[0]].speedY = -8;
                    return;
                case 7:
                    setHitbox(4, 2, 8, 1);
                    bullets2[enemyYs[0]].speedX = 0;
                    bullets2[enemyYs[0]].speedY = -10;
                    return;
                case 8:
                    setHitbox(4, 3, 5, 1);
                    bullets2[enemyYs[0]].speedX = 5;
                    bullets2[enemyYs[0]].speedY = -8;
                    return;
                case 9:
                    setHitbox(4, 5, 3, 1);
                    bullets2[enemyYs[0]].speedX = 8;
                    bullets2[enemyYs[0]].speedY = -5;
                    return;
                case 10:
                    setHitbox(4, 8, 2, 1);
                    bullets2[enemyYs[0]].speedX = 10;
                    bullets2[enemyYs[0]].speedY = 0;
                    return;
                case 11:
                    setHitbox(4, 5, 3, 1);
                    bullets2[enemyYs[0]].speedX = 8;
                    bullets2[enemyYs[0]].speedY = 5;
                    return;
                case 12:
                    setHitbox(4, 3, 5, 1);
                    bullets2[enemyYs[0]].speedX = 5;
                    bullets2[enemyYs[0]].speedY = 8;
                    return;
            }
        }
    }

    private void spawnAttack(int variant, short kind) {
        // Only the first free slot among the 40 is used. If every bullet is alive, nothing is
        // spawned and the enemy-state kinds (24 and up) are skipped too. The kind switch places
        // and moves the bullet or changes the enemy, then the variant switch sets the hitbox of
        // slot enemyYs[0]. bullets2 must hold at least 40 actors.
        for (enemyYs[0] = 0; enemyYs[0] < 40; ++enemyYs[0]) {
            if (bullets2[enemyYs[0]].alive) {
                continue;
            }

            switch (kind) {
                case 1:
                    if (variant == 1) {
                        bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y + 15);
                    } else {
                        bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y + 5);
                    }
                    bullets2[enemyYs[0]].speedX = 0;
                    bullets2[enemyYs[0]].speedY = 1;
                    spawnCount = 1;
                    // Only variant 0 stops the enemy firing after this shot.
                    if (variant == 0) {
                        enemies[currentIndex].firing = false;
                    }
                    break;
                case 2:
                    bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y + 5);
                    bullets2[enemyYs[0]].speedX = -1;
                    bullets2[enemyYs[0]].speedY = 4;
                    spawnCount = 1;
                    enemyYs[spawnCount] = enemyYs[0] + 1;
                    // Searches forward from the slot after enemyYs[0] for one more free bullet and
                    // records it in enemyYs[1]. If none is free before 40, only the first bullet
                    // is fired and spawnCount stays 1. The trailing increment lands on the next,
                    // still unused entry, so enemyYs[1] keeps the slot that was found.
                    while (enemyYs[spawnCount] < 40 && spawnCount < 2) {
                        if (!bullets2[enemyYs[spawnCount]].alive) {
                            bullets2[enemyYs[spawnCount]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y + 5);
                            bullets2[enemyYs[spawnCount]].speedX = 1;
                            bullets2[enemyYs[spawnCount]].speedY = 4;
                            enemyYs[spawnCount + 1] = enemyYs[spawnCount] + 1;
                            spawnCount++;
                        }
                        enemyYs[spawnCount]++;
                    }
                    break;
                case 3:
                    bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y + 5);
                    bullets2[enemyYs[0]].speedX = -1;
                    bullets2[enemyYs[0]].speedY = 4;
                    spawnCount = 1;
                    enemyYs[spawnCount] = enemyYs[0] + 1;
                    // Same forward search as kind 2 but for two more free bullets, giving speedX
                    // -1, 0 and +1 across enemyYs[0..2]. enemyYs needs at least four entries
                    // because index spawnCount + 1 reaches 3.
                    while (enemyYs[spawnCount] < 40 && spawnCount < 3) {
                        if (!bullets2[enemyYs[spawnCount]].alive) {
                            bullets2[enemyYs[spawnCount]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y + 5);
                            if (spawnCount == 1) {
                                bullets2[enemyYs[spawnCount]].speedX = 0;
                                bullets2[enemyYs[spawnCount]].speedY = 4;
                            } else if (spawnCount == 2) {
                                bullets2[enemyYs[spawnCount]].speedX = 1;
                                bullets2[enemyYs[spawnCount]].speedY = 4;
                            }
                            enemyYs[spawnCount + 1] = enemyYs[spawnCount] + 1;
                            spawnCount++;
                        }
                        enemyYs[spawnCount]++;
                    }
                    break;
                case 5:
                    // aimTowardTarget writes to enemyYs[spawnCount], so spawnCount must be 0 here
                    // to aim the slot just placed. It is set to 1 afterwards as the bullet count.
                    spawnCount = 0;
                    if (variant == 37) {
                        bullets2[enemyYs[spawnCount]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y - 15);
                    } else {
                        bullets2[enemyYs[spawnCount]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y);
                    }
                    aimTowardTarget(player.x - enemies[currentIndex].x, player.y - enemies[currentIndex].y - 5);
                    spawnCount = 1;
                    break;
                case 12:
                    if (variant == 39) {
                        bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y + 10);
                        bullets2[enemyYs[0]].spriteBase = 0;
                        // Each aim vector subtracts the same offset used for the start position,
                        // so the shot is aimed from where the bullet appears. For example, a start
                        // at y + 19 aims with player.y - enemy.y - 19.
                        aimAtTarget(player.x - enemies[currentIndex].x, player.y - enemies[currentIndex].y - 10, enemyYs[0]);
                    } else if (variant == 36) {
                        bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x + 5, enemies[currentIndex].y);
                        bullets2[enemyYs[0]].spriteBase = 0;
                        aimAtTarget(player.x - enemies[currentIndex].x - 5, player.y - enemies[currentIndex].y, enemyYs[0]);
                    } else if (variant == 50) {
                        bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y + 19);
                        bullets2[enemyYs[0]].spriteBase = 3;
                        aimAtTarget(player.x - enemies[currentIndex].x, player.y - enemies[currentIndex].y - 19, enemyYs[0]);
                    } else {
                        bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y);
                        bullets2[enemyYs[0]].spriteBase = 0;
                        aimAtTarget(player.x - enemies[currentIndex].x, player.y - enemies[currentIndex].y, enemyYs[0]);
                    }
                    spawnCount = 1;
                    break;
                case 14:
                    if (variant == 50) {
                        bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y + 19);
                        bullets2[enemyYs[0]].spriteBase = 9;
                        aimAtTarget(player.x - enemies[currentIndex].x, player.y - enemies[currentIndex].y - 19, enemyYs[0]);
                    } else {
                        bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y + 5);
                        bullets2[enemyYs[0]].spriteBase = 0;
                        aimAtTarget(player.x - enemies[currentIndex].x, player.y - enemies[currentIndex].y - 5, enemyYs[0]);
                    }
                    spawnCount = 1;
                    break;
                case 17:
                    // jumpHeight walks jumpTable 0..9 and wraps to 0, so ten successive shots land
                    // at ten different offsets before repeating. It must start inside 0..9.
                    bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x + jumpTable[jumpHeight], enemies[currentIndex].y + 10);
                    bullets2[enemyYs[0]].speedX = 0;
                    bullets2[enemyYs[0]].speedY = 1;
                    jumpHeight++;
                    if (jumpHeight > 9) {
                        jumpHeight = 0;
                    }
                    break;
                case 20:
                    bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x - 4, enemies[currentIndex].y - 17);
                    bullets2[enemyYs[0]].spriteBase = 0;
                    // The start is 4 left of and 17 above the enemy, so the aim vector adds those
                    // back: dx = player.x - (enemy.x - 4).
                    aimAtTarget(player.x - enemies[currentIndex].x + 4, player.y - enemies[currentIndex].y + 17, enemyYs[0]);
                    spawnCount = 1;
                    break;
                case 21:
                    bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x + 4, enemies[currentIndex].y - 17);
                    bullets2[enemyYs[0]].spriteBase = 0;
                    aimAtTarget(player.x - enemies[currentIndex].x - 4, player.y - enemies[currentIndex].y + 17, enemyYs[0]);
                    spawnCount = 1;
                    break;
                case 22:
                    bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x - 4, enemies[currentIndex].y - 10);
                    bullets2[enemyYs[0]].spriteBase = 0;
                    aimAtTarget(player.x - enemies[currentIndex].x + 4, player.y - enemies[currentIndex].y + 10, enemyYs[0]);
                    spawnCount = 1;
                    break;
                case 23:
                    bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x + 4, enemies[currentIndex].y - 10);
                    bullets2[enemyYs[0]].spriteBase = 0;
                    aimAtTarget(player.x - enemies[currentIndex].x - 4, player.y - enemies[currentIndex].y + 10, enemyYs[0]);
                    spawnCount = 1;
                    break;
                case 24:
                    enemies[currentIndex].firing = true;
                    enemies[currentIndex].motion = 1;
                    enemies[currentIndex].mirrored = false;
                    break;
                case 25:
                    enemies[currentIndex].firing = false;
                    enemies[currentIndex].motion = 10;
                    enemies[currentIndex].mirrored = false;
                    break;
                case 26:
                    enemies[currentIndex].motion = 1;
                    enemies[currentIndex].mirrored = true;
                    break;
                case 28:
                    if (enemies[currentIndex].phase == 0) {
                        enemies[currentIndex].phase = 2;
                        enemies[currentIndex].motion = 0;
                    }
                    break;
                case 29:
                    bullets2[enemyYs[0]].setPosition(enemies[currentIndex].x, enemies[currentIndex].y);
                    bullets2[enemyYs[0]].speedX = 0;
                    bullets2[enemyYs[0]].speedY = 1;
                    spawnCount = 1;
                    // falls through to kind 30
                case 30:
                    enemies[currentIndex].firing = true;
                    enemies[currentIndex].motion = 1;
                    break;
                case 31:
                    enemies[currentIndex].firing = false;
                    enemies[currentIndex].motion = 9;
                    break;
                case 33:
                    enemies[currentIndex].firing = true;
                    enemies[currentIndex].motion = 1;
                    enemies[currentIndex].mirrored = false;
                    break;
                case 34:
                    enemies[currentIndex].firing = false;
                    enemies[currentIndex].motion = 1;
                    enemies[currentIndex].mirrored = false;
                    break;
                case 35:
                    enemies[currentIndex].firing = true;
                    enemies[currentIndex].motion = 1;
                    enemies[currentIndex].mirrored = true;
                    break;
                case 36:
                    enemies[currentIndex].firing = false;
                    enemies[currentIndex].motion = 1;
                    enemies[currentIndex].mirrored = true;
                    break;
                case 37:
                    enemies[currentIndex].phase = 1;
                    enemies[currentIndex].motion = 1;
                    break;
                case 38:
                    enemies[currentIndex].phase = 4;
                    enemies[currentIndex].motion = 1;
                    break;
                case 39:
                    enemies[currentIndex].phase = 7;
                    enemies[currentIndex].motion = 1;
                    break;
                case 40:
                    enemies[currentIndex].phase = 10;
                    enemies[currentIndex].motion = 1;
                    break;
                case 41:
                    enemies[currentIndex].mirrored = true;
                    enemies[currentIndex].motion = 1;
                    break;
                case 42:
                    enemies[currentIndex].mirrored = false;
                    enemies[currentIndex].motion = 1;
                    enemies[currentIndex].firing = true;
                    break;
                case 43:
                    enemies[currentIndex].mirrored = false;
                    enemies[currentIndex].motion = 10;
                    enemies[currentIndex].firing = false;
                    break;
                case 44:
                    enemies[currentIndex].firing = true;
                    enemies[currentIndex].motion = 1;
                    break;
                case 45:
                    enemies[currentIndex].firing = false;
                    enemies[currentIndex].motion = 17;
                    break;
                default:
                    break;
            }

            switch (variant) {
                case 30:
                case 32:
                    setHitbox(5, 3, 3, 3);
                    bullets2[enemyYs[0]].level = 2;
                    return;
                case 31:
                case 37:
                    setHitbox(5, 6, 6, 3);
                    bullets2[enemyYs[0]].level = 0;
                    return;
                case 33:
                    setHitbox(4, 3, 3, 3);
                    bullets2[enemyYs[0]].level = 2;
                    return;
                case 34:
                    setHitbox(6, 3, 3, 2);
                    bullets2[enemyYs[0]].level = 10;
                    bullets2[enemyYs[0]].timer = 0;
                    bullets2[enemyYs[0]].health = 10;
                    return;
                case 35:
                    setHitbox(10, 5, 5, 3);
                    bullets2[enemyYs[0]].level = 6;
                    bullets2[enemyYs[0]].phase = 0;
                    bullets2[enemyYs[0]].timer = 0;
                    return;
                case 36:
                    setHitbox(3, 3, 3, 2);
                    bullets2[enemyYs[0]].level = 4;
                    bullets2[enemyYs[0]].timer = 0;
                    return;
                case 39:
                    setHitbox(6, 3, 3, 2);
                    bullets2[enemyYs[0]].level = 4;
                    bullets2[enemyYs[0]].timer = 0;
                    return;
                case 45:
                    setHitbox(5, 14, 14, 3);
                    bullets2[enemyYs[0]].level = 8;
                    bullets2[enemyYs[0]].timer = 0;
                    break;
                case 50:
                    setHitbox(7, 3, 3, 2);
                    bullets2[enemyYs[0]].level = 4;
                    bullets2[enemyYs[0]].timer = 0;
                    return;
                case 52:
                case 54:
                    // For these variants every bullet spawned by a multi-shot kind gets the same
                    // hitbox, reached through loopIndex2, which setSubHitbox reads. spawnCount
                    // must already hold the number spawned by the kind switch.
                    for (loopIndex2 = 0; loopIndex2 < spawnCount; loopIndex2++) {
                        setSubHitbox(3, 3, 3, 2);
                        bullets2[enemyYs[loopIndex2]].level = 2;
                    }
                    break;
                case 53:
                    setHitbox(5, 3, 3, 2);
                    bullets2[enemyYs[0]].level = 4;
                    bullets2[enemyYs[0]].timer = 0;
                    return;
            }
            return;
        }
    }

    /**
     * Same fields as setHitbox but for slot enemyYs[loopIndex2]. The first argument is stored as
     * damage.
     */
    private void setSubHitbox(int offset, int width, int height, int layer) {
        bullets2[enemyYs[loopIndex2]].damage = offset;
        bullets2[enemyYs[loopIndex2]].halfWidth = width;
        bullets2[enemyYs[loopIndex2]].halfHeight = height;
        bullets2[enemyYs[loopIndex2]].layer = layer;
    }

    /**
     * Writes slot enemyYs[0], so it must be called only after the spawner has picked that slot.
     * The first argument is stored as damage and the next two as half sizes.
     */
    private void setHitbox(int type, int width, int height, int layer) {
        bullets2[enemyYs[0]].damage = type;
        bullets2[enemyYs[0]].halfWidth = width;
        bullets2[enemyYs[0]].halfHeight = height;
        bullets2[enemyYs[0]].layer = layer;
    }

    // Picks one of five coarse directions toward (dx, dy) for the current bullet.
    private void aimTowardTarget(int dx, int dy) {
        // Signs are split off first so the bands below work on magnitudes; they are put back at
        // the end. The bullet written is enemyYs[spawnCount], not slot 0.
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
            bullets2[enemyYs[spawnCount]].speedX = 0;
            bullets2[enemyYs[spawnCount]].speedY = 3;
        } else if (3 * dy >= 5 * dx) {
            bullets2[enemyYs[spawnCount]].speedX = 1;
            bullets2[enemyYs[spawnCount]].speedY = 3;
        } else if (5 * dy >= 3 * dx) {
            bullets2[enemyYs[spawnCount]].speedX = 2;
            bullets2[enemyYs[spawnCount]].speedY = 2;
        } else if (6 * dy >= dx) {
            bullets2[enemyYs[spawnCount]].speedX = 3;
            bullets2[enemyYs[spawnCount]].speedY = 1;
        } else {
            bullets2[enemyYs[spawnCount]].speedX = 3;
            bullets2[enemyYs[spawnCount]].speedY = 0;
        }
        bullets2[enemyYs[spawnCount]].speedX *= dirX;
        bullets2[enemyYs[spawnCount]].speedY *= dirY;
    }

}
