/*
 * Models one lecture item inside a Chapter: its location path, title, type and file or test
 * attributes, filled from a map by load. Paths are built from the ">"-separated location plus the
 * title. The item's encrypted .lem asset sits in the chapter's folder and is named after the base
 * name of the file attribute. openStream and getText read that asset and decrypt it with the
 * chapter's config key. getFile stores the decrypted stream in the asset cache, while getText
 * keeps the decrypted text in memory after the first read.
 */
package app.subscription;

import app.util2.AssetUtils;
import app.util2.Crypto;

import com.google.gson.Gson;
import com.qualera.cqu.LectureFileAttribute;
import com.qualera.cqu.LectureTestAttribute;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class LectureEntry {
    /**
     * Empty until load finds a "code" key; while it stays empty, getKey derives a key from
     * subject, location and title.
     */
    public  String code="";
    public  String title="";
    public  String location="";
    public  String type="";
    public  String description="";
    public  String tag="";
    public  LectureFileAttribute fileAttribute = new LectureFileAttribute();
    public  LectureTestAttribute testAttribute = new LectureTestAttribute();
    public String role="";

    public List<String> classes = new ArrayList<>();
    private Chapter subject;
    private String cachedText="";
    /**
     * Set after the first getText attempt, whether it succeeded or not, so later calls return
     * cachedText without reading the asset again.
     */
    private boolean textLoaded = false;

    public LectureEntry(String title, String loc, String type, Chapter subject) {
        this.title = title;
        this.location = loc;
        this.type = type;
        this.subject = subject;
    }

    public String getDisplayPath() {
        // Location "Unit 1>Intro" with title "Basics" gives "Unit 1 > Intro > Basics".
        String mpath = this.getPath();
        mpath = mpath.replace(">", " > ");
        return mpath;
    }
    public String getFullTitle() {
        String mpath = this.getPath();
        mpath =  mpath.replace(">", " > ");
        // The chapter name is prefixed with the same separator, so a chapter named "Math" gives
        // "Math > Unit 1 > Intro > Basics".
        return this.subject.name + " > " + mpath;
    }

    public String getLemPath() {
        // Only the part before the first dot of the base name is kept: "docs/week1.v2.pdf" yields
        // "week1", so the asset path is the chapter folder joined with "week1.lem".
        String fname1 = new File(fileAttribute.Filename).getName().split("\\.")[0];
        return new File(subject.getFolderPath(), fname1 + ".lem").getPath();
    }

    public File getFile() {
        // A cached copy is returned first. Otherwise the decrypted stream is written to the cache
        // under the same file name. With no stream, the cache path is returned even though nothing
        // exists there, so callers should check exists().
        File file = AssetUtils.cacheFile(this.fileAttribute.Filename);
        if (file.exists()) {
            return file;
        }
        InputStream is = this.openStream();
        if (is != null) {
            return AssetUtils.writeStreamToCache(is, this.fileAttribute.Filename);
        } else {
            return file;
        }
    }

    public String getKey() {
        // Without an explicit code, chapter "Math", location "Unit 1>Intro" and title "Basics"
        // give "mathunit1>introbasics".
        if (this.code.isEmpty() == false) return code;
        String code = this.getSubject().name + this.location + this.title;
        code = code.toLowerCase().replace(" ", "");
        return code;
    }

    public InputStream openStream() {
        String lem  = this.getLemPath();
        String text = AssetUtils.readAssetTextOrBase64Default(lem, true);
        InputStream ins = Crypto.decryptStream(text,this.getSubject().config.key);
        return ins;
    }

    public int getIndex() {
        // indexOf compares with equals, which LectureEntry does not override, so this is the
        // object's own position in the chapter's list. It is -1 when the entry is absent, which
        // also makes isFirst false.
        return this.subject.entries.indexOf(this);
    }

    public String getLastSegment() {
        String[] arr = this.getSegments();
        // The length check covers a location made only of separators, such as ">", which splits to
        // no segments.
        if (arr.length==0) return "";
        return arr[arr.length-1];
    }

    public String getParentPath(String sep) {
        String[] arr = this.getSegments();
        // Drops the last location segment: "A>B>C" with sep "/" gives "A/B". One segment or fewer
        // gives "".
        if (arr.length<=1) return "";
        return String.join(sep, Arrays.copyOfRange(arr, 0, arr.length - 1));
    }

    public String getText() {
        if (textLoaded) return cachedText;
        // Only FILE entries have text; other types return "" without being marked as loaded.
        if (isFile()==false) return "";
        try {
            // A failure in reading or decrypting leaves cachedText as it was, and the entry is
            // still marked loaded below.
            cachedText = Crypto.decryptText(AssetUtils.readAssetTextOrBase64Default(this.getLemPath(), true),this.getSubject().config.key);
        } catch(Exception ex) {
        }
        textLoaded = true;
        return cachedText;
    }

    public boolean load(Map<String, Object> item) {
        if (item.containsKey("code")) {
            // code and classes are optional. Description, tag and vt_role are read with toString,
            // so each must be present and non-null or the call throws.
            this.code = item.get("code").toString();
        }
        this.description = item.get("Description").toString();
        this.tag = item.get("tag").toString();
        Map<String, Object> map =new HashMap<>();
        Gson g = new Gson();
        String val="";
        map = g.fromJson(val,map.getClass());

        // The file and test sub-maps are passed to the attribute constructors as they are.
        Map<String,Object> file = (Map<String, Object>) item.get("file");
        this.fileAttribute = new LectureFileAttribute(file);

        Map<String, Object> test = (Map<String, Object>) item.get("test");
        this.testAttribute = new LectureTestAttribute(test);

        this.role = item.get("vt_role").toString();
        if (item.containsKey("classes")) {
            // The list taken from the map replaces the default empty list.
            this.classes = (List<String>)item.get("classes");
        }
        return true;
    }

    public boolean isFile() {
        return this.type.equalsIgnoreCase("FILE");
    }
    public boolean isFirst() {
        return this.getIndex() == 0;
    }

    public boolean isTest() {
        return this.type.equalsIgnoreCase("TEST");
    }

    public void register() {
        this.getSubject().setCurrentEntry(this);
    }

    public String getPath() {
        return this.location + ">" + this.title;
    }

    public Chapter getSubject() {
        return this.subject;
    }

    public String[] getSegments() {
        // Pattern.quote makes ">" a literal separator; String.split drops trailing empty segments.
        return this.location.split(Pattern.quote(">"));
    }
}
