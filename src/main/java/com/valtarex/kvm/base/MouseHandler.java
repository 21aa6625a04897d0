/*
 * Forwards AWT mouse events from one component to a MouseTarget, reducing each event to
 * coordinates, a wheel amount, three button flags and a click count. attach or attachWheel
 * registers the handler on the component. setTarget, which the session's start calls, chooses
 * where events go. Any exception thrown by the target clears it, so later events are dropped until
 * setTarget is called again.
 */
package com.valtarex.kvm.base;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * This class translates the mouse events from the AWT display and passes them on to the
 * concrete mouse target.
 */
public class MouseHandler
    implements MouseListener, MouseMotionListener, MouseWheelListener {
    /**
     * Null until setTarget is called; every event method checks it first.
     */
    protected MouseTarget target;
    protected Component component;

    public MouseHandler() {
    }

    public void attachWheel(ComponentProvider componentHolder, boolean support) {
	this.component = componentHolder.getComponent();
	component.addMouseListener(this);
	component.addMouseMotionListener(this);
	// Wheel events are delivered only when support is true; attach passes false.
	if (support) {
	    component.addMouseWheelListener(this);
	}
    }

    public void attach(ComponentProvider componentHolder) {
	attachWheel(componentHolder, false);
    }

    public void setTarget(MouseTarget target) {
	this.target = target;
    }

    /**
     * Ignored, since press and release already carry the click count.
     */
    public void mouseClicked(MouseEvent event) {
    }

    public void mouseDragged(MouseEvent event) {
	// A drag is reported as a plain move, so the target cannot tell it apart from mouseMoved.
	try {
	    if (target != null) {
		target.mouseMove(event.getX(), event.getY());
	    }
	} catch (Exception ex) {
	    ex.printStackTrace();
	    target = null;
	}
    }

    public void mouseEntered(MouseEvent event) {
	try {
	    if (target != null) {
		target.mouseEnter(event.getX(), event.getY());
	    }
	} catch (Exception ex) {
	    // Unlike press, release, drag and wheel, the enter, exit and move handlers drop the target
	    // without printing the stack trace.
	    target = null;
	}
    }

    public void mouseExited(MouseEvent event) {
	try {
	    if (target != null) {
		target.mouseExit(event.getX(), event.getY());
	    }
	} catch (Exception ex) {
	    target = null;
	}
    }

    public void mouseMoved(MouseEvent event) {
	try {
	    if (target != null) {
		target.mouseMove(event.getX(), event.getY());
	    }
	} catch (Exception ex) {
	    target = null;
	}
    }

    public void mousePressed(MouseEvent event) {
	try {
	    if (target == null) {
		return;
	    }
	    int button = event.getButton();
	    int clicks = event.getClickCount();
	    int x = event.getX();
	    int y = event.getY();

	    // The third argument, the wheel amount, is 0 for a button press. The flags show which of
	    // the three buttons the event reports.
	    target.mouseDown(x, y,
				      0,
				      button == MouseEvent.BUTTON1,
				      button == MouseEvent.BUTTON2,
				      button == MouseEvent.BUTTON3, clicks);
	} catch (Exception ex) {
		ex.printStackTrace();
	    target = null;
	}
    }

    public void mouseReleased(MouseEvent event) {
	try {
	    if (target == null) {
		return;
	    }
	    int button = event.getButton();
	    int clicks = event.getClickCount();
	    int x = event.getX();
	    int y = event.getY();

	    target.mouseUp(x, y,
					0,
					button == MouseEvent.BUTTON1,
					button == MouseEvent.BUTTON2,
					button == MouseEvent.BUTTON3, clicks);
	} catch (Exception ex) {
		ex.printStackTrace();
	    target = null;
	}
    }

    public void mouseWheelMoved(MouseWheelEvent event) {
	try {
	    if (target == null) {
		return;
	    }
	    int button = event.getButton();
	    int clicks = event.getClickCount();
	    int x = event.getX();
	    int y = event.getY();
	    // Rotation is negated: one notch toward the user (rotation 1) is sent as -1.
	    int rotation = -event.getWheelRotation();

	    // Wheel movement reuses mouseDown and sends no matching mouseUp.
	    target.mouseDown(x, y, rotation,
				       button == MouseEvent.BUTTON1,
				       button == MouseEvent.BUTTON2,
				       button == MouseEvent.BUTTON3,
				       clicks);
	} catch (Exception ex) {
		ex.printStackTrace();
	    target = null;
	}
    }

}
