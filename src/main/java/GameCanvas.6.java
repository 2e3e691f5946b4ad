import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends CanvasPlus implements Runnable, PlayerListener {
   public static int counter = 0;
   public boolean paused = false;
   public boolean running = false;
   PurchaseCanvas audio = null;
   public static int bonusCount = 0;
   public int hitCount = 0;
   protected static byte[][] frameData = (byte[][]) null;
   public static final short[] animStepsA = {'\u008b', '\u0091', '\u00ba'};
   public static final short[] accelTable = {'\u008f', 'V', 'Ú'};
   static final short[] spriteOffsets = {2367, 3135, 2934};
   protected byte mode2 = 0;
   public final short[][] tileMap = new short[3][187];
   public final int[] levelEndFrames = {960, 1160, 1195};
   public final int[] levelMidFrames = {700, 1040, 1002};
   public final int[] frameWidths = {52, 55, 86};
   public final int[] boundsW = {1820, 2240, 2350};
   public final int[] bases = {1617, 2100, 2130};
   public final int[] frameTable = {119, 133, 175};
   public String titleText = null;
   public String bottomText = null;
   public boolean gameOver2 = false;
   public boolean checkpointRequested = false;
   public int cooldown = -2000;
   public int flashTimer = 0;
   public String[] menuItems = null;
   public int selectedItem = 0;
   public int[] scores;
   public int combo;
   public int ticks = 0;
   public int comboCount = 0;
   public boolean cycleHeld = false;
   public boolean downHeld = false;
   public boolean leftHeld = false;
   public int combo2 = 0;
   public boolean animating = false;
   public boolean barrageActive = false;
   public int difficulty;
   public int distance = 0;
   public boolean bossActive = false;
   public int cursor = 1;
   public int cursorY = 1;
   public int cursorIndex = 0;
   public boolean gameOver;
   public boolean dialogOpen = false;
   public boolean confirmDialog = false;
   public boolean bannerVisible = false;
   public int actorIndex;
   public int bulletY;
   public int lives = 0;
   public int bossTimer = 0;
   public int phaseType = 0;
   public boolean fastMode = false;
   public Actor player = null;
   public int blinkPhase = 0;
   public boolean endingPhase = false;
   public int damageValue;
   public int killValue;
   public int minCol;
   public int bonusValue;
   public boolean cheatEnabled = false;
   public boolean inMenu = false;
   public int alarmFrame;
   public int blockCount;
   public boolean blocksMoved = false;
   public int rightCount;
   public boolean pendingFlag = false;
   /**
    * Byte 0 counts the saves in slots 2 to 4 and byte 3 those in slots 5 and up. Byte 2 picks
    * which of these two sizes the load dialog. Byte 1 picks between the on and off labels.
    */
   public byte[] recordBuffer = new byte[4];
   public int helpPage;
   protected final Font smallFont = CanvasPlus.getFont(0, 0, 8);
   protected final Font normalFont = CanvasPlus.getFont(0, 0, 0);
   protected final Font largeFont = CanvasPlus.getFont(0, 0, 16);
   protected final Font boldFont = CanvasPlus.getFont(0, 1, 16);
   /**
    * Top of the bottom status bar, which is one normal-font line plus 1 px high. Menus and panels
    * are anchored to it.
    */
   int groundY = 208 - normalFont.getHeight() - 1;
   protected Image[] images = new Image[215];
   public boolean showContinuePrompt = false;
   private Image background = null;
   protected RecordStore recordStore;
   protected int hudX;
   protected int hudY;
   protected int hudWidth;
   protected int hudHeight;
   protected int lineY;
   protected int lineX;
   protected int savedScore4;
   protected int savedLives;
   protected int optionIndex;
   protected int optionCount;
   public int[] highScores = new int[5];
   protected static final String[] mainMenuLabels;
   protected static final String[] pauseLabels;
   protected static final String[] leftLabels;
   protected static final String[] rightLabels;
   protected static final String[] onLabels;
   protected static final String[] offLabels;
   public boolean debugFlag = false;
   private int helpScroll;
   int loadProgress = 0;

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
               if(this.recordBuffer[1] == 0) {
               }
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
               ;
            }
         }

         // The order of these copies fixes the record layout. Offsets are 0 x, 4 score, 8 to 24
         // scores[0..4], 28 combo2, 32 lives and 36 energy.
         this.hudX = this.player.x;
         this.hudY = this.player.score;
         this.hudWidth = this.scores[0];
         this.hudHeight = this.scores[1];
         this.lineY = this.scores[2];
         this.lineX = this.scores[3];
         this.savedScore4 = this.scores[4];
         this.savedLives = this.combo2;
         this.optionIndex = this.lives;
         this.optionCount = this.player.energy;

         try {
            this.recordStore = RecordStore.openRecordStore("dragon1", true);
            byte[] data;
            writeInt(data = new byte[40], 0, this.hudX);
            writeInt(data, 4, this.hudY);
            writeInt(data, 8, this.hudWidth);
            writeInt(data, 12, this.hudHeight);
            writeInt(data, 16, this.lineY);
            writeInt(data, 20, this.lineX);
            writeInt(data, 24, this.savedScore4);
            writeInt(data, 28, this.savedLives);
            writeInt(data, 32, this.optionIndex);
            writeInt(data, 36, this.optionCount);
            this.recordStore.setRecord(slot + 1, data, 0, data.length);
            this.recordStore.closeRecordStore();
            return;
         } catch (RecordStoreException e) {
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
               ;
            }
         }

         this.hudX = this.player.x;
         this.hudY = this.player.score;
         this.hudWidth = this.scores[0];
         this.hudHeight = this.scores[1];
         this.lineY = this.scores[2];
         this.lineX = this.scores[3];
         this.savedScore4 = this.scores[4];
         this.savedLives = this.combo2;
         this.optionIndex = this.lives;
         this.optionCount = this.player.energy;

         try {
            this.recordStore = RecordStore.openRecordStore("dragon1", true);
            byte[] data;
            writeInt(data = new byte[40], 0, this.hudX);
            writeInt(data, 4, this.hudY);
            writeInt(data, 8, this.hudWidth);
            writeInt(data, 12, this.hudHeight);
            writeInt(data, 16, this.lineY);
            writeInt(data, 20, this.lineX);
            writeInt(data, 24, this.savedScore4);
            writeInt(data, 28, this.savedLives);
            writeInt(data, 32, this.optionIndex);
            writeInt(data, 36, this.optionCount);
            this.recordStore.setRecord(slot + 1, data, 0, data.length);
            this.recordStore.closeRecordStore();
         } catch (RecordStoreException e) {
            ;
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
   private static int readInt2(byte[] data, int offset) {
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
    * cooldown selects the screen. A value with no case, such as the initial -2000, draws only the
    * continue prompt.
    */
   public final void paint(Graphics g) {
      // Soft keys are left alone on the splash screen. On the result screen they are left alone
      // until paintLevelResult has set debugFlag.
      if((this.cooldown != 2000 && this.cooldown != 4 || this.cooldown == 4 && this.debugFlag) ) {
         this.updateSoftKeys();
      }

      g.setClip(0, 0, 176, 208);
      switch(this.cooldown) {
      case 0:
      case 1:
         this.paintBackground(g);
         break;
      case 2:
         this.drawLayers(g);
         this.drawSprites(g);
         this.drawEffects(g);
         this.paintFooterIcons(g);
         if(this.inMenu) {
            this.drawMenuList(g, mainMenuLabels, this.cursor, 1, mainMenuLabels.length - 1, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
            this.paintOptionIcons(g);
         }

         this.paintStatusBar(g);
         break;
      case 3:
         if(!this.gameOver) {
            // While a boss is active and phaseType is not 1, nothing of the play screen is
            // redrawn.
            if(!this.bossActive || this.phaseType == 1) {
               if(this.difficulty == 1 && this.bossTimer == 0) {
                  clearScreen(g);
                  break;
               }

               this.drawLayers(g);
               if(!this.bossActive || this.difficulty == 3) {
                  this.drawSprites(g);
                  this.updateParticles(g);
               }

               if(!this.player.hidden) {
                  if(this.bannerVisible) {
                     this.drawSpinner(g);
                  }

                  if(this.animating) {
                     this.drawLeftEdge(g);
                  }

                  if(this.cheatEnabled) {
                     this.drawRightEdge(g);
                  }

                  if(this.barrageActive) {
                     this.drawBossSprites(g);
                  }
               }

               this.drawShots(g);
               this.drawEffects(g);
               if(!this.bossActive) {
                  this.drawParticles(g);
               }

               if(!this.fastMode) {
                  if(!this.bossActive) {
                     this.drawPlayerEffects(g);
                  }

                  if(this.endingPhase) {
                     this.drawWinScreen(g);
                  }

                  if(this.distance < 25) {
                     this.drawStartButton(g);
                  }
               }

               this.drawScore(g);
               if(!this.bossActive) {
                  this.drawIconRow(g);
                  this.drawInventory(g);
               }

               this.drawHud(g);
               this.drawHealthBar(g);
               if(!this.bossActive) {
                  this.drawEnergyBar(g);
               }

               if(this.fastMode) {
                  this.drawFailScreen(g);
               }
            }
         } else {
            this.drawMenuList(g, pauseLabels, this.cursor, this.fastMode?1:0, this.fastMode?mainMenuLabels.length - 1:mainMenuLabels.length, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
            this.paintOptionIcons(g);
            this.paintStatusBar(g);
         }

         if(!this.gameOver && (!this.bossActive || this.phaseType == 1) ) {
            g.setFont(this.smallFont);
            g.setColor(16777215);
            g.drawString("*\u952e\u4e70\u6b66\u5668", 174, 168, 40);
            g.drawString(new StringBuffer().append("\u53ef\u7528").append(bonusCount).append("\u6b21").toString(), 174, 183, 40);
         }
         break;
      case 4:
         this.paintLevelResult(g, this.helpPage);
         if(this.gameOver) {
            this.drawMenuList(g, pauseLabels, this.cursor, 0, mainMenuLabels.length, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
            this.paintOptionIcons(g);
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
      if(this.titleText != null && this.bottomText != null) {
         g.setClip(0, 0, 176, 208);
         g.setColor(4821136);
         g.fillRect(0, this.groundY, 176, 208 - this.groundY);
         g.setColor(0);
         g.setFont(this.normalFont);
         if(this.titleText != null) {
            g.drawString(this.titleText, 2, 206, 36);
         }

         if(this.bottomText != null) {
            g.drawString(this.bottomText, 174, 206, 40);
         }

      }
   }

   private void paintHelp(Graphics g) {
      int scrollOffset = this.helpScroll * (this.normalFont.getHeight() + 3);
      int visibleLines = (this.groundY - 30) / this.normalFont.getHeight() - 1;
      g.setClip(0, 0, 176, 208);
      g.setColor(0);
      g.fillRect(0, 0, 176, 208);
      g.setFont(this.normalFont);
      // menuItems holds the help lines here and must not be empty, since its length divides in
      // drawScrollBar.
      drawScrollBar(g, 208, 8, this.helpScroll, this.helpScroll + visibleLines, this.menuItems.length, 0, 12632256, 255);
      g.setColor(16711680);
      g.drawString("说明", 88, 4 - scrollOffset, 17);
      g.setColor(16777215);
      // The clip stops text at x 166, short of the scroll bar at x 168, and above the status bar.
      g.setClip(0, 0, 166, this.groundY);
      drawLinesRange(g, 0, this.groundY - 20, this.normalFont, this.menuItems, 10, 20 - scrollOffset, 20);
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

   private void paintOptionIcons(Graphics g) {
      if(this.blocksMoved) {
         this.drawMenuList(g, leftLabels, this.blockCount, 0, 2, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
      }

      if(this.pendingFlag) {
         this.drawMenuList(g, leftLabels, this.rightCount, 0, 2, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
      }

      if(this.dialogOpen) {
         this.drawMenuList(g, rightLabels, this.cursorY, 0, this.recordBuffer[2] == 0?this.recordBuffer[0] + 1:this.recordBuffer[3] + 1, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
      }

      if(this.confirmDialog) {
         this.drawMenuList(g, this.recordBuffer[1] == 1?onLabels:offLabels, this.cursorIndex, 0, 2, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
      }

   }

   /**
    * The panel grows upward from groundY, with one font height per row plus 7 px of frame. items
    * must hold indices from first to first + count - 1. A selectedStyle of -1 skips redrawing the
    * selected row in frameColor.
    */
   private void drawMenuList(Graphics g, String[] items, int selected, int first, int count, int frameColor, int shadowColor, int edgeColor, int backColor, int textColor, int highlightColor, int selectedStyle) {
      int panelHeight = count * this.normalFont.getHeight() + 7;
      if(selected < first) {
         selected = first;
      }

      // Shrink the list to what fits above the status bar and scroll to the selection
      if(panelHeight > this.groundY) {
         // For example, with a font height of 16 and groundY 191, (191 - 7) / 16 gives 11 rows and
         // a panel of 183 px.
         panelHeight = (count = (this.groundY - 7) / this.normalFont.getHeight()) * this.normalFont.getHeight() + 7;
         if(selected - first >= count) {
            // Moves the window so the selected row is the last visible one.
            first = selected - count + 1;
         }
      }

      drawPanel(g, this.groundY, panelHeight, frameColor, shadowColor, edgeColor, backColor);
      g.setColor(highlightColor);
      g.fillRect(3, this.groundY - panelHeight + 3 + this.normalFont.getHeight() * (selected - first), 169, this.normalFont.getHeight());
      g.setFont(this.normalFont);
      g.setColor(textColor);
      int lineTop = this.groundY - panelHeight + 3;

      for(int index = first; index < first + count; ++index) {
         g.drawString(items[index], 10, lineTop, 20);
         lineTop += this.normalFont.getHeight();
      }

      if(selectedStyle != -1) {
         g.setColor(frameColor);
         g.drawString(items[selected], 10, this.groundY - panelHeight + 3 + this.normalFont.getHeight() * (selected - first), 20);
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
      this.debugFlag = true;
      g.setFont(this.smallFont);
      // Cases fall through so that each step also draws all earlier lines
      switch(step) {
      case 11:
         paintNumber(g, 129, 161, this.player.score);
      case 10:
         drawShadowText(g, 30, 160, "合计 : ", 16719872, 7942929);
      case 9:
         paintNumber(g, 129, 141, this.bonusValue);
      case 8:
         drawShadowText(g, 32, 140, "分数 : ", 7339884, 230144);
      case 7:
         drawShadowText(g, 75, 118, "=", 7339884, 230144);
         paintNumber(g, 129, 120, this.minCol);
      case 6:
         paintHealthBar(g);
      case 5:
         drawShadowText(g, 32, 105, "生命力", 7339884, 230144);
      case 4:
         drawShadowText(g, 75, 83, "=", 7339884, 230144);
         paintNumber(g, 129, 85, this.killValue);
      case 3:
         paintNumber(g, 115, 71, this.damageValue);
         g.drawImage(this.images[73], 129, 72, 0);
      case 2:
         drawShadowText(g, 32, 70, "杀伤力", 7339884, 230144);
      case 1:
         g.setFont(this.largeFont);
         // Difficulty 3 draws no level title.
         switch(this.difficulty) {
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
      // Clamps the player's energy to 0 in place, so the fill width is never negative.
      if(this.player.energy < 0) {
         this.player.energy = 0;
      }

      g.drawImage(this.images[51], 77, 107, 0);
      g.setColor(458496);
      // Each energy point is 3 px of a 57 px bar, so 19 points fill it. The rest of the bar is
      // drawn in the second color.
      g.fillRect(80, 110, this.player.energy * 3, 2);
      g.setColor(8407092);
      g.fillRect(80 + this.player.energy * 3, 110, 57 - this.player.energy * 3, 2);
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
      for(this.bulletY = 0; this.bulletY < 7; ++this.bulletY) {
         if(remaining == 0) {
            if(this.bulletY == 0) {
               // A value of 0 still shows a single zero digit.
               drawClipped(g, x - 8 * this.bulletY, y, this.images[60], 72, 0, 8, 10);
            }

            return;
         }

         // In the strip, digit d from 1 to 9 starts at x (d - 1) * 8, and zero sits at x 72. For
         // example, 305 draws 5 at x, 0 at x - 8 and 3 at x - 16.
         if(remaining % 10 != 0) {
            drawClipped(g, x - 8 * this.bulletY, y, this.images[60], remaining % 10 * 8 - 8, 0, 8, 10);
         } else {
            drawClipped(g, x - 8 * this.bulletY, y, this.images[60], 72, 0, 8, 10);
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

   private void paintFooterIcons(Graphics g) {
      g.drawImage(this.images[71], 4, 49, 0);
      g.drawImage(this.images[74], 47, 172, 0);
   }
}
