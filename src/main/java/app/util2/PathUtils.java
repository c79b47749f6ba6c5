package app.util2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Patterns;
import android.webkit.WebView;
import android.widget.ArrayAdapter;

import com.gallatec.qualera.AppController;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import app.ui.DialogHelper;
import svg.SvgUtils;

/**
 * Static helpers shared across the app: XML over org.w3c.dom, string and array checks, ranges and
 * shuffles, asset path joining, and small UI helpers. Several callers use other names for the
 * same helper; those are one-line delegates to one method.
 */
public class PathUtils {

    /** The Nigerian states and the FCT, comma separated with no spaces. */
    public static final String states = "Abia,Adamawa,Akwa Ibom,Anambra,Bauchi,Bayelsa,Benue,Borno,"
            + "Cross River,Delta,Ebonyi,Edo,Ekiti,Enugu,FCT,Gombe,Imo,Jigawa,Kaduna,Kano,Katsina,Kebbi,"
            + "Kogi,Kwara,Lagos,Nasarawa,Niger,Ogun,Ondo,Osun,Oyo,Plateau,Rivers,Sokoto,Taraba,Yobe,Zamfara";

    //region XML

    /**
     * Returns null when the text is not well-formed XML.
     */
    public static Document parseXml(String xml) {
        return SvgUtils.parseXml(xml);
    }

    /**
     * The value named name on node: its attribute of that name if it has one, else the text of
     * the first element of that name below it, else "". The content files hold some values as
     * attributes (queset id, grp, nopt) and others as child elements (que, ans, top).
     */
    public static String getTagText(Node node, String name) {
        // The attribute is checked first, so it wins over a child element of the same name.
        if (node instanceof Element && ((Element) node).hasAttribute(name))
            return ((Element) node).getAttribute(name);
        // getElementsByTagName searches all descendants, not only direct children, so a deeper
        // element of that name can answer. A node that is neither Element nor Document throws
        // ClassCastException.
        NodeList list = node instanceof Document ? ((Document) node).getElementsByTagName(name)
                : ((Element) node).getElementsByTagName(name);
        // getTextContent joins the text of every node below the element, not only its direct text.
        return list.getLength() > 0 ? list.item(0).getTextContent() : "";
    }

    public static String getTagValue(Element element, String name) {
        return getTagText(element, name);
    }

    public static String getChildText(Element element, String name) {
        return getTagText(element, name);
    }

    public static String childText(Element element, String name) {
        return getTagText(element, name);
    }

    public static String getElementText(Document doc, String name) {
        return getTagText(doc, name);
    }

    public static String getAttr(Element element, String name) {
        return getTagText(element, name);
    }

    public static String getAttribute(Element element, String name) {
        return getTagText(element, name);
    }

    /**
     * The value name of the first element outer below node, e.g. ds of {@code <default ds="0"/>};
     * "" when there is no such element.
     */
    public static String nestedChildText(Element node, String outer, String name) {
        NodeList list = node.getElementsByTagName(outer);
        return list.getLength() > 0 ? getTagText(list.item(0), name) : "";
    }

    public static String getAttrWithDefault(Element node, String outer, String name) {
        return nestedChildText(node, outer, name);
    }

