/*
 * Modal Swing dialog that asks for a username and password for a named realm and can remember them
 * per realm and per operating-system user in the editor registry. The constructor lays out the
 * form and then calls init(), which prefills the fields from registry entries keyed
 * "realm:user:password", ":username" and ":domain". display() blocks while the dialog is shown. On
 * OK it either stores those entries or removes them, depending on the remember box; on cancel it
 * leaves the registry untouched. Passwords pass through encrypt() and decrypt(), which run the
 * cipher over eight-byte blocks and keep the result as comma-separated signed byte values.
 */
package com.lorvoria.editlive.java2.auth;

import com.lorvoria.apache.commons.httpclient.LorvoriaDES;
import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.javainternals.SystemProperties;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.SecureStrings;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.registry.Registry;

import java.awt.FlowLayout;
import java.awt.Frame;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * A dialog for requesting authentication credentials from a user.
 */
public final class AuthDialog extends JDialog
{
    private static final Log LOG = LogFactory.getLog(AuthDialog.class);
    
    private static final byte[] KEY = { 0, 0, 0, 0, 0, 0, 0, 0 };
    
    /**
     * One cipher per dialog. The instance initializer below sets its key before the constructor
     * body runs, so init() can already decrypt a stored password from inside the constructor.
     */
    private final LorvoriaDES cipher = new LorvoriaDES();
    {
        cipher.setKey(KEY);
    }
    
    /**
     * Forms the first part of every registry key this dialog reads or writes. The constructor
     * assigns it before init() so that lookups use the caller's realm.
     */
    private String realm = "";

    private final JTextField   usernameField   = ComponentFactory.createTextField(12);
    private final JTextField   passwordField   = ComponentFactory.createPasswordField2();
    private final JTextField   domainField     = ComponentFactory.createTextField(12);
    private final JLabel       domainLabel     = ComponentFactory.createLabel(Languages.getString(303), SwingConstants.LEFT);
    private final JButton      okButton        = ComponentFactory.createButton(Languages.getString(200));
    private final JButton      cancelButton    = ComponentFactory.createButton(Languages.getString(29));
    private final JLabel     messageLabel      = ComponentFactory.createLabel("", SwingConstants.LEFT);
    private final JPanel     buttonPanel       = new JPanel();
    private final JCheckBox  rememberCheckBox  = ComponentFactory.createCheckBox(Languages.getString(319));
    
    /**
     * Set only by the OK listener and read after display() returns. display() resets it to false
     * so a reused dialog does not report an earlier acceptance.
     */
    private boolean accepted;
    
