/*
 * Shows an icon and a progress bar, then on a background thread walks the machine's non-loopback
 * network interfaces and keeps, for each card that has both a MAC and an IPv4 address, its first
 * IPv4, first IPv6 and MAC address. init and actionPerformed each start a Worker. The Worker moves
 * the bar forward through SwingUtilities.invokeAndWait and finally joins the three lists into
 * comma-separated string fields. isReady is set only after those strings are assigned, so callers
 * should check getIsReady before using the getters, whose fields stay null until then.
 */
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
Class to be used in a web page for obtaining information about the accessing user
*/
public class AccessControl extends JApplet implements ActionListener {
    public void init() {
        getContentPane().setBackground(Color.WHITE);

        getContentPane().setLayout(new FlowLayout());

        // createImageIcon returns null when the resource is missing; the label is still added,
        // just without an image.
        ImageIcon icon = createImageIcon("BizAPPSmall.png", "");
        if (icon == null) log("icon not found?");
        JLabel iconControl = new JLabel( "", icon, JLabel.CENTER );
        getContentPane().add(iconControl);

        progressBar = new JProgressBar();
        getContentPane().add(progressBar);

        // The interface scan runs on its own thread, so init returns before enumeration finishes.
        new Worker().start();
    }

    public void actionPerformed(ActionEvent e) {
        // Each call starts a new Worker, which rescans and reassigns the three strings when it
        // finishes.
        new Worker().start();
    }

    private class Worker extends Thread {
        private void updateBar(final Runnable runner)
        {
            // update GUI safely
            try {
                // invokeAndWait blocks the worker until the event thread has run the update, so
                // bar changes are applied in order; any failure is swallowed and scanning
                // continues.
                SwingUtilities.invokeAndWait( runner );
            } catch( Exception e ) { }
        }

        public void run() {
            updateBar(new Runnable() {
                public void run() {
                    progressBar.setValue(0);
                    progressBar.setMinimum(0);
                    // The maximum is fixed at 10 while the value counts cards; with more than ten
                    // cards the bar's model clamps the value and the bar simply stays full.
                    progressBar.setMaximum(10);
                }
            });

            ArrayList<String> ip6AddressList = new ArrayList<String>();
            ArrayList<String> ip4AddressList = new ArrayList<String>();
            ArrayList<String> macAddressList = new ArrayList<String>();

            try {
                int networkCardIndex = 0;
                Enumeration<NetworkInterface> networkCards = NetworkInterface.getNetworkInterfaces();
                while(networkCards.hasMoreElements())
                {
                    NetworkInterface networkCard = networkCards.nextElement();
                    if (!networkCard.isLoopback()) {
                        // A null hardware address becomes "", which excludes the card in the check
                        // below; for example, bytes {0, 26, -1} become "00:1a:ff".
                        String macAddressString = byteArrayToString(networkCard.getHardwareAddress(), true, ":");
                        String localIPv6AddressString = "";
                        String localIPv4AddressString = "";

                        List<InterfaceAddress> interfaceAddresses = networkCard.getInterfaceAddresses();
                        for (InterfaceAddress interfaceAddress : interfaceAddresses) {
                            // Takes the card's first IPv6 and first IPv4 address, wherever they stand
                            // in the list; a card without one of them keeps an empty string.
                            InetAddress address = interfaceAddress.getAddress();
                            if ((address instanceof Inet6Address) && (localIPv6AddressString.length()==0)) {
                                localIPv6AddressString = address.getHostAddress();
                            }
                            if ((address instanceof Inet4Address) && (localIPv4AddressString.length()==0)) {
                                localIPv4AddressString = address.getHostAddress();
                            }
                        }

                        // Only cards with a MAC and an IPv4 string are recorded; a card without IPv6
                        // gets an empty IPv6 entry, so the three lists stay the same length and the
                        // same index always refers to the same card.
                        if ((localIPv4AddressString.length()>0) &&
                                (macAddressString.length()>0)) {
                            ip4AddressList.add(localIPv4AddressString);
                            ip6AddressList.add(localIPv6AddressString);
                            macAddressList.add(macAddressString);
                        }
                    }
                    // The counter rises for every card, loopback included, so the bar tracks cards
                    // seen, not cards recorded; it is copied into a final local so that the
                    // anonymous Runnable can read it.
                    final int current = ++networkCardIndex;
                    updateBar(new Runnable() {
                        public void run() {
                            progressBar.setValue(current);
                        }
                    });
                }
            }
            catch(Exception e) { }

            // If enumeration throws, the remaining cards are skipped, and these strings are built
            // from whatever was collected before the exception.
            ipV4Addresses = arrayListToString(ip4AddressList);
            ipV6Addresses = arrayListToString(ip6AddressList);
            macAddresses = arrayListToString(macAddressList);

            updateBar(new Runnable() {
                public void run() {
                    progressBar.setValue(10);
                }
            });

            // Written last: this volatile write makes the three strings above visible to any
            // thread that reads isReady as true.
            isReady = true;
        }
    }

    /*
    @return boolean indicating whether this applet has finished initializing and is authoritative at this point
     */
    public boolean getIsReady() {
        return isReady;
    }

    /*
    @return ip address currently configured on this machine
     */
    public String getIpAddresses() {
        // Returns the IPv6 list, exactly as getIpV6Addresses does.
        log(ipV6Addresses);
        return ipV6Addresses;
    }

    /*
    @return ip address currently configured on this machine
     */
    public String getIpV4Addresses() {
        log(ipV4Addresses);
        return ipV4Addresses;
    }

    /*
    @return ip address currently configured on this machine
     */
    public String getIpV6Addresses() {
        log(ipV6Addresses);
        return ipV6Addresses;
    }

    /*
    @return mac address currently configured on this machine
     */
    public String getMacAddresses() {
        log(macAddresses);
        return macAddresses;
    }

    protected ImageIcon createImageIcon(String path, String description) {
        URL imgURL = getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    static String byteArrayToString( byte[] addr, boolean useHex, String separator )
    {
        String addressAsString = "";

        if (addr!=null) {
            // convert to string representation
            boolean needsSeparator = false;
            for( byte b : addr )
            {
                if (needsSeparator) addressAsString += separator;
                needsSeparator = true;

                if (useHex) {
                    // Masking with 0xff turns a signed byte such as -1 into 255, so it prints as
                    // "ff" and not as a negative number.
                    addressAsString += String.format( "%02x", b & 0xff );
                } else {
                    addressAsString += String.format( "%d", b & 0xff );
                }
            }
        }
        return addressAsString;
    }

    /**
     * Joins the entries with commas and no trailing separator; an empty list gives "", and an IPv6
     * list ["", "fe80::1"] gives ",fe80::1", which keeps the positions aligned with the other
     * lists.
     */
    static String arrayListToString(ArrayList<String> listOfStrings) {
        String returnValue = "";
        for (int i=0; i<listOfStrings.size(); ++i) {
            if (i != 0) {
                returnValue += ",";
            }
            returnValue += listOfStrings.get(i);
        }
        return returnValue;
    }

    static void log(String logMessage) {
        System.out.println(logMessage);
    }

    private JProgressBar progressBar;
    /**
     * Read from the page's calling thread while the Worker writes it.
     */
    volatile boolean isReady = false;
    /**
     * null until a Worker completes its first scan.
     */
    String ipV4Addresses;
    String ipV6Addresses;
    String macAddresses;

}
