import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.junit.Before;
import org.junit.Test;

/** Runs the real applet, as a page loads it; needs a display (xvfb-run). */
public class AccessControlTest {
    private AccessControl applet;

    @Before
    public void load() throws InterruptedException {
        applet = new AccessControl();
        applet.init();
        long deadline = System.currentTimeMillis() + 10000;
        while (!applet.getIsReady() && System.currentTimeMillis() < deadline) Thread.sleep(20);
    }

    @Test
    public void loadingShowsIconAndFillsBarWhenReady() {
        assertTrue(applet.getIsReady());
        assertNotNull(((JLabel) applet.getContentPane().getComponent(0)).getIcon());
        assertEquals(10, ((JProgressBar) applet.getContentPane().getComponent(1)).getValue());
    }

    @Test
    public void actionPerformedScansAgain() throws InterruptedException {
        applet.ipV4Addresses = null;
        applet.actionPerformed(new ActionEvent(applet, ActionEvent.ACTION_PERFORMED, "scan"));
        long deadline = System.currentTimeMillis() + 10000;
        while (applet.ipV4Addresses == null && System.currentTimeMillis() < deadline) Thread.sleep(20);
        assertNotNull(applet.ipV4Addresses);
    }
}