    /**
     * A new element in a document of its own, holding text.
     */
    public static Element createElement(String tag, String text) {
        try {
            // Each call builds a separate document, so the element must be imported, as
            // appendChildren does, before it can join another document.
            Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement(tag);
            element.setTextContent(text);
            return element;
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void addChild(Element parent, String tag, String text) {
        // Created by the parent's own document so that appendChild accepts it.
        Element child = parent.getOwnerDocument().createElement(tag);
        child.setTextContent(text);
        parent.appendChild(child);
    }

    /**
     * Appends copies of the elements, so the documents they come from are left as they are.
     */
    public static void appendChildren(Element parent, Element[] children) {
        // importNode makes a deep copy owned by parent's document; appending a node from another
        // document directly would throw WRONG_DOCUMENT_ERR.
        for (Element child : children)
            parent.appendChild(parent.getOwnerDocument().importNode(child, true));
    }

    /**
     * The elements among nodes whose value attr is one of values, in document order.
     */
    public static List<Element> selectByAttribute(NodeList nodes, String attr, List<String> values) {
        List<Element> selected = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            // nodes must hold only elements, e.g. from getElementsByTagName; a text node throws
            // ClassCastException.
            Element element = (Element) nodes.item(i);
            // An element without attr gives "", so an empty string in values selects those
            // elements.
            if (values.contains(getTagText(element, attr)))
                selected.add(element);
        }
        return selected;
    }

    /**
     * The nodes whose value attr equals value, in list order.
     */
    public static <T extends Node> List<T> filterByAttribute(List<T> nodes, String attr, String value) {
        List<T> selected = new ArrayList<>();
        for (T node : nodes) {
            // A node without attr gives "", so value "" selects nodes lacking it.
            if (getTagText(node, attr).equals(value))
                selected.add(node);
        }
        return selected;
    }

    public static <T extends Node> List<T> filterByAttr(List<T> nodes, String attr, String value) {
        return filterByAttribute(nodes, attr, value);
    }
    //endregion

    //region Strings and arrays

    /**
     * Position of the first element equal to value, or -1.
     */
    public static <T> int indexOf(T[] array, T value) {
        // Compares with equals and accepts a null value.
        return Arrays.asList(array).indexOf(value);
    }

    public static <T> int indexOfValue(T[] array, T value) {
        return indexOf(array, value);
    }

    public static <T> boolean contains(T[] array, T value) {
        return indexOf(array, value) >= 0;
    }

    public static <T> boolean containsValue(T[] array, T value) {
        return contains(array, value);
    }

    public static boolean listContains(List<String> list, String value, boolean ignoreCase) {
        for (String item : list) {
            // Items must not be null; a null value simply matches nothing.
            if (ignoreCase ? item.equalsIgnoreCase(value) : item.equals(value))
                return true;
        }
        return false;
    }

    public static boolean listContains(List<String> list, String value) {
        return listContains(list, value, false);
    }

    /**
     * Position of the n-th (from 0) element equal to value, or -1 when there are fewer.
     */
    public static <T> int indexOfNth(List<T> list, T value, int n) {
        for (int i = 0; i < list.size(); i++) {
            // n is decremented only on a match, since && short-circuits. E.g. [a, b, a] with value
            // a and n 1 gives 2.
            if (Objects.equals(list.get(i), value) && n-- == 0)
                return i;
        }
        return -1;
    }

    /**
     * Whether the file name ends with one of the suffixes, ignoring case.
     */
    public static boolean matchesAny(String[] suffixes, String file) {
        for (String suffix : suffixes) {
            // An empty suffix matches every file.
            if (file.toLowerCase().endsWith(suffix.toLowerCase()))
                return true;
        }
        return false;
    }

    public static boolean isNullOrEmpty(String s) {
        return SvgUtils.isEmpty(s);
    }

    public static boolean isEmpty(String s) {
        return isNullOrEmpty(s);
    }

    public static boolean isBlank(String s) {
        // trim strips only characters up to U+0020, so other Unicode spaces count as content.
        return s == null || s.trim().isEmpty();
    }

    /**
     * Whether Integer.valueOf accepts the text.
     */
    public static boolean isInteger(String s) {
        try {
            // Accepts a leading '+' or '-'. Spaces, decimals, values beyond the int range and null
            // all give false.
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * A plain decimal number such as "-2", "0.5", ".5" or "1.2E-3".
     */
    public static boolean isDecimal(String s) {
        // Also accepts "5."; rejects "", null, "NaN", "Infinity", hex and thousands separators.
        return s != null && s.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    }

    public static boolean isNumeric(String s) {
        return isDecimal(s);
    }

    /**
     * Whether the chat text holds HTML markup (a tag), so that it is shown as HTML rather than as
     * plain text.
     */
    public static boolean isErrorText(String text) {
        // (?s) lets the match cross line breaks. A lone '<' as in "a < b" does not count, since a
        // letter or slash must follow it.
        return text != null && text.matches("(?s).*<[a-zA-Z/][^>]*>.*");
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 7 to 15 digits, optionally after a '+', with spaces and dashes ignored.
     */
    public static boolean isValidPhone(String phone) {
        // E.g. "+234 803-123-4567" becomes "+2348031234567", 13 digits, and passes; brackets or
        // dots fail.
        return phone != null && phone.replaceAll("[ -]", "").matches("\\+?\\d{7,15}");
    }

    public static boolean isValidPhoneNumber(String phone) {
        return isValidPhone(phone);
    }

    /**
     * Letters, with spaces, dots, apostrophes and dashes between them.
     */
    public static boolean isValidName(String name) {
        // Must start with a letter; \p{L} includes accented letters, while digits fail.
        return name != null && name.matches("\\p{L}[\\p{L} .'-]*");
    }

    public static String capitalize(String s) {
        // Only the first character is raised; the rest is left as it is. null throws.
        return s.isEmpty() ? s : s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * s with unit added count times, before it when left is true, else after it.
     */
    public static String repeat(String s, String unit, int count, boolean left) {
        StringBuilder units = new StringBuilder();
        for (int i = 0; i < count; i++)
            units.append(unit);
        return left ? units + s : s + units;
    }

    /**
     * s padded with the one-character padding up to length, on the left when left is true.
     */
    public static String pad(String s, String padding, int length, boolean left) {
        // A string already at or past length comes back unchanged. E.g. pad("7", "0", 3, true)
        // gives "007"; a longer padding overshoots length.
        return repeat(s, padding, length - s.length(), left);
    }

    public static String pluralSuffix(int count) {
        // Zero gives "s", as in "0 items".
        return count == 1 ? "" : "s";
    }
    //endregion

    //region Ranges and shuffles

    /**
     * from, from + step, ... up to and including to.
     */
    public static int[] range(int from, int to, int step) {
        // E.g. range(2, 9, 3) gives [2, 5, 8]; to below from gives an empty array. step must be
        // positive: 0 throws ArithmeticException.
        int[] values = new int[to < from ? 0 : (to - from) / step + 1];
        for (int i = 0; i < values.length; i++)
            values[i] = from + i * step;
        return values;
    }

    public static int[] range(int from, int to) {
        return range(from, to, 1);
    }

    /** 1 to count. */
    public static int[] range(int count) {
        // count 0 or less gives an empty array.
        return range(1, count);
    }

    public static int[] rangeInclusive(int from, int to) {
        return range(from, to);
    }

    public static int[] rangeStep(int from, int to, int step) {
        return range(from, to, step);
    }

    public static int[] rangeWithStep(int from, int to, int step) {
        return range(from, to, step);
    }

    /** Group numbers 1 to count. */
    public static int[] groupRange(int count) {
        return range(count);
    }

    public static Integer[] toIntegerArray(List<Integer> list, int size) {
        // If size is at least the list size the new array is filled and any extra slots stay null;
        // a smaller size yields an array of the list's size.
        return list.toArray(new Integer[size]);
    }

    /**
     * A copy of list with the elements from position from on in random order.
     */
    public static <T> List<T> shuffle(List<T> list, int from) {
        List<T> shuffled = new ArrayList<>(list);
        // subList is a view, so this shuffles the tail of shuffled in place and leaves the
        // elements before from where they were. from outside 0 to size throws
        // IndexOutOfBoundsException.
        Collections.shuffle(shuffled.subList(from, shuffled.size()));
        return shuffled;
    }

    public static <T> List<T> jumbleXs(List<T> list, int from) {
        return shuffle(list, from);
    }

    public static <T> List<T> rotate(List<T> list, int from) {
        return shuffle(list, from);
    }

    public static <T> T[] jumbleArray(T[] array, int from) {
        // The list is shuffled as a copy, so array itself is unchanged. The clone gives toArray a
        // target of the same runtime type and length, so a new array of that type comes back.
        return shuffle(Arrays.asList(array), from).toArray(array.clone());
    }

    public static <T> T[] randomizeFront(T[] array, int from) {
        return jumbleArray(array, from);
    }

    /**
     * A copy of list with value moved to the front.
     */
    public static <T> List<T> moveToFront(List<T> list, T value) {
        List<T> moved = new ArrayList<>(list);
        // Only the first occurrence moves; an absent value leaves the copy in its order.
        if (moved.remove(value))
            moved.add(0, value);
        return moved;
    }
    //endregion

    //region Paths

    /**
     * Joins the non-empty parts with single slashes, e.g. ("app", "images/a.png") gives
     * "app/images/a.png". Asset paths have no leading slash.
     */
    public static String join(String... parts) {
        StringBuilder path = new StringBuilder();
        for (String part : parts) {
            // Null and empty parts are skipped, so ("", "a") gives "a" with no leading slash.
            if (part == null || part.isEmpty())
                continue;
            // The first part is kept as it is, leading slash included. Later parts lose one
            // leading slash, so ("a/", "/b") gives "a/b", while "//b" keeps one slash.
            if (path.length() > 0) {
                if (path.charAt(path.length() - 1) != '/')
                    path.append('/');
                if (part.startsWith("/"))
                    part = part.substring(1);
            }
            path.append(part);
        }
        return path.toString();
    }

    public static String combine(String... parts) {
        return join(parts);
    }

    public static String joinPath(String dir, String name) {
        return join(dir, name);
    }

    public static String combinePath(String dir, String name) {
        return join(dir, name);
    }

    public static String resolvePath(String dir, String name) {
        return join(dir, name);
    }

    /**
     * An asset path, which pages shown by loadHtml resolve against the assets.
     */
    public static String getFilePath(String dir, String name) {
        return join(dir, name);
    }
    //endregion

    //region UI

    /**
     * Shows the html with the assets as base, so relative paths such as "app/images/a.png" load.
     */
    public static void loadHtml(WebView webView, String html) {
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    public static void showConfirmDialog(Context context, String message, String title, String accept,
                                         Runnable onAccept, String reject) {
        DialogHelper.showMessageDialog(context, message, title, accept, onAccept, reject);
    }

    public static void showMessageDialog(Context context, String message, String title) {
        DialogHelper.showMessageDialog(context, message, title, context.getString(android.R.string.ok), null, "");
    }

    public static void showMessage(Context context, String message, String title) {
        showMessageDialog(context, message, title);
    }

    public static void showAlert(Context context, String message, String title) {
        showMessageDialog(context, message, title);
    }

    public static ArrayAdapter<String> createSpinnerAdapter(Context context, List<String> items) {
        return new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, items);
    }

    public static ArrayAdapter<String> createSpinnerAdapter(Context context, String[] items) {
        return createSpinnerAdapter(context, Arrays.asList(items));
    }

    public static ArrayAdapter<String> createArrayAdapter(Context context, List<String> items) {
        return createSpinnerAdapter(context, items);
    }

    public static ArrayAdapter<String> createListAdapter(Context context, List<String> items) {
        return createSpinnerAdapter(context, items);
    }

    public static ArrayAdapter<String> buildAdapter(Context context, List<String> items) {
        return createSpinnerAdapter(context, items);
    }

    public static ArrayAdapter<String> createAdapter(Context context, String[] items) {
        return createSpinnerAdapter(context, items);
    }

    public static ArrayAdapter<String> buildAdapterFromArray(Context context, String[] items) {
        return createSpinnerAdapter(context, items);
    }

    /**
     * Opens the store page of the package, in the store app when there is one, else in a browser.
     */
    public static void openPlayStore(Context context, String packageName) {
        try {
            // The market: scheme is handled by a store app; with none installed,
            // ActivityNotFoundException sends us to the web page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openAppRating(Context context) {
        openPlayStore(context, context.getPackageName());
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) AppController.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever clip was there before; "text" is the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Opens an e-mail app with a message to the support address.
     */
    public static void sendEmail(Context context, String body, String subject) {
        // SENDTO with a mailto: URI limits the choice to e-mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppConfig.supportEmail));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, subject));
    }

    public static int getScreenWidth() {
        return LayoutScaler.getScreenWidth();
    }

    public static int getLayoutWidth() {
        return getScreenWidth();
    }

    /**
     * The screen size class: 0 undefined, 1 small, 2 normal, 3 large, 4 extra large.
     */
    public static int getSizeClass(Context context) {
        // The mask keeps only the size bits of screenLayout, e.g. 3 for a large screen.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
    //endregion

    //region Data

    public static String[] getStates() {
        // Splits on commas only, so "Akwa Ibom" and "Cross River" stay whole; 37 names, in a new
        // array on each call.
        return states.split(",");
    }

    public static String[] getStateNames() {
        return getStates();
    }

    /**
     * Epoch seconds as e.g. "Mar 05, 2024 02:30 PM".
     */
    public static String formatDate(long seconds) {
        // Seconds times 1000 gives the epoch milliseconds DateTime expects. The default time zone
        // and locale apply; hh is 12-hour with a for AM/PM.
        return new DateTime(seconds * 1000).toString("MMM dd, yyyy hh:mm a");
    }

    /**
     * In words, e.g. "2 hours 5 minutes".
     */
    public static String formatDuration(Duration duration) {
        // The int cast wraps for durations longer than about 68 years.
        return TimeFormatter.formatDurationWords((int) duration.getStandardSeconds()).trim();
    }
    //endregion
}
