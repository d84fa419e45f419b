/*
 * Checks how option values from outside reach a ConfigStore: parameters of an AppletCallback page,
 * attached to the store or bound through a settings group, and Hashtables loaded as parameters.
 * Each test loads a store under its own name, so the static getters that take that name read the
 * same store as the instance getters; each test closes its store at the end. The tests cover keys
 * that match without regard to case, two names giving one value, and rejected or dotted numbers
 * falling back to defaults. They also cover licence options that parameters cannot set, and
 * escaping in the written XML.
 */
package app.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import app.util.ConfigStore;
import valritor.util.AppletCallback;

class OptionLayerTest {

    /**
     * A page that knows a single parameter. It returns value when asked for name, compared with
     * equals, and the caller's default for anything else.
     */
    private static AppletCallback page(final String name, final String value) {
        return new AppletCallback() {
            public String getParameterWithDefault(String parameter, String defaultValue) {
                return parameter.equals(name) ? value : defaultValue;
            }
        };
    }

    @Test
    void appletParametersReachTheStoreThroughAttachAndGroupBinding() {
        // The static getter finds this store by the name "attach", so a value attached to it can
        // be read without the instance.
        ConfigStore store = DocumentConfig.loadConfig("attach");
        store.attach(page("annotationTextLimit", "40"));
        assertEquals(40, ConfigStore.getInt(DocumentParameters.annotationTextLimit, "attach"));

        // Binding the settings group to a page reads through the same store, so prefetchPages
        // arrives as PREFETCH_PAGES.
        DocumentParameters.TRACE_SETTINGS.bind(page("prefetchPages", "7"), store);
        assertEquals(7, DocumentParameters.getInt("attach", DocumentParameters.PREFETCH_PAGES));
        store.close();
    }

    @Test
    void hashtableKeysMatchWithoutRegardToCase() {
        Hashtable table = new Hashtable();
        // The key is all upper case while the option is tooltipsMaxLength, yet getInt still finds
        // 12.
        table.put("TOOLTIPSMAXLENGTH", "12");
        ConfigStore store = DocumentConfig.loadConfig("table");
        store.loadParameters(table);
        assertEquals(12, store.getInt(DocumentParameters.tooltipsMaxLength));
        store.close();
    }

    @Test
    void anOptionReadUnderTwoNamesGivesOneValue() {
        Hashtable table = new Hashtable();
        // Both values are set under one name and read under another: ACMCanRemoveCachedVersion
        // through CAN_REMOVE_CACHED_VERSION, and excelMaxSheetViewHeight through
        // DocumentFlags.SHEET_VIEW_MAX_HEIGHT.
        table.put("ACMCanRemoveCachedVersion", "false");
        table.put("excelMaxSheetViewHeight", "12.5");
        ConfigStore store = DocumentConfig.loadConfig("names");
        store.loadParameters(table);
        assertFalse(ConfigStore.getBoolean(DocumentParameters.CAN_REMOVE_CACHED_VERSION, "names"));
        assertEquals(store.getBoolean(DocumentParameters.ACMCanRemoveCachedVersion),
                store.getBoolean(DocumentParameters.CAN_REMOVE_CACHED_VERSION));
        assertEquals(12.5, ConfigStore.getDouble("names", DocumentFlags.SHEET_VIEW_MAX_HEIGHT));
        store.close();
    }

    @Test
    void aRejectedValueKeepsTheDefault() {
        ConfigStore store = DocumentConfig.loadConfig("validate");
        // The value -2 is refused, and the default of 3 stays.
        store.attach(page("annotationTabLength", "-2"));
        assertEquals(3, store.getInt(DocumentParameters.annotationTabLength));
        store.close();
    }

    @Test
    void aNumberWithThousandsDotsGivesTheDefault() {
        ConfigStore store = DocumentConfig.loadConfig("dots");
        // Dots as thousands separators do not parse, so each of the three reads below gives its
        // option's default: 4194304, 10000 and 50.0. Only the first of these defaults happens to
        // equal the number written.
        store.attach(page("JavaPdfMaxDibBandMemory", "4.194.304"));
        assertEquals(4194304, store.getInt(DocumentParameters.JavaPdfMaxDibBandMemory));
        store.attach(page("memoryTrigger", "10.000.000"));
        assertEquals(10000L, store.getLong(DocumentParameters.memoryTrigger));
        store.attach(page("excelMaxSheetViewHeight", "1.000.000"));
        assertEquals(50.0, store.getDouble(DocumentParameters.excelMaxSheetViewHeight));
        store.close();
    }

    @Test
    void licenceOptionsCannotBeSetFromParameters() {
        Hashtable table = new Hashtable();
        // Both licence options are set to true here, but both read false afterwards.
        table.put("licenseKey", "true");
        table.put("licenseDisabled", "true");
        ConfigStore store = DocumentConfig.loadConfig("licence");
        store.loadParameters(table);
        assertFalse(ConfigStore.getBoolean(DocumentParameters.licenseKey, "licence"));
        assertFalse(ConfigStore.getBoolean(DocumentParameters.licenseDisabled, "licence"));
        store.close();
    }

    @Test
    void configIsWrittenAsXml() throws Exception {
        Hashtable table = new Hashtable();
        // The value holds <, & and double quotes; a DOM parse of the output gives it back
        // unchanged only if the writer escaped them.
        table.put("printHeader", "a<b & \"c\"");
        ConfigStore store = DocumentConfig.loadConfig("xml");
        store.loadParameters(table);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.writeTo(out, "UTF-8", "1.0", "xml");

        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();
        assertEquals("documentConfig", root.getTagName());
        // The output holds exactly one parameter element, the one loaded from the table.
        assertEquals(1, root.getElementsByTagName("parameter").getLength());
        Element parameter = (Element) root.getElementsByTagName("parameter").item(0);
        assertEquals("printHeader", parameter.getAttribute("name"));
        assertEquals("a<b & \"c\"", parameter.getTextContent());
        store.close();
    }
}
