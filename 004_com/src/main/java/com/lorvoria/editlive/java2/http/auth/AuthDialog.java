/*
 * Shows a modal Swing dialog that asks for a user name and password, plus a domain row for NTLM,
 * and can remember those values between runs. The constructor builds the layout, sets the DES key
 * and then loads any stored values for this realm and OS user. A caller may then overwrite the
 * fields with setContents, and calls showDialog, which blocks until OK or Cancel. After OK, the
 * values are stored or removed depending on the remember checkbox. The password is stored as
 * DES-encrypted 8-byte blocks written out as comma-separated signed decimal bytes.
 */
package com.lorvoria.editlive.java2.http.auth;

import com.lorvoria.apache.commons.httpclient.LorvoriaDES;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.registry.Registry;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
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

public class AuthDialog
    extends JDialog
{
    private static final Log log = LogFactory.getLog(AuthDialog.class);

    /**
     * One cipher per dialog instance; its key must be set before retrievePassword decrypts
     * anything in the constructor.
     */
    private final LorvoriaDES des = new LorvoriaDES();

    /**
     * Used as the first part of every registry key, so each realm keeps its own remembered
     * credentials.
     */
    private String realm = "";
    /**
     * Set to true only by the OK action (button or Enter), so Escape, Cancel or closing the window
     * leave it false.
     */
    private boolean okay;

    private final JTextField username = JComponentFactory.createTextField(12);
    private final JTextField password = new JPasswordField(12);
    private final JTextField domain = JComponentFactory.createTextField(12);
    private final JLabel domainLabel = new JLabel(Languages.getString(303), SwingConstants.LEFT);
    private final JButton ok = new JButton(Languages.getString(200));
    private final JButton cancel = new JButton(Languages.getString(29));
    private final JLabel message = new JLabel("", SwingConstants.LEFT);
    private final JPanel buttons = new JPanel();
    private final JCheckBox remember = new JCheckBox(Languages.getString(319));
    // DES key used for remembered passwords
    private static final byte[] VAL =
        {
            0, 0, 0, 0, 0, 0, 0,
            0
        };

    public AuthDialog(JFrame parent,
                      String message,
                      String realm)
    {
        super(parent, Languages.getString(107), true);
        // The key is set here, before retrievePassword near the end of the constructor, which
        // needs it to decrypt the stored password.
        des.setKey(VAL);

        this.realm = realm;

        // Cancel only disposes the dialog, leaving okay false so that showDialog neither stores
        // nor forgets anything.
        ActionListener cancelListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        };

        JComponentFactory.registerEscape(this,
                cancelListener);

        JPanel contentPane = new JPanel();

        contentPane.setBorder(new EmptyBorder(15, 15, 10, 15));

        setContentPane(contentPane);

        getContentPane().setLayout(new GridBagLayout());

        GridBagConstraints con = new GridBagConstraints();

        // The message spans the whole first row; each later label uses RELATIVE and its field uses
        // REMAINDER, which gives two-column rows.
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.weightx = 1;
        con.weighty = 0;
        con.insets.bottom = 4;
        con.fill = GridBagConstraints.BOTH;

        this.message.setText(message);
        getContentPane().add(this.message, con);

        con.gridwidth = GridBagConstraints.RELATIVE;
        con.weighty = 0;
        con.weightx = 0;

        getContentPane().add(new JLabel(Languages.getString(254), SwingConstants.LEFT), con);

        con.weightx = 1;
        con.gridwidth = GridBagConstraints.REMAINDER;

        getContentPane().add(username, con);

        con.gridwidth = GridBagConstraints.RELATIVE;
        con.weightx = 0;

        getContentPane().add(new JLabel(Languages.getString(205), SwingConstants.LEFT), con);
        con.weightx = 1;
        con.gridwidth = GridBagConstraints.REMAINDER;

        getContentPane().add(password, con);

        // Shared by the OK button and by Enter in both text fields, so pressing Enter in either
        // field confirms the dialog.
        ActionListener okAction =
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    okay = true;
                    dispose();
                }
            };

        ok.addActionListener(okAction);
        username.addActionListener(okAction);
        password.addActionListener(okAction);
        cancel.addActionListener(cancelListener);

        buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));

        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEADING));
        p.add(remember);
        buttons.add(p);

        JPanel okCancel = new JPanel(new FlowLayout(FlowLayout.TRAILING));

        JComponentFactory.setButtonPrefSize(ok, cancel);
        // On a VM whose vendor string contains "apple", Cancel is placed left of OK; on any other
        // VM OK comes first.
        if (System.getProperty("java.vm.vendor").toLowerCase().contains("apple")) {
            okCancel.add(cancel);
            okCancel.add(Box.createHorizontalStrut(12));
            okCancel.add(ok);
        } else {
            okCancel.add(ok);
            okCancel.add(Box.createHorizontalStrut(12));
            okCancel.add(cancel);
        }

        buttons.add(okCancel);

        // The buttons panel takes the last row. showDialog re-adds it below the domain row when
        // NTLM is requested.
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.gridheight = GridBagConstraints.REMAINDER;
        con.insets.bottom = 0;
        getContentPane().add(buttons, con);
        okay = false;

        pack();

        JComponentFactory.positionDialog(this);

        // Runs after the layout is built, so stored values fill the fields and tick the checkbox
        // before any caller-supplied values from setContents.
        retrievePassword();

        setNames();
    }

    /**
     * Gives each component a fixed name, so code can find it with getName without holding a field
     * reference.
     */
    public void setNames()
    {
        username.setName("username");
        password.setName("password");
        domain.setName("domain");
        domainLabel.setName("domainLabel");
        ok.setName("ok");
        cancel.setName("cancel");
        message.setName("message");
        buttons.setName("buttons");
        remember.setName("remember");
    }

    public String getUsername()
    {
        return username.getText();
    }

    public String getPassword()
    {
        return password.getText();
    }

    public String getDomain()
    {
        return domain.getText();
    }

    public boolean okay()
    {
        return okay;
    }

    public void setMessage(String message)
    {
        this.message.setText(message);
    }

    public void setContents(String username,
                            String password,
                            String domain)
    {
        this.username.setText(username);
        this.password.setText(password);
        this.domain.setText(domain);
    }

    /**
     * Adding components that are already in the container moves them, so re-adding buttons puts it
     * after the new domain row. In the non-NTLM branch, removing the domain parts undoes an
     * earlier NTLM call; removing a component that is not a child changes nothing.
     */
    public void showDialog(boolean ntlm)
    {
        if (ntlm)
        {
            GridBagConstraints con = new GridBagConstraints();

            con.fill = GridBagConstraints.BOTH;
            con.weighty = 0;
            con.gridheight = GridBagConstraints.RELATIVE;
            con.gridwidth = GridBagConstraints.RELATIVE;
            con.weightx = 0;
            con.insets.bottom = 4;
            getContentPane().add(domainLabel, con);
            con.gridwidth = GridBagConstraints.REMAINDER;
            con.weightx = 1;
            getContentPane().add(domain, con);
            con.gridwidth = GridBagConstraints.REMAINDER;
            con.gridheight = GridBagConstraints.REMAINDER;
            con.insets.bottom = 0;
            getContentPane().add(buttons, con);
        }
        else
        {
            getContentPane().remove(domainLabel);
            getContentPane().remove(domain);
        }

        ok.setDefaultCapable(true);
        getRootPane().setDefaultButton(ok);
        // Reset before each showing, so a reused dialog reports only the result of this showing.
        okay = false;

        // When a user name is already filled in, for example from the registry, the cursor starts
        // in the password field.
        if (username.getText().length() != 0)
        {
            password.requestFocus();
        }

        pack();
        // The dialog is modal, so this call returns only after an action listener has disposed the
        // dialog.
        show();

        // Only a confirmed dialog changes the registry. Unticking remember and pressing OK deletes
        // all three stored values.
        if (okay())
        {
            if (remember.isSelected())
            {
                storePassword();
            }
            else
            {
                forgetPassword();
            }
        }
    }

    /**
     * Keys take the form realm:osUser:field, so realm "intranet" and user "jo" give
     * "intranet:jo:password". Any exception is logged at debug level and swallowed, so the values
     * written before it stay in the registry.
     */
    private void storePassword()
    {
        try
        {
            String user = System.getProperty("user.name");
            Registry reg = EditorCommandHandler.getRegistry();

            reg.addProperty(realm + ':' + user + ":password", encrypt(password.getText()));
            reg.addProperty(realm + ':' + user + ":username", username.getText());
            reg.addProperty(realm + ':' + user + ":domain", domain.getText());
        }
        catch (Exception e)
        {
            log.debug("Could not store authentication credentials.", e);
        }
    }

    /**
     * Reverses bytesToString: "12,-3,0" becomes {12, -3, 0}, and an empty string gives an empty
     * array. A token that is not a byte throws NumberFormatException.
     */
    private byte[] stringToBytes(String val)
    {
        StringTokenizer st = new StringTokenizer(val, ",");
        byte[] result = new byte[st.countTokens()];
        int i = 0;
        while (i < result.length)
        {
            String token = st.nextToken();
            result[i] = Byte.parseByte(token);
            i++;
        }

        return result;
    }

    /**
     * Writes each byte as a signed decimal with commas between them and no trailing comma: {12,
     * -3} becomes "12,-3".
     */
    private String bytesToString(byte[] bytes)
    {
        StringBuffer result = new StringBuffer();
        int i = 0;
        while (i < bytes.length)
        {
            result.append(Byte.toString(bytes[i]));
            if (i + 1 < bytes.length)
            {
                result.append(',');
            }
            i++;
        }

        return result.toString();
    }

    /**
     * Splits the UTF-8 bytes into 8-byte blocks and pads the last block with zero bytes. Each
     * block is encrypted separately and its output bytes are appended as one flat comma list. For
     * example, a 9-byte password fills two blocks: the second holds one byte and seven zeros,
     * which gives 16 numbers. An empty password never enters the loop and yields "".
     */
    private String encrypt(String val)
        throws Exception
    {
        byte[] b = new byte[8];
        byte[] all = val.getBytes("UTF-8");
        byte filler = 0;
        byte[] tmp = null;
        StringBuffer result = new StringBuffer();
        int pos = 0;
        while (pos < all.length)
        {
            int i = 0;
            while (i < b.length)
            {
                if (pos + i < all.length)
                {
                    b[i] = all[pos + i];
                }
                else
                {
                    b[i] = filler;
                }
                i++;
            }

            pos += b.length;
            tmp = des.encrypt(b);
            if (result.length() != 0)
            {
                result.append(',');
            }

            result.append(bytesToString(tmp));
        }

        return result.toString();
    }

    /**
     * Reads the stored list 8 numbers at a time, so the list length must be a multiple of 8 or
     * arraycopy throws. Trailing zero bytes are stripped from every decrypted block, not just the
     * last one; this removes the padding that encrypt added before the bytes are joined and
     * decoded as UTF-8.
     */
    private String decrypt(String val)
        throws Exception
    {
        byte[] all = stringToBytes(val);
        byte[] b = new byte[8];
        byte[] tmp = null;
        StringBuffer strResult = new StringBuffer();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < all.length)
        {
            System.arraycopy(all, pos, b, 0, b.length);
            pos += b.length;
            tmp = des.decrypt(b);
            int count = tmp.length;
            while (count > 0 && tmp[count - 1] == 0)
            {
                --count;
            }

            byte[] tmp2 = new byte[count];
            System.arraycopy(tmp, 0, tmp2, 0, count);
            out.write(tmp2, 0, count);
        }

        strResult.append(new String(out.toByteArray(), "UTF-8"));
        return strResult.toString();
    }

    /**
     * Each key that exists fills its field and ticks remember, so any one stored value selects the
     * box. If decryption throws, the catch skips the username and domain lookups that follow.
     */
    private void retrievePassword()
    {
        try
        {
            String user = System.getProperty("user.name");
            Registry reg = EditorCommandHandler.getRegistry();

            if (reg.contains(realm + ':' + user + ":password"))
            {
                password.setText(decrypt(reg.getProperty(realm + ':' + user + ":password")));
                remember.setSelected(true);
            }

            if (reg.contains(realm + ':' + user + ":username"))
            {
                username.setText(reg.getProperty(realm + ':' + user + ":username"));
                remember.setSelected(true);
            }

            if (reg.contains(realm + ':' + user + ":domain"))
            {
                domain.setText(reg.getProperty(realm + ':' + user + ":domain"));
                remember.setSelected(true);
            }
        }
        catch (Exception e)
        {
            log.debug("Could not retrieve authentication credentials.", e);
        }
    }

    /**
     * Removes all three keys for this realm and OS user; a failure is only logged at debug level.
     */
    private void forgetPassword()
    {
        try
        {
            String user = System.getProperty("user.name");
            Registry reg = EditorCommandHandler.getRegistry();

            reg.removeProperty(realm + ':' + user + ":password");
            reg.removeProperty(realm + ':' + user + ":username");
            reg.removeProperty(realm + ':' + user + ":domain");
        }
        catch (Exception e)
        {
            log.debug("Failed to foret authentication credentials.", e);
        }
    }
}
