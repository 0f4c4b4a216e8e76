/*
 * Collects an ID and password in a small dialog with a guest-login checkbox, and the OK button
 * only hides it, so callers read the values through the getters afterwards. setGuest keeps the
 * checkbox and the password field in step, and both callers and the item listener go through it.
 * The dialog registers itself as the listener for the button and the checkbox during initialize.
 */
package brimetix.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * サーバーに接続する際にID、パスワードを入力するダイアログ。
 */
public class InputIDPassDialog extends JDialog implements ActionListener,ItemListener{
    private JTextField idf = new JTextField();
    private JPasswordField passwordf = new JPasswordField();
    private JButton bok = new JButton("OK");
    private JCheckBox guest = new JCheckBox("guest login");

    public InputIDPassDialog(){
        setTitle("Input ID Password");
        setSize(200,150);
        initialize();
    }

    public void initialize(){
        JLabel idl = new JLabel("ID");
        JLabel passwordl = new JLabel("Password");
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weighty = 0;
        // A zero preferred width means the column width comes from the weightx share of free space
        // rather than from the field's own preferred width.
        Dimension d = idf.getPreferredSize();
        d.width = 0;
        idf.setPreferredSize(d);
        d = passwordf.getPreferredSize();
        d.width = 0;
        passwordf.setPreferredSize(d);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbl.setConstraints(idl,gbc);
        gbc.gridy = 1;
        gbl.setConstraints(passwordl,gbc);
        // Only column 1 gets weight 1, so all extra width goes to the fields and checkbox while
        // the labels in column 0 keep their natural width.
        gbc.weightx = 1;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbl.setConstraints(idf,gbc);
        gbc.gridy = 1;
        gbl.setConstraints(passwordf,gbc);
        gbc.gridy = 2;
        gbl.setConstraints(guest,gbc);
        // The OK button spans both columns with fill NONE, so it keeps its own size and sits
        // centred under the form.
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 2;
        gbl.setConstraints(bok,gbc);

        getContentPane().setLayout(gbl);
        getContentPane().add(idl);
        getContentPane().add(idf);
        getContentPane().add(passwordl);
        getContentPane().add(passwordf);
        getContentPane().add(bok);
        getContentPane().add(guest);

        bok.addActionListener(this);
        guest.addItemListener(this);
    }

    public void setID(String id){
        idf.setText(id);
    }

    public String getID(){
        return idf.getText();
    }

    /**
     * The password is taken from the field's char array and returned as a new String.
     */
    public String getPassword(){
        return new String(passwordf.getPassword());
    }
    
    public boolean getGuest(){
        return guest.isSelected();
    }
    
    /**
     * When the user toggles the box, itemStateChanged calls this with the box's current state, so
     * setSelected makes no change, fires no further event and does not loop.
     */
    public void setGuest(boolean selected){
    	guest.setSelected(selected);
    	passwordf.setEditable(!selected);
    }

    /**
     * OK only hides the dialog and records nothing, and the window's close button also hides it by
     * default, so callers cannot tell the two apart.
     */
    public void actionPerformed(ActionEvent e){
        if(e.getSource() == bok){
            setVisible(false);
        }
    }
    
    public void itemStateChanged(ItemEvent e){
    	if(e.getItemSelectable() == guest){
    		setGuest(guest.isSelected());
    	}
    }

    public static void main(String[] args){
        JDialog d = new InputIDPassDialog();
        d.show();
    }
}
