/*
 * Modal dialog for editing one NamedPosition as text fields: a name, three position values, three
 * angles in degrees, and the interlocked name. The intended order is to fill the fields with
 * setNamedPosition, call showInputDialog (which blocks until OK or CANCEL), and then call
 * getNamedPosition only if it returned true. The flag field connects the button handler with the
 * blocked showInputDialog call. Angles are shown in degrees but stored in radians, and text that
 * is not a number is read as 0.0.
 */
package brimetix.tool;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import brimetix.server.NamedPosition;

/**
 * 名前付きポジションを編集するダイアログ。
 *
 */
public class NamedPositionEditor extends JDialog implements ActionListener{

    /**
     * Start values used when setNamedPosition is never called.
     */
    JTextField nameF = new JTextField();
    JTextField positionXF = new JTextField("0.0");
    JTextField positionYF = new JTextField("0.0");
    JTextField positionZF = new JTextField("0.0");
    JTextField angleXF = new JTextField("0.0");
    JTextField angleYF = new JTextField("0.0");
    JTextField angleZF = new JTextField("0.0");
    JTextField interlockedWithF = new JTextField("");
    
    /**
     * True only when OK closed the dialog. It is read by showInputDialog after show() returns.
     */
    boolean flag = false;
    
    public NamedPositionEditor(){
        super();
        initialize();
    }
    
    /**
     * 画面コンポーネントを構築
     */
    private void initialize(){
        this.setTitle("NamedPositionEditor");
        this.setSize(300,300);
        
        JLabel nameL = new JLabel("Name");
        JLabel positionL = new JLabel("Position");
        JLabel positionXL = new JLabel("x");
        JLabel positionYL = new JLabel("y");
        JLabel positionZL = new JLabel("z");
        JLabel angleL = new JLabel("Angle(degree)");
        JLabel angleXL = new JLabel("x");
        JLabel angleYL = new JLabel("y");
        JLabel angleZL = new JLabel("z");
        JLabel interlockedWithL = new JLabel("Interlocked With");
        JButton okB = new JButton("OK");
        JButton cancelB = new JButton("CANCEL");
        
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();
        // Labels fill column 0, rows 0 to 9.
        gc.gridx = 0;
        gc.gridy = 0;
        gbl.setConstraints(nameL, gc);
        gc.gridy++;
        gbl.setConstraints(positionL, gc);
        gc.gridy++;
        gbl.setConstraints(positionXL, gc);
        gc.gridy++;
        gbl.setConstraints(positionYL, gc);
        gc.gridy++;
        gbl.setConstraints(positionZL, gc);
        gc.gridy++;
        gbl.setConstraints(angleL, gc);
        gc.gridy++;
        gbl.setConstraints(angleXL, gc);
        gc.gridy++;
        gbl.setConstraints(angleYL, gc);
        gc.gridy++;
        gbl.setConstraints(angleZL, gc);
        gc.gridy++;
        gbl.setConstraints(interlockedWithL, gc);
        
        // Fields go in column 1 and stretch horizontally. Rows 1 and 5 are skipped so the Position
        // and Angle header labels stand alone.
        gc.gridx = 1;
        gc.gridy = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1;
        gbl.setConstraints(nameF, gc);
        gc.gridy++;
        gc.gridy++;
        gbl.setConstraints(positionXF, gc);
        gc.gridy++;
        gbl.setConstraints(positionYF, gc);
        gc.gridy++;
        gbl.setConstraints(positionZF, gc);
        gc.gridy++;
        gc.gridy++;
        gbl.setConstraints(angleXF, gc);
        gc.gridy++;
        gbl.setConstraints(angleYF, gc);
        gc.gridy++;
        gbl.setConstraints(angleZF, gc);
        gc.gridy++;
        gbl.setConstraints(interlockedWithF, gc);
        gc.gridy++;
        
        // OK sits at row 10 and CANCEL at row 11, both in column 1 at their natural width.
        gc.fill = GridBagConstraints.NONE;
        gc.weightx = 0;
        gbl.setConstraints(okB, gc);
        gc.gridy++;
        gbl.setConstraints(cancelB, gc);
        
        this.getContentPane().setLayout(gbl);
        
        this.getContentPane().add(nameL);
        this.getContentPane().add(positionL);
        this.getContentPane().add(positionXL);
        this.getContentPane().add(positionYL);
        this.getContentPane().add(positionZL);
        this.getContentPane().add(angleL);
        this.getContentPane().add(angleXL);
        this.getContentPane().add(angleYL);
        this.getContentPane().add(angleZL);
        this.getContentPane().add(interlockedWithL);
        
        this.getContentPane().add(nameF);
        this.getContentPane().add(positionXF);
        this.getContentPane().add(positionYF);
        this.getContentPane().add(positionZF);
        this.getContentPane().add(angleXF);
        this.getContentPane().add(angleYF);
        this.getContentPane().add(angleZF);
        this.getContentPane().add(interlockedWithF);
        
        this.getContentPane().add(okB);
        this.getContentPane().add(cancelB);
        
        okB.addActionListener(this);
        okB.setActionCommand("ok");
        cancelB.addActionListener(this);
        cancelB.setActionCommand("cancel");
    }
    
