/*
 * Parses a delimited string into an immutable map from path keys to ScopeType values. parseEntry
 * reads one segment, records it when it ends with a scope code, and recurses into nested entries,
 * while a shared path list holds the enclosing segments.
 */
package text.codes;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;

final class ScopeParser {

    private static final Joiner joiner = Joiner.on("");

    /**
     * Returns the number of characters consumed, including the closing delimiter; ':' and '!' open
     * nested entries, '?' and ',' close them, and '&' nests without recording. E.g. "ab:c,,"
     * records "ba" and "cba" as PRIVATE and consumes 6.
     */
    private static int parseEntry(List<CharSequence> path, CharSequence input,
                                  int startAt, ImmutableMap.Builder<String, ScopeType> scopes) {
        final int len = input.length();
        int i = startAt; char last = 0;
        while (i < len) {
            last = input.charAt(i);
            if (last == '&'||last=='?' || last == '!' || last == ':' || last == ',')
                break;
            ++i;
        }

        CharSequence modelSeq = input.subSequence(startAt, i);
        // Segments are reversed and prepended, so the joined key is the whole path reversed.
        path.add(0, reverse2(modelSeq));
        if (last == '!'||last=='?' || last == ':' || last == ',') {
            String key = joiner.join(path);
            if (key.length() > 0)
                scopes.put(key, ScopeType.fromCode(last));
        }

        ++i;
        if (last != '?' && last != ',') {
            while (i < len) {
                i += parseEntry(path, input, i, scopes);
                if (input.charAt(i) == '?' || input.charAt(i) == ',')
                    {
                    ++i;
                    break;
                }
            }
        }

        // Pops this segment so that sibling entries see only the parent path.
        path.remove(0);
        return i - startAt;
    }

    static ImmutableMap<String, ScopeType> parse(CharSequence input) {
        // Each parseEntry call consumes one entry together with its nested
        // entries, so the index advances by the number of characters it consumed.
        ImmutableMap.Builder<String, ScopeType> scopes = ImmutableMap.builder();
        for (int i = 0, len = input.length(); i < len; i += parseEntry(
                Lists.newLinkedList(), input, i, scopes));

        // Guava's build throws IllegalArgumentException when two entries produce the same key.
        return scopes.build();
    }

    private static CharSequence reverse2(CharSequence s) {
        return new StringBuilder(s).reverse();
    }
}
