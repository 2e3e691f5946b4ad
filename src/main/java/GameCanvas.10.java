import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends CanvasPlus implements Runnable,
		PlayerListener {

	public boolean running;
	public boolean paused;
	public int cooldown = -2000;
	public int flashTimer;
	protected byte mode2;
	public int hitCount;

	public final int[] levelMidFrames = { 700, 1040, 1002 };
	public final int[] frameWidths = { 52, 55, 86 };
	public final int[] boundsW = { 1820, 2240, 2350 };
	public final int[] bases = { 1617, 2100, 2130 };

	public final int[] frameTable = { 119, 133, 175 };

	public String titleText;
	public String bottomText;
	public int combo;
	public byte[] recordBuffer = new byte[4];
	public static int counter;
	public boolean gameOver2;

	private boolean hasContinue;
	private boolean bossMode;
	private boolean errorShown;
	public String[] menuItems;
	public boolean invincible;
	public boolean fastMode;
	public boolean finalLevel;
	public boolean dialogOpen;
	public boolean confirmDialog;
	public boolean blocksMoved;
	public boolean pendingFlag;
	public boolean flashing;
	public boolean failed;
	public boolean gameOver;
	public boolean checkpointRequested;
	public boolean inMenu;
	public boolean leftHeld;
	public boolean rightHeld;
	public boolean cycleHeld;
	public boolean downHeld;
	public boolean fireHeld;
	public boolean leftHeld2;
	public boolean downHeld2;
	public int helpPage;
	public int blockCount;
	public int rightCount;
	public int bounceCount;
	public int cursor = 1;
	public int cursorY = 1;
	public int cursorIndex;
	int loadProgress;
	private int fadeLevel;
	private int helpScroll;
	protected final Font normalFont = CanvasPlus.getFont(0, 0, 0);
	/**
	 * One font line plus one pixel above the bottom of the 208-pixel-high screen.
	 */
	int groundY = 208 - normalFont.getHeight() - 1;
	private Midlet midlet;
	private Image cachedImage;

	// Sets the soft-key labels for the current screen state.
	private final void updateSoftKeys() {
		switch (cooldown) {

		case 1:
			this.setHelpText((String) null, (String) null);
			break;

		case 6:
		case 7:
		case 8:
			this.setHelpText("  ", "返回");
			break;

		case 3:
			if (this.gameOver) {
				if (this.confirmDialog) {
					this.setHelpText("变更", "返回");
					break;
				} else if (this.blocksMoved || this.pendingFlag
						|| this.dialogOpen) {
					this.setHelpText("选择", "返回");
					break;
				} else {
					this.setHelpText("选择", this.fastMode ? "  " : "返回");
					break;
				}
			} else if (this.fastMode) {
				this.setHelpText("菜单", " ");
				break;
			} else {
				this.setHelpText((String) null, (String) null);
				break;
			}

		case 2:
			if (this.inMenu) {
				if (this.confirmDialog) {
					this.setHelpText("变更", "返回");
					break;
				} else {
					this.setHelpText("选择", "返回");
					break;
				}
			} else {
				this.setHelpText("菜单", "执行");
				break;
			}

		case 4:
			if (this.gameOver) {
				if (this.confirmDialog) {
					this.setHelpText("变更", "返回");
					break;
				}

				this.setHelpText("选择", "返回");
				break;
			} else {
				if (this.helpPage > 10) {
					if (this.finalLevel) {
						this.setHelpText("菜单", "标题");
					} else {
						this.setHelpText("菜单", "下一关");
					}
				} else {
					this.setHelpText("菜单", "跳过");
				}
				break;
			}

		case 2000:
			this.markTime();
			break;
		}

	}

	/**
	 * Keys 50 and 56 are the '2' and '8' keypad codes, paired with -1 and -2; both pairs toggle
	 * blockCount between 0 and 1.
	 */
	private void handleToggleKey(int key) {
		switch (key) {
		case -1:
		case 50:
			if (this.blockCount == 0) {
				this.blockCount = 1;
			} else {
				this.blockCount = 0;
			}
			return;
		case -7:
			this.blocksMoved = false;
			return;
		case -5:
		case -6:
		case 53:
			// blockCount is only ever 0 or 1 here, so the byte cast loses nothing.
			this.recordBuffer[2] = (byte) this.blockCount;
			this.saveRecord(0);
			this.cooldown = 3;
			this.gameOver = false;
			this.blocksMoved = false;
			this.failed = true;
			return;
		case -2:
		case 56:
			if (this.blockCount == 0) {
				this.blockCount = 1;
			} else {
				this.blockCount = 0;
			}
		default:
			return;
		}
	}

	private void handleScrollKey(int key) {
		int itemHeight = normalFont.getHeight() + 1;
		// Rows that fit between a 20-pixel top margin and groundY, each one font line plus one
		// pixel.
		int maxVisible = (groundY - 20) / itemHeight;
		switch (key) {
		case -1:
		case 50:
			if (this.helpScroll > 0) {
				--this.helpScroll;
				this.repaint();
			}
			return;
		case -7:
		case -5:
		case 53:
			this.cooldown = this.flashTimer;
			return;
		case -2:
		case 56:
			// The bound is negative when every item fits, so scrolling down then never happens.
			if (this.helpScroll < this.menuItems.length - maxVisible) {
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
		case 50:
			--this.cursor;
			if (this.cursor == 0) {
				this.cursor = 7;
			}
			return;
		case -7:
			if (this.cooldown == 2) {
				this.inMenu = false;
			}
			return;
		case -5:
		case -6:
		case 53:
			this.activateItem();
			return;
		case -2:
		case 56:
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
	private void handleMenuKey(int key) {
		switch (key) {
		case -1:
		case 50:
			--this.cursor;
			if (this.cursor == -1) {
				this.cursor = 7;
			}
			return;
		case -7:
			this.gameOver = false;
			// The track chosen on resume goes by the first set flag in this order; activateItem's
			// entry 0 repeats the same chain, so the two must stay in step.
			if (this.cooldown == 3) {
				if (this.hasContinue) {
					this.playTrack(2);
				} else if (this.bossMode) {
					this.playTrack(4);
				} else if (this.errorShown) {
					this.playTrack(3);
				} else {
					this.playTrack(1);
				}

				return;
			} else if (this.cooldown == 4) {
				this.playTrack(3);
			}
			return;
		case -5:
		case -6:
		case 53:
			this.activateItem();
			return;
		case -2:
		case 56:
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
			this.gameOver = false;
			if (this.cooldown == 3) {
				if (this.hasContinue) {
					this.playTrack(2);
				} else if (this.bossMode) {
					this.playTrack(4);
				} else if (this.errorShown) {
					this.playTrack(3);
				} else {
					this.playTrack(1);
				}
			}
		} else if (this.cursor == 1) {
			this.startSelect();
		} else if (this.cursor == 2) {
			this.rightCount = 0;
			this.pendingFlag = true;
		} else if (this.cursor == 3) {
			this.helpScroll = 0;
			// flashTimer keeps the screen state to return to; handleScrollKey copies it back into
			// cooldown when the help screen is left.
			this.flashTimer = this.cooldown;
			this.cooldown = 6;
		} else if (this.cursor == 4) {
			this.flashTimer = this.cooldown;
			this.cooldown = 8;
		} else if (this.cursor == 5) {
			this.cursorIndex = 0;
			this.confirmDialog = true;
		} else if (this.cursor == 6) {
			this.flashTimer = this.cooldown;
			this.cooldown = 7;
		} else if (this.cursor == 7) {
			// Entry 7 exits the app only from state 2; elsewhere it paints one frame of state 1001
			// before showMenu sets state 2.
			if (this.cooldown == 2) {
				this.midlet.destroyApp(false);
				this.midlet.notifyDestroyed();
				return;
			}

			this.loadProgress = 0;
			this.cooldown = 1001;
			this.repaint();
			// serviceRepaints blocks until that frame is painted, so state 1001 is shown before it
			// is overwritten.
			this.serviceRepaints();
			this.showMenu();
		}

	}

	private void startSelect() {
		this.blockCount = 0;
		this.blocksMoved = true;
	}

	private void handleSecondToggleKey(int key) {
		switch (key) {
		case -1:
		case 50:
			if (this.rightCount == 0) {
				this.rightCount = 1;
			} else {
				this.rightCount = 0;
			}
			return;
		case -7:
			this.pendingFlag = false;
			return;
		case -5:
		case -6:
		case 53:
			// The choice goes into the same record byte as blockCount in handleToggleKey, then the
			// dialog opens at entry 0.
			this.recordBuffer[2] = (byte) this.rightCount;
			this.saveRecord(0);
			this.pendingFlag = false;
			this.dialogOpen = true;
			this.cursorY = 0;
			return;
		case -2:
		case 56:
			if (this.rightCount == 0) {
				this.rightCount = 1;
			} else {
				this.rightCount = 0;
			}
		default:
			return;
		}
	}

	private void handleSubCursorKey(int key) {
		byte max;
		// recordBuffer[2] was just written by the toggle handlers (0 or 1) and picks which stored
		// byte is the last selectable index.
		if (this.recordBuffer[2] == 0) {
			max = this.recordBuffer[0];
		} else {
			max = this.recordBuffer[3];
		}

		switch (key) {
		case -1:
		case 50:
			--this.cursorY;
			if (this.cursorY == -1) {
				this.cursorY = max;
			}
			return;
		case -7:
			this.dialogOpen = false;
			return;
		case -5:
		case -6:
		case 53:
			if (this.cursorY > 0) {
				this.cooldown = 3;
				this.flashing = true;

				this.gameOver = false;
			}

			this.dialogOpen = false;
			return;
		case -2:
		case 56:
			++this.cursorY;
			// cursorY wraps within 0..max, so the list has max + 1 entries; choosing entry 0 only
			// closes the dialog.
			if (this.cursorY == max + 1) {
				this.cursorY = 0;
			}
		default:
			return;
		}
	}

	private void handleOptionKey(int key) {
		switch (key) {
		case -7:
			this.confirmDialog = false;
			this.saveRecord(0);
			return;
		case -5:
		case -6:
		case 53:
			// Flips the stored option between 0 and 1; it is only saved when the dialog is closed
			// with -7.
			this.recordBuffer[1] = (byte) (1 - this.recordBuffer[1]);
		default:
			return;
		}
	}

	public final void showMenu() {
		this.cooldown = 2;
		this.gameOver2 = true;
	}

	protected final void keyRepeatee(int key) {
	}

	// Clears the held state of the released key.
	protected final void keyReleasee(int key) {

		switch (key) {

		case -5:
		case 53:
			// Must run before bounceCount is cleared below, or the count of 17 is lost.
			if (this.bounceCount == 17) {
				++this.hitCount;
			}

			this.leftHeld2 = false;
			this.invincible = false;
			this.checkpointRequested = true;
			this.bounceCount = 0;
			break;

		case -4:
		case 54:
			this.rightHeld = false;
			break;

		case -3:
		case 52:
			this.leftHeld = false;
			break;

		case -2:
		case 56:
			this.downHeld2 = false;
			break;

		case -1:
		case 50:
			this.downHeld = false;
			break;

		case 49:
			this.cycleHeld = false;
			break;

		case 51:
			this.fireHeld = false;
			break;

		default:
			break;
		}

		// Every release, including unlisted keys, sets combo back to 16.
		this.combo = 16;
	}

	private void paintSplash(Graphics g) {
		g.setColor(16777215);
		g.fillRect(0, 0, 176, 208);
		if (this.fadeLevel >= 115) {
			g.translate(0, 0);
			g.setClip(0, 0, 176, 208);
			g.drawImage(this.cachedImage,
					(176 - this.cachedImage.getWidth()) / 2,
					(this.getHeight() - this.cachedImage.getHeight()) / 2 - 20,
					20);
		}
		// fadeLevel is the clip width, so the line is revealed from the left as it grows; the
		// image shows once it reaches 115.
		g.setClip(0, 148, this.fadeLevel, 30);
		g.setFont(this.normalFont);
		g.setColor(16711680);
		g.drawString("\u79fb\u52a8\u4e92\u8fde \u65e0\u9650\u53ef\u80fd",
				this.getWidth() / 2 - 1, 148, 17);
		g.setClip(0, 0, 176, 208);
	}

	static {
		counter = 0;
	}

	private void markTime() {
		System.currentTimeMillis();
	}

}
