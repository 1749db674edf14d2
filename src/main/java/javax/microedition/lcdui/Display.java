package javax.microedition.lcdui;

/**
 * The MIDP display; here only the type of the activities' display fields.
 */
public class Display {
}
