/*
 * Shows a one-line status strip: an animated icon next to a localized "opening" or "saving"
 * message with a project path, cleared again after a delay. Each showInfo overload sets the icon
 * and text right away, and hideInfo schedules a Timer that resets both labels two seconds later.
 * The labels and the icon are built once in the constructor and reused by every call, so a later
 * call simply overwrites what an earlier one showed.
 */
package se.norvetra.geometra.gui.panels;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class InfoPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private final JLabel descriptionLabel;
    private final JLabel animationLabel;
    private final ImageIcon animation;

    public static enum Info {

        LOAD, SAVE
    }

    public InfoPanel() {
        this.setLayout(new FlowLayout(FlowLayout.LEADING));
        descriptionLabel = new JLabel("");
        animationLabel = new JLabel("");
        animation = ButtonPane.createIcon("anim.gif");
        // The fixed 17x17 size keeps the same space reserved whether or not the icon is set, so
        // the text does not shift when hideInfo removes the icon.
        animationLabel.setPreferredSize(new Dimension(17, 17));
        this.add(animationLabel);
        this.add(descriptionLabel);
    }

    /**
     * The icon is set before the null check, so a null file starts the animation but keeps the
     * previous text. Otherwise the text is the localized prefix, a space, and the absolute path. A
     * null info throws only when the file is non-null.
     */
    public void showInfo(File currentProjectFile, Info info) {
        animationLabel.setIcon(animation);
        if (currentProjectFile != null) {
            if (info.equals(InfoPanel.Info.LOAD)) {
                descriptionLabel.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_OPENING") + " " + currentProjectFile.getAbsolutePath());
            } else if (info.equals(InfoPanel.Info.SAVE)) {
                descriptionLabel.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_SAVING") + " " + currentProjectFile.getAbsolutePath());
            }
        }
    }

    /**
     * Clears both labels 2000 ms later on the event thread, so the last message stays readable
     * briefly. Each call creates its own one-shot Timer.
     */
    public void hideInfo() {
        Timer t = new Timer(2000, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                animationLabel.setIcon(null);
                descriptionLabel.setText("");
            }
        });
        t.setRepeats(false);
        t.start();
    }


    /**
     * Works like the File overload, but the string is shown exactly as given and is not resolved
     * to an absolute path.
     */
    public void showInfo(String filepath, Info info) {
        animationLabel.setIcon(animation);
        if (filepath != null) {
            if (info.equals(InfoPanel.Info.LOAD)) {
                descriptionLabel.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_OPENING") + " " + filepath);
            } else if (info.equals(InfoPanel.Info.SAVE)) {
                descriptionLabel.setText(ResourceBundle.getBundle("se/norvetra/Geometra").getString("STR_SAVING") + " " + filepath);
            }
        }
    }
}
