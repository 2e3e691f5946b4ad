/*
 * Handles purchases made by text message. A confirm or choice screen leads to a sending screen,
 * where a background thread sends one message per step, and then to a failure or success screen.
 * screenState picks the screen (0 sending, 1 confirm or menu, 2 failed, 3 success, -1 blank),
 * stage counts which message is next, and purchaseCount says how many are needed. purchaseType 0
 * needs three messages and, when done, stores GameCanvas.counter = 1 in "LZY2-QX". Type 1 needs
 * one or two messages and adds to GameCanvas.bonusCount, which is saved in "LZY2-SJ". The right
 * soft key hands the display back to the game canvas.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class PurchaseCanvas extends Canvas implements Runnable
{//短信购买画面的处理
	GameCanvas mainCanvas = null;			//主游戏Canvas
	public int screenState = 1;			//画面状态
	public int purchaseType = 0;//0为权限，1为武器
	/**
	 * stage starts at 1 and only runPurchase raises it, after a successful send; it goes back to 1
	 * whenever the user leaves the purchase.
	 */
	public int stage = 1;
	/**
	 * Number of messages the current purchase needs; the initial 3 matches type 0, and type 1
	 * overwrites it with 1 or 2 based on selectedOption.
	 */
	private int purchaseCount = 3;
	/**
	 * Always 0 or 1, clamped by the up/down keys in keyPressed.
	 */
	int selectedOption = 0;
	//构造函数
	public PurchaseCanvas(GameCanvas mainGc)
	{

		mainCanvas = mainGc;
		setFullScreenMode(true);
	}
	
	/**************************/
	//画
	public final void paint(Graphics g)
	{
		switch(screenState)					//判断画面状态来调用相应的绘制函数
		{
			case 0:
				drawSending(g);
				break;
			case 1:
				if(purchaseType == 0)
				{
					// Set again on every paint so the type 0 confirm text always shows three
					// messages.
					purchaseCount = 3;
					drawConfirm(g,stage);
				}
				else if(purchaseType == 1)
				{
					// For type 1, stage 1 shows the option menu, and later stages (after the first
					// of two messages) show the per-message confirm.
					if(stage == 1){drawSelectMenu(g);}
					if(stage > 1){drawConfirmWeapon(g,stage);}
				}
				break;
			case 2:
				drawSendFailed(g);
				break;
			case 3:
				drawSuccess(g);
				break;
			default:
				g.setColor(0x0);
				g.fillRect(0, 0, getWidth(), getHeight());
				break;
		}
	}
	
	/////-------画面按键处理	--------/////
	public final void keyPressed(int key)
	{
		switch(screenState)
		{
			case 2://发送失败画面
				// Going back to screen 1 keeps stage, so the message that failed is offered again.
				if (key == -7)//右软键为返回
				{
					screenState=1;
					this.repaint();
				}
			break;
			case 3://购买成功画面
				if (key == -7)//右软键为返回游戏
				{
					stage = 1;
					// -1 paints plain black; serviceRepaints forces that paint before the display
					// switches back to the game.
					screenState = -1;
					this.repaint();
					this.serviceRepaints();
					Midlet.display.setCurrent(mainCanvas);
					mainCanvas.paused=false;
				}
			break;
			case 1://购买确认画面
				if(purchaseType == 0)
				{
					if (key == -6)//左软键为确定
					{
						purchaseCount = 3;
						screenState = 0;
						this.repaint();
						// Sending runs on its own thread so the key handler returns and the
						// sending screen can paint while the connection blocks.
						Thread t = new Thread(this);
						t.start(); 
					}
					if (key == -7)//返回主菜单
					{
						stage = 1;
						mainCanvas.loadProgress = 0;
						// Cancelling a type 0 purchase puts the game into its menu state instead
						// of just resuming it.
						mainCanvas.screenState = 1001;
						mainCanvas.running = true;
						Midlet.display.setCurrent(mainCanvas);
						try
						{
							mainCanvas.showMenu();
						}
						catch(Exception err)
						{err.printStackTrace();}
						mainCanvas.paused=false;
					}
				}
				else if(purchaseType == 1)
				{
					if (key == -6)//左软键为确定
					{
						if(selectedOption == 0)
						{
							// The chosen option fixes how many messages are needed: 1 for option
							// 0, 2 for option 1. At stage 2, selectedOption is still 1, so the
							// second confirm keeps purchaseCount at 2.
							purchaseCount = 1;
							screenState = 0;
							this.repaint();
							Thread t = new Thread(this);
							t.start(); 
						}
						else if(selectedOption == 1)
						{
							purchaseCount = 2;
							screenState = 0;
							this.repaint();
							Thread t = new Thread(this);
							t.start(); 
						}
					}
					else if(key == -7)
					{
						stage = 1;
						screenState = -1;
						this.repaint();
						this.serviceRepaints();
						Midlet.display.setCurrent(mainCanvas);
						mainCanvas.paused=false;
					}
					//方向键转换为数字键
					int keyCode = key;
					// Direction keys are mapped to number keys so both move the selection; only 2
					// and 8 are acted on.
					int action = getGameAction(keyCode);
					switch(action){
						case Canvas.UP: key = Canvas.KEY_NUM2; break;
						case Canvas.DOWN: key = Canvas.KEY_NUM8; break;
						case Canvas.LEFT: key = Canvas.KEY_NUM4; break;
						case Canvas.RIGHT: key = Canvas.KEY_NUM6; break;
						case Canvas.FIRE: key = Canvas.KEY_NUM5; break;
					}
					if(key == Canvas.KEY_NUM2)
					{
						selectedOption--;
						if(selectedOption < 0){selectedOption = 0;}
						this.repaint();
					}
					if(key == Canvas.KEY_NUM8)
					{
						selectedOption++;
						if(selectedOption > 1){selectedOption = 1;}
						this.repaint();
					}
				}
			break;
		}
	}

	private void drawSelectMenu(Graphics g)
	{
		g.setColor(0x0); 
		g.fillRect(0, 0,mainCanvas.getWidth(), mainCanvas.getHeight());
		g.setColor(0xffffff);
		g.drawString("发短信购买武器",10,20,0);
		g.drawString("升级次数,游戏中",10,40,0);
		g.drawString("按#键使用,升级",10,60,0);
		g.drawString("武器!",10,80,0);
		if(selectedOption == 0)
		{
			g.drawString("-->",10,110,0);
			g.drawString("一元5次",40,110,0);
			g.drawString("两元12次",40,130,0);
		}
		else if(selectedOption == 1)
		{
			g.drawString("-->",10,130,0);
			g.drawString("一元5次",40,110,0);
			g.drawString("两元12次",40,130,0);
		}
		g.drawString("确定",10,mainCanvas.getHeight()-20,0);
		g.drawString("取消",mainCanvas.getWidth()-40,mainCanvas.getHeight()-20,0);
	}

	private void drawSendFailed(Graphics g)
	{
		g.setColor(0x0); 
		g.fillRect(0, 0,mainCanvas.getWidth(), mainCanvas.getHeight());
		g.setColor(0xffffff);
		g.drawString("发送失败!",10,20,0);
		g.drawString("返回",mainCanvas.getWidth()-40,mainCanvas.getHeight()-20,0);
	}
	private void drawSuccess(Graphics g)
	{
		g.setColor(0x0); 
		g.fillRect(0, 0,mainCanvas.getWidth(), mainCanvas.getHeight());
		g.setColor(0xffffff);
		g.drawString("购买成功",10,20,0);
		g.drawString("返回",mainCanvas.getWidth()-40,mainCanvas.getHeight()-20,0);
	}
	private void drawSending(Graphics g)
	{
		g.setColor(0x0); 
		g.fillRect(0, 0,mainCanvas.getWidth(), mainCanvas.getHeight());
		g.setColor(0xffffff);
		g.drawString("正在发送",10,20,0);
		g.drawString("请稍候",10,40,0);
	}

	private void drawConfirm(Graphics g,int stage)
	{
		g.setColor(0x0); 
		g.fillRect(0, 0,mainCanvas.getWidth(), mainCanvas.getHeight());
		g.setColor(0xffffff);
		g.drawString("发短信购买权限",10,20,0);
		if(purchaseCount > 1)
		{
			g.drawString("共"+purchaseCount+"元,分"+purchaseCount+"次发",10,40,0);
			g.drawString("送!",10,60,0);
			g.drawString("当前为第"+stage+"次",10,80,0);
		}
		else if(purchaseCount == 1)
		{
			g.drawString("花费1元",10,40,0);
		}
		g.drawString("确定",10,mainCanvas.getHeight()-20,0);
		g.drawString("取消",mainCanvas.getWidth()-40,mainCanvas.getHeight()-20,0);
	}
	private void drawConfirmWeapon(Graphics g,int stage)
	{
		g.setColor(0x0); 
		g.fillRect(0, 0,mainCanvas.getWidth(), mainCanvas.getHeight());
		g.setColor(0xffffff);
		g.drawString("发短信购买武器",10,20,0);
		if(purchaseCount > 1)
		{
			g.drawString("共"+purchaseCount+"元,分"+purchaseCount+"次发",10,40,0);
			g.drawString("送!",10,60,0);
			g.drawString("当前为第"+stage+"次",10,80,0);
		}
		else if(purchaseCount == 1)
		{
			g.drawString("花费1元",10,40,0);
		}
		g.drawString("确定",10,mainCanvas.getHeight()-20,0);
		g.drawString("取消",mainCanvas.getWidth()-40,mainCanvas.getHeight()-20,0);
	}
	
	private void runPurchase()
	{
		boolean flag;
		String keyInString = "";
		keyInString = "GK 0000 LZY2-15 龙之翼II购买["+stage+"/"+purchaseCount+"] S60 1"; //龙之翼II
		flag = sendSms("12345678",keyInString);	
		// A failure leaves stage unchanged, so a retry sends the same step again.
		if(flag == false)
		{
			screenState = 2;
			this.repaint();
		}
		// Trace with purchaseCount 3: successes move stage 1→2→3→4. On the send that makes stage
		// 4, the next check also holds, so completion happens in the same call. With purchaseCount
		// 1, one success moves stage 1→2 and completes at once.
		if(flag == true && stage < purchaseCount + 1)
		{
			stage += 1;
			screenState = 1;
			this.repaint();
		}
		if(flag == true && stage == purchaseCount + 1)
		{
			if(purchaseType == 0)
			{
				GameCanvas.counter = 1;
				try
				{
					// The store is deleted and rewritten so it holds a single int record.
					RecordStore.deleteRecordStore("LZY2-QX");
				}
				catch(Exception err)
				{
					System.out.println("deleteRecordStore LZY2-QX error");
					err.printStackTrace();
				}
				try
				{
					RecordStore readRS = RecordStore.openRecordStore("LZY2-QX", true);
					ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(outputstream);
					dos.writeInt(GameCanvas.counter);
					byte abyte0[] = outputstream.toByteArray();
					readRS.addRecord(abyte0, 0, abyte0.length);
					readRS.closeRecordStore();
				}catch(Exception e){System.out.println("addRecord LZY2-QX error");e.printStackTrace();}
			}
			else if(purchaseType == 1)
			{
				// Option 0 adds 5 uses and option 1 adds 12.
				if(purchaseCount == 1) 
				{
					GameCanvas.bonusCount += 5;
				}
				if(purchaseCount == 2) 
				{
					GameCanvas.bonusCount += 12;
				}
				try { RecordStore.deleteRecordStore("LZY2-SJ"); } catch (Exception err) { System.out.println("deleteRecordStore LZY2-SJ error"); err.printStackTrace(); }
				try
				{
					RecordStore readRS = RecordStore.openRecordStore("LZY2-SJ", true);
					ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(outputstream);
					dos.writeInt(GameCanvas.bonusCount);
					byte abyte0[] = outputstream.toByteArray();
					readRS.addRecord(abyte0, 0, abyte0.length);
					readRS.closeRecordStore();
				}catch(Exception e){System.out.println("addRecord LZY2-SJ error");e.printStackTrace();}
			}
			screenState = 3;
			this.repaint();
		}
	}
	//发送短信线程
	public final void run()
	{
		runPurchase();
	}
	
	private static boolean sendSms(String num,String info) { 
		//Send the required message through SMS
		MessageConnection conn = null;                 
		// flag stays true only if opening, building, addressing and sending the message all
		// succeed; any Throwable clears it.
		boolean flag = true; 
		try { 
			String addr = "sms://" + num; 
			conn = (MessageConnection)Connector.open(addr); 
			TextMessage msg =
				(TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE); 
			msg.setAddress(addr); 
			msg.setPayloadText(info);
			conn.send(msg); 
		}catch(Throwable t) {
			flag = false; 
		} finally {
			// A return inside finally overrides flag, so a failed close, or a null connection
			// because open threw, yields false.
			if(conn != null) { 
				try { 
					conn.close();
				} catch (Exception e) { 
					return false;
				} 
			} else {
				return false;
			}
		}
		return flag;
	}
}
