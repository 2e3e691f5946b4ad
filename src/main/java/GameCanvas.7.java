import com.alcatelonetouchx.CanvasPlus;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends CanvasPlus  implements Runnable, PlayerListener
{
    public static int counter = 0;
    public  boolean  paused = false;
    public  boolean  running = false;
    PurchaseCanvas audio = null;
    public static int bonusCount = 0;
    public static final short[] animStepsA = new short[] {139, 145, 186};
    static final short[] spriteOffsets2 = { 2367, 3135, 2934 };
    protected byte mode2 = 0;
    public final short[][] tileMap = new short[3][187];
    public final int[] levelEndFrames = new int[] {960, 1160, 1195};
    public final int[] levelMidFrames = new int[] {700, 1040, 1002};
    public final int[] frameWidths = new int[] {52, 55, 86 };
    public final int[] boundsW = new int[] {1820, 2240, 2350};
    public final int[] bases = new int[] {1617, 2100, 2130};
    public int selectedItem = 0;
    public int cameraX;
    public int coins;
    public int baseHeight = 0;
    public int barrageTimer = 0;
    public boolean barrageActive = false;
    public boolean bannerVisible = false;
    public int bannerTimer;
    public int bannerCount;
    /**
     * bulletY is shared. The draw loops use it as their counter, and drawEnemyFlash,
     * drawEnemyBlast, drawShotSprite, drawEnemyIcon and spawnEnemyParticle read enemies[bulletY]
     * or bullets2[bulletY]. The caller must set it to the wanted slot first.
     */
    public int bulletY;
    public int loopIndex;
    public boolean attacking = false;
    public boolean closeRange = false;
    public boolean fastMode = false;
    public Actor player = null;
    public Actor[] enemies = null;
    public Actor[] bullets = null;
    public Actor[] bullets2 = null;
    public int fireCooldown = 0;
    public boolean invulnerable = false;
    public int cameraX2;
    public int cameraY2;
    public boolean scrolled;
    public Actor[] blocks = null;
    /**
     * These are six strip buffers. renderLayer fills a 176 by 48 pixel area in each, and
     * drawLayers stacks them 48 pixels apart.
     */
    private Image[] bufferImages = new Image[6];
    private Graphics[] bufferGraphics = new Graphics[6];
    private boolean bossMode = false;
    /**
     * The highest index read here is 212, from drawBossPart with animFrame 2.
     */
    protected Image[] images = new Image[215];
    private byte layerIndex = 0;
    byte[] levelData = null;
    private int animFrame = 0;


    // Draws three rows of map tiles into one of the six strip buffers.
    private void renderLayer(int frame) {

        if (levelData == null) {
            levelData = loadMapTile();
        }

        try {
            // The frame's remainder mod 3 picks the tile layer. Remainder 1 uses images[86] with
            // 16 tiles per sheet row, 2 uses images[105] with 14, and 0 uses images[121] with 10.
            if (frame % 3 == 1) {
                Graphics graphics;
                // The strip buffer advances once every three frames and wraps after six. Frames 1,
                // 2 and 3 all draw into buffer 0, frame 4 into buffer 1, and frame 19 back into
                // buffer 0.
                layerIndex = (byte) (((frame - 1) / 3) % 6);
                // Each strip holds three map rows of 11 tiles, so the row window steps back by
                // three per strip. Frame 1 reads rows 88 to 90 and frame 4 reads rows 85 to 87.
                int startOffset = 88 - (3 * ((frame - 1) / 3));
                for (int row = 2; row >= 0; row--) {
                    for (int col = 10; col >= 0; col--) {
                        byte tileIndex = levelData[(row + startOffset) * 11 + col];
                        int srcX = (tileIndex % 16) * 16;
                        int srcY = (tileIndex / 16) * 16;
                        graphics = bufferGraphics[layerIndex];
                        a(graphics,col * 16, row * 16, images[86], srcX, srcY, 16, 16);
                    }
                }

            } else if (frame % 3 == 2) {
                Graphics graphics;
                layerIndex = (byte) (((frame - 1) / 3) % 6);
                // The second and third layers both start at row 127, so frame 2 and frame 3 both
                // read rows 127 to 129.
                int startOffset = 127 - (3 * ((frame - 2) / 3));
                for (int row = 2; row >= 0; row--) {
                    for (int col = 10; col >= 0; col--) {
                        byte tileIndex = levelData[(row + startOffset) * 11 + col];
                        int srcX = (tileIndex % 14) * 16;
                        int srcY = (tileIndex / 14) * 16;
                        graphics = bufferGraphics[layerIndex];
                        a(graphics,col * 16, row * 16, images[105], srcX, srcY, 16, 16);
                    }
                }

            } else if (frame % 3 == 0) {
                Graphics graphics;
                layerIndex = (byte) (((frame - 1) / 3) % 6);
                int startOffset = 127 - (3 * ((frame - 3) / 3));
                for (int row = 2; row >= 0; row--) {
                    for (int col = 10; col >= 0; col--) {
                        byte tileIndex = levelData[(row + startOffset) * 11 + col];
                        int srcX = (tileIndex % 10) * 16;
                        int srcY = (tileIndex / 10) * 16;
                        graphics = bufferGraphics[layerIndex];
                        a(graphics,col * 16, row * 16, images[121], srcX, srcY, 16, 16);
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
		// drawPlayerEffects clears player.active.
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
		for (bulletY = 5; bulletY >= 0; bulletY--) {
			// Strip i lands at ((6 - i + layerIndex) % 6) * 48, all shifted by cameraX - 80. The
			// strip renderLayer wrote last (i == layerIndex) sits at offset 0, and the others
			// follow 48 pixels apart. Six strips span 288 pixels against the 208-pixel screen.
			graphics.drawImage(bufferImages[bulletY], 0,  (6 - bulletY + layerIndex) % 6 * 48+ cameraX-80, 0);
		}
	}

	private void drawPlayerEffects(Graphics graphics) 
	{
		// selectedItem cycles 0 to 11 as a 12-frame player animation. Frames 0 to 3 draw image 1 +
		// 3 * (type / 3), 4 to 5 image 2 + 3 * (type / 3), 6 to 10 image 3 + 3 * (type / 3), and
		// 11 image 2 + 3 * (type / 3) again.
		selectedItem++;
		if (selectedItem >= 12) {
			selectedItem = 0;
		}
		if (selectedItem < 4 && canAct()) {
			graphics.drawImage(images[1 + 3 * (player.type / 3)], player.x - 16, player.y - 16, 0);
		} else if (selectedItem < 6 && canAct()) {
			graphics.drawImage(images[2 + 3 * (player.type / 3)], player.x - 16, player.y - 16, 0);
		} else if (selectedItem < 11 && canAct()) {
			graphics.drawImage(images[3 + 3 * (player.type / 3)], player.x - 16, player.y - 16, 0);
		} else if (selectedItem <= 12 && canAct()) {
			graphics.drawImage(images[2 + 3 * (player.type / 3)], player.x - 16, player.y - 16, 0);
		}

		if (invulnerable) {
			// fireCooldown is set to -1 and then incremented, so it is back at 0 when
			// invulnerability ends. Starting from 0, the flag lasts 23 calls.
			if (fireCooldown > 22) {
				invulnerable = false;
				fireCooldown = -1;
			}
			fireCooldown++;
		}

		// In the attacking branch the hit images are 32 to 34, and both flags clear after 15
		// ticks. The other branch uses images 35 to 37 and leaves hitEffect set, so hitTimer keeps
		// counting without drawing.
		if (attacking && player.hitEffect) {
			if (player.hitTimer < 15) {
				graphics.drawImage(images[32 + player.hitTimer / 5], player.x - 20, player.y - 20, 0);
			} else {
				player.hitEffect = false;
				attacking = false;
			}
			player.hitTimer++;
		} else {
			if (player.hitEffect) {
				if (player.hitTimer < 15) {
					graphics.drawImage(images[35 + player.hitTimer / 5], player.x - 20, player.y - 20, 0);
				} else {
					attacking = false;
				}
				player.hitTimer++;
			}
		}
		if (player.dying) {
			player.timer++;
			// After 35 dying ticks the player goes inactive, which also stops any barrage in
			// drawLayers.
			if (player.timer >= 35) {
				player.active = false;
				bossMode = false;
				fastMode = true;
			}
		}

		if (closeRange) {
			// coins serves as the close-range timer here. images[31] shows below 82, at 85 to 87,
			// at 91 to 93 and from 97 on, so the sprite flickers through three gaps before
			// closeRange clears at 100.
			if ((coins < 82 )) {
				graphics.drawImage(images[31], player.x - 24, player.y - 24, 0);
			} else if (coins >= 85) {
				
				if (coins < 88) {
					graphics.drawImage(images[31], player.x - 24, player.y - 24, 0);
				} else if (coins >= 91) {
					if (coins < 94) {
						graphics.drawImage(images[31], player.x - 24, player.y - 24, 0);
					} else if (coins >= 97) {					
							graphics.drawImage(images[31], player.x - 24, player.y - 24, 0);
					}
				}
			}
			if (coins >= 100) {
				closeRange = false;
			}
			coins++;
		}
		if (player.sparkActive) {
			// The spark draws only while sparkTimer is 2, 3, 6 or 7 (frames 66 and 68). It ends
			// after 8 ticks with sparkTimer reset to 0.
			int frame = 65 + player.sparkTimer / 2;
			if (frame == 66 || frame == 68) {
				graphics.drawImage(images[frame], player.x + player.sparkX - 8, player.y + player.sparkY - 8, 0);
			}
			player.sparkTimer++;
			if (player.sparkTimer > 7) {
				player.sparkActive = false;
				player.sparkTimer = 0;
			}
		}

	}

	private void drawSpinner(Graphics graphics) 
	{
		bannerCount = bannerTimer;
		// Above 15 the count is clamped to 13, 14 or 15 according to its remainder mod 3, so
		// stepping by 3 below keeps the same phase. For bannerTimer 20 the pairs are drawn at 14,
		// 11, 8, 5 and 2.
		if (bannerCount > 15 && (bannerCount % 3) == 0) {
			bannerCount = 15;
		}
		if (bannerCount > 15 && (bannerCount % 3) == 1) {
			bannerCount = 13;
		}
		if (bannerCount > 15 && (bannerCount % 3) == 2) {
			bannerCount = 14;
		}
		while (bannerCount >= 0) {
			// Each pair is mirrored 7 + bannerCount pixels either side of the player and rises 6
			// pixels per step, so higher pairs also spread wider.
			graphics.drawImage(images[getSpriteIndex(bannerCount)], player.x - 7 - bannerCount - 16, player.y - 31 - bannerCount * 6, 0);
			graphics.drawImage(images[ getSpriteIndex(bannerCount)], player.x + 7 + bannerCount - 16, player.y - 31 - bannerCount * 6, 0);
			bannerCount -= 3;
		}
		bannerTimer++;
		// The banner lasts 51 calls before bannerTimer resets.
		if (bannerTimer > 50) {
			bannerVisible = false;
			bannerTimer = 0;
		}
	}

	/**
	 * Buckets 0 to 2, 3 to 7, 8 to 12 and 13 to 15 map to images 19 to 22, and negative values
	 * fall in the first bucket. Anything above 15 returns 0, which drawSpinner never passes
	 * because of its clamp.
	 */
	private static int getSpriteIndex(int type) {
		if (type <= 2) {
			return 19;
		} else if (type <= 7) {
			return 20;
		} else if (type <= 12) {
			return 21;
		} else if (type <= 15) {
			return 22;
		}

		return 0;
	}


	private void drawShots(Graphics graphics) 
	{
		for (bulletY = 0; bulletY < 25; bulletY++) {
			if (bullets[bulletY].active) {
				// The remainder picks both the sprite base and the position offset. A negative
				// type gives a negative remainder and draws nothing.
				switch (bullets[bulletY].type % 3) {
					case 0:
						drawSpriteVariant(graphics, 0xa, bullets[bulletY].frame, bullets[bulletY].x - 4, bullets[bulletY].y - 4);
						break;
					case 1:
						drawSpriteVariant(graphics, 0xd, bullets[bulletY].frame, bullets[bulletY].x - 8, bullets[bulletY].y - 8);
						break;
					case 2:
						drawSpriteVariant(graphics, 0x10, bullets[bulletY].frame, bullets[bulletY].x - 16, bullets[bulletY].y - 16);
						break;
				}
			}
		}
	}


	private void drawLeftEdge(Graphics graphics) 
	{
		loopIndex = baseHeight;
		// loopIndex counts 8-pixel units, and each whole images[24] covers 4 of them. With
		// baseHeight 10 the first call gets height 80, and one whole piece is drawn 56 pixels up
		// at loopIndex 6. The remaining 2 units pass height 16 to the final call.
		a(graphics,player.x - 16, player.y - loopIndex * 8 - 8, images[0x17],0, 0, 32, loopIndex * 8);
		// With baseHeight 4 or less, only the first call is made.
		if (loopIndex <= 4) {
			return;
		}
		loopIndex -= 4;
		while (loopIndex > 4)
		{
			graphics.drawImage(images[24], player.x - 16, player.y - loopIndex * 8 - 8, 0);
			loopIndex -= 4;
		}
		
		a(graphics,player.x - 16, player.y - loopIndex * 8 - 8, images[24],0, 0 ,32 ,loopIndex * 8);
    }
	
	
	  
    private void drawRightEdge(Graphics graphics) 
    {
    	for(loopIndex = 0; loopIndex < 6; loopIndex++)
       { 
    	   // Six pieces are stacked 32 pixels apart, and the whole stack is lifted by baseHeight *
    	   // 8 pixels.
    	   graphics.drawImage(images[24], cameraX2  - 16, cameraY2 - loopIndex * 32 - 32 - baseHeight * 8,0 );
       }
    }

    
    private void drawBossSprites(Graphics graphics) 
    {
    	// The barrage runs 36 ticks, 0 to 35, then clears barrageActive.
    	if(barrageTimer>=36)
    	{
    		barrageActive = false;
    		return ;
    	}
    		
    	// animFrame also steers drawBossPart, so it must be set before any part is drawn.
    	animFrame = barrageTimer % 3;
    
    	// The added and subtracted constants do not all cancel. The first ring places parts 20
    	// pixels below and 92 above the player. Each further ring moves 72 pixels out on the axes
    	// and 56 on the diagonals.
    	drawBossPart(graphics, 0x19, player.x - 12, player.y + 20 + 36 - 36);
        drawBossPart(graphics, 0x19, player.x - 12, player.y - 20 - 36 - 36);
        graphics.drawImage(images[ 0x19 + animFrame], player.x + 24 + 36 - 36, player.y - 12, 0);
        graphics.drawImage(images[ 0x19 + animFrame], player.x - 24 - 36 - 36, player.y - 12, 0);
        graphics.drawImage(images[0x1c + animFrame], player.x + 16 + 28 - 28, player.y + 12 + 28 - 28, 0);
        drawBossPart(graphics, 0x1c, player.x - 16 - 28 - 28, player.y + 12 + 28 - 28);
        drawBossPart(graphics, 0x1c, player.x + 16 + 28 - 28, player.y - 12 - 28 - 28);
        graphics.drawImage(images[0x1c + animFrame], player.x - 16 - 28 - 28, player.y - 12 - 28 - 28, 0);
        
        drawBossPart(graphics, 0x19, player.x - 12, player.y + 20 + 36 - 36 + 72);
        drawBossPart(graphics, 0x19, player.x - 12, player.y - 20 - 36 - 36- 72);
        graphics.drawImage(images[ 0x19 + animFrame], player.x + 24 + 36 - 36 + 72, player.y - 12, 0);
        graphics.drawImage(images[ 0x19 + animFrame], player.x - 24 - 36 - 36- 72, player.y - 12, 0);
        graphics.drawImage(images[0x1c + animFrame], player.x + 16 + 28 - 28 + 56, player.y + 12 + 28 - 28+56, 0);
        drawBossPart(graphics, 0x1c, player.x - 16 - 28 - 28- 56, player.y + 12 + 28 - 28+ 56);
        drawBossPart(graphics, 0x1c, player.x + 16 + 28 - 28 + 56, player.y - 12 - 28 - 28- 56);
        graphics.drawImage(images[0x1c + animFrame], player.x - 16 - 28 - 28- 56, player.y - 12 - 28 - 28- 56, 0);
       
        drawBossPart(graphics, 0x19, player.x - 12, player.y + 20 + 36 - 36 + 72 + 72);
        drawBossPart(graphics, 0x19, player.x - 12, player.y - 20 - 36 - 36- 72- 72);
        graphics.drawImage(images[0x1c + animFrame], player.x + 16 + 28 - 28 + 56+56, player.y + 12 + 28 - 28+56+56, 0);
        drawBossPart(graphics, 0x1c, player.x - 16 - 28 - 28- 56- 56, player.y + 12 + 28 - 28+ 56+56);
        drawBossPart(graphics, 0x1c, player.x + 16 + 28 - 28 + 56+56, player.y - 12 - 28 - 28- 56-56);
        graphics.drawImage(images[0x1c + animFrame], player.x - 16 - 28 - 28- 56-56, player.y - 12 - 28 - 28- 56-56, 0);
        barrageTimer++;
    }

	
	private void drawEnemyFlash(Graphics graphics, int offX, int offY) 
	{
		// The frame windows share their end points, so at timer 4 and 8 two frames are drawn on
		// the same tick. When scrolled, the sprite also sinks one pixel per timer tick.
		if (0 <= enemies[bulletY].timer && enemies[bulletY].timer <= 4) {
            graphics.drawImage(images[0x26], enemies[bulletY].x - 8 + offX, (scrolled?enemies[bulletY].y - 8 + offY + enemies[bulletY].timer:enemies[bulletY].y - 8 + offY), 0);
        }
        if (4 <= enemies[bulletY].timer && enemies[bulletY].timer <= 8) {
           graphics.drawImage(images[0x27], enemies[bulletY].x - 8 + offX, (scrolled?enemies[bulletY].y - 8 + offY + enemies[bulletY].timer:enemies[bulletY].y - 8 + offY), 0 );
        }
        if (8 <= enemies[bulletY].timer && enemies[bulletY].timer <= 12) {
        	graphics.drawImage(images[0x28], enemies[bulletY].x - 8 + offX, (scrolled?enemies[bulletY].y - 8 + offY + enemies[bulletY].timer:enemies[bulletY].y - 8 + offY), 0 );
        }
    }

	
	private void drawEnemyBlast(Graphics graphics, int offX, int offY) 
	{
		// The windows overlap at 4, 6 and 9 in the same way.
		if (0 <= enemies[bulletY].timer && enemies[bulletY].timer <= 4) {
            graphics.drawImage(images[0x29], enemies[bulletY].x - 16 + offX, (scrolled?enemies[bulletY].y - 16 + offY + enemies[bulletY].timer:enemies[bulletY].y - 16 + offY), 0);
        }
        if (4 <= enemies[bulletY].timer && enemies[bulletY].timer <= 6) {
        	 graphics.drawImage(images[0x2a], enemies[bulletY].x - 16+ offX, (scrolled?enemies[bulletY].y - 16  + offY+ enemies[bulletY].timer:enemies[bulletY].y - 16 + offY), 0);
        }
        if (6 <= enemies[bulletY].timer && enemies[bulletY].timer <= 9) {
        	 graphics.drawImage(images[0x2b], enemies[bulletY].x - 16 + offX, (scrolled?enemies[bulletY].y - 16  + offY+ enemies[bulletY].timer:enemies[bulletY].y - 16 + offY), 0);
        }
        if (9 <= enemies[bulletY].timer && enemies[bulletY].timer <= 12) {
        	 graphics.drawImage(images[0x2c], enemies[bulletY].x -16  + offX, (scrolled?enemies[bulletY].y - 16 + offY + enemies[bulletY].timer:enemies[bulletY].y - 16 + offY), 0);
        }
    }

	
	private void spawnEnemyParticle(int offX, int offY, int speed, int life) 
	{
		// The first free slot of 30 is taken. When all slots are busy, the particle is dropped.
		for (int i = 0; i < 30; i++) 
		{
			if (!blocks[i].active) 
			{
                blocks[i].x = enemies[bulletY].x + offX;
                blocks[i].y = enemies[bulletY].y + offY;
                blocks[i].active = true;
                // A negative timer keeps the particle hidden for speed ticks. The last argument is
                // stored in kind, which picks the small flash for 1 or 3 and the large blast
                // otherwise.
                blocks[i].timer = 0 - speed;
                blocks[i].kind = life;
                return;
			}
        }
	}
	
	private void spawnPlayerParticle(int offX, int offY, int speed, int life) 
	{
		for (int i = 0; i < 30; i++) 
		{
			if (!blocks[i].active) 
			{
                blocks[i].x = player.x + offX;
                blocks[i].y = player.y + offY;
                blocks[i].active = true;
                blocks[i].timer = 0 - speed;
                blocks[i].kind = life;
                return;
			}
        }
	}
	
	
	private void updateParticles(Graphics graphics) 
	{
		for (bulletY = 0; bulletY < 30; bulletY++) 
		{
			if (blocks[bulletY].active) 
			{
                // Kinds below 3 drift with the scroll, even during their delay.
                if (scrolled && blocks[bulletY].kind < 3) 
				{
                    blocks[bulletY].y++;
				}
                // a negative timer delays the particle before it is shown
                if (blocks[bulletY].timer < 0) 
				{
                    blocks[bulletY].timer++;
				 } else {
                    if (blocks[bulletY].kind == 1 || blocks[bulletY].kind == 3) 
					{
                        if (0 <= blocks[bulletY].timer && blocks[bulletY].timer <= 4) {
                            graphics.drawImage(images[0x26], blocks[bulletY].x - 8, blocks[bulletY].y - 8, 0);
                        }
                        if (4 <= blocks[bulletY].timer && blocks[bulletY].timer <= 8) {
                           graphics.drawImage(images[0x27], blocks[bulletY].x - 8, blocks[bulletY].y - 8, 0);
                        }
                        if (8 <= blocks[bulletY].timer && blocks[bulletY].timer <= 12) {
                            graphics.drawImage(images[0x28], blocks[bulletY].x - 8, blocks[bulletY].y - 8, 0);
                        }
                    } 
					else 
					{
                        if (0 <= blocks[bulletY].timer && blocks[bulletY].timer <= 4) {
                            graphics.drawImage(images[0x29], blocks[bulletY].x - 16, blocks[bulletY].y - 16, 0);
                        }
                        if (4 <= blocks[bulletY].timer && blocks[bulletY].timer <= 6) {
                        	 graphics.drawImage(images[0x2a], blocks[bulletY].x - 16, blocks[bulletY].y - 16, 0);
                        }
                        if (6 <= blocks[bulletY].timer && blocks[bulletY].timer <= 9) {
                        	 graphics.drawImage(images[0x2b], blocks[bulletY].x - 16, blocks[bulletY].y - 16, 0);
                        }
                        if (9 <= blocks[bulletY].timer && blocks[bulletY].timer <= 12) {
                        	graphics.drawImage(images[0x2c], blocks[bulletY].x - 16, blocks[bulletY].y - 16, 0);
                        }
                    }
                    
                    blocks[bulletY].timer++;
                    // Timers 0 to 12 are drawn, so a particle shows for 13 ticks after its delay.
                    if (blocks[bulletY].timer > 12) 
					{
                        blocks[bulletY].active = false;
                    }
                }
            }
        }
	}
	
	
	private void drawIndexedImage(Graphics graphics, int index, int x, int y) 
	{
		graphics.drawImage(images[index], x, y, 0);
	}

	private void drawBossPart(Graphics graphics,int part, int x, int y) 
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
	
	
	private void drawTypedSprite(Graphics graphics,int index, int type, int x, int y) 
	{
	        switch (type) 
			{
	            case 0:
	                graphics.drawImage(images[index], x, y, 0);
	                break;
	            case 1:
	            	graphics.drawImage(images[index+1], x, y, 0);
	                break;
	            case 2:
	                // Types 2 to 7 use separate tables. Base 0x65 uses 171 to 176; any other base
	                // uses 177 to 180, 190 and 191, drawn 2 pixels higher. Types above 7 draw
	                // nothing.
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

	
	private void drawShotSprite(Graphics graphics, int index, int offset, int frame) 
	{		
	        switch (frame) 
			{
	            case 0:
	            	 graphics.drawImage(images[ index], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
	                break;
	            case 1:
	            	 graphics.drawImage(images[ index + 1], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
	                break;
	            case 2:
	                graphics.drawImage(images[ index + 2], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
	                break;
	            case 3:
	                // For frames 3 to 11, base 0x53 uses 0xa2 to 0xaa and any other base uses 0xc6
	                // to 0xce. Frames above 11 draw nothing.
	                if (index == 0x53) 
					{
	                	graphics.drawImage(images[ 0xa2], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
	                } 
					 else 
					{
	                	 graphics.drawImage(images[ 0xc6], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
	                }
	                break;
	            case 4:
	                if (index == 0x53) 
					{
	                	graphics.drawImage(images[ 0xa3], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
	                } 
					else 
					{
	                	graphics.drawImage(images[ 0xc7], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
	                }
	                break;
	            case 5:
	                if (index == 0x53) 
					{
	                	graphics.drawImage(images[ 0xa4], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
	                } 
					else 
					{
	                	graphics.drawImage(images[ 0xc8], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
	                }
	                break;
	            case 6:
	                if (index == 0x53) 
					{
	                	 graphics.drawImage(images[ 0xa5], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
	                } 
					else 
					{
	                	 graphics.drawImage(images[ 0xc9], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
	                }
	                break;
	            case 7:
	                 if (index == 0x53) 
					{
	                	 graphics.drawImage(images[ 0xa6], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
	                 } 
					 else                                                         
					{
	                	 graphics.drawImage(images[ 0xca], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
	                }
	                break;
	            case 8:
	                if (index == 0x53) 
					{
	                	graphics.drawImage(images[ 0xa7], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
	                } 
					else 
					{
	                	graphics.drawImage(images[ 0xcb], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
	                }
	                break;
	            case 9:
	                if (index == 0x53) 
					{
	                	 graphics.drawImage(images[ 0xa8], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
	                } 
					else 
					{
	                	graphics.drawImage(images[ 0xcc], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
	                }
	                break;
	            case 10:
	                if (index == 0x53) 
					{
	                	 graphics.drawImage(images[ 0xa9], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
	                } 
					 else 
					{
	                    graphics.drawImage(images[ 0xcd], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
	                }
	                break;
	            case 11:
	                if (index == 0x53) 
					{
	                	 graphics.drawImage(images[ 0xaa], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
	                } 
					 else 
					{
	                	 graphics.drawImage(images[ 0xce], bullets2[bulletY].x - offset, bullets2[bulletY].y - offset, 0);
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

	private void drawEnemyIcon(Graphics graphics, int type) 
	{
	       // Types below 8 use 0x7e and the rest use 0xc1, both drawn 24 pixels up and left of the
	       // enemy position.
	       if (type < 8) 
		{
	           graphics.drawImage(images[ 0x7e], enemies[bulletY].x - 24, enemies[bulletY].y - 24, 0);
	       } 
		else 
		{
	           graphics.drawImage(images[ 0xc1], enemies[bulletY].x - 24, enemies[bulletY].y - 24, 0);
	       }
    }
}
