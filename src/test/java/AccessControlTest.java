/*
 * Loads the real applet before each test and waits up to ten seconds for getIsReady(), then checks
 * its loading view, that actionPerformed starts a fresh scan, and that each address list matches
 * one rebuilt here from NetworkInterface. The two static formatting helpers are checked with fixed
 * inputs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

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
        // The wait stops at the deadline even if the applet never becomes ready, so a stuck load
        // fails on getIsReady() instead of hanging the build.
        long deadline = System.currentTimeMillis() + 10000;
        while (!applet.getIsReady() && System.currentTimeMillis() < deadline) Thread.sleep(20);
    }

    @Test
    public void loadingShowsIconAndFillsBarWhenReady() {
        assertTrue(applet.getIsReady());
        // Component 0 is expected to be the icon label and component 1 the progress bar;
        // reordering the content pane breaks these casts.
        assertNotNull(((JLabel) applet.getContentPane().getComponent(0)).getIcon());
        assertEquals(10, ((JProgressBar) applet.getContentPane().getComponent(1)).getValue());
    }

    @Test
    public void actionPerformedScansAgain() throws InterruptedException {
        // Clearing the field first means a non-null value after the loop can only have come from
        // the new scan, not from the load.
        applet.ipV4Addresses = null;
        applet.actionPerformed(new ActionEvent(applet, ActionEvent.ACTION_PERFORMED, "scan"));
        long deadline = System.currentTimeMillis() + 10000;
        while (applet.ipV4Addresses == null && System.currentTimeMillis() < deadline) Thread.sleep(20);
        assertNotNull(applet.ipV4Addresses);
    }

    /**
     * Learns from the machine's own cards what one address list must hold: for each non-loopback card
     * with a MAC and an IPv4 address, in order, its first IPv4 address (which 0), first IPv6 address or
     * "" (1) or MAC (2); no other card. The build also runs these tests on an IPv4-only stack.
     */
    private static String expected(int which) throws SocketException {
        ArrayList<String> list = new ArrayList<String>();
        for (NetworkInterface card : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            // A card with no hardware address yields null, which byteArrayToString turns into "",
            // so such cards are filtered out below.
            String[] found = {"", "", AccessControl.byteArrayToString(card.getHardwareAddress(), true, ":")};
            for (InterfaceAddress address : card.getInterfaceAddresses()) {
                // Any address that is not IPv4 is counted as IPv6.
                int type = address.getAddress() instanceof Inet4Address ? 0 : 1;
                if (found[type].isEmpty()) found[type] = address.getAddress().getHostAddress();
            }
            // Dropping a card from all three lists at once keeps them aligned, so index i in each
            // list refers to the same card.
            if (!card.isLoopback() && !found[0].isEmpty() && !found[2].isEmpty()) {
                list.add(found[which]);
            }
        }
        return String.join(",", list);
    }

    @Test
    public void ipV4ListHoldsEachRecordedCardsFirstIPv4Address() throws SocketException {
        assertEquals(expected(0), applet.getIpV4Addresses());
    }

    @Test
    public void ipV6ListHoldsEachRecordedCardsFirstIPv6AddressAlsoAsIpAddresses() throws SocketException {
        String ipV6Addresses = expected(1);
        assertEquals(ipV6Addresses, applet.getIpV6Addresses());
        assertEquals(ipV6Addresses, applet.getIpAddresses());
    }

    @Test
    public void macListHoldsEachRecordedCardsMac() throws SocketException {
        assertEquals(expected(2), applet.getMacAddresses());
    }

    @Test
    public void byteArrayToStringGivesHexOrDecimalBytesBetweenSeparators() {
        // 0xFF is read as unsigned, so the decimal form shows 255 rather than -1, and 0x1A shows
        // as 26.
        byte[] bytes = {0x00, 0x1A, (byte) 0xFF};
        assertEquals("00:1a:ff", AccessControl.byteArrayToString(bytes, true, ":"));
        assertEquals("0-26-255", AccessControl.byteArrayToString(bytes, false, "-"));
        assertEquals("", AccessControl.byteArrayToString(null, true, ":"));
    }

    @Test
    public void arrayListToStringJoinsWithCommasOnly() {
        assertEquals("a,b", AccessControl.arrayListToString(new ArrayList<String>(Arrays.asList("a", "b"))));
        // An empty list joins to "", with no stray comma.
        assertEquals("", AccessControl.arrayListToString(new ArrayList<String>()));
    }
}
