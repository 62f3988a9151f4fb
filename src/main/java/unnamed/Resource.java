/*
 * A mutable text holder; callers reuse one and may append to its text.
 */
package unnamed;

/**
 * One text.
 */
public class Resource {
    public String text;
}
