// Stand-in for the vendor's Alcatel One Touch canvas (com.alcatelonetouchx.CanvasPlus): not the real library.
// Only the members the game calls: key events handed on to keyPressee/keyReleasee/keyRepeatee, and getFont.
package com.alcatelonetouchx;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public abstract class CanvasPlus extends Canvas
{
	protected void keyPressed(int keyCode)
	{
		keyPressee(keyCode);
	}

	protected void keyReleased(int keyCode)
	{
		keyReleasee(keyCode);
	}

	protected void keyRepeated(int keyCode)
	{
		keyRepeatee(keyCode);
	}

	// Defined by both GameCanvas and PurchaseCanvas.
	protected abstract void keyPressee(int keyCode);

	// Defined by GameCanvas only.
	protected void keyReleasee(int keyCode)
	{
	}

	// Defined by GameCanvas only.
	protected void keyRepeatee(int keyCode)
	{
	}

	public static Font getFont(int face, int style, int size)
	{
		return Font.getFont(face, style, size);
	}
}
