package com.lorvoria.editlive.java2;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.g.FontHelper;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.data.types.Value;
import com.lorvoria.io.Resources;
import com.lorvoria.components.ComponentFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class AboutDialog extends JDialog {

  /**
   * Loaded during class initialisation; if the resource cannot be read, the IllegalStateException
   * makes class initialisation fail, so no AboutDialog can be created at all.
   */
  private static final String acknowledgements = loadAcknowledgements();
  /**
   * When a value is present it is shown on the licence label, and only then is that label added to
   * the layout.
   */
  private final Maybe<Value> licenseEntries;

  private static String loadAcknowledgements() {
    try {
      return Resources.readString(AboutDialog.class, "acknowledgements.txt");
    } catch (IOException e) {
      throw new IllegalStateException("Cannot read acknowledgements.txt", e);
    }
  }

  /**
   * Log For This Class.
   */
  private static final Log log = LogFactory.getLog(AboutDialog.class);

  private JLabel iconLabel = ComponentFactory.createLabel();
  private JButton okButton = ComponentFactory.createNamedButton("jOKButton");

  private JLabel bottomLabel = ComponentFactory.createLabel();
  private JLabel copyrightLabel = ComponentFactory.createLabel();
  private JLabel footerLabel = ComponentFactory.createLabel();
  private JLabel titleLabel = ComponentFactory.createLabel();
  private JLabel versionLabel = ComponentFactory.createLabel();
  private JLabel licenseLabel = ComponentFactory.createLabel();
  private JLabel ownerLabel = ComponentFactory.createLabel();
  private JLabel companyLabel = ComponentFactory.createLabel();
  private JLabel noticeLabel = ComponentFactory.createLabel();
  private JLabel expiryLabel = ComponentFactory.createLabel();
  private JLabel infoLabel = ComponentFactory.createLabel();
  private JScrollPane scrollPane = ComponentFactory.createNamedScrollPane("jScroll");
  private JTextArea acknowledgementArea = ComponentFactory.createTextArea("txtAcknowledge");

  /**
   * Passed to ComponentFactory.initDialog and also added to the OK button, so both routes end in
   * close().
   */
  private final ActionListener closeListener = new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent e) {
      close();
    }
  };
  private final License licenseInfo;
  /**
   * With a licence present, this selects the OEM title unless the licence is enterprise, and it
   * clears the company label.
   */
  private boolean oemEdition;
  private final String productKey;

  /**
   * The form the editor's command handler opens: the product key is the licence's key and no
   * licence entries are listed.
   */
  public AboutDialog(Frame parent, String productName, License licenseInfo, boolean oemEdition) {
    this(parent, productName, licenseInfo, oemEdition, licenseInfo == null ? "" : licenseInfo.getKey(), Maybe.<Value>nothing());
  }

  /**
   * Any exception from initialise is logged and swallowed, so the constructor can return a dialog
   * whose content is only partly set up.
   */
  public AboutDialog(Frame parent, String productName, License licenseInfo, boolean oemEdition, String productKey, Maybe<Value> licenseEntries) {
    super(parent);
    this.licenseInfo = licenseInfo;
    this.oemEdition = oemEdition;
    this.productKey = productKey;
    this.licenseEntries = licenseEntries;
    try {
      initialise(productName);
    } catch (Exception ex) {
      log.error("Unable to initialise about dialog", ex);
    }
  }

  private void initialise(String productName) {
    ComponentFactory.initDialog(this, closeListener);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    SwingUtil.setApplicationModal(this);
    setResizable(false);
    setSize(new Dimension(400, 500));

    try {
      ImageIcon icon = Icons.getAboutIcon();
      iconLabel.setIcon(icon);
    } catch (Exception ex) {
      log.error("Error Loading EditLive! Icon", ex);
    }
    getContentPane().setLayout(null);
    setForeground(Color.white);
    setTitle(Languages.getString(274, productName));
    ComponentFactory.applyOrientation(scrollPane);

    scrollPane.getViewport().add(acknowledgementArea);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    acknowledgementArea.setEditable(false);
    acknowledgementArea.setText(acknowledgements);
    acknowledgementArea.setCaretPosition(0);
    acknowledgementArea.setEnabled(true);
    // The area stays enabled but read-only; the disabled text colour is matched to the foreground
    // so the text looks the same in either state.
    acknowledgementArea.setDisabledTextColor(acknowledgementArea.getForeground());
    acknowledgementArea.setWrapStyleWord(true);
    acknowledgementArea.setLineWrap(true);
    FontHelper.applyLightFontSize(acknowledgementArea, 11);

    scrollPane.setPreferredSize(new Dimension(338, 86));
    okButton.setText(Languages.getString(200));
    okButton.addActionListener(closeListener);
    ComponentFactory.equaliseButtonSize(okButton);

    FontHelper.applyRegularFontSize(titleLabel, 14);
    titleLabel.setText(productName);
    FontHelper.applyLightFontSize(versionLabel, 12);
    versionLabel.setText(Languages.getString(255, VersionUtils.getFullVersionNumber()));
    versionLabel.setHorizontalAlignment(SwingConstants.CENTER);

    // Iterating the Maybe runs the body once when an entry exists and not at all otherwise.
    for (Value license : licenseEntries) {
      FontHelper.applyLightFontSize(licenseLabel, 12);
      licenseLabel.setText(Languages.getString(1707, license.toString()));
      licenseLabel.setHorizontalAlignment(SwingConstants.CENTER);
    }

    FontHelper.applyLightFontSize(bottomLabel, 11);
    bottomLabel.setHorizontalAlignment(SwingConstants.LEADING);
    bottomLabel.setHorizontalTextPosition(SwingConstants.LEADING);
    noticeLabel.setText(Languages.getString(1610));
    // With no licence the notice, owner and company labels are emptied, so addIfNotEmpty later
    // leaves the notice and owner labels out of the layout.
    if (licenseInfo == null) {
      noticeLabel.setText("");
      bottomLabel.setText(Languages.getString(280));
      ownerLabel.setText("");
      companyLabel.setText("");
    } else {
      boolean isEnterprise = licenseInfo.isEnterpriseEdition();
      boolean isOem = this.oemEdition;
      // Replaces the product name set earlier; enterprise is checked first, so an enterprise
      // licence still gets the enterprise title when oemEdition is true.
      titleLabel.setText(isEnterprise ? "EditLive! Enterprise Edition" : isOem ? "EditLive! OEM Edition" : "EditLive! Professional Edition");
      bottomLabel.setText(Languages.getString(248));
      ownerLabel.setText(licenseInfo.getLicensee());
      companyLabel.setText(licenseInfo.getDomain());
      // There are three outcomes: a passing check on a non-enterprise licence with a trial record
      // shows the trial expiry text and keeps the notice; any other passing check clears both; a
      // failing check shows the failure text and keeps the notice.
      if (licenseInfo.checkLicense(false)) {
        if (licenseInfo.hasProdPackTrialRecord() && !isEnterprise) {
          expiryLabel.setText(Languages.getString(1538, Languages.getString(1540)));
        } else {
          expiryLabel.setText("");
          noticeLabel.setText("");
        }
      } else {
        expiryLabel.setText(Languages.getString(1536));
      }
      if (oemEdition) {
        companyLabel.setText("");
      }
    }
    // Built in every case, including a null licence; if the formatted text is empty, addIfNotEmpty
    // leaves the label out.
    infoLabel.setText(License.formatLicenseInfo(licenseInfo, productKey, ""));
    bottomLabel.setVerticalAlignment(SwingConstants.TOP);
    bottomLabel.setVerticalTextPosition(SwingConstants.TOP);

    FontHelper.applyLightFontSize(copyrightLabel, 11);
    copyrightLabel.setHorizontalAlignment(SwingConstants.CENTER);
    copyrightLabel.setHorizontalTextPosition(SwingConstants.CENTER);
    // The year shown is the current calendar year, but never below the fixed floor given here.
    int year = Math.max(Calendar.getInstance().get(Calendar.YEAR), 2015);
    copyrightLabel.setText(Languages.getString(49, String.valueOf(year)));
    copyrightLabel.setVerticalAlignment(SwingConstants.TOP);
    copyrightLabel.setVerticalTextPosition(SwingConstants.TOP);

    footerLabel.setVerticalTextPosition(SwingConstants.TOP);
    footerLabel.setVerticalAlignment(SwingConstants.TOP);
    footerLabel.setText(Languages.getString(16));
    footerLabel.setHorizontalTextPosition(SwingConstants.CENTER);
    FontHelper.applyLightFontSize(footerLabel, 11);
    footerLabel.setHorizontalAlignment(SwingConstants.CENTER);
    footerLabel.setVerticalTextPosition(SwingConstants.TOP);

    okButton.setDefaultCapable(true);

    getRootPane().setDefaultButton(okButton);

    // Installing the grid bag layout before any component is added means placement is decided only
    // by the constraints below.
    getContentPane().setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();

    // REMAINDER ends the row after each component, so everything stacks in one column; the same
    // constraints object is changed between adds, so each inset or anchor change carries over to
    // every later component until it is set again.
    c.gridwidth = GridBagConstraints.REMAINDER; //end row
    c.insets.top = 20;
    c.insets.left = 20;
    c.insets.right = 20;
    getContentPane().add(iconLabel, c);

    c.insets.top = 14;
    getContentPane().add(titleLabel, c);
    c.insets.top = 6;
    getContentPane().add(versionLabel, c);

    if (licenseEntries.isPresent()) {
      getContentPane().add(licenseLabel, c);
    }

    c.anchor = GridBagConstraints.LINE_START;
    c.insets.top = 14;
    getContentPane().add(bottomLabel, c);

    c.insets.top = 4;
    // The company and expiry labels are always added, even when empty, unlike the owner, info and
    // notice labels.
    getContentPane().add(companyLabel, c);

    addIfNotEmpty(ownerLabel, c);
    addIfNotEmpty(infoLabel, c);

    c.insets.top = 14;
    addIfNotEmpty(noticeLabel, c);

    c.insets.top = 4;
    getContentPane().add(expiryLabel, c);

    c.anchor = GridBagConstraints.CENTER;
    c.insets.top = 14;
    getContentPane().add(copyrightLabel, c);

    c.anchor = GridBagConstraints.CENTER;
    c.insets.top = 4;
    getContentPane().add(footerLabel, c);

    c.insets.top = 14;
    // The acknowledgements pane is the only component with weight and full fill, so it takes any
    // spare width and height.
    c.weightx = 1.0 ;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    getContentPane().add(scrollPane, c);

    // Weights and fill are reset so the OK button keeps its natural size, and the bottom inset
    // keeps it clear of the lower edge.
    c.gridwidth = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.insets.bottom = 20;
    getContentPane().add(okButton, c);

    okButton.grabFocus();
  }

  /**
   * Labels with empty text are skipped so they take no row and add no inset gap; a label whose
   * text is null would throw here.
   */
  private void addIfNotEmpty(JLabel Label, GridBagConstraints c) {
    if (!Label.getText().isEmpty()) {
      getContentPane().add(Label, c);
    }
  }

  @Override
  public void setVisible(boolean b) {
    if (b) {
      okButton.grabFocus();
      SwingUtil.bringToFront(this);
      ComponentFactory.centreDialog(this);
    }
    super.setVisible(b);
  }

  final void close() {
    setVisible(false);
    dispose();
  }

}
