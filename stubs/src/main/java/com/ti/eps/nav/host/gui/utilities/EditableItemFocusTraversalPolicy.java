/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.utilities;

import java.awt.Component;

import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.text.JTextComponent;

/**
 * Focus traversal in layout order (left to right, top to bottom) that skips
 * read-only text components, so the focus only visits items the user can change or press.
 */
public class EditableItemFocusTraversalPolicy extends LayoutFocusTraversalPolicy {

    private static final long serialVersionUID = 1L;

    /** Creates the policy. */
    public EditableItemFocusTraversalPolicy() {
        super();
    }

    @Override
    protected boolean accept(Component component) {
        if (component instanceof JTextComponent && !((JTextComponent) component).isEditable()) {
            return false;
        }
        return super.accept(component);
    }
}
