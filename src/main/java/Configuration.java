/*
 * Shows a form in a modal message dialog for editing a test framework's environment settings, and
 * writes them into an XML file. The constructor builds a column of labels and a matching column of
 * input fields, then hands the whole panel to JOptionPane. Clicking the button parses the file
 * named in the path field. It then overwrites the text of known child elements of the first
 * Environment element with the field values and saves the whole document back to the same path.
 * Parse, lookup and write failures are reported in a dialog.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Configuration {
    public Configuration() {

        JPanel gui = new JPanel(new BorderLayout(2, 2));

        JPanel labelFields = new JPanel(new BorderLayout(2, 2));
        labelFields.setBorder(new TitledBorder("FrameWork Configuration"));

        // Both grids use zero rows and one column, so each add appends a row. A label and its
        // field line up only because they are added in the same order, so a new setting needs one
        // add to each panel at the same position.
        JPanel labels = new JPanel(new GridLayout(0, 1, 1, 1));
        JPanel fields = new JPanel(new GridLayout(0, 1, 1, 1));

        /**
         * Getting Application Name
         */
        labels.add(new JLabel("Application"));
        // This field starts with a value. Clearing it makes the APP element keep its current text
        // rather than become empty.
        JTextField appField = new JTextField("IDEA");
        fields.add(appField);

        labels.add(new JLabel("AppType"));
        /**
         * Getting App Type
         */
        String[] appTypes = { "MOBILE IOS NATIVE",
                              "MOBILE IOS WEB",
                              "MOBILE ANDROID NATIVE",
                              "MOBILE ANDROID WEB",
                              "CHROME",
                              "FIREFOX",
        };
        // The selected entry is always written to AppType, even if the user never touches it.
        // Saving therefore sets that element to the first entry unless another one is chosen.
        JComboBox<String> combo = new JComboBox<>(appTypes);
        combo.setBounds(120, 60, 100, 25);
        fields.add(combo);


        labels.add(new JLabel("Object Repository"));
        JTextField repo = new JTextField();
        fields.add(repo);

        labels.add(new JLabel("Scripts File Path"));
        JTextField scripts = new JTextField();
        fields.add(scripts);

        labels.add(new JLabel("Suite File Path"));
        JTextField suite = new JTextField();
        fields.add(suite);


        labels.add(new JLabel("LogFilePath"));
        JTextField log = new JTextField();
        fields.add(log);

        labels.add(new JLabel("Reports Path"));
        JTextField report = new JTextField();
        fields.add(report);

        labels.add(new JLabel("Templates Path"));
        JTextField template = new JTextField();
        fields.add(template);

        labels.add(new JLabel("Env XML Path"));
        // The path is read only when the button is clicked, so editing it in the dialog sends both
        // the read and the write to the new file.
        JTextField config = new JTextField("/Users/jdoe/Documents/SampleAutomation/Config/Env.xml");
        fields.add(config);


        labels.add(new JLabel("Username"));
        JTextField uname = new JTextField();
        fields.add(uname);

        labels.add(new JLabel("Pasword"));
        JTextField pwd = new JTextField(0);
        fields.add(pwd);

        // Labels sit in CENTER and fields in EAST, so the fields keep their preferred width and
        // the label column takes any extra space.
        labelFields.add(labels, BorderLayout.CENTER);
        labelFields.add(fields, BorderLayout.EAST);

        JPanel guiCenter = new JPanel( new BorderLayout(2,2) );
        JPanel buttonConstrain = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton btn=new JButton("Update Settings");
        buttonConstrain.add(btn);
        btn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String xmlFilePath = config.getText();
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    // Do not resolve external entities from the edited file
                    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    documentBuilderFactory.setExpandEntityReferences(false);
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.parse(xmlFilePath);
                    // getElementsByTagName searches the whole tree in document order, so only the
                    // first Environment element is edited. Any later ones are written back
                    // unchanged.
                    Node Env = document.getElementsByTagName("Environment").item(0);
                    if(Env == null)
                        throw new SAXException("No Environment element in " + xmlFilePath);
                    NodeList nodes = Env.getChildNodes();
                    // Only direct children are visited. Whitespace text nodes appear here too, but
                    // their name #text matches none of the checks. Names are compared
                    // case-sensitively, and if a tag appears twice under Environment, each copy
                    // gets the same value.
                    for(int i=0; i<nodes.getLength(); i++){
                        Node element = nodes.item(i);
                        if("APP".equals(element.getNodeName())){
                            // An empty field means keep the existing text, so no setting other
                            // than AppType can be set to an empty string from this form.
                            if(!appField.getText().isEmpty())
                                element.setTextContent(appField.getText());
                        }
                        if("AppType".equals(element.getNodeName())){
                            element.setTextContent((String) combo.getSelectedItem());
                        }
                        if("OBJREPOSITORY".equals(element.getNodeName())){
                            if(!repo.getText().isEmpty())
                                element.setTextContent(repo.getText());
                        }
                        if("SCRIPTS".equals(element.getNodeName())){
                            if(!scripts.getText().isEmpty())
                                element.setTextContent(scripts.getText());
                        }
                        if("SUITE".equals(element.getNodeName())){
                            if(!suite.getText().isEmpty())
                                element.setTextContent(suite.getText());
                        }
                        if("LOGPATH".equals(element.getNodeName())){
                            if(!log.getText().isEmpty())
                                element.setTextContent(log.getText());
                        }
                        if("EXEREPPATH".equals(element.getNodeName())){
                            if(!report.getText().isEmpty())
                                element.setTextContent(report.getText());
                        }
                        if("TEMPLATEPATH".equals(element.getNodeName())){
                            if(!template.getText().isEmpty())
                                element.setTextContent(template.getText());
                        }
                        if("Username".equals(element.getNodeName())){
                            if(!uname.getText().isEmpty())
                                element.setTextContent(uname.getText());
                        }
                        if("Password".equals(element.getNodeName())){
                            if(!pwd.getText().isEmpty())
                                element.setTextContent(pwd.getText());
                        }
                    }
                    // A default Transformer copies the modified DOM as it is to the source path,
                    // replacing the file that was just parsed.
                    TransformerFactory transformerFactory = TransformerFactory.newInstance();
                    Transformer transformer = transformerFactory.newTransformer();
                    DOMSource domSource = new DOMSource(document);
                    StreamResult streamResult = new StreamResult(new File(xmlFilePath));
                    transformer.transform(domSource,streamResult);
                    // The label changes only when parsing and writing both succeed; on any caught
                    // failure the stack trace is printed, a message is shown and the button keeps
                    // its text.
                    btn.setText("Configuration Updated");
                    System.out.println("The XML File Altered ");
                } catch (ParserConfigurationException pce) {
                    pce.printStackTrace();
                    JOptionPane.showMessageDialog(btn, "Settings not saved: " + pce.getMessage());
                } catch (TransformerException tfe) {
                    tfe.printStackTrace();
                    JOptionPane.showMessageDialog(btn, "Settings not saved: " + tfe.getMessage());
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    JOptionPane.showMessageDialog(btn, "Settings not saved: " + ioe.getMessage());
                } catch (SAXException sae) {
                    sae.printStackTrace();
                    JOptionPane.showMessageDialog(btn, "Settings not saved: " + sae.getMessage());
                }

            }
        } );

        guiCenter.add( buttonConstrain, BorderLayout.NORTH );
        gui.add(labelFields, BorderLayout.NORTH);
        gui.add(guiCenter, BorderLayout.CENTER);



        // This call blocks until the user closes the dialog. Button clicks are handled while it is
        // open, and the constructor returns only afterwards.
        JOptionPane.showMessageDialog(null, gui);

    }

    /**
     * Creating the object is all that is needed, because the constructor itself builds and shows
     * the dialog.
     */
    public static void main(String[] args){
        new Configuration();
    }

}
