package com.lorvoria.editlive.java2;

import com.lorvoria.editlive.common.UIUtils;
import com.lorvoria.editlive.languages.Languages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class AboutDialog extends JDialog
{
    JLabel logoLabel = new JLabel();
    JLabel extraLabel = new JLabel();
    JButton okButton = new JButton();
    String serialNumber = new String();
    String registeredName = new String();
    JLabel registrationLabel = new JLabel();
    JLabel copyrightLabel = new JLabel();
    JLabel subtitleLabel = new JLabel();
    JLabel titleLabel = new JLabel();
    JLabel versionLabel = new JLabel();
    JLabel nameLabel = new JLabel();
    JLabel keyLabel = new JLabel();
    JScrollPane scrollPane = new JScrollPane();
    JTextArea acknowledgeArea = new JTextArea();

    /**
     * One listener is shared by the Escape registration and the OK button, so both ways of leaving
     * the dialog behave the same.
     */
    private ActionListener okListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            onOk(e);
        }
    };

    public AboutDialog(Frame parent, String productName, String registered, String key)
    {
        super(parent);

        // Both values must be stored before buildLayout is called, since it reads them rather than
        // taking them as parameters.
        this.serialNumber = key;
        this.registeredName = registered;

        try
        {
            buildLayout(productName);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void buildLayout(String licensed) {
        UIUtils.registerEscape(this, this.okListener);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setModal(true);
        setResizable(false);
        setSize(new Dimension(284, 407));

        // The dialog is centred on the screen. For example, a 1024x768 screen and the 284x407
        // dialog give the location ((1024-284)/2, (768-407)/2) = (370, 180), with integer division
        // dropping the half pixel.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = getSize();

        // Clamping the size used for centring keeps the computed location from going negative when
        // the dialog is larger than the screen. In that case it is placed at the screen edge.
        if (dialogSize.height > screenSize.height)
        {
            dialogSize.height = screenSize.height;
        }
        if (dialogSize.width > screenSize.width)
        {
            dialogSize.width = screenSize.width;
        }


        setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

        try
        {
            // The image is looked up relative to this class's package. Any exception while loading
            // it is printed, and the dialog is then built without the logo.
            URL url = getClass().getResource("images/Large_Logo.gif");
            ImageIcon icon = new ImageIcon(url);
            logoLabel.setIcon(icon);
        }
        catch (Exception e)
        {
            System.err.println("Error Loading EditLive! Icon");
            e.printStackTrace();
        }
        getContentPane().setLayout(null);
        setForeground(Color.white);
        // The title is a localized string looked up by id, with the product name passed in as its
        // argument.
        setTitle(Languages.getString(274, licensed));

        scrollPane.getViewport().add(acknowledgeArea);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // The area is made non-editable and also disabled, so it cannot be changed or take focus.
        // Its disabled text colour is then set to its normal foreground so the text does not look
        // greyed out.
        acknowledgeArea.setEditable(false);
        acknowledgeArea.setText("This product includes code licensed from RSA Security, Inc.\n\nSome portions licensed from IBM are available at http://oss.software.ibm.com/icu4j/\n\nThis product includes software developed by the Apache Software Foundation (http://www.apache.org/).\n\nContains spell checking software from Wintertree Software Inc.\nThe Sentry Spelling-Checker Engine Copyright \u00a9 2000 Wintertree Software Inc.");
        // Putting the caret at 0 keeps the scroll pane at the top of the text rather than wherever
        // the caret would otherwise sit.
        acknowledgeArea.setCaretPosition(0);
        acknowledgeArea.setEnabled(false);
        acknowledgeArea.setDisabledTextColor(acknowledgeArea.getForeground());
        // Word wrapping together with the "never" horizontal scroll bar policy means long lines
        // wrap inside the area's width instead of scrolling sideways.
        acknowledgeArea.setWrapStyleWord(true);
        acknowledgeArea.setLineWrap(true);

        scrollPane.setPreferredSize(new Dimension(338, 86));

        okButton.setText(Languages.getString(200));
        okButton.addActionListener(this.okListener);
        UIUtils.setButtonPrefSize(this.okButton);

        titleLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 14));
        titleLabel.setText(licensed);

        versionLabel.setFont(new java.awt.Font("SansSerif", 0, 10));
        versionLabel.setText(Languages.getString(255, "3.0.0.213"));
        versionLabel.setHorizontalAlignment(SwingConstants.CENTER);

        registrationLabel.setFont(new java.awt.Font("SansSerif", 0, 11));
        registrationLabel.setHorizontalAlignment(SwingConstants.LEFT);
        registrationLabel.setHorizontalTextPosition(SwingConstants.LEFT);

        // The unregistered text is chosen only when the key is null, empty or "UNREGISTERED" in
        // any case and the name is also null or empty. For example, an "UNREGISTERED" key with a
        // non-empty name still shows the registered text.
        if ((this.serialNumber == null || this.serialNumber.equals("") || this.serialNumber.equalsIgnoreCase("UNREGISTERED")) && (this.registeredName == null || this.registeredName.equals("")))
        {
            registrationLabel.setText(Languages.getString(280));
        }
        else
        {
            registrationLabel.setText(Languages.getString(248));
        }
        registrationLabel.setVerticalAlignment(SwingConstants.TOP);
        registrationLabel.setVerticalTextPosition(SwingConstants.TOP);

        copyrightLabel.setFont(new java.awt.Font("SansSerif", 0, 10));
        copyrightLabel.setHorizontalAlignment(SwingConstants.CENTER);
        copyrightLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        copyrightLabel.setText(Languages.getString(49));
        copyrightLabel.setVerticalAlignment(SwingConstants.TOP);
        copyrightLabel.setVerticalTextPosition(SwingConstants.TOP);

        subtitleLabel.setVerticalTextPosition(SwingConstants.TOP);
        subtitleLabel.setVerticalAlignment(SwingConstants.TOP);
        subtitleLabel.setText(Languages.getString(16));
        subtitleLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        subtitleLabel.setFont(new java.awt.Font("SansSerif", 0, 10));
        subtitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        subtitleLabel.setVerticalTextPosition(SwingConstants.TOP);

        // The name and key labels are filled only when a name is present. Otherwise they stay
        // empty but are still added to the layout below.
        if (this.registeredName != null && !this.registeredName.equalsIgnoreCase(""))
        {
           nameLabel.setText(this.registeredName);
           keyLabel.setText(this.serialNumber);
        }

        okButton.setDefaultCapable(true);
        // Making OK the default button lets Enter trigger okListener as well.
        getRootPane().setDefaultButton(okButton);

        getContentPane().setLayout(new GridBagLayout());

        java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();

        // REMAINDER puts each component on its own row. The one constraints object is changed
        // between adds, so an inset or anchor change applies only to components added after it.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets.top = 20;
        c.insets.left = 20;
        c.insets.right = 20;

        getContentPane().add(logoLabel, c);

        c.insets.top = 14;

        getContentPane().add(titleLabel, c);

        c.insets.top = 6;

        getContentPane().add(versionLabel, c);

        c.anchor = GridBagConstraints.WEST;
        c.insets.top = 14;

        getContentPane().add(registrationLabel, c);

        c.insets.top = 4;

        getContentPane().add(keyLabel, c);
        getContentPane().add(nameLabel, c);

        c.anchor = GridBagConstraints.CENTER;
        c.insets.top = 14;

        getContentPane().add(copyrightLabel, c);

        c.anchor = GridBagConstraints.CENTER;
        c.insets.top = 4;

        getContentPane().add(subtitleLabel, c);

        // Only the scroll pane gets weight and BOTH fill, so any extra space in the dialog goes to
        // the acknowledgement text.
        c.insets.top = 14;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;

        getContentPane().add(scrollPane, c);

        // The OK button resets weight and fill so it keeps its preferred size. It gets the
        // 20-pixel bottom inset as the last row.
        c.gridwidth = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets.bottom = 20;

        getContentPane().add(okButton, c);
        okButton.grabFocus();

        setComponentNames();
    }

    private void setComponentNames()
    {
        okButton.setName("jOKButton");
        scrollPane.setName("jScroll");
        acknowledgeArea.setName("txtAcknowledge");
    }

    public void show()
    {
        super.show();
        okButton.grabFocus();
    }

    /**
     * Hiding and then disposing closes the modal dialog and releases its window resources.
     */
    void onOk(ActionEvent e)
    {
        this.setVisible(false);
        this.dispose();
    }
}
