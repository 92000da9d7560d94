/*
 * A modal Swing dialog that asks for a username, password and optional domain, and can remember
 * them between runs in the editor's credential store. The constructor builds the layout, prepares
 * the cipher and then loads any stored values for its host. showDialog adds or removes the domain
 * row, blocks until OK or Cancel, and then either saves or deletes the stored entries according to
 * the remember check box. Callers read the fields through the getters only after okay() reports
 * acceptance. The password is stored as comma-separated block output from encrypt, and
 * loadCredentials reads it back through decrypt.
 */
package com.lorvoria.editlive.java2.http;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.UIUtils;
import com.lorvoria.editlive.java2.storage.CredentialStore;
import com.lorvoria.editlive.languages.Languages;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.commons.a.am;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * Authentication information dialog. It is a generic class that can be
 * sub-classed to provide the specific messages and prompts as needed.
 */
public class AuthDialog extends JDialog {
    static private final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.http.AuthDialog");
    // placeholder cipher key
    private static byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Keyed once in the constructor and shared by encrypt and decrypt, which pass it 8-byte
     * blocks.
     */
    private am cipher = new am();
    /**
     * Prefix of every credential-store key; the callers pass a realm or host name here.
     */
    private String host = "";
    /**
     * Set only by the OK listener and reset to false before each showing, so cancel, Escape or
     * closing the window leave it false.
     */
    private boolean accepted = false;

    private JTextField usernameField = new JTextField(12);
    /**
     * Declared as JTextField so getPassword, encrypt and setContents can use plain getText and
     * setText.
     */
    private JTextField passwordField = new JPasswordField(12);
    private JTextField domainField = new JTextField(12);
    /**
     * The domain label and field are only placed in the layout by showDialog(true).
     */
    private JLabel domainLabel = new JLabel(Languages.getString(303) , SwingConstants.LEFT);
    private JButton okButton = new JButton(Languages.getString(200));
    private JButton cancelButton = new JButton(Languages.getString(29));
    private JLabel messageLabel = new JLabel("", SwingConstants.LEFT);
    private JPanel buttonPanel = new JPanel();
    /**
     * Ticked by loadCredentials when any entry is stored; after OK its state decides whether the
     * store is written or cleared.
     */
    private JCheckBox rememberCheckBox = new JCheckBox(Languages.getString(319));

