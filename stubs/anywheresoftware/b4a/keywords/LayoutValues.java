// Stand-in for the B4A runtime, which no registry serves.
package anywheresoftware.b4a.keywords;

/**
 * The screen variant that a designer script is run for; the scripts here read none of it.
 */
public class LayoutValues {
}
