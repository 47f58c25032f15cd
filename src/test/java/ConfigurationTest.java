/*
 * Exercises the configuration dialog end to end: open starts Configuration.main on its own thread
 * and waits for its dialog, each test then edits the form and clicks buttons on the Swing event
 * thread, and Env.xml is parsed to compare elements. The fields program, dialog and label carry
 * state between the helpers, so open must run before field, click or close. Button text read after
 * a click is kept in label so it can be asserted outside the event thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * Drives the dialog that Configuration.main opens, as a user would, and checks the Env.xml file it
 * edits.
 */
public class ConfigurationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Thread program;
    private Window dialog;
    private String label;

    @Test
    public void updateSettingsRewritesFilledFieldsAndAppType() throws Exception {
        // Works on a copy in the temporary folder so Config/Env.xml itself is never written; the
        // copy is parsed first as the baseline for kept values.
        File env = new File(tmp.getRoot(), "Env.xml");
        Files.copy(Paths.get("Config/Env.xml"), env.toPath());
        Document before = parse(env);
        open();
        // invokeAndWait runs the edits and the click on the event thread and returns only after
        // they finish, so the file can be parsed right after.
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) field("Application")).setText("");
            ((JComboBox<?>) field("AppType")).setSelectedItem("FIREFOX");
            ((JTextField) field("Scripts File Path")).setText("/new/Scripts.xlsx");
            ((JTextField) field("LogFilePath")).setText("/new/Logs");
            ((JTextField) field("Username")).setText("newuser");
            ((JTextField) field("Env XML Path")).setText(env.getPath());
            label = click("Update Settings");
        });
        Document after = parse(env);
        assertEquals("/new/Scripts.xlsx", text(after, "SCRIPTS"));
        assertEquals("/new/Logs", text(after, "LOGPATH"));
        assertEquals("newuser", text(after, "Username"));
        assertEquals("FIREFOX", text(after, "AppType"));
        // Each listed element must equal its value in the original file; the element name serves
        // as the failure message.
        for (String kept : new String[] { "APP", "OBJREPOSITORY", "SUITE", "EXEREPPATH", "TEMPLATEPATH",
                                          "Password" })
            assertEquals(kept, text(before, kept), text(after, kept));
        assertEquals("Configuration Updated", label);
        close();
        // Closing the dialog should let main return; join waits at most ten seconds before the
        // liveness check.
        program.join(10000);
        assertFalse("main should return once the dialog is closed", program.isAlive());
    }

    @Test
    public void unreadablePathWritesNothingAndKeepsTheLabel() throws Exception {
        File missing = new File(tmp.getRoot(), "Missing.xml");
        open();
        SwingUtilities.invokeAndWait(() -> ((JTextField) field("Env XML Path")).setText(missing.getPath()));
        // The click shows a modal message, so it runs later and the message is closed from here.
        SwingUtilities.invokeLater(() -> label = click("Update Settings"));
        // Passing dialog excludes the form itself, so the newly shown message window is the one
        // found.
        Window message = showing(dialog);
        SwingUtilities.invokeAndWait(() -> find(message, AbstractButton.class, "OK").doClick());
        // This empty task runs only after earlier event-thread work, including the pending click
        // task's assignment to label, has completed.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("Update Settings", label);
        assertFalse(missing.exists());
        close();
    }

    private void open() throws InterruptedException {
        program = new Thread(() -> Configuration.main(new String[0]));
        program.start();
        // With null nothing is excluded, so the first showing JDialog becomes the form.
        dialog = showing(null);
    }

    /** Waits up to ten seconds for a dialog other than this one to show. */
    private static Window showing(Window other) throws InterruptedException {
        // 200 polls of 50 ms give the ten-second limit; after that null is returned.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && w != other)
                    return w;
        }
        return null;
    }

    private void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> click("OK"));
    }

    /** The form pairs each label with the component at the same index in the panel to its east. */
    private Component field(String label) {
        JLabel l = find(dialog, JLabel.class, label);
        Container labels = l.getParent();
        Container fields = (Container) ((BorderLayout) labels.getParent().getLayout())
                .getLayoutComponent(BorderLayout.EAST);
        // Example: if the label is the third child of its panel, the third child of the east panel
        // is returned.
        return fields.getComponent(Arrays.asList(labels.getComponents()).indexOf(l));
    }

    /** Clicks the button with this text and returns the text it shows afterwards. */
    private String click(String text) {
        AbstractButton button = find(dialog, AbstractButton.class, text);
        button.doClick();
        return button.getText();
    }

    /**
     * Depth-first search that returns the first match; any matching child that is not a JLabel is
     * read as an AbstractButton, so type should be one of those.
     */
    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && text.equals(child instanceof JLabel
                    ? ((JLabel) child).getText() : ((AbstractButton) child).getText()))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static Document parse(File f) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
    }

    private static String text(Document d, String name) {
        // Takes the text of the first element with this tag anywhere in the document.
        return d.getElementsByTagName(name).item(0).getTextContent();
    }
}
