/*
 * Small string helpers: concatenate joins three values and shows a null as "null", and
 * startBuilder returns a StringBuilder seeded with the text for chained appends.
 */
package app.strings;

public class StringHelper
{
    public static String concatenate(String part1, Object part2, String part3)
    {
        String whole = "" + part1 + part2 + part3;
        return whole;
    }

    public static StringBuilder startBuilder(String text)
    {
        return new StringBuilder().append(text);
    }

    public static void concatQuietly(String a, Object b)
    {
        String  s = a+b;
    }
}
