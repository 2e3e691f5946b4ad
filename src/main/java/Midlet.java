/*
 * Runs the application lifecycle: the first start builds the game canvas and shows it, and later
 * starts only bring it back. Pausing is passed on to the canvas. On exit, GameCanvas.bonusCount is
 * saved as the single int record of the "LZY2-SJ" store.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Midlet extends MIDlet {
	private GameCanvas gameScreen=null;		//游戏区域
	public static Display display=null; //显示器
	public Midlet() {
		display=Display.getDisplay(this);
	}
	//程序的初始入口
	protected final void startApp() {
		// startApp runs again after every pause, so the canvas is built and resumed only once;
		// later calls only show it again.
		if(gameScreen==null){//初始化游戏
			gameScreen=new GameCanvas(this);
			display.setCurrent(gameScreen);
			gameScreen.resume();
		}else{
			display.setCurrent(gameScreen);
		}
	}
	protected final void pauseApp() {
        try {
			if(gameScreen != null) gameScreen.pauseGame();
            notifyPaused();
        } catch(Exception e) {
        }
	}
	protected final void destroyApp(boolean unconditional) {
		// Deleting first means the rewrite below leaves exactly one record; a missing store throws
		// here, and that is only logged.
		try {
			RecordStore.deleteRecordStore("LZY2-SJ");
		} catch (Exception e) {
			System.out.println("deleteRecordStore LZY2-SJ error");
			e.printStackTrace();
		}
		try {
			RecordStore readRS = RecordStore.openRecordStore("LZY2-SJ", true);
			ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(outputstream);
			dos.writeInt(GameCanvas.bonusCount);
			byte abyte0[] = outputstream.toByteArray();
			readRS.addRecord(abyte0, 0, abyte0.length);
			readRS.closeRecordStore();
		} catch (Exception Exception_e) {
			System.out.println("addRecord LZY2-SJ error");
			Exception_e.printStackTrace();
		}
	}
}
