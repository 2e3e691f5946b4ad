import com.alcatelonetouchx.CanvasPlus;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends CanvasPlus implements Runnable, PlayerListener {

    public static int counter = 0;
    public static final short[] accelTable = new short[]{143, 86, 218};
    static final short[] spriteOffsets = new short[]{2367, 3135, 2934};
    public final short[][] tileMap = new short[3][187];
    public final int[] levelEndFrames = new int[]{960, 1160, 1195};
    public final int[] levelMidFrames = new int[]{700, 1040, 1002};
    public final int[] frameWidths = new int[]{52, 55, 86};
    public final int[] boundsW = new int[]{1820, 2240, 2350};
    public final int[] bases = new int[]{1617, 2100, 2130};
    public final int[] frameTable = new int[]{119, 133, 175};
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
    public int combo;
    public int comboCount = 0;
    public boolean fireHeld2 = false;
    public int reach = 0;
    public boolean animating = false;
    public boolean barrageActive = false;
    public boolean bannerVisible = false;
    public int bannerTimer;
    public int actorIndex;
    public int[] enemyXs;
    public int[] enemyYs;
    public int currentIndex;
    public int bossPhase = 0;
    public int scrollX;
    public int scrollY;
    public int bulletIndex;
    public int bossTimer = 0;
    public boolean closeRange = false;
    public Actor player = null;
    /**
     * The update loops assume enemies has 24 entries, bullets 25, bullets2 40 and effects 5, all
     * filled before any of them run.
     */
    public Actor[] enemies = null;
    public Actor[] bullets = null;
    public Actor[] bullets2 = null;
    public Actor[] effects = null;
    public int brickCount;
    public boolean endingPhase = false;
    public boolean invulnerable = false;
    public int colCount;
    public boolean bossDefeated = false;
    public boolean flagSpin = false;
    public int bossIndex;
    public int cameraX2;
    public int cameraY2;
    public int hitDamage;
    public int slotDepth;
    public boolean running = false;
    public boolean paused = false;
    PurchaseCanvas purchase = null;
    public int hitCount = 0;
    public byte[] recordBuffer = new byte[4];
    /**
     * Ground line sits just above a text row at the bottom; with a 16-pixel font it is 208 - 16 -
     * 1 = 191.
     */
    int groundY = 208 - fontNormal.getHeight() - 1;
    private boolean hasContinue = false;
    private boolean errorShown = false;
    int mode;

    /**
     * Fires only after comboCount passes 4, and resets it to 0 on firing.
     */
    private void spawnFormation() {
        if (!this.animating && !this.fireHeld2 && !this.bannerVisible && !this.barrageActive && !this.player.dead) {
            if (this.comboCount <= 4) {
                return;
            }
            for (this.enemyXs[0] = 0; this.enemyXs[0] < 25; ++this.enemyXs[0]) {
                if (!this.bullets[this.enemyXs[0]].active) {
                    if (this.cooldown == 2) {
                        return;
                    }

                    this.slotDepth = 0;
                    this.comboCount = 0;
                    // player.type modulo 3 picks shot size and damage; the center shot is taller
                    // than wide, side shots are square.
                    if (this.player.type % 3 == 0) {
                        this.aimEnemy(2, 3, 3);
                    } else if (this.player.type % 3 == 1) {
                        this.aimEnemy(4, 5, 4);
                    } else if (this.player.type % 3 == 2) {
                        this.aimEnemy(6, 7, 5);
                    }

                    this.slotDepth = 1;
                    // player.type divided by 3 picks the spread: 0 gives one shot, 1 gives three
                    // and 2 gives five.
                    if (this.player.type / 3 == 0) {
                        return;
                    }

                    // enemyXs holds the bullet slot for each spread position, so a five-shot
                    // spread writes up to enemyXs[5] and the array needs at least six entries.
                    this.enemyXs[this.slotDepth] = this.enemyXs[0] + 1;

                    while (this.enemyYs[this.slotDepth] < 25) {
                        if (!this.bullets[this.enemyXs[this.slotDepth]].active) {
                            if (this.player.type % 3 == 0) {
                                this.aimEnemy(2, 2, 3);
                            } else if (this.player.type % 3 == 1) {
                                this.aimEnemy(4, 4, 4);
                            } else if (this.player.type % 3 == 2) {
                                this.aimEnemy(6, 6, 5);
                            }

                            this.enemyXs[this.slotDepth + 1] = this.enemyXs[this.slotDepth] + 1;
                            ++this.slotDepth;
                            if (this.player.type / 3 == 1 && this.slotDepth == 3) {
                                return;
                            }

                            if (this.player.type / 3 == 2 && this.slotDepth == 5) {
                                return;
                            }
                        }

                        this.enemyXs[this.slotDepth]++;
                    }
                }
            }
        }

    }



    /**
     * Configures bullets[enemyXs[slotDepth]] from slotDepth, which must be set first; slots above
     * 4 get size and damage but are not spawned or given speed.
     */
    private void aimEnemy(int halfWidth, int halfHeight, int damage) {
        this.bullets[this.enemyXs[this.slotDepth]].type = this.player.type % 3;
        this.bullets[this.enemyXs[this.slotDepth]].slot = this.slotDepth;
        this.bullets[this.enemyXs[this.slotDepth]].halfWidth = halfWidth;
        this.bullets[this.enemyXs[this.slotDepth]].halfHeight = halfHeight;
        this.bullets[this.enemyXs[this.slotDepth]].damage = damage;
        switch (this.slotDepth) {
            case 0:
                // Slot 0 goes straight up at 14 per frame; slots 1 to 4 fan out in pairs at (∓2,
                // -12) and (∓4, -10), all starting 13 pixels above the player.
                this.bullets[this.enemyXs[this.slotDepth]].spawn(this.player.posX, this.player.posY - 13);
                this.bullets[this.enemyXs[this.slotDepth]].velX = 0;
                this.bullets[this.enemyXs[this.slotDepth]].velY = -14;
                break;
            case 1:
                this.bullets[this.enemyXs[this.slotDepth]].spawn(this.player.posX - 1, this.player.posY - 13 + 1);
                this.bullets[this.enemyXs[this.slotDepth]].velX = -2;
                this.bullets[this.enemyXs[this.slotDepth]].velY = -12;
                break;
            case 2:
                this.bullets[this.enemyXs[this.slotDepth]].spawn(this.player.posX + 1, this.player.posY - 13 + 1);
                this.bullets[this.enemyXs[this.slotDepth]].velX = 2;
                this.bullets[this.enemyXs[this.slotDepth]].velY = -12;
                break;
            case 3:
                this.bullets[this.enemyXs[this.slotDepth]].spawn(this.player.posX - 2, this.player.posY - 13 + 2);
                this.bullets[this.enemyXs[this.slotDepth]].velX = -4;
                this.bullets[this.enemyXs[this.slotDepth]].velY = -10;
                break;
            case 4:
                this.bullets[this.enemyXs[this.slotDepth]].spawn(this.player.posX + 2, this.player.posY - 13 + 2);
                this.bullets[this.enemyXs[this.slotDepth]].velX = 4;
                this.bullets[this.enemyXs[this.slotDepth]].velY = -10;
        }

    }



    private void moveProjectiles() {

        for (this.actorIndex = 0; this.actorIndex < 25; ++this.actorIndex) {
            if (this.bullets[this.actorIndex].active) {
                // Bounds are checked before moving, so a shot can sit one step past an edge for a
                // frame before it is dropped.
                if (this.bullets[this.actorIndex].posY < 2 || this.bullets[this.actorIndex].posX < 2 || this.bullets[this.actorIndex].posX > 178 || this.bullets[this.actorIndex].posY > this.groundY + 20) {
                    this.bullets[this.actorIndex].active = false;
                    continue;
                }
                this.bullets[this.actorIndex].posX += this.bullets[this.actorIndex].velX;
                this.bullets[this.actorIndex].posY += this.bullets[this.actorIndex].velY;
            }
        }

    }


    private void animateEnemies() {
        for (this.currentIndex = 0; this.currentIndex < 24; ++this.currentIndex) {
            if (this.enemies[this.currentIndex].active && !this.enemies[this.currentIndex].dead) {
                // Animation frame wraps over 0 to 15.
                this.enemies[this.currentIndex].frame = (this.enemies[this.currentIndex].frame + 1) % 16;
                this.updateHero();
            }
        }

    }


    private void handleHits() {
        for (this.scrollY = 0; this.scrollY < 24; ++this.scrollY) {
            if (this.enemies[this.scrollY].active && !this.enemies[this.scrollY].dead && this.player.active && !this.isImmune()) {
                // bannerTimer above 15 folds into 13 to 15 by remainder, so 16 becomes 13, 17
                // becomes 14 and 18 becomes 15; a negative value hits the default and checks
                // nothing.
                this.brickCount = this.bannerTimer;
                if (this.brickCount > 15 && this.brickCount % 3 == 0) {
                    this.brickCount = 15;
                }

                if (this.brickCount > 15 && this.brickCount % 3 == 1) {
                    this.brickCount = 13;
                }

                if (this.brickCount > 15 && this.brickCount % 3 == 2) {
                    this.brickCount = 14;
                }

                this.hitDamage = 2;
                // Larger reach values fall through to the smaller hit boxes
                switch (this.brickCount) {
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
                        // finally 6 pixels above posY minus 15, and the continue stops an enemy
                        // from being hit by more than one band per pass.
                        if (absDiff(this.player.posX, this.enemies[this.scrollY].posX) <= 30 + this.enemies[this.scrollY].halfWidth && absDiff(this.player.posY - 15 - 84, this.enemies[this.scrollY].posY) <= 9 + this.enemies[this.scrollY].halfHeight) {
                            this.enemies[this.scrollY].health -= this.hitDamage;
                            this.damageEnemy();
                            continue;
                        }
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        if (absDiff(this.player.posX, this.enemies[this.scrollY].posX) <= 25 + this.enemies[this.scrollY].halfWidth && absDiff(this.player.posY - 15 - 60, this.enemies[this.scrollY].posY) <= 8 + this.enemies[this.scrollY].halfHeight) {
                            this.enemies[this.scrollY].health -= this.hitDamage;
                            this.damageEnemy();
                            continue;
                        }
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (absDiff(this.player.posX, this.enemies[this.scrollY].posX) <= 19 + this.enemies[this.scrollY].halfWidth && absDiff(this.player.posY - 15 - 30, this.enemies[this.scrollY].posY) <= 7 + this.enemies[this.scrollY].halfHeight) {
                            this.enemies[this.scrollY].health -= this.hitDamage;
                            this.damageEnemy();
                            continue;
                        }
                        break;
                    default:
                        continue;
                }

                if (absDiff(this.player.posX, this.enemies[this.scrollY].posX) <= 13 + this.enemies[this.scrollY].halfWidth && absDiff(this.player.posY - 15 - 6, this.enemies[this.scrollY].posY) <= 5 + this.enemies[this.scrollY].halfHeight) {
                    this.enemies[this.scrollY].health -= this.hitDamage;
                    this.damageEnemy();
                }
            }
        }

        for (this.scrollY = 0; this.scrollY < 40; ++this.scrollY) {
            // Type 6 shots are never cancelled by this sweep.
            if (this.bullets2[this.scrollY].active && this.player.active && this.bullets2[this.scrollY].type != 6) {
                this.brickCount = this.bannerTimer;
                if (this.brickCount > 15 && this.brickCount % 3 == 0) {
                    this.brickCount = 15;
                }

                if (this.brickCount > 15 && this.brickCount % 3 == 1) {
                    this.brickCount = 13;
                }

                if (this.brickCount > 15 && this.brickCount % 3 == 2) {
                    this.brickCount = 14;
                }

                switch (this.brickCount) {
                    case 0:
                    case 1:
                    case 2:
                        break;
                    case 13:
                    case 14:
                    case 15:
                        if (absDiff(this.player.posX, this.bullets2[this.scrollY].posX) <= 30 + this.bullets2[this.scrollY].halfWidth && absDiff(this.player.posY - 15 - 84, this.bullets2[this.scrollY].posY) <= 9 + this.bullets2[this.scrollY].halfHeight) {
                            // Type 4 shots are marked dead but stay active; every other type is
                            // removed at once.
                            if (this.bullets2[this.scrollY].type == 4) {
                                this.bullets2[this.scrollY].dead = true;
                            } else {
                                this.bullets2[this.scrollY].active = false;
                            }
                            continue;
                        }
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        if (absDiff(this.player.posX, this.bullets2[this.scrollY].posX) <= 25 + this.bullets2[this.scrollY].halfWidth && absDiff(this.player.posY - 15 - 60, this.bullets2[this.scrollY].posY) <= 8 + this.bullets2[this.scrollY].halfHeight) {
                            if (this.bullets2[this.scrollY].type == 4) {
                                this.bullets2[this.scrollY].dead = true;
                            } else {
                                this.bullets2[this.scrollY].active = false;
                            }
                            continue;
                        }
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (absDiff(this.player.posX, this.bullets2[this.scrollY].posX) <= 19 + this.bullets2[this.scrollY].halfWidth && absDiff(this.player.posY - 15 - 30, this.bullets2[this.scrollY].posY) <= 7 + this.bullets2[this.scrollY].halfHeight) {
                            if (this.bullets2[this.scrollY].type == 4) {
                                this.bullets2[this.scrollY].dead = true;
                            } else {
                                this.bullets2[this.scrollY].active = false;
                            }
                            continue;
                        }
                        break;
                    default:
                        continue;
                }

                if (absDiff(this.player.posX, this.bullets2[this.scrollY].posX) <= 13 + this.bullets2[this.scrollY].halfWidth && absDiff(this.player.posY - 15 - 6, this.bullets2[this.scrollY].posY) <= 5 + this.bullets2[this.scrollY].halfHeight) {
                    if (this.bullets2[this.scrollY].type == 4) {
                        this.bullets2[this.scrollY].dead = true;
                    } else {
                        this.bullets2[this.scrollY].active = false;
                    }
                }
            }
        }

    }


    private void resolveCloseHits() {
        for (this.scrollY = 0; this.scrollY < 24; ++this.scrollY) {
            // Box centered reach*4 + 8 above the player with half-height reach*4; at reach 3 it is
            // centered 20 above posY, spanning 12 plus the enemy's half-height each way.
            if (this.enemies[this.scrollY].active && !this.enemies[this.scrollY].dead && this.player.active && !this.isImmune() && absDiff(this.player.posX, this.enemies[this.scrollY].posX) <= 14 + this.enemies[this.scrollY].halfWidth && absDiff(this.player.posY - 8 - this.reach * 4, this.enemies[this.scrollY].posY) <= this.reach * 4 + this.enemies[this.scrollY].halfHeight) {
                this.hitDamage = 2;
                this.enemies[this.scrollY].health -= this.hitDamage;
                this.damageEnemy();
            }
        }

        for (this.scrollY = 0; this.scrollY < 40; ++this.scrollY) {
            if (this.bullets2[this.scrollY].active && this.player.active && absDiff(this.player.posX, this.bullets2[this.scrollY].posX) <= 14 + this.bullets2[this.scrollY].halfWidth && absDiff(this.player.posY - 8 - this.reach * 4, this.bullets2[this.scrollY].posY) <= this.reach * 4 + this.bullets2[this.scrollY].halfHeight) {
                if (this.bullets2[this.scrollY].type == 4) {
                    this.bullets2[this.scrollY].dead = true;
                } else {
                    this.bullets2[this.scrollY].active = false;
                }
            }
        }

    }


    private void resolveOverheadHits() {
        for (this.scrollY = 0; this.scrollY < 24; ++this.scrollY) {
            // Hits anything in the column at cameraX2 whose posY is above cameraY2 - 8*reach plus
            // its half-height, with no upper limit; at reach 2 that line is 16 above cameraY2.
            if (this.enemies[this.scrollY].active && !this.enemies[this.scrollY].dead && this.player.active && !this.isImmune() && absDiff(this.cameraX2, this.enemies[this.scrollY].posX) <= 14 + this.enemies[this.scrollY].halfWidth && this.enemies[this.scrollY].posY < this.cameraY2 + this.enemies[this.scrollY].halfHeight - 8 * this.reach) {
                this.hitDamage = 2;
                this.enemies[this.scrollY].health -= this.hitDamage;
                this.damageEnemy();
            }
        }

        for (this.scrollY = 0; this.scrollY < 40; ++this.scrollY) {
            if (this.bullets2[this.scrollY].active && this.player.active && absDiff(this.cameraX2, this.bullets2[this.scrollY].posX) <= 14 + this.bullets2[this.scrollY].halfWidth && this.bullets2[this.scrollY].posY < this.cameraY2 + this.bullets2[this.scrollY].halfHeight - 8 * this.reach) {
                if (this.bullets2[this.scrollY].type == 4) {
                    this.bullets2[this.scrollY].dead = true;
                } else {
                    this.bullets2[this.scrollY].active = false;
                }
            }
        }

    }


    private void resolveProximityHits() {
        for (this.scrollY = 0; this.scrollY < 24; ++this.scrollY) {
            // Any one test is enough, so this hits targets in the player's row, in its column or
            // near either diagonal where |dx - dy| is small, not only close ones.
            if (this.enemies[this.scrollY].active && !this.enemies[this.scrollY].dead && this.player.active && !this.isImmune() && (absDiff(this.player.posX, this.enemies[this.scrollY].posX) < 7 + this.enemies[this.scrollY].halfWidth || absDiff(this.player.posY, this.enemies[this.scrollY].posY) < 7 + this.enemies[this.scrollY].halfHeight || absDiff(absDiff(this.player.posX, this.enemies[this.scrollY].posX), absDiff(this.player.posY, this.enemies[this.scrollY].posY)) < 5 + (this.enemies[this.scrollY].halfWidth + this.enemies[this.scrollY].halfHeight) / 2)) {
                // This sweep deals 1 damage instead of 2.
                this.hitDamage = 1;
                this.enemies[this.scrollY].health -= this.hitDamage;
                this.damageEnemy();
            }
        }

        for (this.scrollY = 0; this.scrollY < 40; ++this.scrollY) {
            if (this.bullets2[this.scrollY].active && this.player.active && (absDiff(this.player.posX, this.bullets2[this.scrollY].posX) < 7 + this.bullets2[this.scrollY].halfWidth || absDiff(this.player.posY, this.bullets2[this.scrollY].posY) < 7 + this.bullets2[this.scrollY].halfHeight || absDiff(absDiff(this.player.posX, this.bullets2[this.scrollY].posX), absDiff(this.player.posY, this.bullets2[this.scrollY].posY)) < 5 + (this.bullets2[this.scrollY].halfWidth + this.bullets2[this.scrollY].halfHeight) / 2)) {
                if (this.bullets2[this.scrollY].type == 4) {
                    this.bullets2[this.scrollY].dead = true;
                } else {
                    this.bullets2[this.scrollY].active = false;
                }
            }
        }

    }


    private void releaseDeadEnemies() {
        for (this.scrollY = 0; this.scrollY < 24; ++this.scrollY) {
            // A dead enemy keeps its slot until its tick passes 12.
            if (this.enemies[this.scrollY].active && this.enemies[this.scrollY].dead && this.enemies[this.scrollY].tick > 12) {
                this.enemies[this.scrollY].reset();
            }
        }

    }


    private void resolveProjectileHits() {
        for (this.scrollX = 0; this.scrollX < 25; ++this.scrollX) {
            if (this.bullets[this.scrollX].active) {
                for (this.scrollY = 0; this.scrollY < 24; ++this.scrollY) {
                    // The break lets one shot damage at most one enemy, the first in slot order.
                    if (this.enemies[this.scrollY].active && !this.enemies[this.scrollY].dead && this.player.active && !this.isImmune() && absDiff(this.bullets[this.scrollX].posX, this.enemies[this.scrollY].posX) <= this.bullets[this.scrollX].halfWidth + this.enemies[this.scrollY].halfWidth && absDiff(this.bullets[this.scrollX].posY, this.enemies[this.scrollY].posY) <= this.bullets[this.scrollX].halfHeight + this.enemies[this.scrollY].halfHeight) {
                        this.bullets[this.scrollX].active = false;
                        this.hitDamage = this.bullets[this.scrollX].damage;
                        this.enemies[this.scrollY].health -= this.hitDamage;
                        this.damageEnemy();
                        // Knockback only applies to survivors and points from the enemy toward the
                        // shot; at 10 pixels apart vertically knockY is 5, except kinds 15 and 18
                        // keep the full 10.
                        if (!this.enemies[this.scrollY].dead) {
                            this.enemies[this.scrollY].knocked = true;
                            this.enemies[this.scrollY].knockTimer = 0;
                            this.enemies[this.scrollY].knockX = this.bullets[this.scrollX].posX - this.enemies[this.scrollY].posX;
                            this.enemies[this.scrollY].knockY = (this.bullets[this.scrollX].posY - this.enemies[this.scrollY].posY) / 2;
                            if (this.enemies[this.scrollY].kind == 15 || this.enemies[this.scrollY].kind == 18) {
                                this.enemies[this.scrollY].knockY = this.bullets[this.scrollX].posY - this.enemies[this.scrollY].posY;
                            }
                        }
                        break;
                    }
                }
            }
        }

    }


    /**
     * Reads enemies[scrollY], so scrollY must already hold an enemy index below 24 when this runs;
     * the loops over bullets2 never call it, because there scrollY indexes shots up to 39.
     */
    private boolean isImmune() {
        if (this.enemies[this.scrollY].kind == 35 && this.enemies[this.scrollY].phase > 4 || this.enemies[this.scrollY].kind == 40 && this.enemies[this.scrollY].phase > 2) {
            return true;
        } else {
            return this.enemies[this.scrollY].kind == 50 && this.enemies[this.scrollY].phase < 2
                    || this.enemies[this.scrollY].kind == 57
                    || this.enemies[this.scrollY].kind == 58;
        }
    }

    /**
     * Acts on enemies[scrollY] and expects hitDamage to equal the health just taken, because kind
     * 46 with phase above 0 adds hitDamage back and so takes no net damage.
     */
    private void damageEnemy() {
        if (this.enemies[this.scrollY].kind == 46 && this.enemies[this.scrollY].phase > 0) {
            this.enemies[this.scrollY].health += this.hitDamage;
        } else {
            // While the player is dead, the health loss stays but no kill is counted, scored or
            // marked, even at zero or less.
            if (this.player.dead) {
                return;
            }
            if (this.enemies[this.scrollY].health <= 0) {
                this.colCount++;
                if (this.player.active) {
                    if (this.recordBuffer[2] == (byte) 0) {
                        this.player.score += this.enemies[this.scrollY].score;
                    } else {
                        // Integer math, so a 100-point enemy gives 250 and a 3-point enemy gives
                        // 7.
                        this.player.score += this.enemies[this.scrollY].score * 5 / 2;
                    }
                }
                this.enemies[this.scrollY].dead = true;
                // Kinds 55, 57 and 58 are bosses that do not wipe the screen; kind 55 instead
                // advances the phase of the enemy at bossIndex.
                if (this.enemies[this.scrollY].boss && this.enemies[this.scrollY].kind != 55 && this.enemies[this.scrollY].kind != 57 && this.enemies[this.scrollY].kind != 58) {
                    // Killing this enemy clears every active enemy and enemy shot
                    for (int i = 0; i < 24; ++i) {
                        if (!this.enemies[i].active || this.enemies[i].dead) continue;
                        // Each enemy cleared this way also counts toward colCount, the same as a
                        // direct kill.
                        this.colCount++;
                        this.enemies[i].dead = true;
                    }
                    for (int i = 0; i < 40; ++i) {
                        if (!this.bullets2[i].active) continue;
                        this.bullets2[i].active = false;
                    }

                    // Kinds 35, 42 and 50 start the ending; 34, 41 and 49 instead clear
                    // bossDefeated and load their own bossPhase and bossTimer values.
                    if (this.enemies[this.scrollY].kind == 35 || this.enemies[this.scrollY].kind == 42 || this.enemies[this.scrollY].kind == 50) {
                        this.playTrack(3);
                        this.hasContinue = false;
                        this.errorShown = true;
                        this.flagSpin = false;
                        this.endingPhase = true;
                    } else if (this.enemies[this.scrollY].kind == 34) {
                        this.bossDefeated = false;
                        this.bossPhase = 73;
                        this.bossTimer = 1000;
                    } else if (this.enemies[this.scrollY].kind == 41) {
                        this.bossDefeated = false;
                        this.bossPhase = 68;
                        this.bossTimer = 1200;
                    } else if (this.enemies[this.scrollY].kind == 49) {
                        this.bossDefeated = false;
                        this.bossPhase = 102;
                        this.bossTimer = 1200;
                    }
                } else if (this.enemies[this.scrollY].kind == 55) {
                    this.enemies[this.bossIndex].phase++;
                }

                if (this.enemies[this.scrollY].drop > 0) {
                    this.spawnDebris();
                }

                // A linked 47 or 48 frees its partner so the partner does not stay bound to a dead
                // enemy.
                if ((this.enemies[this.scrollY].kind == 47 || this.enemies[this.scrollY].kind == 48) && this.enemies[this.scrollY].linked) {
                    this.enemies[this.enemies[this.scrollY].partner].linked = false;
                }
            }

        }
    }

    /**
     * drop below 6 spawns one piece carrying the same drop, 6 to 11 spawns two and 12 or more
     * spawns three, each remapped; if fewer of the 5 effect slots are free, fewer pieces appear.
     */
    private void spawnDebris() {
        if (this.enemies[this.scrollY].drop < 6) {
            for (this.bulletIndex = 0; this.bulletIndex < 5; ++this.bulletIndex) {
                if (!this.effects[this.bulletIndex].active) {
                    this.effects[this.bulletIndex].spawn(this.enemies[this.scrollY].posX, this.enemies[this.scrollY].posY);
                    this.effects[this.bulletIndex].drop = this.enemies[this.scrollY].drop;
                    // Direction comes from selectedItem: 0 gives velX 3 and velY -2, 1 gives -3
                    // and 2.
                    this.effects[this.bulletIndex].velX = this.selectedItem % 2 == 0 ? 3 : -3;
                    this.effects[this.bulletIndex].velY = this.selectedItem % 3 != 0 ? 2 : -2;
                    // Pieces spawned near the top are forced downward so they do not leave through
                    // the top at once.
                    if (this.effects[this.bulletIndex].posY < 5) {
                        this.effects[this.bulletIndex].velY = 2;
                    }

                    // Pieces with drop 2 or less are narrower, 12 against 14.
                    if (this.effects[this.bulletIndex].drop <= 2) {
                        this.effects[this.bulletIndex].halfWidth = 12;
                        return;
                    }

                    this.effects[this.bulletIndex].halfWidth = 14;
                    return;
                }
            }
        } else if (this.enemies[this.scrollY].drop < 12) {
            // mode is a shared field reused here as the count of pieces placed; it picks each
            // piece's direction and remapped drop.
            this.mode = 0;

            for (this.bulletIndex = 0; this.bulletIndex < 5; ++this.bulletIndex) {
                if (!this.effects[this.bulletIndex].active) {
                    this.effects[this.bulletIndex].spawn(this.enemies[this.scrollY].posX, this.enemies[this.scrollY].posY);
                    this.effects[this.bulletIndex].velX = this.mode == 0 ? 3 : -3;
                    this.effects[this.bulletIndex].velY = 2;
                    if (this.mode == 0) {
                        switch (this.enemies[this.scrollY].drop) {
                            case 6:
                                this.effects[this.bulletIndex].drop = 2;
                                break;
                            case 7:
                                this.effects[this.bulletIndex].drop = 1;
                                break;
                            case 8:
                                this.effects[this.bulletIndex].drop = 1;
                                break;
                            case 9:
                                this.effects[this.bulletIndex].drop = 1;
                                break;
                            case 10:
                                this.effects[this.bulletIndex].drop = 2;
                                break;
                            case 11:
                                this.effects[this.bulletIndex].drop = 5;
                        }
                    } else {
                        switch (this.enemies[this.scrollY].drop) {
                            case 6:
                                this.effects[this.bulletIndex].drop = 1;
                                break;
                            case 7:
                                this.effects[this.bulletIndex].drop = 3;
                                break;
                            case 8:
                                this.effects[this.bulletIndex].drop = 4;
                                break;
                            case 9:
                                this.effects[this.bulletIndex].drop = 5;
                                break;
                            case 10:
                                this.effects[this.bulletIndex].drop = 4;
                                break;
                            case 11:
                                this.effects[this.bulletIndex].drop = 3;
                        }
                    }

                    if (this.effects[this.bulletIndex].drop <= 2) {
                        this.effects[this.bulletIndex].halfWidth = 12;
                    } else {
                        this.effects[this.bulletIndex].halfWidth = 14;
                    }

                    ++this.mode;
                    if (this.mode == 2) {
                        return;
                    }
                }
            }
        } else {
            this.mode = 0;

            for (this.bulletIndex = 0; this.bulletIndex < 5; ++this.bulletIndex) {
                if (!this.effects[this.bulletIndex].active) {
                    this.effects[this.bulletIndex].spawn(this.enemies[this.scrollY].posX, this.enemies[this.scrollY].posY);
                    // The three pieces go left-down, right-up and right-down.
                    this.effects[this.bulletIndex].velX = this.mode == 0 ? -3 : 3;
                    this.effects[this.bulletIndex].velY = this.mode == 1 ? -2 : 2;
                    if (this.mode == 0) {
                        switch (this.enemies[this.scrollY].drop) {
                            case 12:
                                this.effects[this.bulletIndex].drop = 4;
                                break;
                            case 13:
                                this.effects[this.bulletIndex].drop = 1;
                                break;
                            case 14:
                                this.effects[this.bulletIndex].drop = 4;
                        }
                    } else if (this.mode == 1) {
                        switch (this.enemies[this.scrollY].drop) {
                            case 12:
                                this.effects[this.bulletIndex].drop = 5;
                                break;
                            case 13:
                                this.effects[this.bulletIndex].drop = 2;
                                break;
                            case 14:
                                this.effects[this.bulletIndex].drop = 1;
                        }
                    } else {
                        switch (this.enemies[this.scrollY].drop) {
                            case 12:
                                this.effects[this.bulletIndex].drop = 2;
                                break;
                            case 13:
                                this.effects[this.bulletIndex].drop = 3;
                                break;
                            case 14:
                                this.effects[this.bulletIndex].drop = 2;
                        }
                    }

                    if (this.effects[this.bulletIndex].drop <= 2) {
                        this.effects[this.bulletIndex].halfWidth = 12;
                    } else {
                        this.effects[this.bulletIndex].halfWidth = 14;
                    }

                    ++this.mode;
                    if (this.mode == 3) {
                        return;
                    }
                }
            }
        }

    }


    private void updateDebris() {
        for (this.bulletIndex = 0; this.bulletIndex < 5; ++this.bulletIndex) {
            if (this.effects[this.bulletIndex].active) {
                this.bounceDebris();
                // Pieces expire once tick reaches 7.
                if (this.effects[this.bulletIndex].tick >= 7) {
                    this.effects[this.bulletIndex].active = false;
                    return;
                }

                this.effects[this.bulletIndex].posX += this.effects[this.bulletIndex].velX;
                this.effects[this.bulletIndex].posY += this.effects[this.bulletIndex].velY;
            }
        }

    }


    /**
     * The floor always reverses and counts a bounce; side and top walls only push the piece back
     * inward without counting until tick reaches 2, then they reverse and count too.
     */
    private void bounceDebris() {
        if (this.effects[this.bulletIndex].posX <= 0) {
            if (this.effects[this.bulletIndex].tick < 2) {
                this.effects[this.bulletIndex].velX = 3;
            } else {
                this.effects[this.bulletIndex].velX = 0 - this.effects[this.bulletIndex].velX;
                this.effects[this.bulletIndex].tick++;
            }
        }

        if (this.effects[this.bulletIndex].posX >= 176) {
            if (this.effects[this.bulletIndex].tick < 2) {
                this.effects[this.bulletIndex].velX = -3;
            } else {
                this.effects[this.bulletIndex].velX = 0 - this.effects[this.bulletIndex].velX;
                this.effects[this.bulletIndex].tick++;
            }
        }

        if (this.effects[this.bulletIndex].posY <= 0) {
            if (this.effects[this.bulletIndex].tick < 2) {
                this.effects[this.bulletIndex].velY = 2;
            } else {
                this.effects[this.bulletIndex].velY = 0 - this.effects[this.bulletIndex].velY;
                this.effects[this.bulletIndex].tick++;
            }
        }

        if (this.effects[this.bulletIndex].posY >= this.groundY) {
            this.effects[this.bulletIndex].velY = 0 - this.effects[this.bulletIndex].velY;
            this.effects[this.bulletIndex].tick++;
        }

    }


    private void resolveCollisions() {
        for (this.scrollX = 0; this.scrollX < 40; ++this.scrollX) {
            if (this.bullets2[this.scrollX].active && this.player.active) {
                // With closeRange on, a fixed 17-pixel half-size replaces the player's box and
                // contact never harms the player.
                if (this.closeRange) {
                    if (absDiff(this.bullets2[this.scrollX].posX, this.player.posX) <= this.bullets2[this.scrollX].halfWidth + 17 && absDiff(this.bullets2[this.scrollX].posY, this.player.posY) <= this.bullets2[this.scrollX].halfHeight + 17) {
                        if (this.bullets2[this.scrollX].type == 4) {
                            this.bullets2[this.scrollX].dead = true;
                        } else {
                            this.bullets2[this.scrollX].active = false;
                        }
                    }
                } else if (absDiff(this.bullets2[this.scrollX].posX, this.player.posX) <= this.bullets2[this.scrollX].halfWidth + this.player.halfWidth && absDiff(this.bullets2[this.scrollX].posY, this.player.posY) <= this.bullets2[this.scrollX].halfHeight + this.player.halfHeight) {
                    if (this.bullets2[this.scrollX].type == 4) {
                        this.bullets2[this.scrollX].dead = true;
                    } else {
                        this.bullets2[this.scrollX].active = false;
                    }

                    if (!this.invulnerable) {
                        // When recordBuffer[2] is nonzero every hit costs one more health, so a
                        // 2-damage shot takes 3.
                        if (this.recordBuffer[2] == (byte) 0) {
                            this.player.health -= this.bullets2[this.scrollX].damage;
                        } else {
                            this.player.health -= this.bullets2[this.scrollX].damage + 1;
                        }

                        this.updatePlayerState();
                        if (!this.player.dead) {
                            this.player.knocked = true;
                            this.player.knockTimer = 0;
                            // Player knockback is half the offset toward the shot on both axes.
                            this.player.knockX = (this.bullets2[this.scrollX].posX - this.player.posX) / 2;
                            this.player.knockY = (this.bullets2[this.scrollX].posY - this.player.posY) / 2;
                        }
                    }
                }
            }
        }

        for (this.scrollY = 0; this.scrollY < 24; ++this.scrollY) {
            // Only kinds that isStationary accepts are checked for body contact.
            if (this.enemies[this.scrollY].active && this.player.active && !this.isImmune() && isStationary(this.enemies[this.scrollY].kind)) {
                if (this.closeRange) {
                    if (absDiff(this.enemies[this.scrollY].posX, this.player.posX) <= this.enemies[this.scrollY].halfWidth + 17 && absDiff(this.enemies[this.scrollY].posY, this.player.posY) <= this.enemies[this.scrollY].halfHeight + 17 && !this.enemies[this.scrollY].dead) {
                        this.hitDamage = this.player.damage;
                        this.enemies[this.scrollY].health -= this.hitDamage;
                        this.damageEnemy();
                    }
                } else if (absDiff(this.enemies[this.scrollY].posX, this.player.posX) <= this.enemies[this.scrollY].halfWidth + this.player.halfWidth && absDiff(this.enemies[this.scrollY].posY, this.player.posY) <= this.enemies[this.scrollY].halfHeight + this.player.halfHeight && !this.enemies[this.scrollY].dead) {
                    this.hitDamage = this.player.damage;
                    this.enemies[this.scrollY].health -= this.hitDamage;
                    this.damageEnemy();
                    // Contact trades damage both ways: the enemy takes player.damage and, unless
                    // invulnerable, the player takes the enemy's damage.
                    if (!this.invulnerable) {
                        this.player.health -= this.enemies[this.scrollY].damage;
                        this.updatePlayerState();
                    }
                }
            }
        }

    }


}
