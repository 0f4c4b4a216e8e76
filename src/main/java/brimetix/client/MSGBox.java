/*
 * Shows a modal message dialog with either one OK button or an OK and a Cancel button, and records
 * which button closed it. A caller calls showDialog with a mode and a text; because the dialog is
 * modal, that call returns only after a button hides it, and getAnswer then gives true for OK and
 * false for Cancel. The content pane is rebuilt on each call, so one instance can be reused with
 * different modes.
 */
package brimetix.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import brimetix.common.UserInterface;

public class MSGBox extends JDialog implements ActionListener {
    public static int YES     = 10;
    public static int NO      = 11;
    public static int OK      = 12;
    public static int CANCEL  = 13;
    /**
     * Set on each button press and read through getAnswer after showDialog returns.
     */
    private boolean answer    = false;
    private JLabel msgl       = new JLabel();
    private JButton bok;
    private JButton bcancel;
    
    
    public MSGBox() {
        super();
        this.setModal(true);
        this.setSize(200, 100);
        bok     = new JButton("OK");
        bcancel = new JButton("Cancel");
        bok.addActionListener(this);
        bcancel.addActionListener(this);
    }
    
    /**
     * The width is the label's preferred width plus 10, but at least 200, and the height is fixed
     * at 100: a 150-pixel message gives 200 by 100, a 300-pixel one gives 310 by 100.
     */
    public void showDialog(int mode,String msg){
        this.makeLayout(mode);
        msgl.setText(msg);
        Dimension s = msgl.getPreferredSize();
        this.getMinimumSize();
        if (s.width < 200) {
            s.width = 200;
        }else{
            s.width += 10;
        }
        s.height = 100;
        this.setSize(s);
        this.setVisible(true);
    }
    
    private void makeLayout(int mode) {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        this.getContentPane().removeAll();
        this.getContentPane().setLayout(gbl);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx  = 1;
        gbc.weighty  = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbl.setConstraints(msgl, gbc);
        this.getContentPane().add(msgl);
        
        gbc.fill = GridBagConstraints.NONE;
        // OKCANCEL and YESNO show a cancel button next to the OK button
        if(mode == UserInterface.OKCANCEL || mode == UserInterface.YESNO){
            // Each button takes one of the two columns below the message with equal weight, so
            // they share the width.
            gbc.gridwidth = 1;
            gbc.weightx   = 1;
            gbc.weighty   = 0;
            gbc.gridx     = 0;
            gbc.gridy     = 1;
            gbl.setConstraints(bok, gbc);
            gbc.gridx     = 1;
            gbl.setConstraints(bcancel, gbc);
            this.getContentPane().add(bok);
            this.getContentPane().add(bcancel);
        }else{
            // OK alone spans both columns with no weight, so it sits centred at its preferred
            // size.
            gbc.gridwidth = 2;
            gbc.weightx   = 0;
            gbc.weighty   = 0;
            gbc.gridx     = 0;
            gbc.gridy     = 1;
            gbl.setConstraints(bok, gbc);
            this.getContentPane().add(bok);
        }
    }
    
    public boolean getAnswer() {
        return answer;
    }
    
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == bok){
            answer = true;
            this.setVisible(false);
        }else if(e.getSource() == bcancel){
            answer = false;
            this.setVisible(false);
            
        }
        
    }
}
