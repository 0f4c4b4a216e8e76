/*
 * Builds the version information dialog: one tab with the program's title, build number and
 * protocol version, and one tab about the VRML loader it uses, with an OK button below. The build
 * number and protocol version come from VersionBundle, and the label prefixes and the window title
 * come from the ClientUserInterface translator. The OK button only hides the dialog, so the same
 * instance can be shown again.
 */
package brimetix.client;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import brimetix.clientpanel.ClientUserInterface;
import brimetix.common.VersionBundle;

public class VersionDialog extends JDialog implements ActionListener {
    private ClientUserInterface ui;
    public VersionDialog(ClientUserInterface ui){
        super();
        this.ui = ui;
        initialize();
    }
    
    /**
     * Has to run after ui is assigned, because the title and the label prefixes are translated
     * through it.
     */
    private void initialize(){
        this.setSize(400,300);
        this.setTitle(ui.translate("version_info"));
        
        JTabbedPane tPane = new JTabbedPane();
        tPane.add(createL3CPane(),"BrimeTix");
        tPane.add(createJ3DVRMLPane(),"j3d-vrml97");
        
        JButton okB = new JButton("OK");
        okB.setActionCommand("ok");
        okB.addActionListener(this);
        
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();
        
        // The tab pane fills row 0 and takes all extra space, while the button in row 1 keeps its
        // preferred size, centred by the default anchor.
        gc.gridx = 0;
        gc.gridy = 0;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1;
        gc.weighty = 1;
        gbl.setConstraints(tPane, gc);
        // Reusing gc is possible because setConstraints stores a copy, so changing gridy after a
        // call does not move components already placed.
        gc.gridy++;
        gc.fill = GridBagConstraints.NONE;
        gc.weightx = 0;
        gc.weighty = 0;
        gbl.setConstraints(okB, gc);
        this.getContentPane().setLayout(gbl);
        this.getContentPane().add(tPane);
        this.getContentPane().add(okB);
    }

    /**
     * The six labels are stacked in column 0, rows 0 to 5, in the order they are added; with no
     * weights the whole group stays centred in the tab.
     */
    private JPanel createL3CPane(){
        String buildnumber = VersionBundle.getString("build.number");
        String protocolVersion = VersionBundle.getString("brimetix.protocolVersion");
        
        JLabel titleL = new JLabel("BrimeTix\u03b2");
        // The title uses a 30-point bold italic Courier font to stand apart from the plain text
        // below it.
        Font font = new Font("Courier",Font.BOLD | Font.ITALIC,30);
        titleL.setFont(font);
        
        String tmp = ui.translate("buildnumber",null);
        JLabel versionL = new JLabel(tmp + " " + buildnumber);
        
        tmp = ui.translate("protocol_version",null);
        JLabel protocolVersionL = new JLabel(tmp + " " + protocolVersion);
        
        JLabel copyrightL  = new JLabel("Copyright(c) 2004 Example Author");
        JLabel urlL        = new JLabel("URL http://author.example/");
        JLabel mailL       = new JLabel("e-mail author@mail.example");
        
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints  gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gbl.setConstraints(titleL,gc);
        gc.gridy++;
        gbl.setConstraints(versionL,gc);
        gc.gridy++;
        gbl.setConstraints(protocolVersionL,gc);
        gc.gridy++;
        gbl.setConstraints(copyrightL,gc);
        gc.gridy++;
        gbl.setConstraints(urlL,gc);
        gc.gridy++;
        gbl.setConstraints(mailL,gc);
        
        JPanel pane = new JPanel();
        pane.setLayout(gbl);
        pane.add(titleL);
        pane.add(versionL);
        pane.add(protocolVersionL);
        pane.add(copyrightL);
        pane.add(urlL);
        pane.add(mailL);
        
        return pane;
    }
    
    /**
     * Three fixed, untranslated lines are stacked in rows 0 to 2, laid out the same way as the
     * first tab.
     */
    private JPanel createJ3DVRMLPane(){
        JLabel  poweredbyL = new JLabel("BrimeTix is powered by improved j3d-vrml.");
        JLabel  readmeL    = new JLabel("J3D-VRML97 loader is released under BSD license.");
        JLabel  urlL       = new JLabel("URL https://j3d-vrml97.dev.java.net/");
        
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints  gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gbl.setConstraints(poweredbyL,gc);
        gc.gridy++;
        gbl.setConstraints(readmeL,gc);
        gc.gridy++;
        gbl.setConstraints(urlL,gc);
        
        JPanel pane = new JPanel();
        pane.setLayout(gbl);
        pane.add(poweredbyL);
        pane.add(readmeL);
        pane.add(urlL);
        
        return pane;
    }
    

    /**
     * Hides the dialog for any command the button sends; it is not disposed, so it can be shown
     * again without being rebuilt.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("ok")){
            
        }
        this.setVisible(false);
    }

    
    
}
