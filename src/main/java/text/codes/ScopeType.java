/*
 * Pairs each scope kind with an opening and a closing delimiter; fromCode maps either character
 * back to its constant and throws IllegalArgumentException for any other.
 */
package text.codes;

public enum ScopeType {
    PRIVATE(':', ','),
    REGISTRY('!', '?');

    private final char startCode, endCode;

    ScopeType(char startCode, char endCode) {
        this.startCode = startCode;
        this.endCode = endCode;
    }

    static ScopeType fromCode(char code) {
        for (ScopeType opt: values())
            if (opt.getStartCode() == code || opt.getEndCode() == code)
                return opt;
        throw new IllegalArgumentException(
                "No enum corresponding to given code: " + code);
    }

    char getStartCode() {
        return startCode;
    }

    char getEndCode() {
        return endCode;
    }
}
