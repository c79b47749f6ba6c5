/*
 * Loads an encrypted JSON list of map entries from the app assets and turns it into a catalog.
 * Each entry has string attributes: "name", "map" and "file". The constructor fills a name list
 * and a name-to-path map in file order. loadEntry decrypts one entry's own data file, using a key
 * derived from that file's name, and wraps it in an ItemGroup. getMapUrl picks the SVG that draws
 * the entry. The index given to loadEntry and getMapUrl is a position in the parsed list, and the
 * same position in names.
 */
package app.mapgame;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import app.util2.AssetUtils;
import app.util2.Crypto;
import app.util2.PathUtils;

public class MapCatalog {
    /**
     * Parsed entries in file order, each a map of string attributes; empty until the constructor's
     * parse succeeds.
     */
    ArrayList<LinkedTreeMap<String, String>> entries;
    /**
     * Maps each name to its "map" path combined with folder; a repeated name overwrites the
     * earlier path but keeps its first insertion position.
     */
    LinkedHashMap<String, String> nameToMap;

    String fileName, category, folder;
    static String svgFolder = "svg";
    /**
     * Every entry's name in file order, duplicates included, so position i here is entry i.
     */
    public ArrayList<String> names;

    public MapCatalog(String fileName, String category,String folder) {
        this.fileName = fileName;
        this.category = category;
        this.folder=folder;

        Gson gson = new Gson();

        entries = new ArrayList<>();
        nameToMap = new LinkedHashMap<>();
        names = new ArrayList<>();

        // Every exception is swallowed, so the catalog stays empty and size() returns 0 when
        // reading, decrypting or parsing fails; a failure inside the loop keeps the entries added
        // before it.
        try {
            String assetJsonText = AssetUtils.readAssetTextOrBase64(AppController.c().getApplicationContext(), fileName, true);
            String decrypted = Crypto.decrypt(assetJsonText);

            // Passing the runtime ArrayList class gives Gson no element type, so each JSON object
            // comes back as a LinkedTreeMap; the result replaces the empty list created above.
            this.entries = gson.fromJson(decrypted, entries.getClass());

            for (int i = 0; i < entries.size(); i++) {
                LinkedTreeMap<String, String> attributes = entries.get(i);

                String name = attributes.get("name");
                String url = PathUtils.combine(folder, attributes.get("map"));
                nameToMap.put(name, url);
                names.add(name);
            }
        } catch (Exception e) {
        }
    }

    public ItemGroup loadEntry(int i) {
        LinkedTreeMap<String, String> map = (LinkedTreeMap<String, String>) entries.get(i);

        String dataFile = PathUtils.combine(this.folder, map.get("file"));
        // Pattern.quote makes the split on a literal dot rather than the regex "any character".
        String[] nameSplit = map.get("file").split(Pattern.quote("."));
        // The data file key is derived from its base name.
        nameSplit[0] = nameSplit[0] + nameSplit[0] + nameSplit[0];

        // For "delta.json" the base "delta" becomes "deltadeltadelta" and the key "deltadel";
        // substring needs at least 8 characters, so a base name under 3 characters throws outside
        // the try and reaches the caller.
        String password = nameSplit[0].toLowerCase();
        password = password.substring(0, 8);

        Map<String, String> attributes = new LinkedTreeMap<>();
        Gson gson = new Gson();

        // On any failure attributes stays an empty map and an ItemGroup is still returned, so
        // callers get an empty group rather than an exception.
        try {
            String assetJsonText = AssetUtils.readAssetTextOrBase64(AppController.c().getApplicationContext(), dataFile, true);
            String decrypted = Crypto.decryptWithPassword(assetJsonText, password);

            attributes = gson.fromJson(decrypted, LinkedTreeMap.class);
        } catch (Exception e) {
        }

        return new ItemGroup(this.folder, attributes);
    }

    /**
     * Only names equal to Nigeria or Australia, in any case, get their own SVG; every other entry,
     * e.g. "Kenya", resolves to folder + "svg" + "world.svg".
     */
    public String getMapUrl(int i) {
        LinkedTreeMap<String, String> map = (LinkedTreeMap<String, String>) entries.get(i);
        String name = names.get(i).toLowerCase();
        name = (name.equalsIgnoreCase("nigeria") || name.equalsIgnoreCase("australia"))? name: "world" ;
        String url = PathUtils.combine(folder, MapCatalog.svgFolder, name + ".svg");
        return url;
    }

    /**
     * Reads and decrypts every entry's data file in turn, so the cost grows with the catalog; each
     * group's labels carry its groupName and " - " as a prefix.
     */
    public List<String> getLabels(){
        int size = this.size();
        List<String> values = new ArrayList<>();

        for (int i=0; i < size; i++) {
            ItemGroup group = loadEntry(i);
            values.addAll(group.buildModeLabels(false, group.groupName + " - "));
        }

        return values;
    }

    /**
     * Counts distinct names, so duplicate names make this smaller than names.size().
     */
    public int size() {
        return this.nameToMap.size();
    }
    public LinkedHashMap<String, String> getNameMap() { return this.nameToMap; }
}
