package net;

/**
 * Joins a base address and a path into the buffer it is given.
 */
public final class UrlBuilder {
    public static String build(StringBuilder sb, String base, String path) {
        return sb.append(base).append(path).toString();
    }
}
