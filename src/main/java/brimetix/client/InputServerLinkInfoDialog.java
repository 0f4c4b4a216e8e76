/*
 * Edits the host, port, area name and login position of a ServerLinkInfo, plus a label row shown
 * only when built with bookmark true. showInputDialog makes the dialog modal, blocks until OK or
 * Cancel hides it, then returns the button choice held in flag, after which callers read values
 * through the getters or as a new ServerLinkInfo. setServerLinkInfo and getServerLinkInfo copy the
 * same four values each way but not the label, which has its own setter and getter.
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
import javax.swing.JTextField;

import brimetix.common.ServerLinkInfo;

/**
 * サーバーリンク情報を入力するダイアログ。
 */
public class InputServerLinkInfoDialog extends JDialog implements ActionListener{
	/** キャンセルボタンを押したことを意味する定数。 */
	public final static int CANCEL_OPTION = 0;
	
	/** OKボタンを押したことを意味する定数。 */
	public final static int APPROVE_OPTION = 1;
	
	/** エラーが発生したことを意味する定数。 */
	public final static int ERROR_OPTION = 2;
	
    private JTextField labelf = new JTextField();
    private JTextField hostf = new JTextField();
    private JTextField portf = new JTextField();
    private JTextField areaNamef = new JTextField();
    private JTextField positionNamef = new JTextField();
    private JButton bok = new JButton("OK");
    private JButton bcancel = new JButton("Cancel");
    /**
     * initialize reads this to decide whether the label row exists, so the second constructor
     * assigns it before calling initialize.
     */
    private boolean bookmark = false;
    /**
     * Only CANCEL_OPTION and APPROVE_OPTION are ever assigned here, by the buttons or by
     * showInputDialog.
     */
    private int flag = CANCEL_OPTION;

    public InputServerLinkInfoDialog(){
        setTitle("Input HostName and Port");
        setSize(200,150);
        initialize();
    }
    
    public InputServerLinkInfoDialog(boolean bookmark){
        setTitle("Input HostName and Port");
        setSize(200,150);
        this.bookmark = bookmark;
        initialize();
    }

    public void initialize(){
        JLabel labell = new JLabel("Label");
        JLabel hostl = new JLabel("Host");
        JLabel portl = new JLabel("Port");
        JLabel areaNamel = new JLabel("Area Name");
        JLabel positionNamel = new JLabel("Position");
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weighty = 0;
        // Only the label, host and port fields get a zero preferred width; area and position keep
        // theirs but still stretch, since they share the fill and weight.
        Dimension d = labelf.getPreferredSize();
        d.width = 0;
        labelf.setPreferredSize(d);
        d = hostf.getPreferredSize();
        d.width = 0;
        hostf.setPreferredSize(d);
        d = portf.getPreferredSize();
        d.width = 0;
        portf.setPreferredSize(d);
        gbc.gridx = 0;
        gbc.gridy = 0;
        // Rows are counted with gridy++ so the label row shifts everything down: with bookmark
        // true label is row 0, host 1, port 2, area 3, position 4, buttons 5; with false host is
        // row 0 and the buttons land on row 4.
        if(bookmark){
        	gbl.setConstraints(labell,gbc);
        	gbc.gridy ++;
        }
        gbl.setConstraints(hostl,gbc);
        gbc.gridy ++;
        gbl.setConstraints(portl,gbc);
        gbc.gridy ++;
        gbl.setConstraints(areaNamel,gbc);
        gbc.gridy ++;
        gbl.setConstraints(positionNamel,gbc);
        gbc.weightx = 1;
        gbc.gridx = 1;
        // Restarting at row 0 with the same bookmark test keeps each field on the same row as its
        // label.
        gbc.gridy = 0;
        if(bookmark){
        	gbl.setConstraints(labelf,gbc);
        	gbc.gridy ++;
        }
        gbl.setConstraints(hostf,gbc);
        gbc.gridy ++;
        gbl.setConstraints(portf,gbc);
        gbc.gridy ++;
        gbl.setConstraints(areaNamef,gbc);
        gbc.gridy ++;
        gbl.setConstraints(positionNamef,gbc);
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 0;
        // One row past the last field; gridwidth is still 1, so OK takes column 0 and Cancel
        // column 1.
        gbc.gridy ++;
        gbl.setConstraints(bok,gbc);
        gbc.gridx ++;
        gbl.setConstraints(bcancel,gbc);

        getContentPane().setLayout(gbl);
        if(bookmark){
        	getContentPane().add(labell);
        	getContentPane().add(labelf);
        }
        getContentPane().add(hostl);
        getContentPane().add(hostf);
        getContentPane().add(portl);
        getContentPane().add(portf);
        getContentPane().add(areaNamel);
        getContentPane().add(areaNamef);
        getContentPane().add(positionNamel);
        getContentPane().add(positionNamef);
        getContentPane().add(bok);
        getContentPane().add(bcancel);

        bok.addActionListener(this);
        bcancel.addActionListener(this);
    }
    
    public void setLabel(String label){
    	labelf.setText(label);
    }

    public void setHostName(String hostName){
        hostf.setText(hostName);
    }

    public void setPort(int port){
        portf.setText(String.valueOf(port));
    }

    public void setAreaName(String areaName){
        areaNamef.setText(areaName);
    }

    public void setPositionName(String positionName){
        positionNamef.setText(positionName);
    }
    
    public String getLabel(){
    	return labelf.getText();
    }

    public String getHostName(){
        return hostf.getText();
    }

    /**
     * Text that does not parse as an integer falls back to 8100: "9000" gives 9000, while "" or
     * "abc" throw NumberFormatException and give 8100; a parsed value such as "-1" is returned
     * unchecked.
     */
    public int getPort(){
        try{
            return Integer.valueOf(portf.getText()).intValue();
        }catch(Exception e){}
        return 8100;
    }

    public String getAreaName(){
        return areaNamef.getText();
    }

    public String getPositionName(){
        return positionNamef.getText();
    }
    
    public int getFlag(){
    	return flag;
    }
    
    public void setServerLinkInfo(ServerLinkInfo sli){
		setAreaName(sli.getAreaName());
		setHostName(sli.getHostName());
		setPort(sli.getPort());
		setPositionName(sli.getLoginPositionName());
    }
    
    public ServerLinkInfo getServerLinkInfo(){
    	ServerLinkInfo sli = new ServerLinkInfo();
    	sli.setAreaName(getAreaName());
    	sli.setHostName(getHostName());
    	sli.setPort(getPort());
    	sli.setLoginPositionName(getPositionName());
    	return sli;
    }

    /**
     * The old modality is saved and restored, so the dialog is modal only for this call. flag is
     * reset first, so hiding it by closing the window returns CANCEL_OPTION. show() on a modal
     * dialog blocks until a button handler calls setVisible(false).
     */
    public int showInputDialog(){
    	boolean b = isModal();
    	setModal(true);
    	flag = CANCEL_OPTION;
    	show();
    	setModal(b);
    	return flag;
    }

    /**
     * Each button sets flag before hiding, because hiding is what lets show() in showInputDialog
     * return and read flag.
     */
    public void actionPerformed(ActionEvent e){
        if(e.getSource() == bok){
        	flag = APPROVE_OPTION;
            setVisible(false);
        }else if(e.getSource() == bcancel){
        	flag = CANCEL_OPTION;
        	setVisible(false);
        }
    }

    public static void main(String[] args){
        JDialog d = new InputServerLinkInfoDialog();
        d.show();
    }
}
