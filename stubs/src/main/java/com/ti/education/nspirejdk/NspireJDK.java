/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk;

import com.ti.education.nspirejdk.activity.ContributionConverter;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;
import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.ti.education.nspirejdk.math.IMathEngine;
import com.ti.education.nspirejdk.math.MathEngine;

import java.awt.Font;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

/** The host's services: the view registry, converters, math engine, fonts, class settings and the document. */
public final class NspireJDK {

    private static final List<IActivityExtensionFactory> FACTORIES = new ArrayList<IActivityExtensionFactory>();
    private static final List<IClassConfigListener> CLASS_LISTENERS = new ArrayList<IClassConfigListener>();
    private static final IMathEngine MATH_ENGINE = new MathEngine();
    private static final IStandardFont FONT = new IStandardFont() {
        @Override
        public Font getFontSansSerif(FontType type) {
            return new Font(Font.SANS_SERIF, type == FontType.BOLD ? Font.BOLD : Font.PLAIN, 12);
        }
    };
    private static boolean showingCorrect;
    private static boolean documentOpened;
    private static Frame mainFrame;
    private static IActivityExtension extensionChangedSelection;

    private NspireJDK() {
    }

    public static void registerActivityExtension(IActivityExtensionFactory factory) {
        FACTORIES.add(factory);
    }

    /** Host side: the registered factories. */
    public static List<IActivityExtensionFactory> getActivityExtensionFactories() {
        return new ArrayList<IActivityExtensionFactory>(FACTORIES);
    }

    public static IActivityTypeConverter getActivityTypeConverter(String type) {
        return new ContributionConverter(type);
    }

    public static IActivityTypeConverter getActivityTypeConverterForContribution(String value) {
        String type = ContributionConverter.typeOf(value);
        return type == null ? null : new ContributionConverter(type);
    }

    public static boolean isNullContribution(String value) {
        return ContributionConverter.isNull(value);
    }

    public static IMathEngine getMathEngine() {
        return MATH_ENGINE;
    }

    public static IStandardFont getStandardFont() {
        return FONT;
    }

    public static Frame getMainFrame() {
        return mainFrame;
    }

    /** Host side: the window dialogs are owned by. */
    public static void setMainFrame(Frame frame) {
        mainFrame = frame;
    }

    public static void setExtensionChangedContrSelection(IActivityExtension extension) {
        extensionChangedSelection = extension;
    }

    public static IActivityExtension getExtensionChangedContrSelection() {
        return extensionChangedSelection;
    }

    public static void addClassConfigListener(IClassConfigListener listener) {
        CLASS_LISTENERS.add(listener);
    }

    public static void removeClassConfigListener(IClassConfigListener listener) {
        CLASS_LISTENERS.remove(listener);
    }

    public static boolean isShowingCorrect() {
        return showingCorrect;
    }

    /** Host side: the teacher's "show correct answers" toggle. */
    public static void setShowingCorrect(boolean showing) {
        showingCorrect = showing;
        for (IClassConfigListener listener : new ArrayList<IClassConfigListener>(CLASS_LISTENERS)) {
            listener.showingCorrectChanged(showing);
        }
    }

    /** Host side: the teacher changed how student names are shown. */
    public static void fireNameFormatChanged() {
        for (IClassConfigListener listener : new ArrayList<IClassConfigListener>(CLASS_LISTENERS)) {
            listener.nameFormatChanged();
        }
    }

    public static void fireSendTableListener(SendTableEvent event) {
        System.out.println("Table sent to the " + event);
        if (event.isToNewDocument()) {
            documentOpened = true;
        }
    }

    public static boolean isDocumentOpenedInWS3() {
        return documentOpened;
    }

    /** Host side: a document is open (or closed) in the host. */
    public static void setDocumentOpenedInWS3(boolean opened) {
        documentOpened = opened;
    }
}
