/*
 * Stand-in for the polling host program (it cannot be had): it does the host's part for the plug-in and no more.
 */
package com.ti.education.host;

import com.ti.education.nspirejdk.IPlugIn;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;
import com.ti.education.nspirejdk.activity.model.ActivityModel;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.model.Participant;
import com.ti.education.nspirejdk.activity.settingsModel.IDataViewSettings;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Starts the plug-in the way the host does: {@code PollHost <poll file> [view]}. A poll file holds lines
 * {@code format=...}, {@code choice=...}, {@code correct=...}, {@code quickpoll=true} and
 * {@code answer=login|Name|index|value}; the answers arrive one by one once the view shows.
 */
public final class PollHost {

    private static final Logger LOG = Logger.getLogger(PollHost.class.getName());
    private static final String PLUGIN = "com.quaratro.ProcessPackPlugin";
    private static final String GRAPH_TOOLS = "app.panel.review.contextMenu.category.graphTools";

    private final List<String> formats = new ArrayList<String>();
    private final List<String> choices = new ArrayList<String>();
    private final List<String> correct = new ArrayList<String>();
    private final List<String[]> answers = new ArrayList<String[]>();
    private boolean quickPoll;
    private ActivityModel model;
    private IActivityExtension extension;

    private PollHost() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: PollHost <poll file> [view]");
            System.exit(2);
        }
        ((IPlugIn) Class.forName(PLUGIN).getDeclaredConstructor().newInstance()).init();
        PollHost host = new PollHost();
        host.read(new File(args[0]));
        IActivityExtensionFactory factory = host.choose(args.length > 1 ? args[1] : null);
        if (factory == null) {
            System.err.println("no view can show this poll" + (args.length > 1 ? " under the name " + args[1] : ""));
            System.exit(1);
        }
        File settings = new File(args[0] + "." + viewName(factory) + ".settings");
        SwingUtilities.invokeAndWait(() -> host.show(factory, settings));
    }

    /** Reads a poll file. */
    private void read(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            int equals = line.indexOf('=');
            if (line.startsWith("#") || equals < 0) {
                continue;
            }
            String key = line.substring(0, equals).trim();
            String value = line.substring(equals + 1).trim();
            if (key.equals("format")) {
                formats.add(value);
            } else if (key.equals("choice")) {
                choices.add(value);
            } else if (key.equals("correct")) {
                correct.add(value);
            } else if (key.equals("quickpoll")) {
                quickPoll = Boolean.parseBoolean(value);
            } else if (key.equals("answer")) {
                answers.add(value.split("\\|", 4));
            }
        }
        model = new ActivityModel(formats, choices, correct, quickPoll);
    }

    /** A factory's name on the command line, e.g. Table for TableExtensionFactory. */
    private static String viewName(IActivityExtensionFactory factory) {
        return factory.getClass().getSimpleName().replaceAll("(Ext?ension)?Factory$", "");
    }

    /** Lists the views that can show the poll with their scores; picks the named one, else the best. */
    private IActivityExtensionFactory choose(String name) {
        IActivityExtensionFactory best = null;
        int bestScore = 0;
        System.out.println("Views for " + formats + ":");
        for (IActivityExtensionFactory factory : NspireJDK.getActivityExtensionFactories()) {
            int score = factory.canVisualize(formats);
            if (score > 0) {
                System.out.println("  " + score + "\t" + viewName(factory) + "\t" + factory.getDisplayName());
                if (name == null ? score > bestScore : viewName(factory).equalsIgnoreCase(name)) {
                    best = factory;
                    bestScore = name == null ? score : Integer.MAX_VALUE;
                }
            }
        }
        return best;
    }

    private void show(IActivityExtensionFactory factory, File settingsFile) {
        extension = factory.getExtensionInstance();
        if (settingsFile.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(settingsFile))) {
                extension.setDataViewSettings((IDataViewSettings) in.readObject());
            } catch (IOException | ClassNotFoundException e) {
                LOG.log(Level.WARNING, "cannot read the saved view settings", e);
            }
        }
        extension.init(model);
        JFrame frame = new JFrame(factory.getTitle());
        NspireJDK.setMainFrame(frame);
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close(frame, settingsFile);
            }
        });
        frame.getContentPane().add(extension.getView());
        JMenuBar bar = new JMenuBar();
        bar.add(hostMenu(frame, settingsFile));
        bar.add(actionMenu("Organize", false));
        for (Action action : extension.getActions()) {
            if (GRAPH_TOOLS.equals(action.getValue("Category"))) {
                bar.add(actionMenu("Graph Tools", true));
                break;
            }
        }
        frame.setJMenuBar(bar);
        frame.setSize(800, 600);
        frame.setVisible(true);
        deliverAnswers();
    }

    /** The host's own menu: class toggles, selecting a student, hiding/showing the selected answers, and close. */
    private JMenu hostMenu(JFrame frame, File settingsFile) {
        JMenu menu = new JMenu("Class");
        JCheckBoxMenuItem showCorrect = new JCheckBoxMenuItem("Show Correct Answers");
        showCorrect.addActionListener(e -> NspireJDK.setShowingCorrect(showCorrect.isSelected()));
        JCheckBoxMenuItem showNames = new JCheckBoxMenuItem("Show Student Names", true);
        showNames.addActionListener(e -> {
            Participant.setShowingNames(showNames.isSelected());
            NspireJDK.fireNameFormatChanged();
        });
        menu.add(showCorrect);
        menu.add(showNames);
        JMenu selectStudent = new JMenu("Select Student");
        Map<String, String> names = new LinkedHashMap<String, String>();
        answers.forEach(answer -> names.put(answer[0], answer[1]));
        names.forEach((login, name) -> selectStudent.add(new JMenuItem(name)).addActionListener(e -> {
            Set<IContributionId> ids = new HashSet<IContributionId>();
            model.getContributions().stream().filter(c -> c.getParticipant().getDisplayID().equals(login))
                    .forEach(c -> ids.add(c.getId()));
            model.setSelectedContributionIds(ids);
        }));
        menu.add(selectStudent);
        JMenuItem hideSelected = new JMenuItem("Hide Selected Answers");
        hideSelected.addActionListener(e -> model.getSelectedContributionIds().forEach(model::hideContributionId));
        JMenuItem showHidden = new JMenuItem("Show Hidden Answers");
        showHidden.addActionListener(e -> model.getHiddenContributionIds().forEach(model::showContributionId));
        menu.add(hideSelected);
        menu.add(showHidden);
        menu.addSeparator();
        menu.add(new JMenuItem(new AbstractAction("Close") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                close(frame, settingsFile);
            }
        }));
        return menu;
    }

    /** A menu of the view's actions, asked anew each time it opens: graph tools, or all the others. */
    private JMenu actionMenu(String title, boolean graphTools) {
        JMenu menu = new JMenu(title);
        menu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                menu.removeAll();
                Map<Object, ButtonGroup> groups = new HashMap<Object, ButtonGroup>();
                for (Action action : extension.getActions()) {
                    if (GRAPH_TOOLS.equals(action.getValue("Category")) != graphTools) {
                        continue;
                    }
                    if ("IsASeparatorNotAnAction".equals(action.getValue(Action.NAME))) {
                        menu.addSeparator();
                    } else if (action.getValue("GroupName") != null) {
                        JRadioButtonMenuItem item = new JRadioButtonMenuItem(action);
                        groups.computeIfAbsent(action.getValue("GroupName"), k -> new ButtonGroup()).add(item);
                        menu.add(item);
                    } else if (action.getValue("Toggle") != null) {
                        menu.add(new JCheckBoxMenuItem(action));
                    } else {
                        menu.add(new JMenuItem(action));
                    }
                }
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        return menu;
    }

    /** The students' answers arrive one after another. */
    private void deliverAnswers() {
        Map<String, Participant> students = new HashMap<String, Participant>();
        List<String[]> pending = new ArrayList<String[]>(answers);
        Timer timer = new Timer(150, null);
        timer.addActionListener(e -> {
            if (pending.isEmpty()) {
                timer.stop();
                return;
            }
            String[] answer = pending.remove(0);
            Participant student = students.computeIfAbsent(answer[0], login -> new Participant(login, answer[1]));
            model.submit(student, Integer.parseInt(answer[2].trim()), answer[3]);
        });
        timer.start();
    }

    /** Keeps the view's settings beside the poll, shuts the view down and ends. */
    private void close(JFrame frame, File settingsFile) {
        IDataViewSettings settings = extension.getDataViewSettings();
        if (settings != null) {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(settingsFile))) {
                out.writeObject(settings);
            } catch (IOException e) {
                LOG.log(Level.WARNING, "cannot keep the view settings", e);
            }
        }
        extension.shutdown();
        frame.dispose();
        System.exit(0);
    }
}
