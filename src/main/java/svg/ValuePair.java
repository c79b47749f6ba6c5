/*
 * Splits an attribute value on whitespace into up to two tokens, such as width and height or x and
 * y.
 */
package svg;

/**
 * 长/宽或x/y属性。值first为必须，second可选。
 */
public class ValuePair {
    String first;
    String second;

    /**
     * 解析长度和宽度值
     *
     * @param input 输入字符串
     */
    public ValuePair(String input) {
        // 从字符串中解析长度、宽度或x/y属性值。
        if (input == null || input.length() == 0 || input.toLowerCase().equals("none")) {
            // Null, empty, or "none" in any letter case leaves both fields null.
            return;
        }
        String[] split = input.split("\\s+");
        first = split[0];
        if (split.length > 1) {
            second = split[1];
        }
    }
}