    /**
     * Create an authorization dialog with a message and a realm.
     */
    public AuthDialog( final String message, final String realm )
    {
        // Modal with no owner frame, so setVisible(true) in display() blocks the calling thread
        // until the dialog is disposed.
        super( (Frame)null, Languages.getString( 107 ), true );
        
        this.realm = realm;
        
        // Closes without setting accepted, so display() treats the close as a cancel and calls
        // neither store() nor forget().
        ActionListener cancelListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e )
            {
                dispose();
            }
        };
        
        ComponentFactory.initDialog(this, cancelListener);
        
        JPanel contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(15, 15, 10, 15));
        setContentPane(contentPane);

        getContentPane().setLayout(new GridBagLayout());

        // One constraints object is reused for every component, so settings such as fill and the
        // bottom inset of 4 carry over to later rows until they are changed.
        GridBagConstraints gbc = new GridBagConstraints();

        // Message
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.insets.bottom = 4;
        gbc.fill = GridBagConstraints.BOTH;
        messageLabel.setText( message );
        getContentPane().add( messageLabel, gbc );

        // Username
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.weighty = 0;
        gbc.weightx = 0;
        getContentPane().add(ComponentFactory.createLabel(Languages.getString(254), SwingConstants.LEFT), gbc );

        gbc.weightx = 1;

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add( usernameField, gbc );

        // Password
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.weightx = 0;
        getContentPane().add(ComponentFactory.createLabel(Languages.getString(205), SwingConstants.LEFT), gbc );

        gbc.weightx = 1;

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add( passwordField, gbc );

        // Buttons

        ActionListener okListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e )
            {
                accepted = true;
                dispose();
            }
        };
        okButton.addActionListener(okListener);
        usernameField.addActionListener(okListener);
        passwordField.addActionListener(okListener);

        cancelButton.addActionListener(cancelListener);

        buttonPanel.setLayout( new BoxLayout( buttonPanel, BoxLayout.Y_AXIS ) );

        JPanel row = new JPanel( new FlowLayout( FlowLayout.LEADING ) );
        row.add(rememberCheckBox);
        buttonPanel.add( row );


        row = new JPanel( new FlowLayout( FlowLayout.TRAILING ) );

        ComponentFactory.equaliseButtonSizes( okButton, cancelButton );

        // On a VM whose vendor name contains "apple" in any case, Cancel is placed left of OK;
        // elsewhere OK comes first, with a 12-pixel gap either way.
        if ( SystemProperties.javaVmVendor().toLowerCase().contains( "apple" ))
        {
            row.add(cancelButton );
            row.add( Box.createHorizontalStrut( 12 ) );
            row.add(okButton);
        }
        else
        {
            row.add(okButton);
            row.add( Box.createHorizontalStrut( 12 ) );
            row.add(cancelButton);
        }

        buttonPanel.add( row );

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        // The button panel spans the remaining rows and drops the bottom inset that the rows above
        // it use.
        gbc.insets.bottom = 0;
        getContentPane().add( buttonPanel, gbc );

        accepted = false;

        pack();
        ComponentFactory.centreDialog(this);

        // Runs after realm is assigned because it builds its registry keys from it; display()
        // packs the dialog again before showing it.
        init();
        
        // Component names let these widgets be found by name rather than by reference.
        this.usernameField.setName("username");
        this.passwordField.setName("password");
        this.domainField.setName("domain");
        this.domainLabel.setName("domainLabel");
        this.okButton.setName("ok");
        this.cancelButton.setName("cancel");
        this.messageLabel.setName("message");
        this.buttonPanel.setName("buttons");
        this.rememberCheckBox.setName("remember");
    }
    
    /**
     * Returns the username entered by the user.
     */ 
    public final String getUsername()
    {
        return usernameField.getText();
    }
    
    /**
     * Returns the password entered by the user.
     */
    public final String getPassword()
    {
        return passwordField.getText();
    }
    
    /**
     * Returns the domain entered by the user.
     */
    public final String getDomain()
    {
        return domainField.getText();
    }
    
    /**
     * Whether the authentication dialog was accepted by the user.
     */
    public final boolean isAccepted()
    {
        return accepted;
    }
    
    /**
     * Sets the username, password and domain of this authentication dialog to the specified values.
     */
    public final void setCredentials(String username, String password, String domain)
    {
        usernameField.setText(username);
        passwordField.setText(password);
        domainField.setText(domain);
    }
    
    /**
     * Displays this authentication dialog.
     */
    public final void display()
    {
        getContentPane().remove( domainLabel );
        getContentPane().remove( domainField );

        okButton.setDefaultCapable(true);
        getRootPane().setDefaultButton(okButton);

        accepted = false;

        // When a username is already prefilled, focus starts in the password field instead.
        if ( !usernameField.getText().isEmpty() )
        {
            passwordField.requestFocus();
        }

        pack();
        // Blocks here because the dialog is modal; execution resumes once OK or Cancel disposes
        // it.
        setVisible( true );
        
        // Only an accepted dialog touches the registry. A ticked box saves the current values; an
        // unticked box removes any entries saved earlier for this realm and system user.
        if (accepted)
        {
            if ( rememberCheckBox.isSelected() )
            {
                store();
            }
            else
            {
                forget();
            }
        }
    }
    
    @Override
    public final void setVisible(boolean b)
    {
        // Brings the window forward before the superclass shows it; hiding goes straight to the
        // superclass.
        if (b) SwingUtil.bringToFront(this);
        super.setVisible(b);
    }

    /**
     * Prefills the fields from the registry. For example, realm "docs" and system user "u1" give
     * the key "docs:u1:password". Finding any one of the three entries ticks the remember box. Any
     * exception, including a malformed stored password rejected by decrypt, is logged at debug
     * level and leaves the remaining fields as they were.
     */
    private void init()
    {
        try
        {
            final String user = SystemProperties.userName();
            
            Registry r = EditorCommandHandler.getRegistry();
            if(r.contains(realm + ':' + user + ":password"))
            {
                passwordField.setText(decrypt(r.getProperty(realm + ':' + user + ":password")));
                rememberCheckBox.setSelected(true);
            }
            
            if(r.contains( realm + ':' + user + ":username" ))
            {
                usernameField.setText(r.getProperty(realm + ':' + user + ":username"));
                rememberCheckBox.setSelected(true);
            }

            if(r.contains(realm + ':' + user + ":domain"))
            {
                domainField.setText(r.getProperty(realm + ':' + user + ":domain"));
                rememberCheckBox.setSelected(true);
            }
        }
        catch (Exception ex)
        {
            LOG.debug("Could not retrieve authentication credentials.", ex);
        }
    }

    /**
     * Saves the encrypted password, and the username and domain as plain text, under the same
     * three keys that init() reads. Failures are logged at debug level and do not reach the
     * caller.
     */
    private void store()
    {
        try
        {
            final String user = SystemProperties.userName();
            
            Registry r = EditorCommandHandler.getRegistry();
    
            String password = encrypt(passwordField.getText());
            r.addProperty(realm + ':' + user + ":password",  password);
            r.addProperty(realm + ':' + user + ":username", usernameField.getText());
            r.addProperty(realm + ':' + user + ":domain", domainField.getText());
        }
        catch (Exception ex)
        {
            LOG.debug("Could not store authentication credentials.", ex);
        }
    }

    /**
     * Removes all three keys for this realm and system user. Errors are only logged at debug
     * level.
     */
    private void forget() 
    {
        try
        {
            final String user = SystemProperties.userName();
            
            Registry r = EditorCommandHandler.getRegistry();
    
            r.removeProperty(realm + ':' + user + ":password");
            r.removeProperty(realm + ':' + user + ":username");
            r.removeProperty(realm + ':' + user + ":domain");
        }
        catch (Exception ex)
        {
            LOG.debug("Failed to foret authentication credentials.", ex);
        }
    }
    
    /**
     * Writes each byte as its signed decimal value, separated by commas with no trailing comma.
     * For example, {-3, 17, 0} becomes "-3,17,0".
     */
    private static String encodeBytes(final byte[] data)
    {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; ++i)
        {
            sb.append(Byte.toString(data[i]));
            if (i + 1 < data.length) sb.append(',');
        }
        return sb.toString();
    }
    
    /**
     * Encrypts the UTF-8 bytes in eight-byte blocks, zero-padding the last one. For example, a
     * 10-byte password gives two blocks, the second holding 2 bytes followed by 6 zeros. Each
     * block's output is appended through encodeBytes with a comma between blocks, so the result is
     * one flat comma-separated list that decrypt can split.
     */
    private String encrypt(String pwd) throws Exception
    {
        byte[] buffer = new byte[8];
        byte[] src = pwd.getBytes("UTF-8");

        // Encrypt password in 64 bit chunks.
        StringBuilder sb = new StringBuilder();
        for(int j, i = 0; i < src.length; i += buffer.length)
        {
            for(j = 0; j < buffer.length; ++j)
            {
                // Every slot of the reused buffer is rewritten on each pass, so bytes from the
                // previous block never leak into the padding.
                buffer[j] = (i + j) < src.length ? src[i + j] : 0;
            }
            
            byte[] dst = cipher.encrypt(buffer);
            if (sb.length() != 0) sb.append(',');
            sb.append(encodeBytes(dst));
        }
        return sb.toString();
    }
    
    private String decrypt(String pwd) throws Exception
    {
        // Rebuilds the flat byte list from the comma-separated text. A token that is not a number,
        // or lies outside -128..127, makes Byte.parseByte throw.
        StringTokenizer st = new StringTokenizer(pwd, ",");
        byte[] src = new byte[st.countTokens()];
        for(int i = 0; i < src.length; ++i)
        {
            src[i] = Byte.parseByte(st.nextToken());
        }

        // Decrypt password in 64 bit chunks.
        byte[] buffer = new byte[8];
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for(int i = 0; i < src.length; i += buffer.length)
        {
            // Copies eight bytes per block, so a token count that is not a multiple of eight makes
            // arraycopy throw on the last group.
            System.arraycopy(src, i, buffer, 0, buffer.length);
            byte[] dst = cipher.decrypt(buffer);
            
            int size = dst.length;
            while(size > 0 && dst[size - 1] == 0) --size;
            byte[] word = new byte[size];
            System.arraycopy(dst, 0, word, 0, word.length);
            out.write(word, 0, word.length);
        }        
        
        // Decodes the concatenated blocks as UTF-8, matching the encoding used in encrypt.
        sb.append(new String(out.toByteArray(), "UTF-8"));
        SecureStrings.sanitize(sb);
        
        return sb.toString();
    }
}
