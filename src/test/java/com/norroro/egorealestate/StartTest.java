package com.norroro.egorealestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

public class StartTest extends AppTestBase {

    @Test
    public void freshStartShowsTheLoginScreen() {
        MainActivity main = start(MainActivity.class);
        waitFor("login fields", () -> shown(main, R.id.btn_dologin));
        assertEquals(main.getString(R.string.STR_AppFullTitle), main.getTitle().toString());
        assertTrue(shown(main, R.id.txt_user));
        assertTrue(shown(main, R.id.txt_pass));
        assertTrue(shown(main, R.id.btn_recover));
    }

    @Test
    public void whiteDropdownTextReadsOnADarkBarAndFlagsDiffer() throws Exception {
        MainActivity main = start(MainActivity.class);
        assertEquals(android.R.style.Theme_Holo_Light_DarkActionBar,
                main.getPackageManager().getActivityInfo(main.getComponentName(), 0).getThemeResource());
        Color bar = new Color(ImageIO.read(new File("src/main/res/drawable/background_actionbar_dropdown.png")).getRGB(0, 0));
        assertTrue("dropdown background too light for white text",
                0.299 * bar.getRed() + 0.587 * bar.getGreen() + 0.114 * bar.getBlue() < 100);
        List<Color> flags = new ArrayList<>();
        for (File f : new File("src/main/res/drawable").listFiles((d, n) -> n.startsWith("ic_flag_"))) {
            Color c = new Color(ImageIO.read(f).getRGB(0, 0));
            for (Color o : flags) {
                int diff = Math.max(Math.abs(c.getRed() - o.getRed()), Math.max(Math.abs(c.getGreen() - o.getGreen()), Math.abs(c.getBlue() - o.getBlue())));
                assertTrue(f.getName() + " looks like another flag", diff >= 48);
            }
            flags.add(c);
        }
    }
}
