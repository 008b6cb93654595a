/*
 * Drop-down control that picks a stroke width for line drawing from ten radio items. Choosing an
 * item selects the main button in the button pane, starts a LINE painting session and stores the
 * chosen width in the shared properties. Mouse enter and exit events on the arrow part switch the
 * main button's filled look as a hover cue.
 */
package se.norvetra.geometra.gui.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;

import se.norvetra.geometra.datastructures.GeometraProperties;
import se.norvetra.geometra.datastructures.PaintingStateMachine;

public final class LineDrawingDropDownButton extends DropDownButton implements ActionListener, MouseListener {

    private static final long serialVersionUID = 1L;
    /**
     * The labels 1 to 10 give each item's position in the menu; the width each one stands for is
     * one more, as set in actionPerformed.
     */
    private final JMenuItem item1 = new JRadioButtonMenuItem("1");
    private final JMenuItem item2 = new JRadioButtonMenuItem("2");
    private final JMenuItem item3 = new JRadioButtonMenuItem("3");
    private final JMenuItem item4 = new JRadioButtonMenuItem("4");
    private final JMenuItem item5 = new JRadioButtonMenuItem("5");
    private final JMenuItem item6 = new JRadioButtonMenuItem("6");
    private final JMenuItem item7 = new JRadioButtonMenuItem("7");
    private final JMenuItem item8 = new JRadioButtonMenuItem("8");
    private final JMenuItem item9 = new JRadioButtonMenuItem("9");
    private final JMenuItem item10 = new JRadioButtonMenuItem("10");
    private final ButtonPane buttonPane;

    public LineDrawingDropDownButton(AbstractButton mainButton, ButtonPane buttonPane) {
        super(mainButton);
        this.buttonPane = buttonPane;

        addMenuItem(item1);
        addMenuItem(item2);
        addMenuItem(item3);
        addMenuItem(item4);
        addMenuItem(item5);
        addMenuItem(item6);
        addMenuItem(item7);
        addMenuItem(item8);
        addMenuItem(item9);
        addMenuItem(item10);

        item1.addActionListener(this);
        item2.addActionListener(this);
        item3.addActionListener(this);
        item4.addActionListener(this);
        item5.addActionListener(this);
        item6.addActionListener(this);
        item7.addActionListener(this);
        item8.addActionListener(this);
        item9.addActionListener(this);
        item10.addActionListener(this);

        // Grouping makes the ten items mutually exclusive, so only the latest choice stays
        // checked. Item 1 starts selected, which matches the default width of 2.
        ButtonGroup bg = new ButtonGroup();
        bg.add(item1);
        bg.add(item2);
        bg.add(item3);
        bg.add(item4);
        bg.add(item5);
        bg.add(item6);
        bg.add(item7);
        bg.add(item8);
        bg.add(item9);
        bg.add(item10);

        item1.setSelected(true);
        init();

    }

    /**
     * Strips the arrow button's border, fill and focus ring so it looks flat, and registers this
     * object to receive its mouse events.
     */
    private void init() {
        dropDownButton.addMouseListener(this);
        dropDownButton.setBorderPainted(false);
        dropDownButton.setContentAreaFilled(false);
        dropDownButton.setRolloverEnabled(true);
        dropDownButton.setFocusPainted(false);
        dropDownButton.addMouseListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        Object o = ae.getSource();
        // The width is the label plus one: item 5 gives 6 and item 10 gives 11. A source that
        // matches no item keeps the starting value of 2.
        float width = 2;

        if (o.equals(item1)) {
            width = 2;

        } else if (o.equals(item2)) {
            width = 3;

        } else if (o.equals(item3)) {
            width = 4;

        } else if (o.equals(item4)) {
            width = 5;

        } else if (o.equals(item5)) {
            width = 6;

        } else if (o.equals(item6)) {
            width = 7;

        } else if (o.equals(item7)) {
            width = 8;

        } else if (o.equals(item8)) {
            width = 9;

        } else if (o.equals(item9)) {
            width = 10;

        } else if (o.equals(item10)) {
            width = 11;
        }

        // The cast requires the main button to be a JToggleButton. Marking it selected in the pane
        // before starting the session means picking a width also switches the tool to line
        // drawing.
        buttonPane.setSelection((JToggleButton)mainButton);
        PaintingStateMachine.getInstance().startSession(PaintingStateMachine.Session.LINE);
        GeometraProperties.setLineWidth(width);
    }

    @Override
    public void mouseEntered(MouseEvent me) {
        // Fills the main button while the pointer is over the arrow, so both halves read as one
        // control.
        mainButton.setContentAreaFilled(true);
    }

    @Override
    public void mouseExited(MouseEvent me) {

        // On exit the fill stays only if the main button is selected, so the active tool keeps its
        // highlighted look.
        if (mainButton.isSelected()) {

            mainButton.setContentAreaFilled(true);
        } else {
            mainButton.setContentAreaFilled(false);
        }

    }

    /**
     * Clicks, presses and releases need no handling, because the menu items deliver choices
     * through actionPerformed.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    
}
