import com.alcatelonetouchx.CanvasPlus;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends CanvasPlus implements Runnable, PlayerListener {
    public static int counter = 0;
    public boolean paused = false;
    public boolean running = false;
    PurchaseCanvas audio = null;
    public int hitCount = 0;
    protected static byte[][] frameData = null;
    public static final short[] animStepsA = {139, 145, 186};
    public static final short[] accelTable = {143, 86, 218};
    static final short[] spriteOffsets = {
        2367, 3135, 2934
    };
    public final int[] levelMidFrames = {
        700, 1040, 1002};
    public final int[] frameWidths = {
        52, 55, 86};
    public final int[] boundsW = {
        1820, 2240, 2350};

    public final int[] bases = {
        1617, 2100, 2130};
    public String bottomText = null;
    public boolean flashing = false;
    public int[] scores;
    public int combo;
    public int ticks = 0;
    public int combo2 = 0;
    public int difficulty;
    public int bulletX, currentIndex, lives = 0, bossTimer = 0;
    public Actor player = null;
    public Actor[] enemies = null;
    public Actor[] bullets = null, bullets2 = null;
    public boolean endingPhase = false;
    public int dirX, dirY, randomValue;
    public boolean bossDefeated = false;
    public boolean flagSpin = false;
    public int alarmFrame;
    public boolean scrolled;
    public byte[] recordBuffer = new byte[4];
    public short bonusA, bonusB, bonusC, bonusD, bonusE;
    public int[][] knockbackTable = {{88, -10}, {88, -10}, {88, -10}, {88, -10}, {88, -10}};
    int groundY = 208 - normalFont.getHeight() - 1; //Lowest y a bullet may reach
    protected RecordStore recordStore;
    public int[] highScores = new int[5];
    
    /**
     * Turns shot key toward the offset (xOfs, yOfs) using 12 directions, 0 straight down and
     * counting clockwise in steps of 30 degrees, with 9 straight right. Example: offset (10, -30)
     * folds to (10, 30), which is direction 11; being above, it becomes (12 - 11 + 6) % 12 = 7, so
     * dx 1 and dy -2.
     */
    private void aimEnemy(int xOfs, int yOfs, int key) {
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
            bullets2[key].direction = 0;
        } else if (yOfs >= xOfs) {
            bullets2[key].direction = 11;
        } else {
            if (5 * yOfs >= xOfs) {
                bullets2[key].direction = 10;
            } else //straight right
            {
                bullets2[key].direction = 9;
            }
        }

        if (dirX == -1) {
            // Mirrors the right-hand result to the left: 11 becomes 1, 10 becomes 2, 9 becomes 3,
            // and 0 stays 0.
            bullets2[key].direction = (12 - bullets2[key].direction) % 12;
        }

        if (dirY == -1) {
            // Flips the result to point upward: 0 becomes 6, 11 becomes 7, 1 becomes 5.
            bullets2[key].direction = (12 - bullets2[key].direction + 6) % 12;
        }

        //Max change per turn = 1
        if (bullets2[key].heading != bullets2[key].direction) {
            // The new direction may differ from the old heading by only one step per call, taking
            // the shorter way round. A target exactly opposite always turns by -1. Heading and
            // direction are left equal afterwards.
            if (bullets2[key].heading < 6) { //R
                if (((((bullets2[key].heading + 6) % 12)) > bullets2[key].direction) && (bullets2[key].heading < bullets2[key].direction)) {
                    bullets2[key].direction = (bullets2[key].heading + 1) % 12;
                    bullets2[key].heading = bullets2[key].direction;

                } else {
                    bullets2[key].direction = (bullets2[key].heading + 11) % 12;
                    bullets2[key].heading = bullets2[key].direction;
                }
            } else { //L
                if (((((bullets2[key].heading + 6) % 12)) <= bullets2[key].direction) && (bullets2[key].heading >= bullets2[key].direction)) {
                    bullets2[key].direction = (bullets2[key].heading + 11) % 12;
                    bullets2[key].heading = bullets2[key].direction;
                } else {
                    bullets2[key].direction = (bullets2[key].heading + 1) % 12;
                    bullets2[key].heading = bullets2[key].direction;
                }
            }
        }

        //Set velocity from direction
        switch (bullets2[key].direction) {
            // Each vector has |dx| + |dy| = 3, so every direction moves about the same distance.
            // updateEnemies multiplies it by speed.
            case 0:
                bullets2[key].dx = 0;
                bullets2[key].dy = 3;
                return;
            case 1:
                bullets2[key].dx = -1;
                bullets2[key].dy = 2;
                return;
            case 2:
                bullets2[key].dx = -2;
                bullets2[key].dy = 1;
                return;
            case 3:
                bullets2[key].dx = -3;
                bullets2[key].dy = 0;
                return;
            case 4:
                bullets2[key].dx = -2;
                bullets2[key].dy = -1;
                return;
            case 5:
                bullets2[key].dx = -1;
                bullets2[key].dy = -2;
                return;
            case 6:
                bullets2[key].dx = 0;
                bullets2[key].dy = -3;
                return;
            case 7:
                bullets2[key].dx = 1;
                bullets2[key].dy = -2;
                return;
            case 8:
                bullets2[key].dx = 2;
                bullets2[key].dy = -1;
                return;
            case 9:
                bullets2[key].dx = 3;
                bullets2[key].dy = 0;
                return;
            case 10:
                bullets2[key].dx = 2;
                bullets2[key].dy = 1;
                return;
            case 11:
                bullets2[key].dx = 1;
                bullets2[key].dy = 2;
                return;
            default:
                return;
        }
    }

    /**
     * Updates the first 40 enemy shots. bullets2 needs at least 40 entries and bullets at least
     * 25. bulletX is a field, so it also serves as the index passed to aimEnemy.
     */
    private void updateEnemies() {

        for (bulletX = 0; bulletX < 40; bulletX++) {
            if (bullets2[bulletX].active) {
                // Exploding shots of every type shift down with the scroll.
                if (bullets2[bulletX].exploding && scrolled) {
                    bullets2[bulletX].posY++;
                }

                if (bullets2[bulletX].type == 4) {
                    // A type 4 shot has no health, so one hero bullet makes it explode. continue
                    // skips the bounds check and movement, so an exploding shot stays put apart
                    // from the scroll shift.
                    if (bullets2[bulletX].exploding) { //exploding

                        continue;
                    } else { //not exploding

                        //if hit by a hero bullet
                        for (int j = 0; j < 25; j++) {
                            // Boxes count as touching within a 2-pixel margin. Hits register only
                            // while the player is active, and several hero bullets can be consumed
                            // in one tick.
                            if (bullets[j].active && player.active && (absDiff(bullets2[bulletX].posX, bullets[j].posX) <= (bullets2[bulletX].halfWidth + bullets[j].halfWidth + 2))
                                    && (absDiff(bullets2[bulletX].posY, bullets[j].posY) <= (bullets2[bulletX].halfHeight + bullets[j].halfHeight + 2))) {
                                bullets2[bulletX].exploding = true;
                                bullets[j].active = false;
                            }
                        }

                        bullets2[bulletX].timer++;

                        // Re-aims at timer 5, 10, ... 55, which is 11 turns at most. After that
                        // the shot flies straight.
                        if ((bullets2[bulletX].timer % 5 == 0) && (bullets2[bulletX].timer < 60) && player.active) {
                            //Re-calculate angle.
                            aimEnemy(player.posX - bullets2[bulletX].posX, player.posY - bullets2[bulletX].posY, bulletX);
                        }
                    }

                } else if (bullets2[bulletX].type == 10) { //takes damage before exploding

                    if (bullets2[bulletX].exploding) { //exploding
                        continue;
                    }

                    //if hit by a hero bullet
                    for (int j = 0; j < 25; j++) {
                        if (bullets[j].active && player.active && (absDiff(bullets2[bulletX].posX, bullets[j].posX) <= (bullets2[bulletX].halfWidth + bullets[j].halfWidth + 2))
                                && (absDiff(bullets2[bulletX].posY, bullets[j].posY) <= (bullets2[bulletX].halfHeight + bullets[j].halfHeight + 2))) {

                            bullets[j].active = false;
                            // Several hits in one tick all subtract damage.
                            bullets2[bulletX].health -= bullets[j].damage;

                            if (bullets2[bulletX].health <= 0)
                            {
                                bullets2[bulletX].exploding = true;
                            }
                        }
                    }

                    bullets2[bulletX].timer++;

                    if ((bullets2[bulletX].timer % 5 == 0) && (bullets2[bulletX].timer < 60) && player.active) {
                        //Re-calculate angle.
                        aimEnemy(player.posX - bullets2[bulletX].posX, player.posY - bullets2[bulletX].posY, bulletX);
                    }

                    //Explosion
                } else if (bullets2[bulletX].type == 6) {
                    // Explosion animation: poses 0..7 over 46 ticks. The hit box grows to 14 and
                    // shrinks to 9, and the shot is removed at tick 46.
                    if (bullets2[bulletX].timer < 15) {
                        bullets2[bulletX].pose = 0;
                    } else if (bullets2[bulletX].timer < 22) {
                        bullets2[bulletX].pose = 1;
                    } else if (bullets2[bulletX].timer < 25) {
                        bullets2[bulletX].halfWidth = 7;
                        bullets2[bulletX].halfHeight = 7;
                        bullets2[bulletX].pose = 2;
                    } else if (bullets2[bulletX].timer < 28) {
                        bullets2[bulletX].halfWidth = 9;
                        bullets2[bulletX].halfHeight = 9;
                        bullets2[bulletX].pose = 3;
                    } else if (bullets2[bulletX].timer < 35) {
                        bullets2[bulletX].halfWidth = 14;
                        bullets2[bulletX].halfHeight = 14;
                        bullets2[bulletX].pose = 4;
                    } else if (bullets2[bulletX].timer < 40) {
                        bullets2[bulletX].halfWidth = 12;
                        bullets2[bulletX].halfHeight = 12;
                        bullets2[bulletX].pose = 5;
                    } else if (bullets2[bulletX].timer < 43) {
                        bullets2[bulletX].halfWidth = 9;
                        bullets2[bulletX].halfHeight = 9;
                        bullets2[bulletX].pose = 6;
                    } else if (bullets2[bulletX].timer < 46) {
                        bullets2[bulletX].pose = 7;
                    } else {
                        bullets2[bulletX].active = false;
                    }

                    bullets2[bulletX].timer++;
                } else if (bullets2[bulletX].type == 8) {
                    // The box shrinks as timer grows. timer is not advanced in this method.
                    if (bullets2[bulletX].timer > 11) {
                        bullets2[bulletX].halfWidth = 4;
                        bullets2[bulletX].halfHeight = 4;
                    } else if (bullets2[bulletX].timer > 7) {
                        bullets2[bulletX].halfWidth = 7;
                        bullets2[bulletX].halfHeight = 7;
                    } else if (bullets2[bulletX].timer > 3) {
                        bullets2[bulletX].halfWidth = 10;
                        bullets2[bulletX].halfHeight = 10;
                    }
                }
                // The bounds are checked before moving, so a shot that steps outside is removed on
                // the following tick.
                if (bullets2[bulletX].posY > groundY || bullets2[bulletX].posX < 0 || bullets2[bulletX].posX > 176 || bullets2[bulletX].posY < 0) {
                    bullets2[bulletX].active = false;
                } else {
                    bullets2[bulletX].posX += bullets2[bulletX].speed * bullets2[bulletX].dx;
                    bullets2[bulletX].posY += bullets2[bulletX].speed * bullets2[bulletX].dy;
                }

            }
        }
    }

    /**
     * Runs one tick for enemies[currentIndex]. frameData row type holds the last frame index at
     * byte 2 and the behaviour code at byte 3. Frame f uses bytes 3f+2, 3f+3 and 3f+4 for its
     * motion code, its duration and the stepPlayer argument: frame 4 reads bytes 14, 15 and 16.
     * Bytes are signed, so stored values above 127 come out negative.
     */
    private void updateHero() {

        // When a special enemy passes a given frame, it is rewound to a loop frame depending on
        // difficulty and state. frameTick is reset so the rewound frame plays its full duration.
        if (enemies[currentIndex].special) {
            if (difficulty == 1) {
                if (bossDefeated && enemies[currentIndex].frame > 7) {
                    enemies[currentIndex].frame = 2;
                    enemies[currentIndex].frameTick = 0;
                } else if (flagSpin && enemies[currentIndex].frame > 44) {
                    enemies[currentIndex].frame = 5;
                    enemies[currentIndex].frameTick = 0;
                }
            } else if (difficulty == 2) {
                if (bossDefeated) {
                    if (enemies[currentIndex].frame > 26) {
                        enemies[currentIndex].frame = 2;
                        enemies[currentIndex].frameTick = 0;
                    }
                } else if (flagSpin) {
                    if (enemies[currentIndex].frame > 12) {
                        enemies[currentIndex].frame = 2;
                        enemies[currentIndex].frameTick = 0;
                    }
                }
            } else if (difficulty == 3) {
                if (bossDefeated && enemies[currentIndex].frame > 70) {
                    enemies[currentIndex].frame = 2;
                    enemies[currentIndex].frameTick = 0;
                } else if (flagSpin) {
                    if (enemies[currentIndex].kind == 55 && enemies[currentIndex].frame > 6) {
                        enemies[currentIndex].frame = 3;
                        enemies[currentIndex].frameTick = 0;
                    }

                    if (enemies[currentIndex].frame > 5) {
                        enemies[currentIndex].frame = 2;
                        enemies[currentIndex].frameTick = 0;
                    }
                }
            }
        }

        //set bonus variables
        bonusA = (short) (int) frameData[enemies[currentIndex].type][enemies[currentIndex].frame * 3 + 2];
        bonusB = (short) (int) frameData[enemies[currentIndex].type][enemies[currentIndex].frame * 3 + 3];
        bonusC = (short) (int) frameData[enemies[currentIndex].type][enemies[currentIndex].frame * 3 + 4];
        bonusD = (short) (int) frameData[enemies[currentIndex].type][3];
        bonusE = (short) (int) frameData[enemies[currentIndex].type][2];

        // The pose ramps up (34) or down (35) on every odd frameTick, held within 0..5.
        if (bonusA == 34 && (enemies[currentIndex].frameTick % 2) == 1) {
            enemies[currentIndex].pose++;
            if (enemies[currentIndex].pose > 5) {
                enemies[currentIndex].pose = 5;
            }
        }

        if (bonusA == 35 && (enemies[currentIndex].frameTick % 2) == 1) {
            enemies[currentIndex].pose--;
            if (enemies[currentIndex].pose < 0) {
                enemies[currentIndex].pose = 0;
            }
        }

        // The motion code was read before this check, so it applies on ticks 0 through bonusB: a
        // duration of 3 gives 4 moves. On the last frame the enemy is deactivated, and the
        // behaviour and motion steps below are skipped.
        if (enemies[currentIndex].frameTick == bonusB) {
            if (bonusC != 0) {
                stepPlayer(bonusD, bonusC);
            }

            if (enemies[currentIndex].frame == bonusE) {
                enemies[currentIndex].active = false;
                return;
            } else {
                enemies[currentIndex].frame++;
                // Set to -1 so the increment below starts the next frame at 0.
                enemies[currentIndex].frameTick = -1;
            }
        }

        enemies[currentIndex].frameTick++;

        // attackStep 0 means idle in every behaviour. A volley starts once it is set above 0 and
        // ends when it is put back to 0.
        switch (bonusD) {
            case 46:

                // Counting up fires steps 1..9 and resets at 10. Counting down stops by itself
                // when the step reaches 0.
                if ((enemies[currentIndex].attackStep > 0)) {
                    if (enemies[currentIndex].attackStep > 9) {
                        enemies[currentIndex].attackStep = 0;
                    } else {
                        enemies[currentIndex].pose = 2;
                        fireRadial8(enemies[currentIndex].attackStep);
                        if (enemies[currentIndex].countUp) {
                            enemies[currentIndex].attackStep++;
                        }
                        else {
                            enemies[currentIndex].attackStep--;
                        }
                    }
                } else if (bonusA == 27) {
                    enemies[currentIndex].pose = 1;
                } else {
                    enemies[currentIndex].pose = 0;
                }

                break;

            case 44:

                // Pose 0 waits. Once isNearTarget holds, pose 1 starts a swoop from step 0 on this
                // same tick.
                if (enemies[currentIndex].pose == 0) {
                    if (isNearTarget()) {
                        enemies[currentIndex].pose = 1;
                        enemies[currentIndex].attackStep = 0;
                    } else {
                        enemies[currentIndex].damage = 5;
                    }
                }

                // A swoop moves on steps 0..14, which is 15 ticks x 3 = 45 pixels down. damage is
                // left at 7 even on the last tick, and only a later pose 0 tick without a nearby
                // target sets it back to 5.
                if (enemies[currentIndex].pose == 1) {
                    if (enemies[currentIndex].attackStep >= 14) {
                        enemies[currentIndex].pose = 0;
                        enemies[currentIndex].damage = 5;
                    }

                    enemies[currentIndex].posY += 3; //Swoop down

                    enemies[currentIndex].damage = 7;

                    enemies[currentIndex].attackStep++;
                } else if (enemies[currentIndex].pose == 2) {
                    if (enemies[currentIndex].attackStep >= 16) {
                        enemies[currentIndex].pose = 0;
                    }

                    enemies[currentIndex].attackStep++;
                    // After the increment, steps 1..8 give 10 down to 3 and steps 9..17 give 1 up
                    // to 9.
                    drawInt((enemies[currentIndex].attackStep < 9) ? (11 - enemies[currentIndex].attackStep) : (enemies[currentIndex].attackStep - 8));
                }
                break;

            case 55:

                // From pose 1, the pose goes up at steps 6 and 8 and down at 19 and 21, then
                // resets to 0 at step 23. Nothing here resets attackStep.
                if (enemies[currentIndex].pose > 0 && enemies[currentIndex].pose < 13) {
                    if (enemies[currentIndex].attackStep == 6 || enemies[currentIndex].attackStep == 8) {
                        enemies[currentIndex].pose++;
                    } else if (enemies[currentIndex].attackStep == 19 || enemies[currentIndex].attackStep == 21) {
                        enemies[currentIndex].pose--;
                    } else if (enemies[currentIndex].attackStep == 23) {
                        enemies[currentIndex].pose = 0;
                    }

                    enemies[currentIndex].attackStep++;
                }


                break;

            case 42:
            case 41:


                if ((enemies[currentIndex].attackStep > 0) && enemies[currentIndex].altMode) {
                    enemies[currentIndex].attackStep++;

                    if (enemies[currentIndex].attackStep > 15) {
                        enemies[currentIndex].attackStep = 0;
                    }

                    // With bossTimer >= 0 this gives 2..9. Example: bossTimer 3 gives 15 % 8 + 2 =
                    // 9.
                    randomValue = (bossTimer * 5 % 8) + 2;
                    drawInt(randomValue);
                }
                //falls through
            case 38:
                // Code 38 always counts here. Codes 41 and 42 count only when not in altMode, so
                // the two branches never both run for one enemy.
                if ((enemies[currentIndex].attackStep > 0) && ((bonusD == 38) || ((bonusD != 38) && !enemies[currentIndex].altMode))) {
                    if (enemies[currentIndex].attackStep > 10) {
                        enemies[currentIndex].attackStep = 0;
                    } else {
                        drawInt(enemies[currentIndex].attackStep);
                        if (enemies[currentIndex].countUp) {
                            enemies[currentIndex].attackStep++;
                        } else {
                            enemies[currentIndex].attackStep--;
                        }
                    }
                }

                break;


            case 45:

                // The countdown also advances on the tick it starts. The enemy is removed on its
                // 10th tick, when pose reaches 11.
                if (enemies[currentIndex].pose == 0 && (bonusA == 2)) {
                    enemies[currentIndex].pose = 1;
                }

                if (enemies[currentIndex].pose > 0) {
                    enemies[currentIndex].pose++;
                }

                if (enemies[currentIndex].pose > 10) {
                    stepPlayer(bonusD, (short) 29);
                    enemies[currentIndex].active = false;
                }

                break;


            case 47:
            case 48:
                enemies[currentIndex].posY++; //moves down
                break;

            case 49:

                //remember recent positions
                knockbackTable[enemies[currentIndex].heading][0] = enemies[currentIndex].posX;
                knockbackTable[enemies[currentIndex].heading][1] = enemies[currentIndex].posY;


                // knockbackTable is a 5-slot ring of recent positions indexed by heading, which
                // must stay within 0..4.
                enemies[currentIndex].heading = (enemies[currentIndex].heading + 1) % 5;

                // attackStep rises here whatever countUp is; countUp picks only the angle order.
                // Without altMode, steps 1..5 counting up give 10, 11, 12, 1, 2, and counting down
                // give 4, 3, 2, 1, 12.
                if ((enemies[currentIndex].attackStep > 0)) {
                    if (!enemies[currentIndex].altMode) {
                        if (enemies[currentIndex].countUp) {
                            fireRadial12(((enemies[currentIndex].attackStep + 8) % 12) + 1);
                        } else {
                            fireRadial12(((16 - enemies[currentIndex].attackStep) % 12) + 1);
                        }

                        if (enemies[currentIndex].attackStep >= 5) {
                            enemies[currentIndex].attackStep = 0;
                        } else {
                            enemies[currentIndex].attackStep++;
                        }
                    } else {

                        if (enemies[currentIndex].countUp) {
                            // Steps 1..13 map to 1..12 and then back to 1, and the reverse when
                            // counting down. The argument always stays within 1..12.
                            fireRadial12(((enemies[currentIndex].attackStep - 1) % 12) + 1);
                        } else {
                            fireRadial12(((13 - enemies[currentIndex].attackStep) % 12) + 1);
                        }

                        if (enemies[currentIndex].attackStep >= 13) {
                            enemies[currentIndex].attackStep = 0;
                        } else {
                            enemies[currentIndex].attackStep++;
                        }
                    }
                }
                break;

            case 59:

                if ((enemies[currentIndex].attackStep > 0)) {
                    if (enemies[currentIndex].attackStep > 17) {
                        enemies[currentIndex].attackStep = 0;
                    } else {
                        // Steps 1..17 give 1..8, 1..8, then 1. Afterwards control falls into the
                        // pose handling of code 37.
                        fireRadial8(((enemies[currentIndex].attackStep - 1) % 8) + 1);

                        if (enemies[currentIndex].countUp) {
                            enemies[currentIndex].attackStep++;
                        }
                        else {
                            enemies[currentIndex].attackStep--;
                        }
                    }
                }
                //falls through
            case 37:

                if (bonusA == 30) {
                    enemies[currentIndex].pose = 1;
                } else if (bonusA == 31) {
                    enemies[currentIndex].pose = 2;
                } else if (bonusA == 8) {
                    enemies[currentIndex].pose = 0;
                }
                break;

            case 57:
            case 58:

                // Acts only when bossTimer is a multiple of 3.
                if ((bossTimer % 3 == 0) && (enemies[currentIndex].attackStep > 0)) {
                    if (enemies[currentIndex].altMode) {

                        if (enemies[currentIndex].attackStep >= 10) {
                            // Set to -1 so the increment below leaves 0, which ends the volley.
                            enemies[currentIndex].attackStep = -1;
                        }

                        // bossTimer is a multiple of 3 here and the result is within 1..7.
                        // Example: bossTimer 3 gives 15 % 7 + 1 = 2.
                        randomValue = (bossTimer * 5 % 7) + 1;
                        fireSpread7(randomValue);

                        enemies[currentIndex].attackStep++;

                    } else {
                        if (enemies[currentIndex].attackStep > 10) {
                            enemies[currentIndex].attackStep = 0;
                        } else {
                            drawInt(enemies[currentIndex].attackStep);
                            if (enemies[currentIndex].countUp) {
                                enemies[currentIndex].attackStep++;
                            } else {
                                enemies[currentIndex].attackStep--;
                            }
                        }
                    }
                }
                break;
        }

        // Motion codes 0..8 and 27 each add one pixel of downward drift. This cancels it in these
        // states. Negative codes also match but do not move.
        if ((bossDefeated || flagSpin || endingPhase) && (bonusA <= 8 || bonusA == 27)) {
            enemies[currentIndex].posY--;
        }

        //set horizontal and vertical positions
        switch (bonusA) {
            default:
                return;
            case 33:
                return;
            case 0:
                // Codes 0..8 move and also drift down one pixel per tick. Codes 9..25 move without
                // drifting.
                enemies[currentIndex].posX += enemies[currentIndex].speed;
                enemies[currentIndex].posY++;
                return;

            case 1:
                enemies[currentIndex].posX -= enemies[currentIndex].speed;
                enemies[currentIndex].posY++;
                return;

            case 2:
            case 30:
            case 31:
            case 32:
                enemies[currentIndex].posY += enemies[currentIndex].speed;
                enemies[currentIndex].posY++;
                return;

            case 3:
                enemies[currentIndex].posY -= enemies[currentIndex].speed;
                enemies[currentIndex].posY++;
                return;

            case 4:
                enemies[currentIndex].posX += enemies[currentIndex].speed - 1;
                enemies[currentIndex].posY += enemies[currentIndex].speed - 1;
                enemies[currentIndex].posY++;
                return;

            case 5:
                enemies[currentIndex].posX -= enemies[currentIndex].speed - 1;
                enemies[currentIndex].posY += enemies[currentIndex].speed - 1;
                enemies[currentIndex].posY++;
                return;

            case 6:
                enemies[currentIndex].posX += enemies[currentIndex].speed - 1;
                enemies[currentIndex].posY -= enemies[currentIndex].speed - 1;
                enemies[currentIndex].posY++;
                return;

            case 7:
                enemies[currentIndex].posX -= enemies[currentIndex].speed - 1;
                enemies[currentIndex].posY -= enemies[currentIndex].speed - 1;
                enemies[currentIndex].posY++;
                return;

            case 8:
            case 34:
                enemies[currentIndex].posY++;
                return;

            case 10:
                enemies[currentIndex].posX -= enemies[currentIndex].speed;
                return;

            case 9:
                enemies[currentIndex].posX += enemies[currentIndex].speed;
                return;

            case 12:
                enemies[currentIndex].posY -= enemies[currentIndex].speed;
                return;

            case 11:
                enemies[currentIndex].posY += enemies[currentIndex].speed;
                return;

            case 13:
                enemies[currentIndex].posX += enemies[currentIndex].speed - 1;
                enemies[currentIndex].posY += enemies[currentIndex].speed - 1;
                return;
            case 14:
                enemies[currentIndex].posX -= enemies[currentIndex].speed - 1;
                enemies[currentIndex].posY += enemies[currentIndex].speed - 1;
                return;
            case 15:
                enemies[currentIndex].posX += enemies[currentIndex].speed - 1;
                enemies[currentIndex].posY -= enemies[currentIndex].speed - 1;
                return;
            case 16:
                enemies[currentIndex].posX -= enemies[currentIndex].speed - 1;
                enemies[currentIndex].posY -= enemies[currentIndex].speed - 1;
                return;

            case 18:
                // These are uneven diagonals: with speed 4, one axis moves 1 and the other moves
                // 3.
                enemies[currentIndex].posX += enemies[currentIndex].speed - 3;
                enemies[currentIndex].posY += enemies[currentIndex].speed - 1;
                return;
            case 19:
                enemies[currentIndex].posX += enemies[currentIndex].speed - 1;
                enemies[currentIndex].posY += enemies[currentIndex].speed - 3;
                return;
            case 20:
                enemies[currentIndex].posX -= enemies[currentIndex].speed - 3;
                enemies[currentIndex].posY += enemies[currentIndex].speed - 1;
                return;
            case 21:
                enemies[currentIndex].posX -= enemies[currentIndex].speed - 1;
                enemies[currentIndex].posY += enemies[currentIndex].speed - 3;
                return;
            case 22:
                enemies[currentIndex].posX += enemies[currentIndex].speed - 3;
                enemies[currentIndex].posY -= enemies[currentIndex].speed - 1;
                return;
            case 23:
                enemies[currentIndex].posX += enemies[currentIndex].speed - 1;
                enemies[currentIndex].posY -= enemies[currentIndex].speed - 3;
                return;
            case 24:
                enemies[currentIndex].posX -= enemies[currentIndex].speed - 3;
                enemies[currentIndex].posY -= enemies[currentIndex].speed - 1;
                return;
            case 25:
                enemies[currentIndex].posX -= enemies[currentIndex].speed - 1;
                enemies[currentIndex].posY -= enemies[currentIndex].speed - 3;
                return;

            case 17:
                if (bonusD == 4) {
                    // This timer wraps within 0..15.
                    enemies[currentIndex].timer = (enemies[currentIndex].timer + 4) % 16;
                }

                return;

            case 27:
                if (bonusD == 1) {
                    enemies[currentIndex].timer = (enemies[currentIndex].timer + 1) % 16;
                }
                enemies[currentIndex].posY++;
                return;

            case 35:
                enemies[currentIndex].posY--;
                return;

            case 38:
                enemies[currentIndex].timer = (enemies[currentIndex].timer + 4) % 16;
                return;
        }
    }

    /**
     * id below 2 loads the high scores. Any other id loads a saved game from record id + 1, so id
     * 2 reads record 3.
     */
    private void loadRecords(int id) {
        System.gc();

        try {
            recordStore = RecordStore.openRecordStore("dragon1", true);
            byte[] trashBuffer = new byte[40];
            byte[] debugBuffer = new byte[20];

            //Create the default records on first run
            if (recordStore.getNumRecords() < 2) {
                // A fresh store gets 8 records: record 1 is 4 bytes, record 2 holds 5 high scores
                // 4 bytes apart, and records 3..8 are 40 bytes each. Nothing is read back on this
                // path.
                recordBuffer[0] = 1;
                recordBuffer[1] = 1;
                recordBuffer[2] = 0;
                recordBuffer[3] = 1;
                for (int k = trashBuffer.length - 1; k >= 0; k--) {
                    trashBuffer[k] = 0;
                }
                recordStore.addRecord(recordBuffer, 0, recordBuffer.length);
                recordStore.addRecord(debugBuffer, 0, debugBuffer.length);
                recordStore.addRecord(trashBuffer, 0, trashBuffer.length);
                recordStore.addRecord(trashBuffer, 0, trashBuffer.length);
                recordStore.addRecord(trashBuffer, 0, trashBuffer.length);
                recordStore.addRecord(trashBuffer, 0, trashBuffer.length);
                recordStore.addRecord(trashBuffer, 0, trashBuffer.length);
                recordStore.addRecord(trashBuffer, 0, trashBuffer.length);
                // Ten values 4 bytes apart, in the order read below: type, phase, five scores,
                // combo2, lives and health.
                writeInt(trashBuffer, 0, 6);
                writeInt(trashBuffer, 4, 0);
                writeInt(trashBuffer, 8, 3);
                writeInt(trashBuffer, 12, 4);
                writeInt(trashBuffer, 16, 5);
                writeInt(trashBuffer, 20, 0);
                writeInt(trashBuffer, 24, 0);
                writeInt(trashBuffer, 28, 3);
                writeInt(trashBuffer, 32, 0);
                writeInt(trashBuffer, 36, 19);
                // Only records 3 and 6 get this default save, which is what ids 2 and 5 read.
                recordStore.setRecord(3, trashBuffer, 0, trashBuffer.length);
                recordStore.setRecord(6, trashBuffer, 0, trashBuffer.length);
            } else {
                if (id < 2) { //Get best scores
                    // recordBuffer is replaced with whatever length record 1 has.
                    recordBuffer = recordStore.getRecord(1);
                    debugBuffer = recordStore.getRecord(2);
                    for (int k = 0; k < 5; k++) {
                        highScores[k] = readInt2(debugBuffer, k * 4);
                    }
                } else { //Load a saved game
                    debugBuffer = recordStore.getRecord(id + 1);
                    player.type = readInt2(debugBuffer, 0);
                    player.phase = readInt2(debugBuffer, 4);
                    scores[0] = readInt2(debugBuffer, 8);
                    scores[1] = readInt2(debugBuffer, 12);
                    scores[2] = readInt2(debugBuffer, 16);
                    scores[3] = readInt2(debugBuffer, 20);
                    scores[4] = readInt2(debugBuffer, 24);
                    combo2 = readInt2(debugBuffer, 28);
                    lives = readInt2(debugBuffer, 32);
                    player.health = readInt2(debugBuffer, 36);
                    // The stored phase is read and then overridden, so a load always starts at
                    // phase 0.
                    player.phase = 0;
                }
            }

            // A RecordStoreException is dropped silently, leaving the fields as they were before
            // the failing call.
            recordStore.closeRecordStore();
        } catch (RecordStoreException exception1) {
        }
    }
}