    /**
     * モーダルで表示する。
     * @return 有効可無効か[OK : true / CANCEL : false]。
     */
    public boolean showInputDialog(){
        // The old modality is saved, and the dialog is forced modal so that show() blocks until
        // actionPerformed hides it. The old modality is restored afterwards.
        boolean b = this.isModal();
        this.setModal(true);
        // Closing the window without a button counts as CANCEL.
        flag = false;
        this.show();
        this.setModal(b);
        return flag;
    }
    
    /**
     * 表示内容を更新する。
     * @param np
     */
    public void setNamedPosition(NamedPosition np){
        nameF.setText(np.getName());
        // Indexes 0 to 2 are read as x, y and z.
        double[] d = np.getPosition();
        positionXF.setText(String.valueOf(d[0]));
        positionYF.setText(String.valueOf(d[1]));
        positionZF.setText(String.valueOf(d[2]));
        d = np.getAngle();
        // Stored radians are shown in degrees, e.g. π/2 is displayed as "90.0".
        angleXF.setText(String.valueOf(Math.toDegrees(d[0])));
        angleYF.setText(String.valueOf(Math.toDegrees(d[1])));
        angleZF.setText(String.valueOf(Math.toDegrees(d[2])));
        interlockedWithF.setText(np.getInterlockedWith());
    }
    
    /**
     * 入力した値を取得する。
     * @return 入力内容から生成したNamedPosition
     */
    public NamedPosition getNamedPosition(){
        NamedPosition np = new NamedPosition();
        // The name is taken as typed, even if empty, although createNamedPosition rejects an empty
        // Name.
        np.setName(nameF.getText());
        double[] d = {0.0,0.0,0.0};
        // Each field is parsed on its own, and unreadable text leaves that axis at 0.0. For
        // example, "abc" in y gives (x, 0.0, z).
        try{
            d[0] = Double.parseDouble(positionXF.getText());
        }catch(NumberFormatException e){}
        try{
            d[1] = Double.parseDouble(positionYF.getText());
        }catch(NumberFormatException e){}
        try{
            d[2] = Double.parseDouble(positionZF.getText());
        }catch(NumberFormatException e){}
        np.setPosition(d);
        // A fresh array keeps the angle values from being written into the array already passed to
        // setPosition.
        d = new double[]{0.0,0.0,0.0};
        try{
            d[0] = Double.parseDouble(angleXF.getText());
        }catch(NumberFormatException e){}
        try{
            d[1] = Double.parseDouble(angleYF.getText());
        }catch(NumberFormatException e){}
        try{
            d[2] = Double.parseDouble(angleZF.getText());
        }catch(NumberFormatException e){}
        // The degree fields are stored in radians.
        for(int i=0;i<d.length;i++) d[i] = Math.toRadians(d[i]);
        np.setAngle(d);
        // Taken as typed, so an empty field gives an empty link.
        np.setInterlockedWith(interlockedWithF.getText());
        return np;
    }
    
    
    /* (非 Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent event) {
        // Setting the flag before hiding matters, because hiding is what lets show() return in
        // showInputDialog.
        if(event.getActionCommand().equals("ok")){
            flag = true;
            this.setVisible(false);
        }else if(event.getActionCommand().equals("cancel")){
            flag = false;
            this.setVisible(false);
        }
    }
}
