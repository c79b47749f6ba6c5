/*
 * Holds one quiz map's item set, built from a config map whose values are JSON text: the item
 * colors, the item records, the attribute types and the named groups of colors. The constructor
 * parses these with Gson and turns each item record into a QuizItem, numbered from 1. Items are
 * found by color through the itemColors list, which must run parallel to items, and the group
 * lookups use this to turn lists of colors into items. buildModeLabels produces the mode labels
 * whose wording matches the categories that Question recognises.
 */
package app.mapgame;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ListUtils;
import app.util2.PathUtils;

public class ItemGroup {

    public enum AttributeType{
        TEXT, FILE
    }

    public String groupName = "";
    public String itemName = "";
    public String itemPluralName = "";
    public String name = "";
    public String mapPath = "";
    public String mapFile = "";
    public List<String> itemColors = new ArrayList<>();
    public Map<String, String> attributes = new HashMap<>();
    public Map<String, List<String>> groupAttributes = new HashMap<>();
    public List<QuizItem> items = new ArrayList<>();

    public ItemGroup(String name, Map<String, String> config) {
        this.name = name;
        this.mapFile = config.get("map");
        this.mapPath = PathUtils.join(name, mapFile);
        this.groupName = config.get("groupname");
        this.itemName = config.get("itemname");
        this.itemPluralName = config.get("itempluralname");
        this.setUp();
        Gson gson = new Gson();
        this.itemColors = new ArrayList<>();
        // Only the class of the empty list reaches Gson, so the list Gson creates replaces that
        // placeholder.
        this.itemColors = gson.fromJson(config.get("itemcolors"), this.itemColors.getClass());
        ArrayList<String> itemsList = new ArrayList<>();
        // Each element of the items array is itself a JSON string, which is parsed again below
        // into one item's map.
        ArrayList<String> jq1 = gson.fromJson(config.get("items"), itemsList.getClass());
        this.attributes = new LinkedTreeMap<>();
        this.attributes = gson.fromJson(config.get("attributes"), this.attributes.getClass());
        this.groupAttributes = new LinkedTreeMap<>();
        this.groupAttributes = gson.fromJson(config.get("groupattributes"), this.groupAttributes.getClass());
        QuizItem quizItem;
        int cnt = 0;
        // cnt starts at 0 and is bumped before use, so item indexes run 1, 2, 3 and so on in array
        // order.
        for (String item : jq1) {
            cnt++;
            Map<String, String> itemdetails = new LinkedTreeMap<>();
            itemdetails = gson.fromJson(item, itemdetails.getClass());
            quizItem = new QuizItem(itemdetails, this);
            quizItem.setIndex(cnt);
            this.items.add(quizItem);
        }
    }
    
    private void setUp() {
    }


    
    public List<String> getModes(boolean studyMode) {
        return buildModeLabels(studyMode, "");
    }

    public List<String> buildModeLabels(boolean studyMode, String operation) {
        List<String> modes = new ArrayList<>();
        
        ArrayList<String> attributeNames = ListUtils.toList(this.attributes.keySet());
        int attrCount = attributeNames.size();
        int i = 0;
       // Runs attrCount + 4 times: slot 0 is Study Mode (skipped outside study mode), slot 1 the
       // plural item name, slots 2 to attrCount+1 the attributes, then Facts and Group of. With
       // two attributes, study mode yields six labels and other modes five.
       while(i < attrCount + 4) {
            String attributeName;
            if (i == 0) {
                if (!studyMode) {
                    i++;
                    continue;
                }
                attributeName = "Study Mode";
            } else if (i == 1) {
                attributeName = this.itemPluralName;
            } else if (i <= attrCount +1) {
                // i - 2 maps slot 2 to the first attribute name, in the order the attributes map
                // yields its keys.
                attributeName = PathUtils.capitalize(attributeNames.get(i -2));
            } else if (i == attrCount +2){
                attributeName = "Facts";
            }else {
                attributeName = "Group of " + this.itemPluralName;
            }
            // The operation prefix goes in front of every label; getModes passes an empty one.
            modes.add(operation + attributeName);
           i++;
        }
        
        return modes;
        
    }

    
    public ArrayList<QuizItem> getItemsForGroup(String group) {
        ArrayList<QuizItem> items = new ArrayList<>();
        // An unknown group name gives an empty list rather than null.
        if (!this.groupAttributes.containsKey(group)) {
            return items;
        }
        for (String  val : this.groupAttributes.get(group)) {
            items.add(this.getItem(val));
        }
        return items;
    }

    
    public QuizItem getItem(String item) {
        // The color's position in itemColors is taken as the item's position in items. A color not
        // in the list yields null.
        return this.itemColors.contains(item) ? this.items.get(this.itemColors.indexOf(item)) : null;
    }
    
    // Maps each group attribute to the items listed under it
        public HashMap<String, List<QuizItem>> getItemsByAttribute() {
            HashMap<String, List<QuizItem>> itemsByAttribute = new HashMap<>();
    
            for(String key : this.groupAttributes.keySet()) {
                List<String> val = this.groupAttributes.get(key);
                List<QuizItem> res = new ArrayList<>();
                for (int ind = 0; ind < val.size(); ind++) {
                    res.add(this.getItem(val.get(ind)));
                }
                itemsByAttribute.put(key, res);
            }
            return itemsByAttribute;
        }
    
    public boolean isShortIcaGroup() {
        // length < 8.4 holds for lengths up to 8, so a name of 8 characters ending in ica passes
        // and one of 9 does not.
        return this.groupName.endsWith("ica") && this.groupName.length() < 8.4;
    }
    
    public ArrayList<String> getGroupsOf(QuizItem item) {
        ArrayList<String> groups = new ArrayList<>();
        
        for(String key : this.groupAttributes.keySet()) {
            List<String> vals = this.groupAttributes.get(key);
            // Membership is tested by the item's color, because group lists hold colors, not
            // names.
            if (vals.contains(item.color)) {
                groups.add(key);
            }
        }
        return groups;
    }
    
    public ArrayList<String> getItemNames() {
        ArrayList<String> names = new ArrayList<>();
        for (QuizItem item : this.items) {
            names.add(item.name);
        }
        return names;
    }
    
    public QuizItem findItem(String itemName) {
        for (QuizItem item : this.items) {
            // Only the searched text is trimmed; both sides are upper-cased, so matching ignores
            // case. The first match in item order is returned, otherwise null.
            if (item.name.toUpperCase().equals(itemName.toUpperCase().trim())) {
                return item;
            }
        }
        return null;
    }
}
