/*
 * Turns sound off in 选项 and checks the setting in recordBuffer[1] and its save to dragon1 record 1
 * byte 1 when the dialog closes. Also checks that leaving the menu leaves no track playing.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SoundTest {
    @Test
    public void theSoundOptionTogglesIsSavedAndSilencesTheMusic() throws Exception {
        GameCanvas g = Phone.start();
        Phone.waitFor("the title track", () -> music(g) == 0); // sound is on at first
        Phone.press(-6, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2, -6); // 菜单, 选项
        assertTrue(g.soundDialogOpen);
        Phone.press(-6); // 声音 关
        assertEquals(0, g.recordBuffer[1]);
        Phone.paint();
        Phone.press(-7);
        assertFalse(g.soundDialogOpen);
        assertEquals(0, javax.microedition.rms.RecordStore.openRecordStore("dragon1", false).getRecord(1)[1]);
        Phone.press(-7); // leave the menu: no music now
        Thread.sleep(500);
        // currentMusic is -1 with nothing playing and 0 for the title track; it is private, hence
        // music's reflection.
        assertEquals(-1, music(g));
    }

    static int music(GameCanvas g) throws Exception {
        Field f = GameCanvas.class.getDeclaredField("currentMusic");
        f.setAccessible(true);
        return f.getInt(g);
    }
}
