package se.norvetra.geometra.gui.login;

import java.util.logging.Level;
import java.util.logging.Logger;

import se.norvetra.network2.ClientThread;
import se.norvetra.network2.Message;

/**
 * Background thread that periodically sends a keep-alive message to the server
 * until it is interrupted.
 */
public class TalkToServerThread extends Thread
{


    public void run()
    {
        // Sends a keep-alive at once and then every three minutes. An interrupt during the sleep
        // is re-raised, so the loop stops before sending again.
        while (!isInterrupted())
        {
            System.out.println("snackar med servern");
            talkToServer();

            try
            {
                Thread.sleep(180000); // = 3 minuter
            } catch (InterruptedException ex)
            {
                Logger.getLogger(TalkToServerThread.class.getName()).log(Level.SEVERE, null, ex);
                // restore the flag cleared by sleep so the loop ends
                interrupt();
            }
        }
    }

    private void talkToServer()
    {
        ClientThread.sendMessage(Message.KeepAlive);


    }
}
