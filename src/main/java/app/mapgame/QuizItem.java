/*
 * Represents one quiz item parsed from its record map. The record gives a name, a color that links
 * the item to group lists, JSON-encoded unique attribute values and a JSON list of facts. Facts
 * are cleaned so they can follow the item name in a sentence. The owning ItemGroup supplies the
 * attribute types and group membership used to find file attributes and to build an HTML
 * description.
 */
package app.mapgame;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Map;

import app.util2.PathUtils;

public class QuizItem {
    
    public String name = "";
    public int index = 0;
    public Map<String, String> uniqueAttributes = new LinkedTreeMap<>();
    public ArrayList<String> facts = new ArrayList<>();
    public ItemGroup group;
    public String color;
    
    // The JSON object.
    public QuizItem(Map<String, String> item, ItemGroup group) {
        this.group = group;
        this.name = item.get("name");
        this.color =item.get("color");
        this.uniqueAttributes = new LinkedTreeMap<>();
        Gson gson = new Gson();
        // Attribute keys are kept as stored; getAttributeValue lower-cases its query, so only
        // lower-case keys can be matched there.
        this.uniqueAttributes = gson.fromJson(item.get("unique"), this.uniqueAttributes.getClass());
        // Generate the facts
        ArrayList<String> fctsList = new ArrayList<>();
        ArrayList<String> facts = gson.fromJson(item.get("fact"), fctsList.getClass());
        for (String fact : facts) {
            // Facts shorter than two characters once trimmed are dropped; for example, " a " trims
            // to a single letter.
            if (fact.trim().length() < 2) {
                continue;
            }
            fact = fact.trim();
            // Only the first letter is lowered, so "Has a river" becomes "has a river", ready to
            // follow the name in getDescription.
            String formatted = ("" + fact.charAt(0)).toLowerCase() + fact.substring(1);
            this.facts.add(formatted);
        }
        
    }
    
    public String getFileName() {
        for (String  attr: this.uniqueAttributes.keySet()) {
            // Every unique attribute key must appear in the group's attributes, because its type
            // is read and compared exactly with FILE, case included. The first match's value is
            // returned, or an empty string if none matches.
            if (this.group.attributes.get(attr).equals(ItemGroup.AttributeType.FILE.toString())) {
                return this.uniqueAttributes.get(attr);
            }
        }
        return "";
    }
    
    public String getAttributeValue(String questionType) {
        String clean = questionType.trim().toLowerCase();
        return  this.uniqueAttributes.get(clean);
    }
    
    public ArrayList<String> getGroups() {
        return this.group.getGroupsOf(this);
    }
    
    public boolean hasFileAttribute() {
        for (String attr : this.uniqueAttributes.keySet()) {
            if (this.group.attributes.get(attr).equals(ItemGroup.AttributeType.FILE.toString())) {
                return true;
            }
        }
        return false;
    }
    
    public void setIndex(int index) {
        this.index = index;
    
    }
    
    public String getDescription() {
        // Builds HTML: the upper-cased name, then each non-file attribute as Name: Value, then
        // numbered quick facts.
        String desc = String.format("<b>%s</b><br>", this.name.toUpperCase());
        for (String attr : this.uniqueAttributes.keySet()) {
            if (this.group.attributes.get(attr).equals(ItemGroup.AttributeType.FILE.toString())) {
                continue;
            }
            String value = this.uniqueAttributes.get(attr);
            attr = PathUtils.capitalize(attr);
            value = PathUtils.capitalize(value);
            desc += attr + ": " + value + "<br>";
        }
        
        desc += "<br><br>";
        desc += "<b>Quick Facts</b><br>";
        // count runs across both loops, so two facts and one group are numbered 1, 2 and 3.
        int count = 0;
        for (String fact : this.facts) {
            count++;
            desc += count + ". " + PathUtils.capitalize(this.name) + " " +  fact + "<br>";
        }
        for (String groupName : this.getGroups()) {
            count++;
            desc += count + ". " + PathUtils.capitalize(this.name) + " is among " + this.group.itemPluralName.toLowerCase() +" " + groupName + "<br>";
        }
        
        return desc;
        
    }
    
    public String toString() {
        
        // index is the 1-based position set by ItemGroup.
        return index + ". " + this.name;
    }
    
    
   
    

}