    /**
     * Standard AuthDialog constructor that takes a owner frame, the
     * message to show to the user about exactly what they need to supply,
     * and the host the stored credentials are kept under.
     */
    public AuthDialog(JFrame owner, String message, String host) {
        // The final true makes the dialog modal, which is what lets show() in showDialog block
        // until the dialog is disposed.
        super(owner, Languages.getString(107), true);
        // The cipher must be keyed before loadCredentials runs at the end of this constructor,
        // because decrypt uses it.
        cipher.if_(key);
        this.host = host;
        // cancelListener is a field initializer, and those run before the constructor body, so it
        // is already non-null here and at the Cancel button below.
        UIUtils.registerEscape(this, cancelListener);
        {
            JPanel contentPanel = new JPanel();
            contentPanel.setBorder(new EmptyBorder(15, 15, 10, 15));
            setContentPane(contentPanel);
        }
        // In this grid a RELATIVE width puts a label in the next-to-last cell and REMAINDER ends
        // the row, so each label and field pair forms one row beneath the full-width message.
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.insets.bottom = 4;
        gbc.fill = GridBagConstraints.BOTH;

        messageLabel.setText(message);
        getContentPane().add(messageLabel, gbc);

        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.weighty = 0.0;
        gbc.weightx = 0.0;
        getContentPane().add(new JLabel(Languages.getString(254), SwingConstants.LEFT), gbc);

        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(usernameField, gbc);

        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.weightx = 0.0;
        getContentPane().add(new JLabel(Languages.getString(205), SwingConstants.LEFT), gbc);

        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(passwordField, gbc);

        // Pressing Enter in the username or password field accepts the dialog the same way the OK
        // button does.
        ActionListener okListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                accepted = true;
                dispose();
            }
        };

        okButton.addActionListener(okListener);
        usernameField.addActionListener(okListener);
        passwordField.addActionListener(okListener);
        cancelButton.addActionListener(cancelListener);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));

        {
            JPanel l = new JPanel(new FlowLayout(FlowLayout.LEFT));
            l.add(rememberCheckBox);
            buttonPanel.add(l);
        }

        {
            JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            UIUtils.setButtonPrefSize(okButton, cancelButton);
            // When the VM vendor string contains the checked name, Cancel is placed before OK;
            // otherwise OK comes first, with a 12-pixel gap either way.
            if (System.getProperty("java.vm.vendor").toLowerCase().indexOf("apple") >= 0) {
                p.add(cancelButton);
                p.add(Box.createHorizontalStrut(12));
                p.add(okButton);
            } else {
                p.add(okButton);
                p.add(Box.createHorizontalStrut(12));
                p.add(cancelButton);
            }
            buttonPanel.add(p);
        }

        // The button panel takes the remaining width and height, so it stays the last row of the
        // grid.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.insets.bottom = 0;
        getContentPane().add(buttonPanel, gbc);

        accepted = false;
        pack();
        // Centres the dialog, with its size clamped to the screen; for example, a 300x200 dialog
        // on a 1920x1080 screen is placed at (810, 440).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension mySize = getSize();
        if (mySize.height > screenSize.height) mySize.height = screenSize.height;
        if (mySize.width > screenSize.width) mySize.width = screenSize.width;
        setLocation((screenSize.width - mySize.width) / 2, (screenSize.height - mySize.height) / 2);

        // Runs after all fields exist; any setContents call made after construction overwrites
        // what is loaded here.
        loadCredentials();
        setNames();
    }

    /**
     * Shared by the Cancel button and the Escape key; it only disposes, so accepted stays false.
     */
    private ActionListener cancelListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            dispose();
        }
    };

    /**
     * Sets the names of the dialog's components.
     */
    public void setNames() {
        // Gives each component a fixed name so it can be found through Component.getName.
        usernameField.setName("username");
        passwordField.setName("password");
        domainField.setName("domain");
        domainLabel.setName("domainLabel");
        okButton.setName("ok");
        cancelButton.setName("cancel");
        messageLabel.setName("message");
        buttonPanel.setName("buttons");
        rememberCheckBox.setName("remember");
    }

    /**
     * Retrieve the username specified by the user, this should **ONLY** be
     * called if okay() has returned true.
     */
    public String getUsername() {
        return usernameField.getText();
    }

    /**
     * Retrieve the password specified by the user, this should **ONLY** be
     * called if okay() has returned true.
     */
    public String getPassword() {
        // Returns the text of the password field, which may be a decrypted stored value or one set
        // through setContents.
        return passwordField.getText();
    }

    /**
     * Retrieve the domain specified by the user, this should **ONLY** be
     * called if okay() has returned true.
     */
    public String getDomain() {
        return domainField.getText();
    }

    /**
     * Has the user accepted the dialog?
     *
     * @return Whether or not the user confirmed the dialog.
     */
    public boolean okay() {
        // Only meaningful after showDialog returns; it is false again at the start of every
        // showing.
        return accepted;
    }

    /**
     * Sets the message displayed to the user.
     */
    public void setMessage(String message) {
        messageLabel.setText(message);
    }

    /**
     * Sets the contents of all the fields in the dialog.
     */
    public void setContents(String username, String password, String domain) {
        // Replaces any values that loadCredentials filled in from the store, but leaves the
        // remember box unchanged.
        usernameField.setText(username);
        passwordField.setText(password);
        domainField.setText(domain);
    }

    /**
     * Shows the dialog, this uses JDialog.show() which blocks until the
     * dialog is hidden. The dialog can be hidden either because okay or
     * cancel has been pressed.
     */
    public void showDialog(boolean showDomain) {
        // Adding the domain row and then adding buttonPanel again moves the panel after the domain
        // row, because Container.add first removes a component from its current position.
        if (showDomain) {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.fill = GridBagConstraints.BOTH;
            gbc.weighty = 0.0;
            gbc.gridheight = GridBagConstraints.RELATIVE;
            gbc.gridwidth = GridBagConstraints.RELATIVE;
            gbc.weightx = 0.0;
            gbc.insets.bottom = 4;
            getContentPane().add(domainLabel, gbc);

            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1.0;
            getContentPane().add(domainField, gbc);

            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.gridheight = GridBagConstraints.REMAINDER;
            gbc.insets.bottom = 0;
            getContentPane().add(buttonPanel, gbc);
        } else {
            // Removing components that were never added does nothing, so this branch is harmless
            // on a first showing.
            getContentPane().remove(domainLabel);
            getContentPane().remove(domainField);
        }

        okButton.setDefaultCapable(true);
        getRootPane().setDefaultButton(okButton);

        accepted = false;
        // With a username already filled in, focus goes straight to the password field.
        if (!usernameField.getText().equals("")) {
            passwordField.requestFocus();
        }
        pack();
        // Blocks until a listener disposes the dialog, because the dialog is modal.
        super.show();
        // Only an accepted dialog changes the store; cancelling leaves stored credentials as they
        // were.
        if (okay()) {
            if (rememberCheckBox.isSelected()) {
                storeCredentials();
            } else {
                clearCredentials();
            }
        }
    }

    private void storeCredentials() {
        try {
            // Keys are scoped by host and operating-system account; for host h and account u the
            // password key is "h:u:password".
            String username = System.getProperty("user.name");
            CredentialStore cs = EditorCommandHandler.getCredentialStore();
            // Only the password goes through encrypt; the username and domain are stored as
            // entered.
            cs.putCredential(host + ":" + username + ":password", encrypt(passwordField.getText()));
            cs.putCredential(host + ":" + username + ":username", usernameField.getText());
            cs.putCredential(host + ":" + username + ":domain", domainField.getText());
        } catch (Exception e) {
            log.debug("Could not store authentication credentials.", e);
        }
    }

    /**
     * Reverses formatBytes: "-1,5" gives {-1, 5}, and an empty string gives an empty array; a
     * token outside -128..127 makes Byte.parseByte throw.
     */
    private byte[] parseBytes(String data) {
        StringTokenizer bytes = new StringTokenizer(data, ",");
        byte[] result = new byte[bytes.countTokens()];
        for (int i = 0; i < result.length; i++) {
            result[i] = Byte.parseByte(bytes.nextToken());
        }
        return result;
    }

    /**
     * Writes each byte as signed decimal, separated by commas, with none after the last one; {-1,
     * 5} becomes "-1,5".
     */
    private String formatBytes(byte[] data) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            result.append(Byte.toString(data[i]));
            if (i + 1 < data.length) result.append(",");
        }
        return result.toString();
    }

    /**
     * Splits the UTF-8 bytes into 8-byte chunks, zero-padding the last one. For example, 10 bytes
     * give two chunks, the second holding 2 data bytes and 6 zeros, and the output for each chunk
     * is joined with commas. An empty string skips the loop and returns "".
     */
    private String encrypt(String data) throws Exception {
        String result = "";
        byte[] chunk = new byte[8];
        byte[] bytes = data.getBytes("UTF-8");
        int off = 0;
        while (off < bytes.length) {
            for (int i = 0; i < chunk.length; i++) {
                if (off + i < bytes.length) {
                    chunk[i] = bytes[off + i];
                } else {
                    chunk[i] = (byte) 0;
                }
            }
            // chunk is reused between passes, which is why every slot is rewritten above, with
            // zeros past the end of the data.
            off += chunk.length;
            byte[] encrypt = cipher.for_(chunk);
            // Adds a separator only between chunk outputs, so the result is one flat
            // comma-separated list of numbers.
            if (!result.equals("")) result += ",";
            result += formatBytes(encrypt);
        }
        return result;
    }

    /**
     * Reads the numbers back in groups of eight and passes each group to the cipher. Trailing zero
     * bytes are cut from each result, and the remainder is decoded as UTF-8 and appended.
     */
    private String decrypt(String data) throws Exception {
        byte[] src = parseBytes(data);
        byte[] chunk = new byte[8];

        String result = "";

        int off = 0;
        // Needs a count of numbers that is a multiple of eight; otherwise the copy below indexes
        // past src, and the exception reaches loadCredentials' catch.
        while (off < src.length) {
            for (int i = 0; i < chunk.length; i++) {
                chunk[i] = src[off + i];
            }
            off += chunk.length;

            byte[] decrypt = cipher.a(chunk);
            int length = decrypt.length;
            while (length > 0 && decrypt[length - 1] == (byte) 0) length--;

            byte[] dest = new byte[length];
            for (int i = 0; i < length; i++) {
                dest[i] = decrypt[i];
            }
            result += new String(dest, "UTF-8");
        }
        // Trailing spaces are then stripped from the joined text as well.
        while (result.endsWith(" ")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;

    }

    /**
     * Each stored entry that exists fills its field and ticks the remember box, so a single stored
     * entry is enough to tick it. Any failure, such as an unparsable stored password, is logged at
     * debug level and leaves the rest unchanged.
     */
    private void loadCredentials() {
        try {
            String username = System.getProperty("user.name");
            CredentialStore cs = EditorCommandHandler.getCredentialStore();

            if (cs.hasCredential(host + ":" + username + ":password")) {
                passwordField.setText(decrypt(cs.getCredential(host + ":" + username + ":password")));
                rememberCheckBox.setSelected(true);
            }

            if (cs.hasCredential(host + ":" + username + ":username")) {
                usernameField.setText(cs.getCredential(host + ":" + username + ":username"));
                rememberCheckBox.setSelected(true);
            }

            if (cs.hasCredential(host + ":" + username + ":domain")) {
                domainField.setText(cs.getCredential(host + ":" + username + ":domain"));
                rememberCheckBox.setSelected(true);
            }
        } catch (Exception e) {
            log.debug("Could not retrieve authentication credentials.", e);
        }
    }

    /**
     * Removes all three keys for this host and account, whether or not they exist.
     */
    private void clearCredentials() {
        try {
            String username = System.getProperty("user.name");
            CredentialStore cs = EditorCommandHandler.getCredentialStore();
            cs.removeCredential(host + ":" + username + ":password");
            cs.removeCredential(host + ":" + username + ":username");
            cs.removeCredential(host + ":" + username + ":domain");
        } catch (Exception e) {
            log.debug("Failed to foret authentication credentials.", e);
        }
    }

}
