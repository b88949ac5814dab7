package dallera;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Finestra di presentazione mostrata all'avvio dell'applicazione
 */
public class SplashScreen extends JWindow
{
	//costruttore: mostra la finestra per timeout millisecondi, poi la chiude
	public SplashScreen(Frame f, int timeout)
	{
		super(f);
		JLabel titolo=new JLabel(Language.getInstance().getString("versione"),SwingConstants.CENTER);
		titolo.setFont(new Font("Dialog",Font.BOLD,24));
		titolo.setBorder(BorderFactory.createEmptyBorder(40,60,40,60));
		getContentPane().add(titolo,BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(null);
		
		//alla scadenza chiudi la finestra e segnala la chiusura a DalleRa
		Timer timer=new Timer(timeout,new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
				DalleRa.SplashScreenOpened=false;
			}
		});
		timer.setRepeats(false);
		setVisible(true);
		timer.start();
	}
}
