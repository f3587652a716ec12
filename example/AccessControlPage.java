import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.JFrame;

/**
 * Stands in for the browser with its Java plug-in and for the page that embeds the applet, doing their
 * part and no more: shows the applet in a window, polls getIsReady() as the page's script would, prints
 * the addresses, and scans again for each line read from standard input.
 */
public class AccessControlPage {
    public static void main(String[] args) throws Exception {
        AccessControl applet = new AccessControl();
        JFrame frame = new JFrame("AccessControl");
        frame.add(applet);
        applet.init();
        applet.start();
        frame.setSize(300, 100);
        frame.setVisible(true);

        while (!applet.getIsReady()) Thread.sleep(50);
        print(applet);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (in.readLine() != null) {
            applet.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "scan"));
            Thread.sleep(1000);
            print(applet);
        }
        frame.dispose();
        System.exit(0);
    }

    private static void print(AccessControl applet) {
        System.out.println("IPv4 addresses: " + applet.getIpV4Addresses());
        System.out.println("IPv6 addresses: " + applet.getIpV6Addresses());
        System.out.println("IP addresses: " + applet.getIpAddresses());
        System.out.println("MAC addresses: " + applet.getMacAddresses());
    }
}
