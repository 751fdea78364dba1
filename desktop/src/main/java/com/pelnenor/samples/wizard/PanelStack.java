package com.pelnenor.samples.wizard;

import com.pelnenor.lang.NCore;
import com.pelnenor.samples.Devices;
import com.pelnenor.samples.LicenseManager;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.util.EmptyStackException;
import java.util.Stack;

import javax.swing.JPanel;

/**
 * Singleton stack of panels. Only the top panel is attached to the main container, in the centre.
 */
public final class PanelStack {
  private static PanelStack instance;
  private Stack<JPanel> panelStack;
  private Container mainframe;

  /**
   * Constructor.
   */
  private PanelStack() {
    panelStack = new Stack<JPanel>();
  }

  /**
   * Set the parent container (mainFrame or mainApplet).
   */
  public void setMainframe(Container mainframe) {
    // Must be called before pushPanel, which throws otherwise. It replaces the container's layout
    // with BorderLayout.
    this.mainframe = mainframe;
    this.mainframe.setLayout(new BorderLayout());
  }

  /**
   * Show the current panel in the container.
   */
  private void showCurrentPanel() {
    JPanel panel = getCurrentPanel();

    if (panel != null) {
      // Every panel shown is sized to the container's minimum size.
      panel.setPreferredSize(mainframe.getMinimumSize());
      panel.setMinimumSize(mainframe.getMinimumSize());
      panel.setVisible(true);
      mainframe.add(panel, BorderLayout.CENTER);
    }
  }

  /**
   * Push a panel on the stack and show it.
   */
  public void pushPanel(JPanel panel) {
    checkMainframe();
    JPanel currentPanel = getCurrentPanel();
    if (currentPanel != null) {
      currentPanel.setVisible(false);
      mainframe.remove(currentPanel);
    }

    panelStack.push(panel);
    showCurrentPanel();
  }

  /**
   * Return the current panel.
   */
  public JPanel getCurrentPanel() {
      // An empty stack yields null instead of an exception.
      try {
          return panelStack.peek();
      } catch (EmptyStackException ex) {
          return null;
      }
  }

  /**
   * Remove the top panel from the stack and show the next one.
   */
  public void popPanel() {
    // On an empty stack the null panel raises a NullPointerException here, which is swallowed, so
    // popping nothing has no effect.
    try {
      JPanel panel = getCurrentPanel();
      panel.setVisible(false);
      mainframe.remove(panel);
      panelStack.pop();
      showCurrentPanel();
    } catch (NullPointerException nex) {
      // do nothing
    }
  }
  
  /**
   * Checks the mainframe.
   */
  private void checkMainframe() {
      if (mainframe == null) {
          throw new NullPointerException("Mainframe must be set.");
      }
  }

  /**
   * Returns the mainframe.
   */
  public Container getMainframe() {
    return mainframe;
  }

  /**
   * Get the singleton instance of this class.
   */
  public static PanelStack getInstance() {
    if (instance == null)
      instance = new PanelStack();
    return instance;
  }
  
  /**
   * Close the container.
   */
  public void close() {
    // In a window, closing with one panel left releases resources and disposes the window. With
    // more panels, a wizard on top closes itself and any other panel is popped.
    if (mainframe instanceof Window) {
      if (panelStack.size() == 1) {
          dispose(); // clean up the license manager on exit
          ((Window)mainframe).dispose();
      } else {
        JPanel panel = getCurrentPanel();
        if (panel instanceof Wizard) {
            ((Wizard)panel).close();
        } else {
            popPanel();
        }
      }
    } else if (mainframe instanceof Applet){
      // In an applet, a wizard on top is closed and resources are released whatever the stack
      // depth.
      JPanel panel = getCurrentPanel();
      if (panel instanceof Wizard) {
          ((Wizard)panel).close();
      }
      dispose(); // clean up the license manager
    }
  }

    /**
     * Releases devices first, then the license manager, then shuts down NCore.
     */
    private void dispose() {
        Devices.getInstance().dispose();
        LicenseManager.getInstance().release();
        NCore.shutdown();
    }
}
